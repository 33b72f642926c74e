/*
 * Keeps one counter row per operation code and current user. Each recorded use either bumps the
 * counter or creates it at 1, the counts are read back in insertion order, and a delete clears
 * them for the user. All methods synchronize on the class, so the update-then-insert in save2DBEX
 * cannot interleave with another call of this class.
 */
package com.oblalio.sdk.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.oblalio.sdk.bean.UserOperationBean;
import com.oblalio.sdk.db.helper.WemeDbHelper;
import com.oblalio.sdk.helper.UserHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Usage statistics in the user_operation table: how often the current user used each operation
 * code (see UserOperationComm). Weme_MessageService uploads and clears them through endpoint 208.
 */
public class UserOperationDao {

	/**
	 * Counts one use of the operation code for the current user.
	 */
	public synchronized static void save2DBEX(Context context, int code) {
		String userId = UserHelper.getUserid(context);
		SQLiteDatabase db = WemeDbHelper.db_create(context).getWritableDatabase();
		// Increments in SQL, so the old count is never read into Java; the statement is compiled
		// on each call and closed in finally.
		SQLiteStatement update = db.compileStatement(
				"update user_operation set operation_count=operation_count+1 where current_userid=? and code=?");
		try {
			update.bindString(1, userId);
			update.bindLong(2, code);
			// Zero changed rows means this user has no row for the code yet, so one is inserted
			// with count 1; code 5 used three times ends as one row with operation_count 3.
			if (update.executeUpdateDelete() == 0) {
				ContentValues values = new ContentValues();
				values.put("current_userid", userId);
				values.put("code", code);
				values.put("operation_count", 1);
				db.insert("user_operation", null, values);
			}
		} finally {
			update.close();
		}
	}

	/**
	 * The current user's counts, one bean per code.
	 */
	public synchronized static List<UserOperationBean> getUserOperations(Context context) {
		List<UserOperationBean> list = new ArrayList<UserOperationBean>();
		SQLiteDatabase db = WemeDbHelper.db_create(context).getReadableDatabase();
		// Ordering by id gives the order in which this user first used each code.
		Cursor cursor = db.query("user_operation", new String[]{"code", "operation_count"}, "current_userid=?",
				new String[]{UserHelper.getUserid(context)}, null, null, "id");
		try {
			while (cursor.moveToNext()) {
				UserOperationBean bean = new UserOperationBean();
				bean.setCode(cursor.getInt(0));
				bean.setCount(cursor.getInt(1));
				list.add(bean);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * Removes only the current user's counts; other users' rows stay.
	 */
	public synchronized static void deleteUserOperations(Context context) {
		SQLiteDatabase db = WemeDbHelper.db_create(context).getWritableDatabase();
		db.delete("user_operation", "current_userid=?", new String[]{UserHelper.getUserid(context)});
	}
}
