package org.oblalio.candy.langauge;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import com.oblalio.library.helper.c_preference;

import java.util.Locale;

/**
 * Stores the chosen language code in preferences and applies it to the app's resources. Only
 * "zh-cn" and "en" map to different locales.
 */
public class c_language {
	
	//支持语言列表
	/**
	 * <b>名称</b></br>
	 * public static String m_language_zh_cn </br></br> 
	 * <b>职责</b></br>
	 * 语言代码常量--简体中文</br></br> 
	 */
	public static String m_language_zh_cn = "zh-cn";
	
	/**
	 * <b>名称</b></br>
	 * public static String m_language_en </br></br> 
	 * <b>职责</b></br>
	 * 语言代码常量--英文</br></br> 
	 */
	public static String m_language_en = "en";
	

	/**
	 * <b>名称</b></br>
	 * public static void langauage_set_current_language(Context context, String str_language_code) </br></br> 
	 * <b>职责</b></br>
	 * 设置当前系统语言</br></br> 
	 * @param context
	 * 上下文句柄
	 * @param str_language_code
	 * 语言代码
	 */
	public static void langauage_set_current_language(Context context, String str_language_code){
		// The key "current_app_language" must stay the same as the one read in
		// langauage_get_current_language.
		c_preference.set(context, "current_app_language", str_language_code);
	}
	
	/**
	 * <b>名称</b></br>
	 * public static String langauage_get_current_language(Context context) </br></br> 
	 * <b>职责</b></br>
	 * 获取当前系统语言</br></br>
	 * @param context 上下文句柄
	 * @return 语言代码
	 */
	public static String langauage_get_current_language(Context context){
		return c_preference.get(context, "current_app_language");
	}
	
	/**
	 * <b>名称</b></br>
	 * public static void language_switch(Context context, String str_language_code) </br></br> 
	 * <b>职责</b></br>
	 * 设置并切换系统语言</br></br> 
	 * @param context
	 * 上下文句柄
	 * @param str_language_code
	 * 语言代码
	 */
	public static void language_switch(Context context, String str_language_code){
		//保存当前语言
		langauage_set_current_language(context, str_language_code);
		
		//切换语言
		language_switch(context);
	}
	
	/**
	 * <b>名称</b></br>
	 * public static void language_switch(Context context) </br></br> 
	 * <b>职责</b></br>
	 * 切换语言</br></br> 
	 * @param context
	 * 上下文句柄
	 */
	public static void language_switch(Context context){	
		//获得语言locale
		Locale _locale;
		// Matching is exact and case-sensitive. Any other stored code, such as "EN" or "zh-tw",
		// falls back to simplified Chinese.
		if(langauage_get_current_language(context).equals(m_language_zh_cn))
			_locale = Locale.SIMPLIFIED_CHINESE;
		else if(langauage_get_current_language(context).equals(m_language_en))
			_locale = Locale.US;
		else
			_locale = Locale.SIMPLIFIED_CHINESE;
		
		//切换为当前语言
		Configuration config = context.getResources().getConfiguration();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// The shared Configuration is changed in place and then pushed back. Only strings loaded
		// from these resources afterwards use the new locale.
		config.locale = _locale;
		context.getResources().updateConfiguration(config, dm);
	}

}
