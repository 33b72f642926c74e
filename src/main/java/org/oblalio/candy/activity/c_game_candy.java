/*
 * Keeps the running activity and a main-thread handler in static fields, so the engine's static
 * requests can reach them. Most requests store the player id in userId and post their UI work with
 * runOnUiThread. onActivityResult later reads userId to build the avatar's file path. Avatar
 * pictures go from the gallery or camera to the crop activity, then to an upload. Any other result
 * is handed to the Weibo SSO handler once an SSO login has started. The static requests
 * dereference instance without a check, so they need onCreate to have run and onDestroy not to
 * have cleared it.
 */
package org.oblalio.candy.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.oblalio.library.helper.c_preference;
import com.oblalio.sdk.external.Weme_Interface;
import com.oblalio.sdk.helper.BitmapHelper;
import com.oblalio.sdk.helper.http.HttpClientEx;
import com.oblalio.sdk.interfaces.IHttpClientUploadingStatus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.oblalio.candy.comm.c_weme_http_candy;
import org.oblalio.candy.oauth.SinaWeiboOauther;
import org.oblalio.candy.service.c_service_barrage;
import org.oblalio.candy.util.CppCallJava;
import org.oblalio.candy.util.JavaCallCpp;

/**
 * The game's activity and the program's start. The native engine draws the game in this window and
 * asks it for the Java-side jobs.
 */
public class c_game_candy extends c_activity_base
{
	/**
	 * Set in onCreate and cleared in onDestroy.
	 */
	public static c_game_candy instance;
	public static CandyHandler candyHandler;
	/**
	 * Overwritten by each request that names a player. A later request with another id changes the
	 * path the next activity result uses.
	 */
	public static String userId;
	public static String versionName;
	/**
	 * The first signing certificate as a char string. It stays null when the package reports none.
	 */
	public static String signature;
	// true while the SDK's chat screens are in front of the game
	public static boolean chat_activity = false;
	// one-key share state: 2 once the share content is prepared
	public static int oneKeySocial_ing = 0;

	public boolean isSDKLogin = false;
	// the last Weibo SSO login, whose SsoHandler gets the Weibo app's answer
	static SinaWeiboOauther sinaWeiboOauther;

	public static c_game_candy getintance()
	{
		return instance;
	}

	// ---- the engine's requests; userId is the player the engine names ----

