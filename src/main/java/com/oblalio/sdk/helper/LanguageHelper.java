/*
 * Saves a chosen language code in preferences and applies it to the context's resource
 * configuration. language_switch stores the code and then applies it. languageSwitch maps "en" to
 * Locale.US; any other stored code, including the "zh-cn" default returned when nothing is saved,
 * maps to simplified Chinese.
 */
package com.oblalio.sdk.helper;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import com.oblalio.sdk.utils.PreferencesUtils;

import java.util.Locale;

public class LanguageHelper {
	// central language

	// s_cl_simple_chinese
	public static String m_language_zh_cn = "zh-cn";

	// s_cl_EN
	public static String m_language_en = "en";

	
	public static void setCurrentLanguage(Context c, String name) {
		PreferencesUtils.setString(c, "current_app_language",name);
	}

	public static String getCurrentLanguage(Context c) {
		return PreferencesUtils.getStringValue(c, "current_app_language",
				m_language_zh_cn);
	}

	public static void language_switch(Context c, String name) {

		setCurrentLanguage(c, name);
		languageSwitch(c);
	}

	/*
	 * Foreground Center Install international language
	 */
	public static void languageSwitch(Context c) {
		Locale locale = null;
		if (getCurrentLanguage(c).equals(m_language_zh_cn)) {
			locale = Locale.SIMPLIFIED_CHINESE;
		} else if(getCurrentLanguage(c).equals(m_language_en)){
			locale = Locale.US;
		}else{
			locale = Locale.SIMPLIFIED_CHINESE;
		}
		
		// Changes the Configuration object that Resources returns in place, then pushes it back
		// with updateConfiguration, so resources loaded later through this context use the new
		// locale.
		Configuration config = c.getResources().getConfiguration();
		DisplayMetrics dm = c.getResources().getDisplayMetrics();
		config.locale = locale;
		c.getResources().updateConfiguration(config, dm);
	}

}
