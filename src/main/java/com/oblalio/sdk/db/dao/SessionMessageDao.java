/*
 * Stores and reads chat messages in the session_message table through static methods that are
 * synchronized on the class, so calls run one at a time. Single saves use ContentValues and batch
 * saves use compiled statements inside one transaction; both delete a row with the same
 * message_sn_ex before inserting, so a save acts as a replace. Message content goes through
 * CharHelper.sqliteEscape on every write and CharHelper.sqliteConvertEscape on every read. Each
 * read method maps cursor rows into SessionMessageBean the same way. The paged reads fetch the
 * newest rows first and then reverse them, so callers always get oldest-first order.
 */
package com.oblalio.sdk.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.oblalio.sdk.bean.BeanUserInfoOneItem;
import com.oblalio.sdk.bean.SessionMessageBean;
import com.oblalio.sdk.db.helper.WemeDbHelper;
import com.oblalio.sdk.helper.CharHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @className: SessionMessageDao
 * @classDescription: 会话消息
 */
public class SessionMessageDao {

	/**
	 * 保存单条会话信息数据到数据库中
	 * 
	 * @param mContext
	 * @param message 消息对象
	 */
	public synchronized static Integer saveSession2DBEX(Context mContext, SessionMessageBean message) {
		// Stays 0 when the insert returns -1 or any step throws, so 0 is the failure signal to
		// callers.
		int id = 0;

		SQLiteOpenHelper db_help = WemeDbHelper.db_create(mContext);
		SQLiteDatabase db = db_help.getWritableDatabase();

		Cursor cursor = null;
		try {

			String select_sql = "select * from session_message where message_sn_ex = ?";

			// Matches on message_sn_ex alone, with no session filter, so a row with the same sn in
			// another session is also removed below.
			cursor = db.rawQuery(select_sql, new String[] { message.getMessage_sn_ex() });

			if (cursor != null && cursor.getCount() > 0) {
				// The delete runs through WemeDbHelper.db_exec rather than this method's own
				// handle, and the handle is fetched again before the insert.
				deleteSessionMessageByMessage_sn(mContext, message.getMessage_sn_ex());
			}

			db = WemeDbHelper.db_create(mContext).getWritableDatabase();
			if (db.insert("session_message", null, saveSession2DBCreateInsertSql(message)) == -1) {
				return id;
			}

			// The id is read back as the largest id in the table, not taken from the insert's
			// return value. For example, if the table holds ids 3 and 8 after the insert, "8"
			// comes back and is set on the bean.
			String str_id = WemeDbHelper.db_get_value(mContext, "select ifnull(max(id),0) from session_message");

			// An empty result string falls back to 0, so the parse below does not fail on it.
			if (str_id.isEmpty()) {
				str_id = "0";
			}

			// A non-numeric value makes Integer.valueOf throw; the catch then skips both
			// assignments and 0 is returned.
			message.setId(Integer.valueOf(str_id));
			id = Integer.valueOf(str_id);

		} catch (Exception e) {
			// on failure the returned id stays 0
		} finally {

			if (cursor != null) {
				cursor.close();
			}
		}

		return id;
	}

