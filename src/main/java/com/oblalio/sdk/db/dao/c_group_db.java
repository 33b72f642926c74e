package com.oblalio.sdk.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.oblalio.sdk.bean.BeanNotifyConterMsg;
import com.oblalio.sdk.bean.group.c_group_bean;
import com.oblalio.sdk.db.helper.WemeDbHelper;
import com.oblalio.sdk.interfaces.i_group_db;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The groups of the current user, one row each in weme_group_list, keyed by current_userid and
 * weme_group_list_id. The callers pass the user first and the group after it: the 6- and 7-argument
 * getGroup take the user in grp_id and the group in grp_is_excess, the 3-argument one the group in
 * grp_id and the user in grp_blk; the parameters below are named for what they carry. A null
 * filter is not applied. A null database handle means the shared one.
 */
public class c_group_db implements i_group_db {

	private static final String TABLE = "weme_group_list";

	/**
	 * The tip to show when userId may not post in the group; "" when they may. The mute state is the
	 * one the server last sent with the group (shutup_status "1" is muted).
	 */
	public static String isShutUp(Context context, String userId, String groupId) {
		List<c_group_bean> groups = query(null, context, "current_userid=? and weme_group_list_id=?",
				new String[] { userId, groupId }, null);
		if (groups.isEmpty() || !"1".equals(groups.get(0).getShutupStatus())) {
			return "";
		}
		return groups.get(0).getShutupText();
	}

	private static SQLiteDatabase db(Context context, SQLiteDatabase db) {
		return db != null ? db : WemeDbHelper.db_create(context).getWritableDatabase();
	}

	private static List<c_group_bean> query(SQLiteDatabase db, Context context, String where, String[] args,
			String orderBy) {
		List<c_group_bean> groups = new ArrayList<c_group_bean>();
		Cursor c = db(context, db).query(TABLE, null, where, args, null, null, orderBy);
		try {
			while (c.moveToNext()) {
				c_group_bean group = new c_group_bean();
				group.setGroup_id(c.getString(c.getColumnIndex("weme_group_list_id")));
				group.setGroup_name(c.getString(c.getColumnIndex("group_name")));
				group.setGroup_adate(c.getString(c.getColumnIndex("group_adate")));
				group.setGroup_adate_create(c.getString(c.getColumnIndex("group_adate_create")));
				group.setGroup_current_total_number(c.getString(c.getColumnIndex("group_current_total_number")));
				group.setGroup_url_for_icon(c.getString(c.getColumnIndex("group_url_for_icon")));
				group.setSubscriptUrl(c.getString(c.getColumnIndex("group_url_for_cover")));
				group.setGroup_flag(c.getString(c.getColumnIndex("group_flag")));
				group.setGroup_permission(c.getString(c.getColumnIndex("group_permission")));
				group.setGroup_description(c.getString(c.getColumnIndex("group_description")));
				group.setGroup_join_status(c.getString(c.getColumnIndex("group_agree_status")));
				group.setGroup_blacklist(c.getString(c.getColumnIndex("group_blacklist")));
				group.setGroup_msg_new(c.getString(c.getColumnIndex("group_msg_new")));
				group.setGroup_special_flag(c.getString(c.getColumnIndex("group_special_flag")));
				group.setGroup_vote_cur_score(c.getInt(c.getColumnIndex("group_vote_cur_score")));
				group.setToadyConversations(c.getInt(c.getColumnIndex("today_conversations")));
				group.setSortKey(c.getString(c.getColumnIndex("sort_key")));
				group.setShutupStatus(c.getString(c.getColumnIndex("shutup_status")));
				group.setShutupText(c.getString(c.getColumnIndex("shutup_text")));
				groups.add(group);
			}
		} finally {
			c.close();
		}
		return groups;
	}

	/**
	 * The where clause of the optional filters, each "and column=?" with its value added to args.
	 */
	private static String where(List<String> args, String userId, String groupId, String isShow, String blk) {
		StringBuilder where = new StringBuilder("current_userid=?");
		args.add(userId);
		if (groupId != null) {
			where.append(" and weme_group_list_id=?");
			args.add(groupId);
		}
		if (isShow != null) {
			where.append(" and weme_group_list_info_on_or_off=?");
			args.add(isShow);
		}
		if (blk != null) {
			// a group the server sent without a blacklist flag is not blacklisted
			where.append(" and cast(ifnull(group_blacklist,0) as text)=?");
			args.add(blk);
		}
		return where.toString();
	}

	/**
	 * count plus numCount, as text; a count that is not a number counts as 0.
	 */
	@Override
	public String strNumCaculator(String count, long numCount) {
		try {
			return String.valueOf(Long.parseLong(count) + numCount);
		} catch (NumberFormatException e) {
			return String.valueOf(numCount);
		}
	}

	/**
	 * Sets the group's new-message flag (c_group_bean.GROUP_MSG_NEW_*).
	 */
	@Override
	public void setRead(Context context, String getGrp_id, String toValue) {
		ContentValues values = new ContentValues();
		values.put("group_msg_new", toValue);
		db(context, null).update(TABLE, values, "weme_group_list_id=?", new String[] { getGrp_id });
	}

	/**
	 * The schema (WemeDbHelper) keeps no group notifications, so there is none to update.
	 */
	@Override
	public void updateNotifiesStatus(Context context, SQLiteDatabase dbReadable, String getGrp_id, String toValue) {
	}

	@Override
	public c_group_bean getGroup(Context context, SQLiteDatabase dbReadable, String current_userid,
			String grp_is_show, String grp_id, String i_am_creator) {
		return getGroup(context, dbReadable, current_userid, grp_is_show, grp_id, i_am_creator, null);
	}

