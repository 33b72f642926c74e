/*
 * Reads one group of the current user from the group store and copies the fields the bean needs
 * into a fresh c_bean_group, returning null when nothing is stored.
 */
package com.oblalio.sdk.db.dao;

import android.content.Context;

import com.oblalio.sdk.bean.c_bean_group;
import com.oblalio.sdk.bean.group.c_group_bean;
import com.oblalio.sdk.group.c_group_data;
import com.oblalio.sdk.helper.UserHelper;

public class c_db_help_group_info {

	/**
	 * The current user's stored group, or null when there is none.
	 */
	public static c_bean_group group_get_one(Context context, String group_id) {
		// The lookup is keyed by both group id and current user id, so another user's row for the
		// same group is not returned.
		c_group_bean stored = c_group_data.get_group_db().getGroup(context, group_id, UserHelper.getUserid(context));
		if (stored == null) {
			return null;
		}
		c_bean_group group = c_bean_group.get_group_one_create();
		group.set_group_id(stored.getGroup_id());
		group.setName(stored.getGroup_name());
		group.set_group_icon_url(stored.getGroup_url_for_icon());
		group.setMemberCount(stored.getGroup_current_total_number());
		group.setDescription(stored.getGroup_description());
		return group;
	}
}
