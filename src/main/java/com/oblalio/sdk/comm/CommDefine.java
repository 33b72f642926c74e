package com.oblalio.sdk.comm;

public class CommDefine {

	/**
	 * Set when a link inside a topic's text takes a tap, so the row's own click handler skips that
	 * tap and clears the flag.
	 */
	public static boolean isClickLink = false;
}
