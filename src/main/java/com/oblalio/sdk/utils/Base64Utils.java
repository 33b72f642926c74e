package com.oblalio.sdk.utils;

import android.util.Base64;

import java.nio.charset.Charset;

public class Base64Utils {

	/**
	 * Decodes a one_message of endpoints 606 and 616 to its MessageItem JSON: the server sends the
	 * UTF-8 text Base64-encoded.
	 */
	public static String decode_ex(String str) {
		return new String(Base64.decode(str, Base64.DEFAULT), Charset.forName("UTF-8"));
	}
}
