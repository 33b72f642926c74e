/*
 * Holds app-wide constants (separators, request codes, URLs, version values and intent keys) and
 * two helpers that build a per-package prefix from a Context. Every String and int here is a
 * compile-time constant, so callers get the value inlined and must be recompiled when one changes.
 */
package com.oblalio.sdk.comm;

import android.content.Context;

public class AppDefine {

	// Define
	public static final String DEFINE_STRING_SPLITER = "____";
	public static final String DEFINE_STRING_SPLITER_A = "a___a";
	public static final String DEFINE_USER_GAME_LEVEL = "";

	public static final String ATTENTION_ME_WEIBO_NAME = "sample_account";
	public static final String BROWSER_GOTO_CHAT_WINDOW = "GOTO_HomeActivity_HomeFragment";

	// Weme公共群id
	public static final String DEFINE_WEME_GROUP_ID = "190";

	// 消息最顶端置顶位置
	public static final int DEFINE_MESSAGE_TOPMOST_POS = 90;

	// 第三方游戏界面进入方式
	public static final String ENTRY_GROUP = "com.oblalio.sdk.ENTRY_GROUP";
	public static final String ENTRY_SESSION = "com.oblalio.sdk.ENTRY_SESSION";
	public static final String KEY_ENTRY = "com.oblalio.sdk.KEY_ENTRY";

	public static final Integer DEFINE_MESSAGE_SORT_BY_NORMAL = 80;

	/**
	 * Referring to a field declared further down is legal here because the qualified name keeps
	 * this a constant expression, so the concatenation is folded at compile time and never sees a
	 * null.
	 */
	public static final String DEFINE_WEME_ABOUT_URL = AppDefine.DEFINE_URL_HTTP_DNS_EX
			+ "web.x/tmp.x/weme.html";
	public static final String DEFINE_WEME_INVITE_FOR_GROUP = AppDefine.DEFINE_URL_HTTP_DNS
			+ "g/";
	public static final String DEFINE_WEME_INVITE_FOR_PERSONAL = AppDefine.DEFINE_URL_HTTP_DNS
			+ "p/";

	public static final int PHOTO_PICKED_WITH_SRC_DATA = 3000;
	public static final int PHOTO_PICKED_WITH_DATA = 3001;// 从相册选择
	public static final int PHOTO_CAMERA_WITH_DATA = 3002;
	public static final int PHOTO_PICKED_MYSELFT_CROP_WITH_DATA = 3003;// 拍照剪切

	// 表情 如:[png]
	public static final String emotion_regex = "\\[\\S*?\\]";

	public static final String SHARE_USER_INFO_VERSION = "2_0_4";

	private static final String DEFINE_URL_HTTP_DNS = "http://api.example/";
	public static final String DEFINE_URL_HTTP_DNS_EX = "http://api.example/1.1.1/";
	public static final String DEFINE_WEME_MESSAGE_CRY_DES_KEY = "00000000";
	public static final String DEFINE_ANDROID_APP_MARKET_SIGNATURE = "00000000";
	public static final String DEFINE_APP_GAME_FROM = "com.jzwl.xproject";
	public static final Integer DEFINE_APP_VERSION = 200;
	public static final String DEFINE_APP_PRODUCT_VERSION = "1.1.1";
	public static final String DEFINE_APP_OUTER_VERSION = "1.1.1";
	public static final Boolean DEFINE_APP_LOG_DEBUG_ENABLE = true;
	public static final String DEFINE_APP_VERSION_UPDATE_URL = AppDefine.DEFINE_URL_HTTP_DNS_EX
			+ "apk/version.txt";
	public static final int DEFINE_ANDROID_APP_VERSION_SNAPSHOT_APK = 11;

	public static final String CALLBACKNAME = "topicPulishInput";

	/**
	 * Going through the application context gives the same result from any Activity or Service of
	 * the app; a null context throws NullPointerException.
	 */
	public static final String getPrefix(Context context) {
		return context.getApplicationContext().getPackageName();
	}

	/**
	 * A null context returns define unchanged; otherwise the package name is joined with no
	 * separator, so "com.a" and "X" give "com.aX".
	 */
	public static final String addPrefix(Context context, String define) {
		if (context != null)
			return getPrefix(context) + define;
		return define;
	}
}
