package com.oblalio.sdk.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.oblalio.sdk.db.helper.WemeDbHelper;
import com.oblalio.sdk.external.SynchBean;
import com.oblalio.sdk.helper.UserHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Changes the game has not been told of yet, and friend calls to retry, in the synch_game table:
 * one SynchBean per row, kept per current user. CallbackManager replays them once the game
 * registers its callback.
 */
public class SynchDao {

	/** Selects the friend types: add, delete and their failures. */
	private static final String FRIEND_TYPES = "type in (?,?,?,?)";

	/**
	 * Stores the bean and gives it the new row's id.
	 */
	public synchronized static void saveToDB(Context context, SynchBean bean) {
		ContentValues values = new ContentValues();
		values.put("current_userid", UserHelper.getUserid(context));
		values.put("game_id", bean.game_id);
		values.put("type", bean.type);
		values.put("content", bean.content);
		values.put("time", System.currentTimeMillis());
		SQLiteDatabase db = WemeDbHelper.db_create(context).getWritableDatabase();
		bean.id = (int) db.insert("synch_game", null, values);
	}

	/**
	 * The current user's records, oldest first.
	 */
	public synchronized static List<SynchBean> query(Context context) {
		List<SynchBean> list = new ArrayList<SynchBean>();
		SQLiteDatabase db = WemeDbHelper.db_create(context).getReadableDatabase();
		Cursor cursor = db.query("synch_game", new String[]{"id", "game_id", "type", "content"}, "current_userid=?",
				new String[]{UserHelper.getUserid(context)}, null, null, "id");
		try {
			while (cursor.moveToNext()) {
				SynchBean bean = new SynchBean();
				bean.id = cursor.getInt(0);
				bean.game_id = cursor.getString(1);
				bean.type = cursor.getInt(2);
				bean.content = cursor.getString(3);
				list.add(bean);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	public synchronized static void delete(Context context, int id) {
		SQLiteDatabase db = WemeDbHelper.db_create(context).getWritableDatabase();
		db.delete("synch_game", "id=?", new String[]{String.valueOf(id)});
	}

	/**
	 * Deletes the current user's friend records (add, delete and their failures).
	 */
	public synchronized static void clearFriends(Context context) {
		SQLiteDatabase db = WemeDbHelper.db_create(context).getWritableDatabase();
		db.delete("synch_game", "current_userid=? and " + FRIEND_TYPES, withFriendTypes(UserHelper.getUserid(context)));
	}

	/**
	 * Deletes the current user's friend records for one game id.
	 */
	public synchronized static void clearFriends(Context context, String gameId) {
		SQLiteDatabase db = WemeDbHelper.db_create(context).getWritableDatabase();
		db.delete("synch_game", "current_userid=? and game_id=? and " + FRIEND_TYPES,
				withFriendTypes(UserHelper.getUserid(context), gameId));
	}

	/**
	 * whereArgs followed by the arguments of FRIEND_TYPES.
	 */
	private static String[] withFriendTypes(String... whereArgs) {
		int[] types = {SynchBean.TYPE_ADD_FRIEND, SynchBean.TYPE_DEL_FRIEND, SynchBean.TYPE_ADD_FRIEND_FAIL,
				SynchBean.TYPE_DEL_FRIEND_FAIL};
		String[] args = new String[whereArgs.length + types.length];
		System.arraycopy(whereArgs, 0, args, 0, whereArgs.length);
		for (int i = 0; i < types.length; i++) {
			args[whereArgs.length + i] = String.valueOf(types[i]);
		}
		return args;
	}
}
