/*
 * Static helpers around PackageManager and activity intents: reading the package name of an APK on
 * disk, checking whether, where and in which version a package is installed, listing installed
 * packages split into system and non-system groups, and launching or installing apps. Each method
 * queries the PackageManager afresh from the given Context and keeps no state, so calls can come
 * in any order. Failed lookups report null or false, with NameNotFoundException caught inside. The
 * install helpers pass an APK URI to ACTION_VIEW, either straight from a path or after copying an
 * asset into private storage.
 */
package com.oblalio.library.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressLint("WorldReadableFiles")
public class c_apk {
    /**
     * 就是个工具类
     */
    public c_apk() {
    }

    /**
     * 获取apk文件的包名
     *
     * @param context         上下文
     * @param ApkFileFullPath apk文件的完整路径
     * @return apk文件包名
     */
    public static final String getApkFilePackageName(Context context,
                                                     String ApkFileFullPath) {
        // The archive is parsed without installing it; an unreadable file or a non-APK yields
        // null, which is returned as the package name.
        PackageInfo packageInfo = context.getPackageManager()
                .getPackageArchiveInfo(ApkFileFullPath,
                        PackageManager.GET_ACTIVITIES);

        String packageName = null;
        if (packageInfo != null) {
            packageName = packageInfo.packageName;
        }
        return packageName;
    }

