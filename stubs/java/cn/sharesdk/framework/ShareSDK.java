// Stand-in for ShareSDK's ShareSDK entry class (the outside sharing SDK is not here).
package cn.sharesdk.framework;

import android.content.Context;

/** With no network to reach, it keeps neither the context nor the timeouts. */
public class ShareSDK {
	public static void initSDK(Context context) {
	}

	public static void setConnTimeout(int timeout) {
	}

	public static void setReadTimeout(int timeout) {
	}
}
