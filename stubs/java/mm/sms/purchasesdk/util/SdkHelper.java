// Stand-in for the China Mobile MM SMS billing SDK (not here; only TaskThread.java is the project's own):
// the SDK's app settings; it keeps no run state. Nothing sets the context, key or channel, so each is null.
package mm.sms.purchasesdk.util;

import android.content.Context;

public class SdkHelper {
	public static Context getContext() {
		return null;
	}

	public static String getAppKey() {
		return null;
	}

	public static String getChannel() {
		return null;
	}

	public static void setStatus(int status) {
	}

	public static void setFlag(Boolean flag) {
	}
}
