package com.oblalio.library.helper;

import android.content.Context;

import com.oblalio.sdk.utils.ResourceUtils;

public class c_resource {

	/** A resource id by type ("drawable", "layout"...) and name, in the context's package; 0 when there is none. */
	public static int getIdByName(Context context, String type, String name) {
		try {
			return ResourceUtils.getResId(context, type, name);
		} catch (IllegalArgumentException e) {
			return 0;
		}
	}
}
