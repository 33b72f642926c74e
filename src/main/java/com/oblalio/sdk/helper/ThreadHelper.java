package com.oblalio.sdk.helper;

public class ThreadHelper {

	/**
	 * Sleeps for the given milliseconds. An interrupt only ends the sleep early.
	 */
	public static void sleepEx(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
