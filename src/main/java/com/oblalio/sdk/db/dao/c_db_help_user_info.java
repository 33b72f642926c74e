/*
 * Stores and reads rows of the user_info table, one row per user_id, through the database that
 * WemeDbHelper.db_create opens. user_inser_info_2_db is the entry point for saving a whole
 * profile: it first asks user_check_is_exit whether the id already has a row, then hands off to a
 * full insert or to a partial update of only the fields that are set. The other methods change one
 * column, delete a row or read a row back into a BeanUserInfoOneItem. Most methods are static
 * synchronized on the class, so two callers cannot interleave an existence check and its write;
 * user_check_is_exit itself is not synchronized.
 */
package com.oblalio.sdk.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.oblalio.sdk.bean.BeanUserInfoOneItem;
import com.oblalio.sdk.db.helper.WemeDbHelper;
import com.oblalio.sdk.helper.CharHelper;
import com.oblalio.sdk.utils.LLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户信息维护
 */
public class c_db_help_user_info {

	/**
	 * add or update
	 */
	public synchronized static void user_inser_info_2_db(Context context,
			BeanUserInfoOneItem userOneItem) {
		// A null bean or context makes the call do nothing, with no error.
		if (userOneItem != null && context != null) {
			// The existence check and the write run while this method holds the class lock, so
			// another synchronized writer here cannot add the same user_id in between.
			if (user_check_is_exit(context, userOneItem.get_userid())) {
				userUpdateInfo(context, userOneItem);
			} else {
				userAddInfo(context, userOneItem);
			}
		}
	}

	/**
	 * 插入用户数据
	 */
	private synchronized static void userAddInfo(Context context,
			BeanUserInfoOneItem userOneItem) {
		// The first eight values are escaped and written straight into the SQL text; user_id goes
		// in without quotes, so it is stored as a number. The last seven columns use ?
		// placeholders filled from bindArgs, in the same order as the column list.
		String sql = "insert into user_info (user_id,user_name,user_sign,user_sex,pic_for_user_avatar,pic_for_user_avatar_big,weme_no,weme_id,expand_info,sort_key,user_is_manage,game_name,weme_email,weme_account,weme_phone) "
				+ " VALUES "
				+ " ("
				+ CharHelper.sqliteEscape(String
						.valueOf(userOneItem.get_userid()))
				+ ","
				+ "'"
				+ CharHelper.sqliteEscape(userOneItem.get_nickname())
				+ "',"
				+ "'"
				+ CharHelper.sqliteEscape(userOneItem
						.get_signature())
				+ "',"
				+ "'"
				+ CharHelper.sqliteEscape(userOneItem.get_gender())
				+ "',"
				+ "'"
				+ CharHelper.sqliteEscape(userOneItem
						.get_pic_for_user_avatar())
				+ "',"
				+ "'"
				+ CharHelper.sqliteEscape(String.valueOf(userOneItem
						.get_pic_for_user_avatar_big()))
				+ "',"
				+ "'"
				+ CharHelper.sqliteEscape(String.valueOf(userOneItem.get_weme_no()))
				+ "',"
				+ "'"
				+ CharHelper.sqliteEscape(String.valueOf(userOneItem.get_weme_id()))
				+ "',"
				+ "?,?,?,?,?,?,?"
				+ ")";

		// A null text field is stored as an empty string instead of SQL NULL. The order of this
		// array must match the last seven columns named in the insert.
		Object[] bindArgs = new Object[] {
				(userOneItem.getExpandInfo() != null ? userOneItem.getExpandInfo() : ""),
				(userOneItem.getSortKey() != null ? userOneItem.getSortKey() : ""),
				String.valueOf(userOneItem.getUserIsManage()),
				(userOneItem.getGameName() != null ? userOneItem.getGameName() : ""),
				(userOneItem.getWemeEmail() != null ? userOneItem.getWemeEmail() : ""),
				(userOneItem.getWemeAccount() != null ? userOneItem.getWemeAccount() : ""),
				(userOneItem.getWemePhone() != null ? userOneItem.getWemePhone() : "") };

		// The full insert text is written to the log before it runs.
		LLog.w("sql", sql);
		SQLiteDatabase sqLiteDatabase = WemeDbHelper.db_create(context).getWritableDatabase();
		sqLiteDatabase.execSQL(sql, bindArgs);
	}