	/**
	 * 保存或更新会话信息数据
	 * 
	 * @param mContext
	 * @param messages
	 */
	public synchronized static void saveOrUpdateSession2DBTranslationEx(
			Context mContext, List<SessionMessageBean> messages) {

		// Replaces or inserts every message in the list in one transaction. An empty list commits
		// an empty transaction.
		SQLiteOpenHelper db_help = WemeDbHelper.db_create(mContext);
		SQLiteDatabase db = db_help.getWritableDatabase();

		// With no writable database the method returns without writing anything.
		if (db == null) {
			return;
		}

		SQLiteStatement statement_delete = null;
		SQLiteStatement statement_insert = null;

		try {
			String str_delete = "delete from session_message where message_sn_ex=? and message_session_id=?";
			String str_insert = "insert into session_message(message_id,message_sn_ex,message_session_id,"
					+ "message_send_time,message_sender_id,message_content,message_pictures_url,message_send_status,"
					+ "message_type,message_sender,message_main,receiver_type,is_read,audio_time)values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

			// Both statements are compiled once and bound again for each message, which avoids
			// parsing the SQL on every loop pass.
			statement_delete = db.compileStatement(str_delete);

			statement_insert = db.compileStatement(str_insert);

			// Because the transaction wraps the whole loop, one exception means
			// setTransactionSuccessful is never reached, and endTransaction then rolls back every
			// message in the list, not just the failing one.
			db.beginTransaction();

			for (SessionMessageBean message : messages) {

				String sql = "select * from session_message where message_sn_ex = ? and message_session_id=?";
				// The existence check matches on both message_sn_ex and message_session_id. The
				// single-message save matches on message_sn_ex alone.
				Cursor cursor = db.rawQuery(sql, new String[] { message.getMessage_sn_ex(),message.getMessage_session_id() });

				if (cursor != null && cursor.getCount() > 0) {
					statement_delete.bindString(1, message.getMessage_sn_ex());
					statement_delete.bindString(2, message.getMessage_session_id());

					// The bound delete is run through executeInsert, and its return value is
					// ignored.
					statement_delete.executeInsert();
				}

				// The cursor is closed on each pass, so open cursors do not pile up over a long
				// list.
				if (cursor != null) {
					cursor.close();
				}

				// Every column is bound as text, with numbers turned into strings by
				// String.valueOf. Android's bindString throws IllegalArgumentException on a null
				// value, so a null string field aborts and rolls back the whole batch.
				statement_insert.bindString(1, String.valueOf(message.getMessage_id()));
				statement_insert.bindString(2, message.getMessage_sn_ex());
				statement_insert.bindString(3, message.getMessage_session_id());
				statement_insert.bindString(4, String.valueOf(message.getMessage_send_time()));
				statement_insert.bindString(5, message.getMessage_sender_id());
				// Escaped the same way as the single-message path, so the read methods can
				// unescape both kinds of rows alike.
				statement_insert.bindString(6, CharHelper.sqliteEscape(message.getMessage_content()));
				statement_insert.bindString(7, message.getMessage_pictures_url());
				statement_insert.bindString(8, String.valueOf(message.getMessage_status()));
				statement_insert.bindString(9, String.valueOf(message.getMessage_type()));
				statement_insert.bindString(10, message.getStr_message_sender());
				statement_insert.bindString(11, String.valueOf(message.getMessage_main()));
				statement_insert.bindString(12, String.valueOf(message.getReceiver_type()));
				statement_insert.bindString(13, String.valueOf(message.getIs_read()));
				statement_insert.bindString(14, String.valueOf(message.getAudio_time()));

				statement_insert.executeInsert();
			}

			// Reached only when every message in the list was written without an exception.
			db.setTransactionSuccessful();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				// Commits if the transaction was marked successful, and otherwise rolls it back.
				db.endTransaction();
			}

			if (statement_delete != null) {
				statement_delete.close();
			}

			if (statement_insert != null) {
				statement_insert.close();
			}
		}

	}

	/***
	 * 获取sql语句对应的ContentValues
	 * 
	 * @param message代表插入的对象
	 * @return ContentValues 跟表对应
	 */
	public synchronized static ContentValues saveSession2DBCreateInsertSql(SessionMessageBean message) {
		// Builds the same 14 columns as the batch insert statement. id is not put, so the table
		// supplies it. Note that the column names differ from some getter names:
		// message_send_status comes from getMessage_status and message_sender from
		// getStr_message_sender.
		ContentValues cv = new ContentValues();
		cv.put("message_id", message.getMessage_id());
		cv.put("message_sn_ex", message.getMessage_sn_ex());
		cv.put("message_session_id", message.getMessage_session_id());
		cv.put("message_send_time", message.getMessage_send_time());
		cv.put("message_sender_id", message.getMessage_sender_id());
		cv.put("message_content", CharHelper.sqliteEscape(message.getMessage_content()));
		cv.put("message_pictures_url", message.getMessage_pictures_url());
		cv.put("message_send_status", message.getMessage_status());
		cv.put("message_type", message.getMessage_type());
		cv.put("message_sender", message.getStr_message_sender());
		cv.put("message_main", message.getMessage_main());
		cv.put("receiver_type", message.getReceiver_type());
		cv.put("is_read", message.getIs_read());
		cv.put("audio_time", message.getAudio_time());
		return cv;
	}

	/**
	 * 删除某session_id 对应的所有消息
	 * 
	 * @param context
	 * @param session_id
	 */
	public synchronized static void deleteSessionMessage(Context context, String session_id) {
		// Removes every message of the session. When no row matches, nothing changes.
		String sql = "delete from session_message where message_session_id = ? ";
		WemeDbHelper.db_exec(context, sql, new String[] { session_id });
	}

	/**
	 * 删除某会话message_sn_ex所在的的消息
	 * 
	 * @param context
	 * @param session_sn
	 */
	public synchronized static void deleteSessionMessageByMessage_sn(Context context, String session_sn) {
		// Also used by saveSession2DBEX to clear an existing row before it re-inserts.
		String sql = "delete from session_message where message_sn_ex = ?";
		WemeDbHelper.db_exec(context, sql, new String[] { session_sn });
	}

	/**
	 * 更新当前会话消息的某组String数据
	 * 
	 * @param context
	 * @param message_id
	 * @param key
	 * @param values
	 */
	public synchronized static void sessionUpdateValues(Context context,
			String message_id, String key, String values) {
		// key is joined into the SQL text as the column name, while values and message_id are
		// bound. key must therefore name a real column, or the statement fails.
		String sql = "update session_message set " + key + "=? where message_id = ?";
		WemeDbHelper.db_exec(context, sql, new String[] { values, message_id });
	}

	/**
	 * 更新当前会话消息的某组String数据
	 * 
	 * @param context
	 * @param message_sn
	 * @param key
	 * @param values
	 */
	public synchronized static void sessionUpdateValusBySN(Context context,
			String message_sn, String key, String values) {
		// Same as sessionUpdateValues, but the row is found by message_sn_ex instead of
		// message_id.
		String sql = "update session_message set " + key + "=? where message_sn_ex = ? ";
		WemeDbHelper.db_exec(context, sql, new String[] { values, message_sn });
	}

	/**
	 * 更新当前会话消息的某组String数据
	 * 
	 * @param context
	 * @param messageSN
	 * @param key
	 * @param value
	 */
	public synchronized static int sessionUpdateValuesBySN(Context context, String messageSN, String key, String value) {
		// Unlike the two methods above, this returns the count of updated rows, so 0 shows that no
		// row had that sn.
		ContentValues cv = new ContentValues();
		cv.put(key, value);
		SQLiteDatabase db = WemeDbHelper.db_create(context).getWritableDatabase();
		int result = db.update("session_message", cv, "message_sn_ex=?", new String[] { messageSN });
		return result;
	}

	/**
	 * 获取与本会话ID相关的会话信息数据
	 * 
	 * @param context
	 * @param session_id 会话回话ID
	 * @return 该会话下的所有消息
	 */
	public synchronized static List<SessionMessageBean> getSessionMessages(Context context, String session_id) {
		// Returns every message of the session oldest-first. The list is empty when nothing
		// matches or when reading fails part way, and rows read before the failure are kept.
		List<SessionMessageBean> results = new ArrayList<>();
		String statement = "select * from session_message where message_session_id = ? order by message_send_time asc";

		SQLiteDatabase sqLiteDatabase = WemeDbHelper.db_create(context).getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = sqLiteDatabase.rawQuery(statement, new String[]{session_id});
			while (cursor.moveToNext()) {
				SessionMessageBean bean = new SessionMessageBean();

				bean.setId(cursor.getInt(cursor.getColumnIndex("id")));
				bean.setMessage_id(cursor.getInt(cursor.getColumnIndex("message_id")));
				bean.setMessage_sn_ex(cursor.getString(cursor.getColumnIndex("message_sn_ex")));
				bean.setMessage_session_id(cursor.getString(cursor.getColumnIndex("message_session_id")));
				bean.setMessage_sender_id(cursor.getString(cursor.getColumnIndex("message_sender_id")));
				// Reverses the escaping applied when the content was saved.
				bean.setMessage_content(CharHelper.sqliteConvertEscape(cursor.getString(cursor.getColumnIndex("message_content"))));
				bean.setMessage_send_time(cursor.getLong(cursor.getColumnIndex("message_send_time")));
				bean.setMessage_type(cursor.getInt(cursor.getColumnIndex("message_type")));
				bean.setMessage_pictures_url(cursor.getString(cursor.getColumnIndex("message_pictures_url")));
				bean.setMessage_status(cursor.getInt(cursor.getColumnIndex("message_send_status")));
				String message_sender =cursor.getString(cursor.getColumnIndex("message_sender"));

				bean.setMessage_main(cursor.getInt(cursor.getColumnIndex("message_main")));
				bean.setReceiver_type(cursor.getInt(cursor.getColumnIndex("receiver_type")));
				bean.setIs_read(cursor.getInt(cursor.getColumnIndex("is_read")));
				bean.setAudio_time(cursor.getInt(cursor.getColumnIndex("audio_time")));
				bean.setStr_message_sender(message_sender);

				// Only an empty string skips this step. A null column value still passes the check
				// and reaches the BeanUserInfoOneItem constructor.
				if (!"".equals(message_sender)) {
					bean.setMessage_sender(new BeanUserInfoOneItem(message_sender));
				}

				results.add(bean);

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return results;
	}

	/**
	 * Loads the page of messages that comes just before the message with the given sn.
	 */
	public synchronized static List<SessionMessageBean> getSessionMessagesByPage(Context context, String session_id,
																				 int pageSize, String message_sn) {

		List<SessionMessageBean> results = new ArrayList<>();

		// Takes the session's rows whose send time is strictly earlier than the anchor's, newest
		// first, up to pageSize of them. Rows with the same time as the anchor are left out. If
		// the anchor sn is not in the table, the subquery yields NULL, the comparison is never
		// true, and the list is empty.
		String statement = "select * from session_message where message_session_id=? " +
				"and message_send_time<(select message_send_time from session_message where message_sn_ex=? ) " +
				"order by message_send_time desc limit 0,?";

		SQLiteDatabase sqLiteDatabase = WemeDbHelper.db_create(context).getWritableDatabase();
		Cursor cursor = null;

		try {
			cursor = sqLiteDatabase.rawQuery(statement, new String[] { session_id, message_sn,
					String.valueOf(pageSize) });
			while (cursor.moveToNext()) {
				SessionMessageBean bean = new SessionMessageBean();

				bean.setId(cursor.getInt(cursor.getColumnIndex("id")));
				bean.setMessage_id(cursor.getInt(cursor.getColumnIndex("message_id")));
				bean.setMessage_sn_ex(cursor
						.getString(cursor.getColumnIndex("message_sn_ex")));
				bean.setMessage_session_id(cursor
						.getString(cursor.getColumnIndex("message_session_id")));
				bean.setMessage_sender_id(cursor
						.getString(cursor.getColumnIndex("message_sender_id")));
				bean.setMessage_content(CharHelper.sqliteConvertEscape(cursor
						.getString(cursor.getColumnIndex("message_content"))));
				bean.setMessage_send_time(cursor.getLong(cursor
						.getColumnIndex("message_send_time")));
				bean.setMessage_type(cursor.getInt(cursor
						.getColumnIndex("message_type")));
				bean.setMessage_pictures_url(cursor.getString(cursor
						.getColumnIndex("message_pictures_url")));
				bean.setMessage_status(cursor.getInt(cursor
						.getColumnIndex("message_send_status")));
				String message_sender = cursor.getString(cursor.getColumnIndex("message_sender"));

				bean.setMessage_main(cursor.getInt(cursor
						.getColumnIndex("message_main")));
				bean.setReceiver_type(cursor.getInt(cursor
						.getColumnIndex("receiver_type")));
				bean.setIs_read(cursor.getInt(cursor.getColumnIndex("is_read")));
				bean.setAudio_time(cursor.getInt(cursor
						.getColumnIndex("audio_time")));
				bean.setStr_message_sender(message_sender);

				if (!"".equals(message_sender)) {
					bean.setMessage_sender(new BeanUserInfoOneItem(message_sender));
				}

				results.add(bean);

			}
			// The query returns newest-first, so the list is reversed. For example, with pageSize
			// 3, an anchor at time 10 and earlier times 2, 5, 7 and 9, the query returns 9, 7, 5
			// and the caller gets 5, 7, 9.
			Collections.reverse(results);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			if (cursor != null) {
				cursor.close();
			}

		}

		return results;

	}

	/**
	 * Loads page number page, where pages are counted from 1 starting at the newest messages.
	 */
	public synchronized static List<SessionMessageBean> getSessionMessagesByPage(Context context, String session_id,
                                                                                 int pageSize, int page) {

		List<SessionMessageBean> results = new ArrayList<>();
		String statement = "select * from session_message where message_session_id = ? " +
				"order by message_send_time desc limit ? offset ?";

		SQLiteDatabase sqLiteDatabase = WemeDbHelper.db_create(context).getReadableDatabase();
		Cursor cursor = null;

		try {
			// The offset is (page - 1) * pageSize. For example, page 3 with pageSize 20 skips the
			// 40 newest rows and returns the next 20.
			cursor = sqLiteDatabase.rawQuery(statement, new String[] { session_id, String.valueOf(pageSize),
					String.valueOf((page - 1) * pageSize) });

			while (cursor.moveToNext()) {
				SessionMessageBean bean = new SessionMessageBean();

				bean.setId(cursor.getInt(cursor.getColumnIndex("id")));
				bean.setMessage_id(cursor.getInt(cursor.getColumnIndex("message_id")));
				bean.setMessage_sn_ex(cursor
						.getString(cursor.getColumnIndex("message_sn_ex")));
				bean.setMessage_session_id(cursor
						.getString(cursor.getColumnIndex("message_session_id")));
				bean.setMessage_sender_id(cursor
						.getString(cursor.getColumnIndex("message_sender_id")));
				bean.setMessage_content(CharHelper.sqliteConvertEscape(cursor
						.getString(cursor.getColumnIndex("message_content"))));
				bean.setMessage_send_time(cursor.getLong(cursor
						.getColumnIndex("message_send_time")));
				bean.setMessage_type(cursor.getInt(cursor
						.getColumnIndex("message_type")));
				bean.setMessage_pictures_url(cursor.getString(cursor
						.getColumnIndex("message_pictures_url")));
				bean.setMessage_status(cursor.getInt(cursor
						.getColumnIndex("message_send_status")));
				String message_sender =cursor.getString(cursor.getColumnIndex("message_sender"));

				bean.setMessage_main(cursor.getInt(cursor
						.getColumnIndex("message_main")));
				bean.setReceiver_type(cursor.getInt(cursor
						.getColumnIndex("receiver_type")));
				bean.setIs_read(cursor.getInt(cursor.getColumnIndex("is_read")));
				bean.setAudio_time(cursor.getInt(cursor
						.getColumnIndex("audio_time")));
				bean.setStr_message_sender(message_sender);

				if (!"".equals(message_sender)) {
					bean.setMessage_sender(new BeanUserInfoOneItem(message_sender));
				}

				results.add(bean);
			}

			// Reversed so the page reads oldest-first, as with the anchor-based overload.
			Collections.reverse(results);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return results;
	}

	/**
	 * Returns the message with the given sn, or null when none exists.
	 */
	public synchronized static SessionMessageBean getSessionMessage(Context context, String message_sn_ex) {
		SessionMessageBean bean = null;
		String statement = "select * from session_message where message_sn_ex = ? order by message_send_time asc";
		SQLiteDatabase sqLiteDatabase = WemeDbHelper.db_create(context).getWritableDatabase();
		Cursor cursor = null;
		try {
			cursor = sqLiteDatabase.rawQuery(statement, new String[] { message_sn_ex });
			// When several rows share the sn, each pass replaces bean, so the row with the latest
			// send time is the one returned.
			while (cursor.moveToNext()) {
				bean = new SessionMessageBean();

				bean.setId(cursor.getInt(cursor.getColumnIndex("id")));
				bean.setMessage_id(cursor.getInt(cursor.getColumnIndex("message_id")));
				bean.setMessage_sn_ex(cursor.getString(cursor.getColumnIndex("message_sn_ex")));
				bean.setMessage_session_id(cursor.getString(cursor.getColumnIndex("message_session_id")));
				bean.setMessage_sender_id(cursor.getString(cursor.getColumnIndex("message_sender_id")));
				bean.setMessage_content(CharHelper.sqliteConvertEscape(cursor
						.getString(cursor.getColumnIndex("message_content"))));
				bean.setMessage_send_time(cursor.getLong(cursor.getColumnIndex("message_send_time")));
				bean.setMessage_type(cursor.getInt(cursor.getColumnIndex("message_type")));
				bean.setMessage_pictures_url(cursor.getString(cursor.getColumnIndex("message_pictures_url")));
				bean.setMessage_status(cursor.getInt(cursor.getColumnIndex("message_send_status")));
				String message_sender = cursor.getString(cursor.getColumnIndex("message_sender"));

				bean.setMessage_main(cursor.getInt(cursor.getColumnIndex("message_main")));
				bean.setReceiver_type(cursor.getInt(cursor.getColumnIndex("receiver_type")));
				bean.setIs_read(cursor.getInt(cursor.getColumnIndex("is_read")));
				bean.setAudio_time(cursor.getInt(cursor.getColumnIndex("audio_time")));
				bean.setStr_message_sender(message_sender);

				if (!"".equals(message_sender)) {
					bean.setMessage_sender(new BeanUserInfoOneItem(message_sender));
				}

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
}
