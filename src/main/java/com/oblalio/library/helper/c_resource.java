package com.oblalio.library.helper;

import android.content.Context;

import com.oblalio.sdk.utils.ResourceUtils;

public class c_resource {

	/** A resource id by type ("drawable", "layout"...) and name, in the context's package. */
	public static int getIdByName(Context context, String type, String name) {
		return ResourceUtils.getResId(context, type, name);
	}
}
