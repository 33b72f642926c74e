package com.oblalio.sdk.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.oblalio.sdk.R;

public class DisplayImageOptionsUtil {

	/**
	 * The round avatar of a world or public session in its settings screen, with the settings'
	 * default head while loading, for no url and on failure.
	 */
	public static DisplayImageOptions getSessionSettingWorldAvatarOptions() {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.weme_comm_default_set_head_big)
				.showImageForEmptyUri(R.drawable.weme_comm_default_set_head_big)
				.showImageOnFail(R.drawable.weme_comm_default_set_head_big)
				.displayer(new RoundedBitmapDisplayer(800))
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).build();
	}
}
