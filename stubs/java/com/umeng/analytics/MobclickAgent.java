// Stand-in for Umeng analytics (not here). It sends nothing; it keeps what it was told, so a test
// can read that an activity reported its resume and pause.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static int resumeCount;
	/** Class name of the last context that reported each event. */
	public static String lastResumed;
	public static String lastPaused;

	public static void onResume(Context context) {
		resumeCount++;
		lastResumed = context.getClass().getName();
	}

	public static void onPause(Context context) {
		lastPaused = context.getClass().getName();
	}
}
