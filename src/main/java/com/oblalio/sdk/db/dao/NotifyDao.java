package com.oblalio.sdk.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.oblalio.sdk.db.helper.WemeDbHelper;
import com.oblalio.sdk.notify.NotifyBean;
import com.oblalio.sdk.notify.NotifyParseHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Pulled notifications (endpoint 1000) in the message_notify_new table, one row per user and
 * notify_id. The row keeps the raw content, and reading a row parses it again into the bean type
 * of its notify_type. notify_adate holds the time in ms as text.
 */
public class NotifyDao {

	/** The notification centre's types: review, reply and praise. */
	private static final String CENTER_TYPES = "notify_type in (?,?,?)";
	/** Order by notify time, newest first. */
	private static final String NEWEST_FIRST = "cast(notify_adate as integer) desc";

	/**
	 * Stores the bean, replacing the row of the same user and notify id.
	 */
	public synchronized static void saveToDB(Context context, NotifyBean bean) {
		ContentValues values = new ContentValues();
		values.put("current_userid", bean.getNotifyUserId());
		values.put("notify_id", bean.getNotifyId());
		values.put("send_id", bean.getSendUserId());
		values.put("notify_adate", bean.getNotifyTime());
		values.put("notify_type", bean.getNotifyType());
		values.put("notify_content", bean.getNotifyContent());
		values.put("notify_status", bean.getNotifyStatus());
		values.put("main_sn", bean.getConversationMainSN());
		SQLiteDatabase db = WemeDbHelper.db_create(context).getWritableDatabase();
		int updated = db.update("message_notify_new", values, "current_userid=? and notify_id=?",
				new String[]{bean.getNotifyUserId(), bean.getNotifyId()});
		if (updated == 0) {
			db.insert("message_notify_new", null, values);
		}
	}

	/**
	 * Whether this notification is stored already.
	 */
	public synchronized static boolean checkRepeat(Context context, NotifyBean bean) {
		SQLiteDatabase db = WemeDbHelper.db_create(context).getReadableDatabase();
		Cursor cursor = db.query("message_notify_new", new String[]{"id"}, "current_userid=? and notify_id=?",
				new String[]{bean.getNotifyUserId(), bean.getNotifyId()}, null, null, null);
		try {
			return cursor.getCount() > 0;
		} finally {
			cursor.close();
		}
	}

	/**
	 * The user's friend requests (type 10004) with this status, newest first.
	 */
	public synchronized static List<NotifyBean> queryFriendsNotifysByStatus(Context context, String userId, int status) {
		return query(context, "current_userid=? and notify_type=? and notify_status=?",
				new String[]{userId, NotifyParseHelper.TYPE_ADD_FRIEND, String.valueOf(status)}, null);
	}

	/**
	 * A page of the user's notification-centre rows, newest first: with newer those later than time,
	 * else those earlier. status NotifyBean.STATUS_ALL takes every status.
	 */
	public synchronized static List<NotifyBean> queryNotifysByStatusAndTime(Context context, String userId, int status,
			long time, boolean newer, int limit) {
		List<String> args = new ArrayList<String>();
		args.add(userId);
		args.add(NotifyParseHelper.TYPE_GROUP_REVIEW);
		args.add(NotifyParseHelper.TYPE_GROUP_REPLY);
		args.add(NotifyParseHelper.TYPE_GROUP_PRAISE);
		args.add(String.valueOf(time));
		String selection = "current_userid=? and " + CENTER_TYPES + " and cast(notify_adate as integer)"
				+ (newer ? ">?" : "<?");
		if (status != NotifyBean.STATUS_ALL) {
			selection += " and notify_status=?";
			args.add(String.valueOf(status));
		}
		return query(context, selection, args.toArray(new String[args.size()]), String.valueOf(limit));
	}

	public synchronized static void deleteNotify(Context context, String notifyId) {
		SQLiteDatabase db = WemeDbHelper.db_create(context).getWritableDatabase();
		db.delete("message_notify_new", "notify_id=?", new String[]{notifyId});
	}

	/**
	 * Clears the user's notification centre; true when rows were deleted.
	 */
	public synchronized static boolean deleteNotifyByUserId(Context context, String userId) {
		SQLiteDatabase db = WemeDbHelper.db_create(context).getWritableDatabase();
		return db.delete("message_notify_new", "current_userid=? and " + CENTER_TYPES, new String[]{userId,
				NotifyParseHelper.TYPE_GROUP_REVIEW, NotifyParseHelper.TYPE_GROUP_REPLY, NotifyParseHelper.TYPE_GROUP_PRAISE}) > 0;
	}

	/**
	 * Deletes the user's friend requests from one friend.
	 */
	public synchronized static void deleteFriendNotify(Context context, String userId, String friendId) {
		SQLiteDatabase db = WemeDbHelper.db_create(context).getWritableDatabase();
		db.delete("message_notify_new", "current_userid=? and notify_type=? and send_id=?",
				new String[]{userId, NotifyParseHelper.TYPE_ADD_FRIEND, friendId});
	}

	private static List<NotifyBean> query(Context context, String selection, String[] args, String limit) {
		List<NotifyBean> list = new ArrayList<NotifyBean>();
		SQLiteDatabase db = WemeDbHelper.db_create(context).getReadableDatabase();
		Cursor cursor = db.query("message_notify_new",
				new String[]{"current_userid", "notify_id", "notify_type", "notify_content", "notify_status"}, selection, args,
				null, null, NEWEST_FIRST, limit);
		try {
			while (cursor.moveToNext()) {
				NotifyBean bean = NotifyParseHelper.createNotifyBean(cursor.getString(2));
				bean.setNotifyUserId(cursor.getString(0));
				bean.setNotifyId(cursor.getString(1));
				bean.setNotifyType(cursor.getString(2));
				bean.setNotifyContent(cursor.getString(3));
				bean.setNotifyStatus(cursor.getInt(4));
				NotifyParseHelper.parseNotifyContent(bean);
				list.add(bean);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} finally {
			cursor.close();
		}
		return list;
	}
}
