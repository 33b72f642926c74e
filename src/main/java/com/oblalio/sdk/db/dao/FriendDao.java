/*
 * Reads and writes friend rows of the local user_friend table and fills BeanFriend objects from
 * them. Each row is keyed by the pair userid_for_myself and userid_for_friend, and some queries
 * join the rows with user_info. Every method except checkExists is static synchronized, so they
 * run one at a time on the class lock, and checkExists is only called here from inside such
 * methods. Query methods return null when no row matches or the query throws, and otherwise a new
 * list; single-row writes return true when at least one row was affected. saveToDB and
 * friendAddOrUpdate choose between insert and update through checkExists.
 */
package com.oblalio.sdk.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.oblalio.sdk.bean.BeanFriend;
import com.oblalio.sdk.db.helper.WemeDbHelper;
import com.oblalio.sdk.helper.UserHelper;
import com.oblalio.sdk.utils.LLog;

import java.util.ArrayList;
import java.util.List;

public class FriendDao {
	/**
	 * 保存好友入库
	 */
	public synchronized static void saveToDB(Context mContext, String user_id, BeanFriend bean_friend) {

		// checkExists runs twice here, once for the log line and once for the decision. An
		// existing row only gets its relation_flag updated, so its status and sort_key stay as
		// stored.
		LLog.i("db", "isUpdate:" + checkExists(mContext, user_id, bean_friend.get_userid()) + ",userid:" + bean_friend.get_userid());
		if (!checkExists(mContext, user_id, bean_friend.get_userid())) {
			insertFriend(mContext, user_id, bean_friend);
		} else {
			updateFriend(mContext, user_id, bean_friend);
		}
	}

