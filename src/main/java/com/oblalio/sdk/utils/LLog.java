/*
 * Thin wrappers over android.util.Log, one for each level, with the same signature. Each writes
 * only when the debug flag in AppDefine is on at the moment of the call.
 */
package com.oblalio.sdk.utils;

import android.util.Log;

import com.oblalio.sdk.comm.AppDefine;

/**
 * SDK log lines through android.util.Log, written only while AppDefine.DEFINE_APP_LOG_DEBUG_ENABLE
 * is on.
 */
public class LLog {

	public static void v(String tag, String msg) {
		if (AppDefine.DEFINE_APP_LOG_DEBUG_ENABLE) {
			// String.valueOf passes a null msg on as the text "null". The other levels do the
			// same.
			Log.v(tag, String.valueOf(msg));
		}
	}

	public static void d(String tag, String msg) {
		if (AppDefine.DEFINE_APP_LOG_DEBUG_ENABLE) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (AppDefine.DEFINE_APP_LOG_DEBUG_ENABLE) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void w(String tag, String msg) {
		if (AppDefine.DEFINE_APP_LOG_DEBUG_ENABLE) {
			Log.w(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (AppDefine.DEFINE_APP_LOG_DEBUG_ENABLE) {
			Log.e(tag, String.valueOf(msg));
		}
	}
}
