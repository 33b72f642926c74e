package org.oblalio.candy.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.oblalio.sdk.external.Weme_Interface;

/**
 * The game's activity and the program's start. The native engine draws the game in this window and
 * asks it for the Java-side jobs.
 */
public class c_game_candy extends c_activity_base
{
	public static c_game_candy instance;
	public static CandyHandler candyHandler;
	public static String userId;
	public static String versionName;
	public static String signature;
	// true while the SDK's chat screens are in front of the game
	public static boolean chat_activity = false;
	// one-key share state: 2 once the share content is prepared
	public static int oneKeySocial_ing = 0;

	public boolean isSDKLogin = false;

	public static c_game_candy getintance()
	{
		return instance;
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
		candyHandler = new CandyHandler();
		try
		{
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
	protected void onDestroy()
	{
		if (instance == this)
			instance = null;
		super.onDestroy();
	}

	public class CandyHandler extends Handler
	{
		public CandyHandler()
		{
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
		}
	}
}
