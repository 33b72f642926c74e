/*
 * Converts lists of player auxiliary entries, each with id, key, value and icon, to and from a
 * JSON array string of objects that use those four keys.
 */
package com.oblalio.sdk.external;

import android.text.TextUtils;

import com.oblalio.sdk.utils.LLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 玩家辅助信息
 * 
 */

public class Weme_ExParams {

	public int id;// 顺序索引
	public String key;
	public String value;
	public String icon;

	/**
	 * 将参数解析成json数组字符串
	 * 
	 * @param exp
	 * @return String
	 */
	public static String unParseExParams(List<Weme_ExParams> exp) {
		// Stays null for a null or empty list, so callers get null rather than "[]".
		String str = null;
		if (exp != null && !exp.isEmpty()) {
			JSONArray JA = new JSONArray();
			for (int i = 0; i < exp.size(); i++) {
				try {
					JSONObject JO = new JSONObject();
					JO.put("id", exp.get(i).id);
					JO.put("key", exp.get(i).key);
					JO.put("value", exp.get(i).value);
					JO.put("icon", exp.get(i).icon);
					JA.put(i, JO);
					// Rebuilt after each entry, so a JSONException on a later entry still leaves
					// the text built so far.
					str = JA.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return str;
	}

	/**
	 * 将json数组字符串解析为List<Weme_ExParams>
	 * 
	 * @param str
	 *            json数组字符串
	 * @return List<Weme_ExParams>
	 */
	public static List<Weme_ExParams> parseExParams(String str) {
		List<Weme_ExParams> exp = null;
		// A null, empty or malformed string, or a valid empty array, gives null rather than an
		// empty list.
		if (!TextUtils.isEmpty(str)) {
			try {
				JSONArray JA = new JSONArray(str);
				if (JA.length() > 0) {
					exp = new ArrayList<Weme_ExParams>();
					for (int i = 0; i < JA.length(); i++) {
						Weme_ExParams ep = new Weme_ExParams();
						// Every element must be an object, since optJSONObject gives null
						// otherwise.
						JSONObject JO = JA.optJSONObject(i);
						ep.id = JO.optInt("id");
						ep.key = JO.optString("key");
						ep.value = JO.optString("value");
						ep.icon = JO.optString("icon");
						exp.add(ep);
						LLog.i("xxx", ep.key + "," + ep.value);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return exp;
	}
}
