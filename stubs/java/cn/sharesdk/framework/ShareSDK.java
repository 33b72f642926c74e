// Stand-in for ShareSDK's ShareSDK entry class (the outside sharing SDK is not here).
package cn.sharesdk.framework;

import android.content.Context;

/** Holds the SDK's context and network timeouts (in ms). */
public class ShareSDK {
	static Context context;
	static int connTimeout;
	static int readTimeout;

	public static void initSDK(Context context) {
		ShareSDK.context = context.getApplicationContext();
	}

	public static void setConnTimeout(int timeout) {
		connTimeout = timeout;
	}

	public static void setReadTimeout(int timeout) {
		readTimeout = timeout;
	}
}
