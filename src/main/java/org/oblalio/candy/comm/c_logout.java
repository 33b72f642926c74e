/*
 * Sends messages to Android's info-level log under the caller's tag.
 */
package org.oblalio.candy.comm;

import android.util.Log;

public class c_logout {

	public static void log(String tag, String msg) {
		Log.i(tag, msg);
	}
}
