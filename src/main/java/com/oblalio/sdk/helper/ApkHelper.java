/*
 * Classifies the device as "pad" or "phone" from the screen size bucket in the current
 * configuration.
 */
package com.oblalio.sdk.helper;

import android.content.Context;
import android.content.res.Configuration;

public class ApkHelper {
	private static final String PAD="pad";
	private static final String PHONE="phone";
	
	public static String getDeiveType(Context mContext){
		return isPad(mContext)?PAD:PHONE;
	}
	@SuppressWarnings("deprecation")
	public static boolean isPad(Context mContext){
		// Masks out the size bits, so only a size of xlarge or above counts as a pad; large and
		// smaller are phones.
		return (mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}
}