	public static void shareImage(final String imagePath)
	{
		// A new social helper is built and initialised for each share.
		instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				c_activity_social social = new c_activity_social(instance);
				social.init();
				social.oneKeySocial(imagePath);
			}
		});
	}

	public static void setAvatar(String playerId)
	{
		// Stored before the dialog opens, so the pictures it leads to are named for this player.
		userId = playerId;
		instance.runOnUiThread(new AvatarDialogTask());
	}

	public static void askToExit()
	{
		instance.runOnUiThread(new ExitGameDialogTask());
	}

	public static void checkLevels(int luaIndex, String deviceId, String playerId)
	{
		userId = playerId;
		// Started directly on the calling thread, not through runOnUiThread.
		new VerifyLuasTask(luaIndex, deviceId).execute();
	}

	public static void postToFriend(String playerId, String friendUserId, int type)
	{
		userId = playerId;
		instance.runOnUiThread(new FriendPostTask(friendUserId, type));
	}

	public static void loginWeiboWeb(String appKey, String appSecret)
	{
		// Request code 9003 matches none of the avatar branches in onActivityResult. Its result
		// reaches the Weibo branch only when an SSO login has set sinaWeiboOauther.
		instance.startActivityForResult(new Intent(instance, SinaWebLoginActivity.class).putExtra("appKey", appKey).putExtra("appSecret", appSecret), 9003);
	}

	public static void loginWeiboSso(final String appKey)
	{
		instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Replaces any earlier oauther and keeps it static, so onActivityResult can pass
				// the Weibo app's answer to its ssoHandler.
				sinaWeiboOauther = new SinaWeiboOauther(candyHandler, instance);
				sinaWeiboOauther.gotoSsoLogin(appKey);
			}
		});
	}

	public static void checkForUpdate()
	{
		instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				c_app_update.load_url();
			}
		});
	}

	public static void startBarrageService(String playerId, int login)
	{
		// The service reads the player id from preferences. Only the login value travels in the
		// intent.
		c_preference.set(instance, "guest_user_id", playerId);
		instance.startService(new Intent(instance, c_service_barrage.class).putExtra("login", login));
	}

	public static void setOneKeySocial_ing(int state)
	{
		oneKeySocial_ing = state;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		instance = this;
		// Created before loginSDK, which is given this handler.
		candyHandler = new CandyHandler();
		try
		{
			// GET_SIGNATURES is needed for info.signatures to be filled in.
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			versionName = info.versionName;
			if (info.signatures != null && info.signatures.length > 0)
				signature = info.signatures[0].toCharsString();
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		Weme_Interface.loginSDK(this, new WemeLoginCallback(candyHandler));
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// read by the barrage service: "0" shows its messages in the game, anything else as notifications
		c_preference.set(this, "appRunFlag", "0");
	}

	@Override
	protected void onPause()
	{
		// Set before super.onPause.
		c_preference.set(this, "appRunFlag", "1");
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// For example, user "42" gives <picdir>/42temporary.png. This one path is the gallery
		// copy, the crop's input and the upload's file.
		String temporary = CppCallJava.getCandyPicDir() + "/" + userId + "temporary.png";
		// 9002 goes straight to the crop, so its picture must already be at the temporary path. A
		// cancelled pick falls through to the Weibo branch.
		if ((requestCode == 9001 || requestCode == 9002) && resultCode == RESULT_OK)
		{
			// the gallery's picture is copied to where the camera writes, and both are cropped from there
			if (requestCode == 9001)
			{
				InputStream in = null;
				try
				{
					in = data == null ? null : getContentResolver().openInputStream(data.getData());
					// A missing intent, an unopenable stream or an undecodable picture each end
					// the handling with no crop.
					Bitmap picked = in == null ? null : BitmapFactory.decodeStream(in);
					if (picked == null)
						return;
					BitmapHelper.saveBitmapToDiskFile(picked, temporary);
				}
				catch (FileNotFoundException e)
				{
					e.printStackTrace();
					return;
				}
				finally
				{
					if (in != null)
					{
						try
						{
							in.close();
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
					}
				}
			}
			// The crop's answer comes back under request code 9004.
			startActivityForResult(new Intent(this, c_crop_image_activity.class).putExtra("userId", userId).putExtra("crop_start_image_path", temporary), 9004);
		}
		else if (requestCode == 9004 && resultCode == 9002002)
		{
			// the cropped avatar is uploaded as the temporary one, which the upload's success promotes
			new File(CppCallJava.getCandyPicDir() + "/" + userId + "max.png").renameTo(new File(temporary));
			final AvatarUploadCallback callback = new AvatarUploadCallback();
			// Progress reports are ignored. Completion and error are passed to the avatar
			// callback, and no send message is attached.
			HttpClientEx.hcUploadFileByAsynchttpclient(c_weme_http_candy.get_wh_url(c_weme_http_candy.define_url_upload_avatar), temporary, new IHttpClientUploadingStatus() {
				@Override
				public void hcusUploading(Long more, Long total, Object sendMessage) {
				}

				@Override
				public void hcusUploadingCompleted(String reply, Object sendMessage) {
					callback.hcpo_ok(reply);
				}

				@Override
				public void hcusUploadingError(Object sendMessage) {
					callback.hcpo_error();
				}
			}, null);
		}
		else if (sinaWeiboOauther != null && sinaWeiboOauther.ssoHandler != null)
		{
			// Every other result, including 9003, reaches the Weibo handler only after an SSO
			// login has started.
			sinaWeiboOauther.ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy()
	{
		// Cleared only if no newer activity has already replaced it.
		if (instance == this)
			instance = null;
		super.onDestroy();
	}

	public class CandyHandler extends Handler
	{
		public CandyHandler()
		{
			// Bound to the main looper, so messages posted from any thread are handled on the UI
			// thread.
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg)
		{
			// msg.obj is cast to String for 950004, so its sender must post a String.
			super.handleMessage(msg);
			if (msg.what == 950001)
				// the uploaded avatar is now <userId>.png
				JavaCallCpp.uploadFlag(0);
			else if (msg.what == 950004)
				// the Weibo SSO login's profile, kept where the web login keeps it
				c_preference.set(c_game_candy.this, "webUserinfo", (String) msg.obj);
		}
	}
}
