// Maven puts no AAR on a class path: copy each AAR's classes.jar to target/aar/<groupId>_<artifactId>-<version>/
// and point the artifact at that jar, so that javac and surefire see its classes.
import java.util.zip.ZipFile
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def jarHandler = new DefaultArtifactHandler('jar')
jarHandler.addedToClasspath = true
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(project.build.directory, "aar/${a.groupId}_${a.artifactId}-${a.version}")
    def jar = new File(dir, 'classes.jar')
    if (!jar.exists()) {
        dir.mkdirs()
        new ZipFile(a.file).withCloseable { zip ->
            def entry = zip.getEntry('classes.jar')
            if (entry) jar.bytes = zip.getInputStream(entry).bytes
        }
    }
    if (jar.exists()) {
        a.file = jar
        a.artifactHandler = jarHandler
    }
}
