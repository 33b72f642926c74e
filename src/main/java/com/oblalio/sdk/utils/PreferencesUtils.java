/*
 * Reads and writes typed values in one private SharedPreferences file, spFileName, shared by every
 * caller. Each getter returns the given default when the context is null or the key is absent.
 * Each setter writes at once with commit.
 */
package com.oblalio.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtils {
	private static String spFileName = "weme.c_profile";

	public static String getStringValue(Context context,String key,String defaultValue)
	{
		if (null != context) {
			SharedPreferences settings = context.getSharedPreferences(spFileName, Context.MODE_PRIVATE);
			// SharedPreferences throws ClassCastException if the key was stored with a different
			// type, for example an int read back with getStringValue.
			defaultValue = settings.getString(key, defaultValue);
		}
		return defaultValue;
	}
	
	public static boolean getBooleanValue(Context context,String key,boolean defaultValue)
	{
		if (null != context) {
			SharedPreferences settings = context.getSharedPreferences(spFileName, Context.MODE_PRIVATE);
			defaultValue = settings.getBoolean(key, defaultValue);
		}
		return defaultValue;
	}
	
	public static int getIntValue(Context context,String key,int defaultValue)
	{
		if (null != context) {
			SharedPreferences settings = context.getSharedPreferences(spFileName, Context.MODE_PRIVATE);
			defaultValue = settings.getInt(key, defaultValue);
		}
		return defaultValue;
	}
	
	public static long getLongValue(Context context,String key,long defaultValue)
	{
		if (null != context) {
			SharedPreferences settings = context.getSharedPreferences(spFileName, Context.MODE_PRIVATE);
			defaultValue = settings.getLong(key, defaultValue);
		}
		return defaultValue;
	}
	
	public static float getFloatValue(Context context,String key,float defaultValue)
	{
		if (null != context) {
			SharedPreferences settings = context.getSharedPreferences(spFileName, Context.MODE_PRIVATE);
			defaultValue = settings.getFloat(key, defaultValue);
		}
		return defaultValue;
	}
	
	public static void setInt(Context context, String key, int values) {
		// Mode 0 is the value of Context.MODE_PRIVATE, so the setters open the same file in the
		// same mode as the getters. Unlike the getters, the setters have no null check on the
		// context.
		SharedPreferences preferences = context.getSharedPreferences(spFileName, 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(key, values);

		// commit writes synchronously on the calling thread. The boolean it returns, which is
		// false when the write fails, is discarded.
		editor.commit();
	}
	
	public static void setLong(Context context, String key, long values) {
		SharedPreferences preferences = context.getSharedPreferences(spFileName, 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(key, values);

		editor.commit();
	}

	public static void setString(Context context, String key, String values) {
		SharedPreferences preferences = context.getSharedPreferences(spFileName, 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, values);
		
		editor.commit();
	}
	
	public static void setBoolean(Context context, String key, boolean values) {
		SharedPreferences preferences = context.getSharedPreferences(spFileName, 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(key, values);
		
		editor.commit();
	}
	
	public static void setFloat(Context context, String key, float values) {
		SharedPreferences preferences = context.getSharedPreferences(spFileName, 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putFloat(key, values);
		
		editor.commit();
	}

}
