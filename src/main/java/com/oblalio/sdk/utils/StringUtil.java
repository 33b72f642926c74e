package com.oblalio.sdk.utils;

import com.oblalio.sdk.comm.special_char;

/**
 * Replaces special characters of topic text by the word tokens of special_char before sending, and
 * turns them back for display.
 */
public class StringUtil {

	/**
	 * Each special character and its token.
	 */
	private static final String[][] SPECIAL_CHARS = {
			{"{", special_char.BIG_LEFT_PAIR},
			{"}", special_char.BIG_RIGHT_PAIR},
			{"[", special_char.MIDDLE_LEFT_PAIR},
			{"]", special_char.MIDDLE_RIGHT_PAIR},
			{"<", special_char.AN_GLE_BR_ACKET_LEFT},
			{">", special_char.AN_GLE_BR_ACKET_RIGHT},
			{"\"", special_char.DOU_BLE_QU_OTES_MARK},
			{"'", special_char.SIN_GLE_QU_OTES_MARK},
			{":", special_char.CO_L_ON},
			{"/", special_char.SIN_GLE_SL_ASH},
			{"%", special_char.P__ER__CENT},
			{"\n", special_char.STR_N_TO_M}};

	/**
	 * Replaces every special character, line breaks included, by its token.
	 */
	public static String replace_str(String str) {
		for (String[] pair : SPECIAL_CHARS) {
			str = str.replace(pair[0], pair[1]);
		}
		return str;
	}

	/**
	 * Turns every token back into its character, spaces included: the inverse of replace_str,
	 * replaceAll_N_To_M and replaceAllSpace_To_O.
	 */
	public static String replaceAllSTR___SPLITET(String str) {
		for (String[] pair : SPECIAL_CHARS) {
			str = str.replace(pair[1], pair[0]);
		}
		return replaceAll_O_To_Sapce(str);
	}

	/**
	 * Replaces line breaks by their token.
	 */
	public static String replaceAll_N_To_M(String str) {
		return str.replace("\n", special_char.STR_N_TO_M);
	}

	/**
	 * Replaces spaces by their token, so that Html.fromHtml keeps them.
	 */
	public static String replaceAllSpace_To_O(String str) {
		return str.replace(" ", special_char.STR_SPACE_TO_M);
	}

	public static String replaceAll_O_To_Sapce(String str) {
		return str.replace(special_char.STR_SPACE_TO_M, " ");
	}
}