    /**
     * 检查apk是否已经安装了
     *
     * @param context         上下文
     * @param ApkFilePackageName 要检查的apk的包名
     * @return true:apk已安装 false:未安装
     */
    public static final boolean isApkInstalled(Context context,
                                               String ApkFilePackageName) {
        try {
            // GET_UNINSTALLED_PACKAGES also matches packages removed while their data was kept, so
            // those count as installed here.
            context.getPackageManager().getApplicationInfo(ApkFilePackageName,
                            PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 安装apk
     *
     * @param context
     * @param ApkFileFullPath
     */
    public static final void installApkFile(Context context, String ApkFileFullPath) {
        // NEW_TASK lets the activity start from a non-Activity Context; the data is a file: URI
        // built from the path.
        Intent intent = new Intent(Intent.ACTION_VIEW).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .setDataAndType(Uri.fromFile(new File(ApkFileFullPath)), "application/vnd.android.package-archive");

        context.startActivity(intent);
    }


    /**
     * 检查包是否安装在SD卡上
     *
     * @param context
     * @param ApkPackageName
     * @return
     */
    public static boolean isInstallOnSDCard(Context context, String ApkPackageName) {
        boolean result = false;
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo ai = pm.getApplicationInfo(ApkPackageName, 0);
            // Result stays false when the package is not found or lacks the external-storage flag.
            result = ai != null && (ai.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 运行已安装的apk(即启动)
     *
     * @param context         上下文
     * @param ApkFilePackage apk包名
     */
    public static final void runInstalledApk(Context context,
                                             String ApkFilePackage) {
        try {
            // getLaunchIntentForPackage gives null for a package that is not installed or has no
            // launcher entry; the catch turns the resulting NullPointerException into a toast.
            Intent it = context.getPackageManager().getLaunchIntentForPackage(ApkFilePackage);
            context.startActivity(it);
        } catch (NullPointerException e) {
            e.printStackTrace();
            Toast.makeText(context, "APK isn't installed", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * <p>
     * 获取已安装的三方应用列表
     *
     * @param getCustom true:仅获取三方应用 false:仅获取系统应用
     * @return 若不存在已安装应用则返回null/所有已安装应用包名
     */
    public static String[] getInstalledApks(Context context, boolean getCustom) {
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        if (packages == null || packages.size() == 0) {
            return null;
        }

        List<PackageInfo> customPackage = new ArrayList<PackageInfo>();
        List<PackageInfo> systemPackage = new ArrayList<PackageInfo>();
        Iterator<PackageInfo> ite = packages.iterator();

        while (ite.hasNext()) {
            PackageInfo pInfo = ite.next();
            // flags & FLAG_SYSTEM is either zero or the flag bit, so every package lands in
            // exactly one of the two lists.
            if ((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                customPackage.add(pInfo);
            } else if ((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                systemPackage.add(pInfo);
            }
        }

        // Returns null, not an empty array, when the chosen group is empty. Example: 3 packages, 2
        // non-system and 1 system; getCustom true gives the 2 non-system names in list order,
        // false gives the 1 system name.
        if (getCustom && customPackage != null && customPackage.size() != 0) {
            String[] pkgsName = new String[customPackage.size()];
            for (int i = 0; i < pkgsName.length; i++) {
                pkgsName[i] = customPackage.get(i).packageName;
            }
            return pkgsName;
        } else {
            if (!getCustom && systemPackage != null && systemPackage.size() != 0) {
                String[] pkgsName = new String[systemPackage.size()];
                for (int i = 0; i < pkgsName.length; i++) {
                    pkgsName[i] = systemPackage.get(i).packageName;
                }
                return pkgsName;
            }

            return null;
        }
    }


    /**
     * Same split as getInstalledApks, but returns PackageInfo lists; both stay null when the
     * package list is null or empty, so the result is null then.
     */
    public static List<PackageInfo> getInstalledApks2(Context context, boolean getCustom) {
        List<PackageInfo> customPackage = null;
        List<PackageInfo> systemPackage = null;

        try {
            List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
            if (packages != null && packages.size() != 0) {
                customPackage = new ArrayList<PackageInfo>();
                systemPackage = new ArrayList<PackageInfo>();
                Iterator<PackageInfo> ite = packages.iterator();

                while (ite.hasNext()) {
                    PackageInfo pInfo = ite.next();
                    if ((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                        customPackage.add(pInfo);
                    } else if ((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                        systemPackage.add(pInfo);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 出错时返回已收集到的部分结果
        return getCustom ? customPackage : systemPackage;
    }

    /**
     * 获取指定包信息
     *
     * @param context
     * @param packageNameSeg
     * @return
     */
    public static PackageInfo getSpecifiedPackageInfo(Context context, String packageNameSeg) {
        // A null or empty name returns null without querying.
        if (packageNameSeg == null || packageNameSeg.length() == 0)
            return null;


        List<PackageInfo> lstPackages = context.getPackageManager().getInstalledPackages(0);
        if (lstPackages == null || lstPackages.size() == 0) {
            return null;
        }

        PackageInfo packageInfoNameFit = null;

        for (PackageInfo temp : lstPackages) {
            // Exact match on the whole package name; the first match wins, and null is returned
            // when none matches.
            if (temp.packageName.equals(packageNameSeg)) {
                packageInfoNameFit = temp;
                break;
            }
        }

        return packageInfoNameFit;
    }


    /**
     * 检查包名以com.locojoy开头、以immt_a_chs结尾的应用是否安装
     *
     * @param context 上下文
     * @return 包名
     */
    public static final String isMTInstalled(Context context) {

        // Returns the first installed package name with the fixed prefix and suffix, or null when
        // none has both.
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        String packageName = null;
        for (PackageInfo pInfo : packages) {
            packageName = pInfo.packageName;
            if (packageName.startsWith("com.locojoy") && packageName.endsWith("immt_a_chs")) {
                return packageName;
            } else {
                packageName = null;
            }
        }

        return null;
    }


    /**
     * 安装assert文件夹下的apk
     *
     * @param ctx     上下文
     * @param apkName Apk文件名
     */
    public static void installApk_from_assert(Context ctx, String apkName) {
        Intent in = new Intent();
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        in.setAction(Intent.ACTION_VIEW);
        String type = "application/vnd.android.package-archive";
        // The asset is copied into the app's files directory, which stays private: the installer
        // reads it through the app's FileProvider with a read grant. If the copy fails, no install
        // intent is sent.
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            //取得输入流
            is = ctx.getAssets().open(apkName);
            //写入到APP内部路径
            fos = ctx.openFileOutput(apkName, Context.MODE_PRIVATE);
            // Copies in 1024-byte chunks until read() returns -1, writing only the count actually
            // read.
            byte[] buffer = new byte[1024];
            int count = 0;
            while ((count = is.read(buffer)) != -1) {
                fos.write(buffer, 0, count);
            }
            fos.flush();
            is.close();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            try { if (is != null) is.close(); } catch (Exception ignored) { }
            try { if (fos != null) fos.close(); } catch (Exception ignored) { }
        }
        //输出路径+APK文件名取得APK文件路径
        File f = new File(ctx.getFilesDir().getPath() + "/" + apkName);
        //发出安装APP的Intent
        in.setDataAndType(FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".fileprovider", f), type);
        // Without this grant the installer could not open the content URI.
        in.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        ctx.startActivity(in);
    }


    /**
     * 获取指定包的版本
     * @param c
     * @param BundleName
     * @return
     */
    public static String get_package_version(Context c, String BundleName) {
        try {
            PackageManager packageManager = c.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(BundleName, 0);
            // versionName can itself be null; null is also returned when the package is not
            // installed.
            return packInfo.versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
 
}