	/**
	 * The user's group, or null. No column holds the creator, so i_am_creator filters nothing.
	 */
	@Override
	public c_group_bean getGroup(Context context, SQLiteDatabase dbReadable, String current_userid,
			String grp_is_show, String grp_id, String i_am_creator, String grp_blk) {
		List<String> args = new ArrayList<String>();
		String where = where(args, current_userid, grp_id, grp_is_show, grp_blk);
		List<c_group_bean> groups = query(dbReadable, context, where, args.toArray(new String[0]), null);
		return groups.isEmpty() ? null : groups.get(0);
	}

	@Override
	public c_group_bean getGroup(Context context, String grp_id, String current_userid) {
		return getGroup(context, null, current_userid, null, grp_id, null, null);
	}

	@Override
	public List<c_group_bean> getGroups(Context context, SQLiteDatabase dbReadable, String current_userid,
			String grp_is_show, String grp_news_time, String grp_add_time, String grp_is_excess) {
		return getGroups(context, dbReadable, current_userid, grp_is_show, grp_news_time, grp_add_time,
				grp_is_excess, null);
	}

	/**
	 * The user's groups, shown or hidden as grp_is_show says, in the order they were saved. The
	 * times and flags that no column holds filter nothing.
	 */
	@Override
	public List<c_group_bean> getGroups(Context context, SQLiteDatabase dbReadable, String current_userid,
			String grp_is_show, String grp_news_time, String grp_add_time, String grp_is_excess,
			String i_am_creator) {
		List<String> args = new ArrayList<String>();
		String where = where(args, current_userid, null, grp_is_show, null);
		return query(dbReadable, context, where, args.toArray(new String[0]), "id");
	}

	@Override
	public List<c_group_bean> getGroupsEx(Context context, String whereClause, String[] whereValues, String orderBy) {
		return query(null, context, whereClause, whereValues, orderBy);
	}

	/**
	 * The schema keeps no group notifications: there are none.
	 */
	@Override
	public List<BeanNotifyConterMsg> getNotifies(Context context, SQLiteDatabase dbReadable, String grp_id,
			String grp_is_msg, String grp_is_send, String source_id, String is_news, String status) {
		return Collections.emptyList();
	}

	@Override
	public BeanNotifyConterMsg getNotify(Context context, SQLiteDatabase dbReadable, String grp_id, String grp_is_msg,
			String grp_is_send, String source_id, String is_news, String status) {
		return null;
	}

	@Override
	public void saveGroup(Context context, SQLiteDatabase dbWritable, String current_userid, c_group_bean group) {
		saveGroups(context, dbWritable, current_userid, Collections.singletonList(group));
	}

	@Override
	public void saveGroupSort(Context context, SQLiteDatabase dbWritable, String current_userid, c_group_bean group) {
		ContentValues values = new ContentValues();
		values.put("sort_key", group.getSortKey());
		db(context, dbWritable).update(TABLE, values, "current_userid=? and weme_group_list_id=?",
				new String[] { current_userid, group.getGroup_id() });
	}

	/**
	 * Stores the groups as the server sent them, each replacing the user's row for the same group.
	 */
	@Override
	public void saveGroups(Context context, SQLiteDatabase dbWritable, String current_userid, List<c_group_bean> groups) {
		SQLiteDatabase db = db(context, dbWritable);
		for (c_group_bean group : groups) {
			db.delete(TABLE, "current_userid=? and weme_group_list_id=?", new String[] { current_userid, group.getGroup_id() });
			ContentValues values = new ContentValues();
			values.put("current_userid", current_userid);
			values.put("weme_group_list_id", group.getGroup_id());
			values.put("group_name", group.getGroup_name());
			values.put("group_adate", group.getGroup_adate(false));
			values.put("group_adate_create", group.getGroup_adate_create(false));
			values.put("group_current_total_number", group.getGroup_current_total_number());
			values.put("group_url_for_icon", group.getGroup_url_for_icon());
			values.put("group_url_for_cover", group.getSubscriptUrl());
			values.put("group_flag", group.getGroup_flag());
			values.put("group_permission", group.getGroup_permission());
			values.put("group_description", group.getGroup_description());
			values.put("group_agree_status", group.getGroup_join_status());
			values.put("group_blacklist", group.getGroup_blacklist());
			values.put("group_msg_new", group.getGroup_msg_new());
			values.put("group_special_flag", group.getGroup_special_flag());
			values.put("group_vote_cur_score", group.getGroup_vote_cur_score());
			values.put("today_conversations", group.getToadyConversations());
			values.put("sort_key", group.getSortKey());
			values.put("shutup_status", group.getShutupStatus());
			values.put("shutup_text", group.getShutupText());
			db.insert(TABLE, null, values);
		}
	}

	/**
	 * Hides the user's groups (weme_group_list_info_on_or_off 1).
	 */
	@Override
	public void deleteGroups(Context context, SQLiteDatabase dbWritable, String current_userid, String is_show_blk,
			String caller) {
		ContentValues values = new ContentValues();
		values.put("weme_group_list_info_on_or_off", 1);
		db(context, dbWritable).update(TABLE, values, "current_userid=?", new String[] { current_userid });
	}

	@Override
	public boolean isGroupExist(Context context, SQLiteDatabase dbWritable, String current_userid, String is_show_blk,
			String may_exist_group) {
		return getGroup(context, dbWritable, current_userid, is_show_blk, may_exist_group, null, null) != null;
	}
}
