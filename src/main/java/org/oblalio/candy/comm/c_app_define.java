package org.oblalio.candy.comm;

import com.oblalio.sdk.comm.AppDefine;

public class c_app_define {
	/** The market signature, sent as the channel; the same as the SDK's. */
	public static final String define_android_app_market_signature = AppDefine.DEFINE_ANDROID_APP_MARKET_SIGNATURE;
}
