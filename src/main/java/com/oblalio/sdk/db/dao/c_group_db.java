package com.oblalio.sdk.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.oblalio.sdk.bean.BeanNotifyConterMsg;
import com.oblalio.sdk.bean.group.c_group_bean;
import com.oblalio.sdk.interfaces.i_group_db;

import java.util.List;

/**
 * The groups of the current user, in weme_group_list and the weme_group_* tables.
 */
public class c_group_db implements i_group_db {

	/**
	 * The tip to show when userId may not post in the group; "" when they may.
	 */
	public static String isShutUp(Context context, String userId, String groupId) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String strNumCaculator(String count, long numCount) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setRead(Context context, String getGrp_id, String toValue) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void updateNotifiesStatus(Context context, SQLiteDatabase dbReadable, String getGrp_id, String toValue) {
		throw new UnsupportedOperationException();
	}

	@Override
	public c_group_bean getGroup(Context context, SQLiteDatabase dbReadable, String grp_id, String grp_is_show,
			String grp_is_excess, String i_am_creator) {
		throw new UnsupportedOperationException();
	}

	@Override
	public c_group_bean getGroup(Context context, SQLiteDatabase dbReadable, String grp_id, String grp_is_show,
			String grp_is_excess, String i_am_creator, String grp_blk) {
		throw new UnsupportedOperationException();
	}

	@Override
	public c_group_bean getGroup(Context context, String grp_id, String grp_blk) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<c_group_bean> getGroups(Context context, SQLiteDatabase dbReadable, String grp_id, String grp_is_show,
			String grp_news_time, String grp_add_time, String grp_is_excess) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<c_group_bean> getGroups(Context context, SQLiteDatabase dbReadable, String grp_id, String grp_is_show,
			String grp_news_time, String grp_add_time, String grp_is_excess, String i_am_creator) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<c_group_bean> getGroupsEx(Context context, String whereClause, String[] whereValues, String orderBy) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<BeanNotifyConterMsg> getNotifies(Context context, SQLiteDatabase dbReadable, String grp_id,
			String grp_is_msg, String grp_is_send, String source_id, String is_news, String status) {
		throw new UnsupportedOperationException();
	}

	@Override
	public BeanNotifyConterMsg getNotify(Context context, SQLiteDatabase dbReadable, String grp_id, String grp_is_msg,
			String grp_is_send, String source_id, String is_news, String status) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void saveGroup(Context context, SQLiteDatabase dbWritable, String grp_id, c_group_bean group) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void saveGroupSort(Context context, SQLiteDatabase dbWritable, String grp_id, c_group_bean group) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void saveGroups(Context context, SQLiteDatabase dbWritable, String grp_id, List<c_group_bean> groups) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void deleteGroups(Context context, SQLiteDatabase dbWritable, String grp_id, String is_show_blk,
			String caller) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isGroupExist(Context context, SQLiteDatabase dbWritable, String grp_id, String is_show_blk,
			String may_exist_group) {
		throw new UnsupportedOperationException();
	}
}
