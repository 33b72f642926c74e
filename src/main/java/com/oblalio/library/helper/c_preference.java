/*
 * Stores and reads string values in one private SharedPreferences file named by m_str_pref_name.
 * set writes synchronously through save, and get returns an empty string for a missing key or a
 * null context.
 */
package com.oblalio.library.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 数据保存载体(只能保存数字和字符)
 *
 */
public class c_preference
{
	private static String m_str_pref_name = "weme.c_profile";
	
	public static String get(Context context,String str_key)
	{
		if(context == null) return "";

		SharedPreferences cache = context.getSharedPreferences(m_str_pref_name, Context.MODE_PRIVATE);  
		String str_value = cache.getString(str_key, "");

		return str_value;
	}
	
	public static void set(Context context,String str_key,String str_v)
	{
		save(context, str_key, str_v);
	}
	
    private static void save(Context context, String str_key, String str_v) 
    {  
    	SharedPreferences cache = context.getSharedPreferences(m_str_pref_name, Context.MODE_PRIVATE);  
        SharedPreferences.Editor editor = cache.edit();  
  
        editor.putString(str_key, str_v);  
        // commit writes to disk before returning; its boolean result is not checked.
        editor.commit();  
    }  
	
}
