package com.oblalio.sdk;

import android.content.Context;
import android.content.Intent;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.oblalio.sdk.crash.CrashHandler;
import com.oblalio.sdk.helper.ImageLoaderHelper;
import com.oblalio.sdk.jni.main;
import com.oblalio.sdk.utils.LLog;
import com.oblalio.sdk.utils.PreferencesUtils;
import com.oblalio.sdk.weme_message.Weme_MessageService;

/**
 * Sets the SDK up once per process, on the first call from an SDK screen or service: the native
 * side gets the application context it broadcasts with, the crash handler is installed, and the
 * image loader and its display options are initialised. It also steers the chat socket of
 * Weme_MessageService.
 */
public class InitialWemeSdk {

	private static final String TAG = "InitialWemeSdk";
	private static InitialWemeSdk instance;

	private InitialWemeSdk(Context appContext) {
		main.setM_app_context(appContext);
		CrashHandler.getInstance().init(appContext);
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(appContext));
		}
		ImageLoaderHelper.getInstance().init(appContext);
	}

	public static synchronized InitialWemeSdk getinstance(Context context) {
		if (instance == null) {
			instance = new InitialWemeSdk(context.getApplicationContext());
		}
		return instance;
	}

	public synchronized void changedPushHost(Context context, String host, String port) {
		LLog.i(TAG, "push host " + host + ":" + port);
	}

	/**
	 * After a login. The chat socket carries the user id it was opened with, so the chat service
	 * is stopped; its onDestroy starts it again, and the new socket carries the new account.
	 */
	public void changedAccount(Context context) {
		context.stopService(new Intent(context, Weme_MessageService.class));
	}

	/**
	 * After the account was logged in elsewhere: the chat socket is closed and stays closed until
	 * the next login allows reconnecting.
	 */
	public void stopSocket(Context context) {
		PreferencesUtils.setBoolean(context, "socket_reconnectable", false);
		context.stopService(new Intent(context, Weme_MessageService.class));
	}
}
