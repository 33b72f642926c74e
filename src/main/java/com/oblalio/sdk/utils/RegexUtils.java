package com.oblalio.sdk.utils;

public class RegexUtils {

	/**
	 * An 11-digit mobile number starting with 1, without spaces.
	 */
	public static boolean isMobileNumber(String number) {
		return number != null && number.matches("^1\\d{10}$");
	}

	/**
	 * An SMS verification code: 4 to 6 digits.
	 */
	public static boolean isVerifyCode(String code) {
		return code != null && code.matches("^\\d{4,6}$");
	}

	/**
	 * Groups an 11-digit number 3-4-4 with spaces: "12345678901" gives "123 4567 8901", or with
	 * hidden "123 **** 8901". Other text comes back as it is.
	 */
	public static String formatMobileNumber344Hidden(String number, boolean hidden) {
		if (!isMobileNumber(number)) {
			return number;
		}
		return number.substring(0, 3) + " " + (hidden ? "****" : number.substring(3, 7)) + " " + number.substring(7);
	}
}
