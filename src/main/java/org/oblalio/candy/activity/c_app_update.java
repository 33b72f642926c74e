/*
 * Checks a server for a newer APK, downloads it with a progress dialog, and hands it to the system
 * installer only if its package name and signing certificates match this app's. load_url posts the
 * market channel, reads down_url from the JSON reply and passes it to loadAPK. loadAPK saves the
 * file as candy.apk in the game's picture directory. A finished download calls installFile, which
 * verifies the archive and deletes it on a mismatch. Dialogs and intents all use the c_game_candy
 * instance as their context.
 */
package org.oblalio.candy.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.oblalio.library.helper.c_http_client_ex;
import com.oblalio.library.interface_ex.i_http_client_download_file_ok_ex;
import com.oblalio.library.interface_ex.i_http_client_post_ok;
import com.oblalio.sdk.helper.http.HttpWrapper;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.oblalio.candy.comm.c_app_define;
import org.oblalio.candy.util.CppCallJava;
import org.oblalio.pudding.R;

public class c_app_update {
	public static ProgressDialog mpDialog;
    public static void showDialog(){
	 // Requires the c_game_candy instance to exist. Each call replaces the static dialog, which
	 // stays hidden until the first progress callback shows it.
	 mpDialog = new ProgressDialog(c_game_candy.getintance());
	 mpDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	 mpDialog.setTitle("更新提示:");
	 mpDialog.setIcon(R.drawable.icon);
	 mpDialog.setMessage("正在下载中，请稍后...");
	 mpDialog.setIndeterminate(false);
	 mpDialog.setProgress(0);
	 mpDialog.incrementProgressBy(1);
	 mpDialog.setCancelable(false);
	}

	public static void loadAPK(String apk_load_url){
		c_http_client_ex.hc_down_file(apk_load_url, CppCallJava.getCandyPicDir() + "/candy.apk", new i_http_client_download_file_ok_ex() {
			@Override
			public void download_progress(long l_current,long l_total) {

				mpDialog.show();
				// The dialog takes int values, so the byte counts are cast; sizes up to
				// Integer.MAX_VALUE map exactly.
				mpDialog.setMax((int)l_total);
				mpDialog.setProgress((int) l_current);
			}
			
			@Override
			public void download_ok() {
				mpDialog.dismiss();
				// Installation starts only after the download has completed and the dialog is
				// dismissed.
				installFile();
			}
			
			@Override
			public boolean download_kill_me() {
				return false;
			}

			@Override
			public void donwload_error() {
				mpDialog.dismiss();
				Toast.makeText(c_game_candy.getintance(), "下载失败，请稍后重试", Toast.LENGTH_LONG).show();
			}
		});
	}
	public static void load_url(){
		
		File file = new File(CppCallJava.getCandyPicDir() + "/candy.apk");
		if(!file.exists()){
			

		}else{

		}
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("channel", c_app_define.define_android_app_market_signature);
		String postURL=HttpWrapper.route("http://updates.example/download.php");
		c_http_client_ex.hc_post(postURL, params, new i_http_client_post_ok() {
			
			@Override
			public void hcpo_ok(String str_ok) {
				// A null, empty or error-marker reply ends the check quietly with no dialog.
				// Otherwise the dialog is created before parsing, so a JSONException leaves it
				// created but never shown.
				if (str_ok==null || str_ok.length()==0 || str_ok.contains("{\"down_url\":\"error\"}")) {
					
				}else{
					showDialog();
					JSONObject json_object;
					try {
						json_object = new JSONObject(str_ok);
						String load_url = json_object.getString("down_url");
						loadAPK(load_url);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			}
			
			@Override
			public void hcpo_error() {

			}
		});
	}
	private static boolean isSignedLikeThisApp(String apkPath){
		PackageManager pm = c_game_candy.getintance().getPackageManager();
		String ownPackage = c_game_candy.getintance().getPackageName();
		// getPackageArchiveInfo returns null when the file is not a readable APK. The checks below
		// reject that case, archives without signatures, and any package name other than this
		// app's.
		PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !ownPackage.equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(ownPackage, PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the certificate arrays element by element and in order, so
			// the download must carry exactly the installed app's certificates.
			return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	public static void installFile(){
		String apkPath = CppCallJava.getCandyPicDir()+"/candy.apk";
		// A failed check deletes the download instead of installing it.
		if (!isSignedLikeThisApp(apkPath)) {
			new File(apkPath).delete();
			return;
		}
		
		Intent intent =new Intent(Intent.ACTION_VIEW);
	    
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		 intent.setAction(android.content.Intent.ACTION_VIEW);
		 // The file URI points at the same path that loadAPK wrote and isSignedLikeThisApp
		 // checked; 8989 is the request code the activity gets back.
		 intent.setDataAndType(Uri.parse("file://"+CppCallJava.getCandyPicDir()+"/candy.apk") , "application/vnd.android.package-archive");
		c_game_candy.getintance().startActivityForResult(intent,8989);
	}
	public void unInstallFile(){
		// Asks the system to uninstall the package named in the URI; ACTION_DELETE lets the user
		// confirm in the system's dialog.
		Uri uri =Uri.parse("package:org.oblalio.candy");
		Intent intent =new Intent(Intent.ACTION_DELETE,uri);
		c_game_candy.getintance().startActivity(intent);
	}
	
}
