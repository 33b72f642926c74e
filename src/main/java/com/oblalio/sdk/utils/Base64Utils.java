package com.oblalio.sdk.utils;

public class Base64Utils {

	/**
	 * Decodes a one_message of endpoints 606 and 616 to its MessageItem JSON.
	 */
	public static String decode_ex(String str) {
		throw new UnsupportedOperationException();
	}
}