	/**
	 * 更新用户数据
	 */
	private synchronized static void userUpdateInfo(Context context,
			BeanUserInfoOneItem userOneItem) {
		// Only fields that are not null go into the SET list, so a null field keeps its stored
		// value. sort_key is the exception: it is also skipped when empty.
		if (userOneItem != null) {
			String updateSql = "UPDATE user_info set ";
			String values = "";
			List<Object> bindArgs = new ArrayList<Object>();
			// user name
			if (userOneItem.get_nickname() != null) {
				values += " user_name='"
						+ CharHelper.sqliteEscape(userOneItem.get_nickname())
						+ "',";
			}
			// user sign
			if (userOneItem.get_signature() != null) {
				values += " user_sign='"
						+ CharHelper.sqliteEscape(userOneItem.get_signature())
						+ "',";
			}
			// user gender
			if (userOneItem.get_gender() != null) {
				values += " user_sex='"
						+ CharHelper.sqliteEscape(userOneItem.get_gender())
						+ "',";
			}
			// user pic
			if (userOneItem.get_pic_for_user_avatar() != null) {
				values += " pic_for_user_avatar='"
						+ CharHelper.sqliteEscape(userOneItem
								.get_pic_for_user_avatar()) + "',";
			}
			// pic for user avatar big
			if (userOneItem.get_pic_for_user_avatar_big() != null) {
				values += " pic_for_user_avatar_big='"
						+ CharHelper.sqliteEscape(userOneItem
								.get_pic_for_user_avatar_big()) + "',";
			}
			// 排序key
			if (!TextUtils.isEmpty(userOneItem.getSortKey())) {
				// The placeholder fields add their value to bindArgs in the same order as their ?
				// appears in values, and execSQL pairs them by position. Adding a new field means
				// keeping both in step.
				values += " sort_key=?,";
				bindArgs.add(userOneItem.getSortKey());
			}
			// weme_no
			if (userOneItem.get_weme_no() != null) {
				values += " weme_no='"
						+ CharHelper.sqliteEscape(userOneItem.get_weme_no())
						+ "',";
			}
			// weme_id
			if (userOneItem.get_weme_id() != null) {
				values += " weme_id='"
						+ CharHelper.sqliteEscape(userOneItem.get_weme_id())
						+ "',";
			}
			// expand string 扩展字段 注意逗号；
			if (userOneItem.getExpandInfo() != null) {
				// The fragments before this one start with a space and these do not, so the comma
				// that ends the previous fragment is the only separator.
				values += "expand_info= ? ,";
				bindArgs.add(userOneItem.getExpandInfo());
			}
			// user_is_manage
			if (userOneItem.getUserIsManage() != null) {
				values += "user_is_manage = ? ,";
				bindArgs.add(userOneItem.getUserIsManage());
			}
			if (userOneItem.getGameName() != null) {
				values += "game_name = ? ,";
				bindArgs.add(userOneItem.getGameName());
			}
			// Email
			if (userOneItem.getWemeEmail() != null) {
				values += "weme_email = ? ,";
				bindArgs.add(userOneItem.getWemeEmail());
			}
			// 微米账号
			if (userOneItem.getWemeAccount() != null) {
				values += "weme_account = ? ,";
				bindArgs.add(userOneItem.getWemeAccount());
			}
			// 绑定手机
			if (userOneItem.getWemePhone() != null) {
				values += "weme_phone = ? ,";
				bindArgs.add(userOneItem.getWemePhone());
			}
			// drop the trailing comma
			if(values !=null && values.length()>0){
				// Every fragment ends in a comma, so the last comma is always the separator after
				// the final field, even when a value holds commas. For example, "
				// user_name='Ann',game_name = ? ," becomes " user_name='Ann',game_name = ? ", with
				// bindArgs holding the game name.
				int last = values.lastIndexOf(",");
				values = values.substring(0, last);
			}
			// The escaped id is written without quotes, which matches the numeric user_id that
			// userAddInfo writes.
			String conditions = " where user_id="
					+ CharHelper.sqliteEscape(userOneItem.get_userid());

			updateSql = updateSql + values + conditions;

			SQLiteDatabase sqLiteDatabase = WemeDbHelper.db_create(context)
					.getWritableDatabase();
			sqLiteDatabase.execSQL(updateSql, bindArgs.toArray());
		}

	}

	/**
	 * delete
	 */
	public synchronized static void user_delete(Context context, String userId) {
		// userId is written into the SQL exactly as given.
		String sql = "delete from user_info where user_id=" + userId;
		SQLiteDatabase sqLiteDatabase = WemeDbHelper.db_create(context).getWritableDatabase();
		sqLiteDatabase.execSQL(sql);
	}

	/**
	 * check if exit
	 */
	public static boolean user_check_is_exit(Context context, String userId) {
		boolean is_exit = false;

		// db_get_value returns the id of the matching row as text. Any positive integer counts as
		// a match.
		String temp = WemeDbHelper.db_get_value(context,
				"select id from user_info where user_id=" + userId);

		// Null, empty or non-numeric text leaves the result false, so the caller falls through to
		// an insert.
		if (temp != null && temp.length() > 0) {
			try {
				if (Integer.valueOf(temp) > 0) {
					is_exit = true;
				}
			} catch (Exception e) {

			}
		}

		return is_exit;
	}

