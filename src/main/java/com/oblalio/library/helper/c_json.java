/*
 * Parses a JSON string into a JSONObject and returns null instead of throwing when the text cannot
 * be parsed.
 */
package com.oblalio.library.helper;

import org.json.JSONObject;

public class c_json 
{
	/**json相关**/
	
	//json解析
	public static JSONObject get_json_by_string(String str_json)
	{
		JSONObject object = null;
		try
		{
			object = new JSONObject(str_json);
		}
		catch (Exception e)
		{
			
		}
		return object;
	}
	
	
	/**json相关**/
}
