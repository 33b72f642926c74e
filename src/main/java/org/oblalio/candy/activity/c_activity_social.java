/*
 * Prepares and shows a one-key share of a game screenshot. init must run first: it sets up
 * ShareSDK, creates the Handler on the calling thread and fills in the OnekeyShare content on a
 * background thread. oneKeySocial then re-encodes the image to imageUrl on another thread and
 * posts message 1, so socialHandler opens the share UI on init's thread. Share errors and cancels
 * report 0 to native code through JavaCallCpp.shareFlag.
 */
package org.oblalio.candy.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.oblalio.candy.util.CppCallJava;
import org.oblalio.candy.util.JavaCallCpp;
import org.oblalio.pudding.R;

public class c_activity_social {
	
	/**
	 * Fixed destination for the re-encoded screenshot; the share content also points at this path,
	 * so each share overwrites the same file.
	 */
	String imageUrl = CppCallJava.getCandyPicDir()+"/shareImage.jpeg";
	OnekeyShare oks ;
	socialHandler sHandler ;
	Context context ;
	
	public c_activity_social(Context context){
		this.context = context;
	}
	
	void init(){
		// new Handler() binds to the looper of the thread that calls init, so init must be called
		// from a thread that has one, such as the UI thread, for oks.show to run there.
		sHandler = new socialHandler();
		oks = new OnekeyShare();
		ShareSDK.initSDK(context);
		ShareSDK.setConnTimeout(3000);
		ShareSDK.setReadTimeout(5000);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				oks.setNotification(R.drawable.push, "干掉布丁");
				oks.setTitle("干掉布丁");
				oks.setTitleUrl("http://apk.91.com/Soft/Android/org.oblalio.candy-2-1.0.1.html");
				oks.setText("我在《干掉布丁》中的成绩，屌丝们快来逆袭吧！下载地址:http://apk.91.com/Soft/Android/org.oblalio.candy-2-1.0.1.html");
				oks.setImagePath(imageUrl);
				oks.setSite("干掉布丁");
				oks.setSiteUrl("http://apk.91.com/Soft/Android/org.oblalio.candy-2-1.0.1.html");
				oks.setUrl("http://apk.91.com/Soft/Android/org.oblalio.candy-2-1.0.1.html");
				oks.setSilent(true);
				oks.setCallback(new PlatformActionListener() {
					
					@Override
					public void onError(Platform arg0, int arg1, Throwable arg2) {
						JavaCallCpp.shareFlag(0);
					}
					
					@Override
					public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
					}
					
					@Override
					public void onCancel(Platform arg0, int arg1) {
						JavaCallCpp.shareFlag(0);
					}
				});
				oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
					
					@Override
					public void onShare(Platform plat, Platform.ShareParams paramsToShare) {
						// Reports state 2 through c_game_candy while the share content is being
						// prepared for a platform.
						c_game_candy.setOneKeySocial_ing(2);
					}
				});
			}
		}).start();
		
	}
	public void oneKeySocial(final String cocos2d_img_url){
		new Thread(new Runnable() {
			
			@Override
			public void run() {				
				transferImage(cocos2d_img_url);
				// The message is sent only after transferImage returns, so the share UI opens once
				// the JPEG has been written, or removed if decoding failed.
				sHandler.sendEmptyMessage(1);
			}
		}).start();
	}
	private void transferImage(final String coco_imageUrl){
		try {
			File file = new File(imageUrl);
			// An existing file is replaced with an empty one; if there is none, the
			// FileOutputStream below creates it.
			if(file.exists()){
				file.delete();
				file.createNewFile();
			}
			Bitmap bitmap=BitmapFactory.decodeFile(coco_imageUrl);  
			// Removes the emptied file when the source cannot be decoded, leaving nothing at
			// imageUrl.
			if(bitmap==null){
				file.delete();
				return;
			}
			FileOutputStream fos = new FileOutputStream(file);
			// Re-encodes the image as JPEG at quality 50. If decodeFile cannot read the
			// source, no file is written.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public  class socialHandler extends Handler{
		
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==1){
				oks.show(context);
			}
		}
	}
}