	/**
	 * 修改用户名
	 */
	public synchronized static void user_update_name(Context context,
			String name, String userId) {
		// The name is escaped and quoted; the id is escaped but not quoted.
		String sql = "UPDATE user_info set user_name='%s' where user_id=%s";
		sql = String.format(sql, CharHelper.sqliteEscape(name),
				CharHelper.sqliteEscape(userId));
		SQLiteDatabase sqLiteDatabase = WemeDbHelper.db_create(context)
				.getWritableDatabase();
		sqLiteDatabase.execSQL(sql);
	}

	/**
	 * 获取用户信息
	 */
	public synchronized static BeanUserInfoOneItem user_get_info(
			Context context, String userId) {
		BeanUserInfoOneItem temp = null;
		if (context != null) {
			// An empty or null id, a null context or no matching row all give null.
			if (userId != null && !userId.equals("")) {
				if (userId.length() > 0) {

					String sql = "select * from user_info where user_id=%s";
					sql = String.format(sql, CharHelper.sqliteEscape(userId));

					Cursor cursor = WemeDbHelper.db_create(context).getReadableDatabase().rawQuery(sql, null);
					try {
						if (cursor != null) {
							if (cursor.moveToFirst()) {
								temp = new BeanUserInfoOneItem();

								// user_id is read as an int and turned back into text, so an id
								// stored as 42 comes back as "42".
								temp.set_userid(String.valueOf(cursor.getInt(cursor
										.getColumnIndex("user_id"))));
								temp.set_nickname(cursor.getString(cursor
										.getColumnIndex("user_name")));
								temp.set_signature(cursor.getString(cursor
										.getColumnIndex("user_sign")));
								temp.set_gender(cursor.getString(cursor
										.getColumnIndex("user_sex")));
								temp.set_pic_for_user_avatar(cursor
										.getString(cursor
												.getColumnIndex("pic_for_user_avatar")));
								temp.set_pic_for_user_avatar_big(cursor
										.getString(cursor
												.getColumnIndex("pic_for_user_avatar_big")));
								// weme_no
								temp.set_weme_no(cursor.getString(cursor
										.getColumnIndex("weme_no")));
								// get_weme_id
								temp.set_weme_id(cursor.getString(cursor
										.getColumnIndex("weme_id")));
								// expand_info
								temp.setExpandInfo(cursor.getString(cursor
										.getColumnIndex("expand_info")));
								// user_is_manage
								temp.setUserIsManage(cursor.getString(cursor
										.getColumnIndex("user_is_manage")));
								// 游戏名称
								temp.setGameName(cursor.getString(cursor
										.getColumnIndex("game_name")));
								// Email
								temp.setWemeEmail(cursor.getString(cursor
										.getColumnIndex("weme_email")));
								// 账号
								temp.setWemeAccount(cursor.getString(cursor
										.getColumnIndex("weme_account")));
								// 手机
								temp.setWemePhone(cursor.getString(cursor
										.getColumnIndex("weme_phone")));
							}
						}
					} catch (Throwable e) {
						// On any failure the cursor is closed before the error is thrown again. On
						// success it is closed below.
						if (cursor != null) {
							cursor.close();
						}
						throw e;
					}
					if (cursor != null) {
						cursor.close();
					}
				}
			}
		}

		return temp;
	}
	
	/**
	 * The signature is bound as a parameter, while userId is joined into the SQL text.
	 */
	public synchronized static void user_update_signe(Context mContext,String userId, String signe) {
		String sql = "update user_info set user_sign=? where user_id=" + userId;
		WemeDbHelper.db_exec(mContext, sql, new String[]{signe});
	}

	/**
	 * This has the same shape as user_update_signe, but sets the user_sex column.
	 */
	public synchronized static void user_update_user_sex(Context mContext,
			String userId, String userSex) {
		String sql = "update user_info set user_sex=? where user_id=" + userId;
		WemeDbHelper.db_exec(mContext, sql, new String[]{userSex});
	}

	/**
	 * 更新用户的单个字段
	 */
	public synchronized static void update_user_one_value(Context c,
			String user_id, String name, String values) {
		// name becomes the column in the SET clause exactly as passed, and the value is bound. Any
		// failure is printed and ignored, so the caller is not told.
		try {
			String sql = "update user_info set " + name + "=?"
					+ " where user_id=" + user_id;
			WemeDbHelper.db_exec(c, sql, new String[]{values});
		} catch (Exception e) { 
			e.printStackTrace();
		}

	}
}
