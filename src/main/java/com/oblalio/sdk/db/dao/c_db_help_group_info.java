package com.oblalio.sdk.db.dao;

import android.content.Context;

import com.oblalio.sdk.bean.c_bean_group;

public class c_db_help_group_info {

	/**
	 * The stored group, or null when there is none.
	 */
	public static c_bean_group group_get_one(Context context, String group_id) {
		throw new UnsupportedOperationException();
	}
}
