// Stand-in for the China Mobile MM SMS billing SDK (not here; only TaskThread.java is the project's own):
// the SDK's app settings; it keeps no run state. Nothing here sets the context, key or channel.
package mm.sms.purchasesdk.util;

import android.content.Context;

public class SdkHelper {
	private static Context context;
	private static String appKey;
	private static String channel;

	public static Context getContext() {
		return context;
	}

	public static String getAppKey() {
		return appKey;
	}

	public static String getChannel() {
		return channel;
	}

	public static void setStatus(int status) {
	}

	public static void setFlag(Boolean flag) {
	}
}
