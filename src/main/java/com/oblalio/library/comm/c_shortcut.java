/*
 * Checks whether a home-screen shortcut with a given title already exists and can request a new
 * one. The check finds the launcher settings provider by scanning installed providers for the
 * launcher read-settings permission. It falls back to fixed authorities by SDK level, then queries
 * the favorites table by title. Adding a shortcut broadcasts the launcher's install intent with a
 * name, a launch intent and an icon.
 */
package com.oblalio.library.comm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import java.util.List;

public class c_shortcut {
    /**
     * 快捷方式是否创建
     */
    public static boolean hasInstallShortcut(Context c, String app_name) {
        boolean hasInstall = false;
         String AUTHORITY1 = "com.android.launcher.permission.READ_SETTINGS";
         // Replaces the permission string with the authority of the first provider guarded by it,
         // or with null.
         AUTHORITY1 = getAuthorityFromPermission(c,AUTHORITY1);
 		if(AUTHORITY1==null){
 			// With no matching provider, versions below SDK 8 use the older launcher authority and
 			// later versions use launcher2.
 			if(Build.VERSION.SDK_INT <8){
 				AUTHORITY1 = "com.android.launcher.settings";
 			}else{
 				AUTHORITY1 = "com.android.launcher2.settings";
 			}
 		}
         final Uri CONTENT_URI1 = Uri.parse("content://" + AUTHORITY1 + "/favorites?notify=true");
         
         // Matches on title only, so any favorite titled app_name counts as installed.
         Cursor cursor = c.getContentResolver().query(CONTENT_URI1, new String[] {  
                 "_id", "title", "iconResource"  }, "title=?",
                 new String[] {  app_name }, null);  
         // A null cursor, such as from an unknown authority, leaves the result false.
         if(cursor != null){  
             try{  
                 int count = cursor.getCount();  
                 if(count > 0){  
                     hasInstall = true;  
                 }  
             } finally {  
                 if (cursor != null) {  
                     cursor.close();  
                 }  
             }  
         }  
       return hasInstall;  
     }
    
    private static String getAuthorityFromPermission(Context context, String permisson) {
		if (permisson == null) return null;
		// Lists the providers of every installed package. The first provider whose read or write
		// permission equals the given string wins, and read is checked before write.
		List<PackageInfo> packinfos = context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS);
		if (packinfos != null) {
			for (PackageInfo packinfo : packinfos) {
				ProviderInfo[] providerInfos = packinfo.providers;
				if (providerInfos != null) {
					for (ProviderInfo providerInfo : providerInfos) {
						if (permisson.equals(providerInfo.readPermission)) return providerInfo.authority;
						if (permisson.equals(providerInfo.writePermission)) return providerInfo.authority;
					}
				}
			}
		}
		return null;
	}
    
    /**
     * 添加桌面快捷方式
     */
	public static void addShortcut(Context c,String class_name,int resid_titile,int resid_app_icon) {
		Intent shortcut = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		// 快捷方式名称
		String name = c.getResources().getString(resid_titile);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		// Asks the launcher not to add a second shortcut with the same name.
		shortcut.putExtra("duplicate", false); // 不允许重复创建
		ComponentName comp = new ComponentName(c.getPackageName(), class_name);

		// The shortcut starts class_name in this app's own package as a MAIN, LAUNCHER activity.
		Intent shortcut_intent = new Intent(Intent.ACTION_MAIN).addCategory(
				Intent.CATEGORY_LAUNCHER).setComponent(comp);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut_intent);
		// The icon resource is resolved against this app's package from the given context.
		Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(c,
				resid_app_icon);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
		c.sendBroadcast(shortcut);
	}
}