	/**
	 * 从数据库直接返回所有 我的好友列表
	 *
	 * @param mContext
	 * @param user_id
	 * @return
	 */
	public synchronized static List<BeanFriend> queryAllFriends1(Context mContext, String user_id) {

		// Reads only user_friend columns for the given user_id, so the beans carry no profile data
		// from user_info. Columns 0 to 3 are read by position, in the order of the projection.
		SQLiteDatabase sld = WemeDbHelper.db_create(mContext).getReadableDatabase();
		List<BeanFriend> list_friends = null;
		Cursor cursor = null;
		try {
			cursor = sld.query("user_friend", new String[] { "adate", "userid_for_friend","relation_flag", "status", "sort_key" }, "userid_for_myself=?", new String[] { user_id }, null, null, null);
			if (cursor.getCount() > 0) {
				list_friends = new ArrayList<BeanFriend>();

				while (cursor.moveToNext()) {
					BeanFriend bean_friend = new BeanFriend();

					bean_friend.setTime(cursor.getString(0));
					bean_friend.set_userid(cursor.getInt(1) + "");
					bean_friend.setRelationFlag(cursor.getInt(2));
					bean_friend.setFromStatue(cursor.getInt(3));
					bean_friend.setSortKey(cursor.getString(cursor.getColumnIndex("sort_key")));
					list_friends.add(bean_friend);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null)
				cursor.close();
		}
		return list_friends;
	}


	public synchronized static List<BeanFriend> queryAllFriends(Context mContext, String user_id) {

		List<BeanFriend> list_friends = null;
		StringBuilder builder = new StringBuilder();
		// Column positions: 0 adate, 1 userid_for_friend, 2 relation_flag, 3 status, 4 user_name,
		// 5 user_sign, 6 user_sex, 7 and 8 the avatars, 9 weme_no, 10 sort_key. The loop reads
		// most of them by position, so reordering this select list breaks the mapping. The
		// subquery filters on the id from UserHelper.getUserid. The where clause
		// a.user_id=b.userid_for_friend drops user_info rows that have no friend row, so only
		// matched rows with relation_flag 3 come back.
		builder.append("select b.adate")
				.append(",b.userid_for_friend")
				.append(",b.relation_flag")
				.append(",b.status")
				.append(",a.user_name")
				.append(",a.user_sign")
				.append(", a.user_sex")
				.append(",a.pic_for_user_avatar")
				.append(",a.pic_for_user_avatar_big")
				.append(",a.weme_no")
				.append(",a.sort_key")
				.append(" ")
				.append(" from user_info a left join (select userid_for_friend,adate,status, relation_flag from user_friend where userid_for_myself="+UserHelper.getUserid(mContext)+") b on a.user_id=b.userid_for_friend where a.user_id=b.userid_for_friend and b.relation_flag=3");

		LLog.w("sql", "builder:" + builder.toString());
		Cursor cursor = null;

		try {
			// An exception from the query, the cursor or a bean setter is printed, and the method
			// returns whatever list was built so far, or null if none was.
			cursor = WemeDbHelper.db_create(mContext).getReadableDatabase().rawQuery(builder.toString(), null);
			if (cursor.getCount() > 0) {
				list_friends = new ArrayList<BeanFriend>();
				while (cursor.moveToNext()) {
					BeanFriend bean_friend = new BeanFriend();

					bean_friend.setTime(cursor.getString(0));
					bean_friend.set_userid(cursor.getInt(1) + "");
					bean_friend.setRelationFlag(cursor.getInt(2));
					bean_friend.setFromStatue(cursor.getInt(3));
					bean_friend.set_nickname(cursor.getString(cursor.getColumnIndex("user_name")));//4
					bean_friend.setSortKey(cursor.getString(cursor.getColumnIndex("sort_key")));//10
					bean_friend.set_signature(cursor.getString(5));//5
					bean_friend.set_gender(cursor.getString(6));//6
					bean_friend.set_pic_for_user_avatar(cursor.getString(7));//7
					bean_friend.set_pic_for_user_avatar_big(cursor.getString(8));//8
					bean_friend.set_weme_no(cursor.getString(9));//9
					list_friends.add(bean_friend);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null)
				cursor.close();
		}
		return list_friends;
	}

	/**
	 * 从数据库直接返回 新的好友列表 status=1
	 *
	 * @param mContext
	 * @param user_id
	 * @return
	 */
	public synchronized static List<BeanFriend> queryAllNewFriends(Context mContext, String user_id) {

		List<BeanFriend> list_friends = null;
		StringBuilder	builder = new StringBuilder();
		// Same columns and positions as queryAllFriends, but filtered on b.status=1 instead of
		// relation_flag, so rows of any relation_flag can appear.
		builder.append("select b.adate")
				.append(",b.userid_for_friend")
				.append(",b.relation_flag")
				.append(",b.status")
				.append(",a.user_name")
				.append(",a.user_sign")
				.append(", a.user_sex")
				.append(",a.pic_for_user_avatar")
				.append(",a.pic_for_user_avatar_big")
				.append(",a.weme_no")
				.append(", a.sort_key")
				.append(" from user_info a left join (select userid_for_friend,adate,status, relation_flag from user_friend where userid_for_myself="+UserHelper.getUserid(mContext)+") b on a.user_id=b.userid_for_friend where a.user_id=b.userid_for_friend and b.status=1");

		LLog.w("sql", "builder:" + builder.toString());
		Cursor cursor = null;
		try {
			cursor = WemeDbHelper.db_create(mContext).getReadableDatabase().rawQuery(builder.toString(), null);
			if (cursor.getCount() > 0) {
				list_friends = new ArrayList<BeanFriend>();
				while (cursor.moveToNext()) {
					BeanFriend bean_friend = new BeanFriend();

					bean_friend.setTime(cursor.getString(0));
					bean_friend.set_userid(cursor.getInt(1) + "");
					bean_friend.setRelationFlag(cursor.getInt(2));
					bean_friend.setFromStatue(cursor.getInt(3));
					bean_friend.set_nickname(cursor.getString(4));
					bean_friend.setSortKey(cursor.getString(cursor.getColumnIndex("sort_key")));//10
					bean_friend.set_signature(cursor.getString(5));
					bean_friend.set_gender(cursor.getString(6));
					bean_friend.set_pic_for_user_avatar(cursor.getString(7));
					bean_friend.set_pic_for_user_avatar_big(cursor.getString(8));
					bean_friend.set_weme_no(cursor.getString(9));

					list_friends.add(bean_friend);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null)
				cursor.close();
		}
		return list_friends;
	}


	public synchronized static List<BeanFriend> queryAllFriendsByKeyword(Context mContext, String user_id, String keyword) {

		List<BeanFriend> list_friends = null;
		StringBuilder builder = new StringBuilder();
		builder.append("select b.adate")
				.append(",b.userid_for_friend")
				.append(",b.relation_flag")
				.append(",b.status")
				.append(",a.user_name")
				.append(",a.user_sign")
				.append(", a.user_sex")
				.append(",a.pic_for_user_avatar")
				.append(",a.pic_for_user_avatar_big")
				.append(",a.weme_no")
				.append(",a.sort_key")
				.append(" from user_info a left join (select userid_for_friend,adate,status, relation_flag from user_friend where userid_for_myself="+UserHelper.getUserid(mContext)+") b on a.user_id=b.userid_for_friend where a.user_id=b.userid_for_friend and b.relation_flag=3 and (a.sort_key like ? or a.user_name like ?)");


		Cursor cursor = null;

		try {
			// The keyword is wrapped in % on both sides and bound to both placeholders: "li"
			// becomes "%li%" and matches any sort_key or user_name that contains it. A null
			// keyword becomes the text "%null%". Only rows with relation_flag 3 are searched.
			cursor = WemeDbHelper.db_create(mContext).getReadableDatabase().rawQuery(builder.toString(), new String[]{"%"+keyword+"%","%"+keyword+"%"});
			if (cursor.getCount() > 0) {
				list_friends = new ArrayList<BeanFriend>();
				while (cursor.moveToNext()) {
					BeanFriend bean_friend = new BeanFriend();

					bean_friend.setTime(cursor.getString(0));
					bean_friend.set_userid(cursor.getInt(1) + "");
					bean_friend.setRelationFlag(cursor.getInt(2));
					bean_friend.setFromStatue(cursor.getInt(3));
					bean_friend.set_nickname(cursor.getString(4));//4
					bean_friend.setSortKey(cursor.getString(cursor.getColumnIndex("sort_key")));//10
					bean_friend.set_signature(cursor.getString(5));//5
					bean_friend.set_gender(cursor.getString(6));//6
					bean_friend.set_pic_for_user_avatar(cursor.getString(7));//7
					bean_friend.set_pic_for_user_avatar_big(cursor.getString(8));//8
					bean_friend.set_weme_no(cursor.getString(9));//9
					list_friends.add(bean_friend);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null)
				cursor.close();
		}
		return list_friends;
	}

	/**
	 * 更新好友
	 *
	 * @param mContext
	 * @param user_id
	 * @param bean_friend
	 * @return
	 */
	public synchronized static boolean updateFriend(Context mContext, String user_id, BeanFriend bean_friend) {
		boolean isSucceed = false;
		// Changes only relation_flag of the row for this pair. It returns false when no such row
		// exists, since update then reports 0 rows.
		SQLiteDatabase sqLiteDatabase = WemeDbHelper.db_create(mContext).getWritableDatabase();
		String tableName = "user_friend";
		ContentValues values = new ContentValues();
		values.put("relation_flag", bean_friend.getRelationFlag());
		String whereClause = "userid_for_myself=? and userid_for_friend=? ";
		String[] whereArgs = new String[] { user_id, bean_friend.get_userid() };

		int len = sqLiteDatabase.update(tableName, values, whereClause, whereArgs);
		if (len > 0) {
			isSucceed = true;
		}
		return isSucceed;
	}

	/**
	 * 更新 status
	 *
	 * @param mContext
	 * @param user_id
	 * @param bean_friend
	 * @return
	 */
	public synchronized static boolean updateFromStatus(Context mContext, String user_id, BeanFriend bean_friend) {
		boolean isSucceed = false;
		SQLiteDatabase sqLiteDatabase = WemeDbHelper.db_create(mContext).getWritableDatabase();
		String tableName = "user_friend";
		ContentValues values = new ContentValues();
		// userid_for_friend is written with the same value the where clause matches, so the pair
		// key stays the same while relation_flag and status are replaced. A non-numeric friend id
		// makes Integer.valueOf throw NumberFormatException to the caller.
		values.put("userid_for_friend", Integer.valueOf(bean_friend.get_userid()));
		values.put("relation_flag", bean_friend.getRelationFlag());
		values.put("status", bean_friend.getFromStatue());

		String whereClause = "userid_for_myself=? and userid_for_friend=? ";
		String[] whereArgs = new String[] { user_id, bean_friend.get_userid() };
		int len = sqLiteDatabase.update(tableName, values, whereClause, whereArgs);
		if (len > 0) {
			isSucceed = true;
		}
		return isSucceed;
	}

	/**
	 * 新增好友
	 *
	 * @param mContext
	 * @param user_id
	 * @param bean_friend
	 * @return
	 */
	public synchronized static boolean insertFriend(Context mContext, String user_id, BeanFriend bean_friend) {
		boolean isSucceed = false;
		SQLiteDatabase sqLiteDatabase = WemeDbHelper.db_create(mContext).getWritableDatabase();
		String tableName = "user_friend";
		ContentValues values = new ContentValues();
		// Both ids must be numeric strings, or Integer.valueOf throws NumberFormatException before
		// anything is written. No existence check is made here; callers such as saveToDB decide
		// between insert and update.
		values.put("userid_for_myself", Integer.valueOf(user_id));

		values.put("userid_for_friend", Integer.valueOf(bean_friend.get_userid()));
		values.put("relation_flag", bean_friend.getRelationFlag());
		values.put("status", bean_friend.getFromStatue());
		values.put("sort_key", bean_friend.getSortKey());

		// insert returns the new row id, or -1 on failure, so len > 0 marks success.
		long len = sqLiteDatabase.insert(tableName, null, values);
		if (len > 0) {
			isSucceed = true;
		}
		return isSucceed;
	}

	/**
	 * 删除好友
	 *
	 * @param mContext
	 * @param user_id
	 * @param friend_userid
	 * @return
	 */
	public synchronized static boolean deleteFriend(Context mContext, String user_id, String friend_userid) {
		boolean isSucceed = false;
		SQLiteDatabase sqLiteDatabase = WemeDbHelper.db_create(mContext).getWritableDatabase();
		String tableName = "user_friend";
		String whereClause = "userid_for_myself=? and userid_for_friend=? ";
		String[] whereArgs = new String[] { user_id, friend_userid };
		// delete returns the number of removed rows; 0 means the pair was not stored.
		long len = sqLiteDatabase.delete(tableName, whereClause, whereArgs);
		if (len > 0) {
			isSucceed = true;
		}
		return isSucceed;
	}

	/**
	 * 保存好友入库
	 *
	 * @param mContext
	 * @param user_id
	 * @param bean_friends
	 */
	public synchronized static void insertFriends(Context mContext, String user_id, List<BeanFriend> bean_friends) {

		// A null or empty list writes nothing.
		if (bean_friends != null && bean_friends.size() != 0) {

			SQLiteDatabase sqLiteDatabase = WemeDbHelper.db_create(mContext).getWritableDatabase();
			String tableName = "user_friend";

			// All rows go in one transaction. An exception, such as NumberFormatException from a
			// non-numeric id, skips setTransactionSuccessful, so endTransaction rolls back every
			// row of the batch. A row that insert rejects returns -1 without throwing and is just
			// skipped. Rows are inserted without checkExists.
			sqLiteDatabase.beginTransaction();
			try {
				ContentValues values = null;
				for (BeanFriend bean_friend : bean_friends) {

					values = new ContentValues();

					values.put("userid_for_myself", Integer.valueOf(user_id));

					values.put("userid_for_friend", Integer.valueOf(bean_friend.get_userid()));
					values.put("relation_flag", bean_friend.getRelationFlag());
					values.put("status", bean_friend.getFromStatue());

					values.put("sort_key", bean_friend.getSortKey());
					sqLiteDatabase.insert(tableName, null, values);
				}
				sqLiteDatabase.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				sqLiteDatabase.endTransaction();
			}
		}

	}


	/**
	 * 查询与好友的关系类型<br>
	 * id为空时返回0，本地无记录时返回-1，否则返回relation_flag
	 *
	 * @param id
	 * @return
	 */
	public synchronized static int isMyFriendType(Context mContext, String user_id, String id) {
		int type = 0;

		if (!TextUtils.isEmpty(id)) {
			String sql = "select relation_flag from  user_friend where userid_for_myself = ? and userid_for_friend=? ";
			SQLiteDatabase sld = WemeDbHelper.db_create(mContext).getReadableDatabase();
			// The owner side of the pair is bound to UserHelper.getUserid(mContext), and only the
			// first matching row is read.
			Cursor cursor = sld.rawQuery(sql, new String[] { String.valueOf(UserHelper.getUserid(mContext)), id });
			// Set before the cursor check, so a null cursor and zero rows both give -1.
			type = -1;
			if (cursor != null) {
				try {
					cursor.moveToFirst();
					if (cursor.getCount() > 0) {
						type = cursor.getInt(0);
					}
				} finally {
					cursor.close();
				}
			}

		}

		return type;
	}


	/**
	 * 好友关系 添加或者更新
	 *
	 * @param user_id
	 * @param friend_user_id
	 * @param relation_flag
	 */
	public synchronized static void friendAddOrUpdate(Context mContext, String user_id, String friend_user_id, int relation_flag) {
		// A null or empty friend id writes nothing.
		if (!TextUtils.isEmpty(friend_user_id)) {

			boolean checkExists = checkExists(mContext, user_id, friend_user_id);

			if (!checkExists) {

				// 如果原来不存在 则添加并标记为该关系
				String str_sql_insert = "insert into user_friend(userid_for_myself,userid_for_friend,status,relation_flag)values(?,?,0,?)";
				WemeDbHelper.db_exec(mContext, str_sql_insert, new Object[] { user_id, friend_user_id, relation_flag });

			} else {

				// 如果原来存在 则修改该关系

				String str_sql_update = "update user_friend set relation_flag=? " + "where userid_for_myself=? and userid_for_friend=? ";
				WemeDbHelper.db_exec(mContext, str_sql_update, new Object[] { relation_flag, user_id, friend_user_id });
			}
		}
	}


	/**
	 * 查询用户是否已经存在本地好友表
	 *
	 * @param user_id
	 * @param friend_user_id
	 * @return
	 */
	public static boolean checkExists(Context mContext, String user_id, String friend_user_id) {
		// Treats the stored id as a positive number: null, empty, non-numeric or values of 0 and
		// below all count as absent. For example "12" gives true, while "0" and "abc" give false.
		// The method is not synchronized itself, but its callers in this class hold the class
		// lock.
		String find_exists_sql = "select id from user_friend where userid_for_myself=? and userid_for_friend=? ";
		String find_exists_result = WemeDbHelper.db_get_value(mContext, find_exists_sql, new String[] { user_id, friend_user_id });
		boolean find_exists = true;
		if (find_exists_result == null || find_exists_result.length() <= 0) {
			find_exists = false;
		} else {
			try {
				int result_exists = Integer.valueOf(find_exists_result).intValue();
				if (result_exists > 0) {
					find_exists = true;
				} else {
					find_exists = false;
				}
			} catch (Exception e) {
				find_exists = false;
			}
		}
		return find_exists;
	}

}
