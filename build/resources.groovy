// Packages src/main/res and the manifest with Debian's aapt into the resource apk that Robolectric reads
// (binary resources). Every resource that R.java names keeps R.java's id: a public.xml is written from
// org/oblalio/pudding/R.java for the resources that res/ defines. aapt's own R is not compiled.
import groovy.xml.XmlSlurper

def base = project.basedir
def out = new File(project.build.directory, 'android')
def res = new File(out, 'res')
res.deleteDir()
res.mkdirs()
def src = new File(base, 'src/main/res')
src.eachFileRecurse(groovy.io.FileType.FILES) { f ->
    def to = new File(res, src.toPath().relativize(f.toPath()).toString())
    to.parentFile.mkdirs()
    to.bytes = f.bytes
}

// R.java: type -> name -> id
def ids = [:].withDefault { [:] }
def type = null
new File(base, 'src/main/java/org/oblalio/pudding/R.java').eachLine { line ->
    def c = line =~ /static final class (\w+)/
    if (c.find()) type = c.group(1)
    def m = line =~ /int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;/
    if (m.find()) ids[type][m.group(1)] = Long.decode(m.group(2))
}

// what res/ defines: type -> names
def defined = [:].withDefault { [] as Set }
def valueTypes = ['string', 'color', 'dimen', 'style', 'integer']
res.eachDir { dir ->
    def t = dir.name.split('-')[0]
    dir.eachFile { f ->
        if (t == 'values') {
            def xml = new XmlSlurper().parse(f)
            xml.children().each { e ->
                def n = e.name()
                def name = e.@name.text()
                if (n in valueTypes) defined[n] << name
                else if (n == 'item') defined[e.@type.text()] << name
            }
        } else {
            defined[t] << f.name.replaceAll(/(\.9)?\.[^.]+$/, '')
            if (t == 'layout') (f.text =~ /@\+id\/(\w+)/).each { defined['id'] << it[1] }
        }
    }
}

def publics = new StringBuilder('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
defined.each { t, names ->
    names.sort().each { n ->
        def id = ids[t][n.replace('.', '_')]
        if (id != null) publics << "    <public type=\"${t}\" name=\"${n}\" id=\"0x${Long.toHexString(id)}\"/>\n"
        // aapt reads public.xml before the layouts' @+id, so those ids are declared here too
        if (id != null && t == 'id') publics << "    <item type=\"id\" name=\"${n}\"/>\n"
    }
}
publics << '</resources>\n'
new File(res, 'values/public.xml').text = publics.toString()

def apk = new File(out, 'resources.ap_')
def cmd = ['aapt', 'package', '-f', '--no-crunch', '-M', new File(base, 'src/main/AndroidManifest.xml').path,
           '-S', res.path, '-I', '/usr/share/android-framework-res/framework-res.apk', '-F', apk.path]
def assets = new File(base, 'stubs/assets')
if (assets.isDirectory()) cmd += ['-A', assets.path]
def p = cmd.execute()
def err = new StringBuffer()
p.consumeProcessErrorStream(err)
p.inputStream.text
if (p.waitFor() != 0) throw new RuntimeException("aapt failed:\n" + err)

def props = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
props.parentFile.mkdirs()
props.text = """android_resource_apk=${apk.path}
android_merged_manifest=${new File(base, 'src/main/AndroidManifest.xml').path}
android_merged_assets=${assets.path}
android_custom_package=org.oblalio.pudding
"""
