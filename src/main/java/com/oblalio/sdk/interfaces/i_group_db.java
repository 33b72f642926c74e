/*
 * Declares storage operations for groups. They read single groups or filtered lists of
 * c_group_bean, read notification records as BeanNotifyConterMsg, save groups, their sort data and
 * lists, hide groups, check whether a group exists, and mark groups read. Most methods take a
 * Context plus an SQLiteDatabase handle named as readable or writable. Filters are passed as
 * strings and combined by the implementation.
 */
package com.oblalio.sdk.interfaces;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.oblalio.sdk.bean.BeanNotifyConterMsg;
import com.oblalio.sdk.bean.group.c_group_bean;

import java.util.List;

public interface i_group_db {
	String strNumCaculator(String count, long numCount);

	/**
	 * Takes no database handle, unlike updateNotifiesStatus below, so an implementation has to
	 * obtain its own.
	 */
	void setRead(Context context, String getGrp_id, String toValue);

	void updateNotifiesStatus(Context context, SQLiteDatabase dbReadable, String getGrp_id, String toValue);

	// 获取指定群
	c_group_bean getGroup(Context context, SQLiteDatabase dbReadable, String grp_id, String grp_is_show,
						  String grp_is_excess,
						  String i_am_creator);

	// 获取指定群
	c_group_bean getGroup(Context context, SQLiteDatabase dbReadable, String grp_id, String grp_is_show,
						  String grp_is_excess,
						  String i_am_creator, String grp_blk);

	/**
	 * This getGroup overload takes no database handle, only a group id and a grp_blk filter.
	 */
	c_group_bean getGroup(Context context, String grp_id, String grp_blk);

	// 获取代入条件符合群
	List<c_group_bean> getGroups(Context context, SQLiteDatabase dbReadable, String grp_id, String grp_is_show,
								 String grp_news_time, String grp_add_time, String grp_is_excess);

	// 获取代入条件符合群
	List<c_group_bean> getGroups(Context context, SQLiteDatabase dbReadable, String grp_id, String grp_is_show,
								 String grp_news_time, String grp_add_time, String grp_is_excess,
								 String i_am_creator);

	/**
	 * Uses a free-form where clause with its value array and an order-by string instead of fixed
	 * filter fields, and takes no database handle.
	 */
	List<c_group_bean> getGroupsEx(Context context, String whereClause, String whereValues[], String orderBy);

	// 获取通知所有群;
	List<BeanNotifyConterMsg> getNotifies(Context context, SQLiteDatabase dbReadable, String grp_id, String grp_is_msg,
										  String grp_is_send, String source_id, String is_news, String status);

	// 获取通知所有群;
	BeanNotifyConterMsg getNotify(Context context, SQLiteDatabase dbReadable, String grp_id, String grp_is_msg,
								  String grp_is_send, String source_id, String is_news, String status);

	// 保存群;
	void saveGroup(Context context, SQLiteDatabase dbWritable, String grp_id, c_group_bean group);

	// 保存群排序;
	void saveGroupSort(Context context, SQLiteDatabase dbWritable, String grp_id, c_group_bean group);

	// 保存群列表;
	void saveGroups(Context context, SQLiteDatabase dbWritable, String grp_id, List<c_group_bean> groups);

	// 删除群(隐藏群)
	void deleteGroups(Context context, SQLiteDatabase dbWritable, String grp_id, String is_show_blk, String caller);

	// 判断群是否存在
	boolean isGroupExist(Context context, SQLiteDatabase dbWritable, String grp_id, String is_show_blk, String may_exist_group);

}
