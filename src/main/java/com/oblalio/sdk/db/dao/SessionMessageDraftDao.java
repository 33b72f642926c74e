/*
 * Keeps one text draft per session in the session_message_draft table. insertDraft first deletes
 * any draft for the same session_id, so saving replaces the old draft. Unlike SessionMessageDao,
 * these methods are not synchronized.
 */
package com.oblalio.sdk.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.oblalio.sdk.bean.SessionMessageDraft;
import com.oblalio.sdk.db.helper.WemeDbHelper;

/**
 * 当前会话消息草稿信息
 * @className：SessionMessageDraftDao
 */
public class SessionMessageDraftDao {

	/**
	 * Always returns a bean, which stays unfilled when no draft exists. If several rows match, the
	 * last one read wins.
	 */
	public static SessionMessageDraft getDraftBySessionId(Context context, String session_id) {
		SessionMessageDraft bean = new SessionMessageDraft();
		SQLiteDatabase sqLiteDatabase = WemeDbHelper.db_create(context).getWritableDatabase();
		Cursor cursor = null;
		try {
			cursor = sqLiteDatabase.query("session_message_draft", SessionMessageDraft.COLUMNS,
					"session_id=?", new String[]{session_id}, null, null, null);
			
			while (cursor.moveToNext()) {
				bean.setId(cursor.getInt(cursor.getColumnIndex("id")));
				// The session_id column is read back as an int, although it is queried with a
				// string.
				bean.setSession_id(cursor.getInt(cursor
						.getColumnIndex("session_id")));
				bean.setDraft(cursor.getString(cursor.getColumnIndex("draft")));
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return bean;
	}

	/**
	 * Returns the number of deleted rows, 0 when the session had no draft.
	 */
	public static long deleteDraft(Context context, String session_id){
		SQLiteDatabase db = WemeDbHelper.db_create(context).getWritableDatabase();
		long res = db.delete("session_message_draft", "session_id=?", new String[]{session_id});
		return res;
	}

	public static long insertDraft(Context context, ContentValues cv){
		SQLiteDatabase db;
		// fails fast when no session_id is given
		cv.get("session_id").toString();
		// Removing the old draft first keeps a single draft row for each session.
		deleteDraft(context, cv.getAsString("session_id"));
		db = WemeDbHelper.db_create(context).getWritableDatabase();
		// Returns the new row id, or -1 if the insert failed.
		long res = db.insert("session_message_draft",null,cv);
		return res;
	}
}
