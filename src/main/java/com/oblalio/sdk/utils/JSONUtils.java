/*
 * Parses a string into a JSONObject and returns null instead of throwing when the text is not
 * valid JSON.
 */
package com.oblalio.sdk.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils 
{
	public static JSONObject getJSONByString(String strJson)
	{
		JSONObject object = null;
		try 
		{
			object = new JSONObject(strJson);
		} catch (JSONException e) 
		{
			object = null;
		}
		return object;
	}
	
}
