/*
 * Stores the sns of voice messages the current user has played, reads them back as one
 * comma-separated list, and clears them. All three methods synchronize on the class, and each
 * reads the user id from UserHelper when it is called.
 */
package com.oblalio.sdk.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.oblalio.sdk.db.helper.WemeDbHelper;
import com.oblalio.sdk.helper.UserHelper;

/**
 * Voice messages the current user has played, kept in session_message_is_read until the server
 * has been told (endpoint 1217).
 */
public class SessionMessageIsReadDao {

	/**
	 * A plain insert with no duplicate check, so playing the same message twice stores two rows;
	 * the distinct query below collapses them.
	 */
	public synchronized static void saveSession2DBEX(Context context, String message_sn) {
		ContentValues values = new ContentValues();
		values.put("current_userid", UserHelper.getUserid(context));
		values.put("message_sn_ex", message_sn);
		SQLiteDatabase db = WemeDbHelper.db_create(context).getWritableDatabase();
		db.insert("session_message_is_read", null, values);
	}

	/**
	 * The stored sns, comma-separated, as 1217's msg_sn_list; "" when there are none.
	 */
	public synchronized static String getAllUnreadSessionMessageSN(Context context) {
		StringBuilder sns = new StringBuilder();
		SQLiteDatabase db = WemeDbHelper.db_create(context).getReadableDatabase();
		// With distinct true each sn comes back once, and with no order given the sns arrive in
		// whatever order SQLite yields.
		Cursor cursor = db.query(true, "session_message_is_read", new String[]{"message_sn_ex"}, "current_userid=?",
				new String[]{UserHelper.getUserid(context)}, null, null, null, null);
		try {
			while (cursor.moveToNext()) {
				// A comma goes before every sn but the first, so rows a and b give a,b.
				if (sns.length() > 0) {
					sns.append(',');
				}
				sns.append(cursor.getString(0));
			}
		} finally {
			cursor.close();
		}
		return sns.toString();
	}

	/**
	 * Deletes every stored sn of the current user, not only those last read.
	 */
	public synchronized static void deleteAllUnReadMessage(Context context) {
		SQLiteDatabase db = WemeDbHelper.db_create(context).getWritableDatabase();
		db.delete("session_message_is_read", "current_userid=?", new String[]{UserHelper.getUserid(context)});
	}
}
