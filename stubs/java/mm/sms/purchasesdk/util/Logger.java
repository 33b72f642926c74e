// Stand-in for the China Mobile MM SMS billing SDK (not here; only TaskThread.java is the project's own):
// its log, through android.util.Log.
package mm.sms.purchasesdk.util;

import android.util.Log;

public class Logger {

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}
}
