/*
 * Stores chat sessions in the SQLite table session_list and reads them back as SessionBean
 * objects. Writes go either through one ContentValues insert or through compiled statements in a
 * single transaction, and both paths delete any row with the same session_id before inserting.
 * Reads turn rows into beans through cursorToBean, and the list, keyword and partner queries skip
 * rows whose session_status has bit 0 set, the bit updateSessionDeleted turns on and off. Every
 * method except updateSessionDeleted and querySessionsByKeyword is static synchronized, so those
 * calls queue on the class lock.
 */
package com.oblalio.sdk.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.oblalio.sdk.bean.SessionBean;
import com.oblalio.sdk.bean.SessionMessageBean;
import com.oblalio.sdk.db.helper.WemeDbHelper;
import com.oblalio.sdk.helper.CharHelper;
import com.oblalio.sdk.helper.UserHelper;
import com.oblalio.sdk.utils.LLog;

import java.util.ArrayList;
import java.util.List;

public class SessionDao {

	
	public synchronized static Integer saveSesion2DBEX(Context mContext, SessionBean session) {

		SQLiteOpenHelper db_help = WemeDbHelper.db_create(mContext);
		SQLiteDatabase db = db_help.getWritableDatabase();
		Cursor cursor = null;

		// Without a current user id, or with the id "0", nothing is written and 0 is returned.
		String current_user_id = UserHelper.getUserid(mContext);

		if (CharHelper.isNull(current_user_id)) {
			return 0;
		}
		if (current_user_id.equals("0")) {
			return 0;
		}
		try {
			String select_sql = "select * from session_list where session_id = ?";
			cursor = db.rawQuery(select_sql, new String[] { String.valueOf(session.getSession_id()) });
			// An existing row with this session_id is removed first, so the insert below acts as a
			// replace. The delete runs through deleteSession, not through the db handle used here.
			if (cursor != null && cursor.getCount() > 0) {
				deleteSession(mContext,String.valueOf(session.getSession_id()));
			}

			db.insert("session_list", null, saveSession2DBCreateInsertSql(session));

			Integer id = 0;
			// The returned id is the largest id in the whole table, read after the insert, and it
			// is also written back into the bean. With rows 1 to 7 present, the new row's id comes
			// back as 8 only if it got the top id.
			String str_id = WemeDbHelper.db_get_value(mContext, "select ifnull(max(id),0) from session_list");
			// An empty lookup result is treated as "0", so Integer.valueOf does not throw on it.
			if (str_id.isEmpty()) {
				str_id = "0";
			}
			id = Integer.valueOf(str_id);
			session.setId(id);
			return id;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		} finally {
			if(null != cursor){
				cursor.close();
			}
		}
	}

	/**
	 * 批量数据入库
	 */

	public synchronized static void saveOrUpdateSession2DBTranslationEx(Context mContext, List<SessionBean> sessions) {

		SQLiteOpenHelper db_help = WemeDbHelper.db_create(mContext);
		SQLiteDatabase db = db_help.getWritableDatabase();
		SQLiteStatement statement_delete = null;
		SQLiteStatement statement_insert = null;
		if (null != db) {
			try {
				String str_delete = "delete from session_list where session_id=?";
				String str_insert = "insert into session_list"
						+ "(session_id,session_name,session_member_count,session_member_pictures,session_update_time,session_unread_count,session_last_message,"
						+ "session_is_mine,session_is_multi,session_is_need_notify,session_speak_able,group_type,session_leader,session_members,session_status,session_title,"
						+ "group_desc,session_name_sortkey,session_title_sortkey,partner)values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
				// Both statements are compiled once and rebound for every session. The insert
				// writes every column, partner included.
				statement_delete = db.compileStatement(str_delete);
				statement_insert = db.compileStatement(str_insert);
				
				db.beginTransaction();
				// Each session first drops any row with its session_id, then inserts a full row. A
				// duplicate session_id inside the list therefore leaves only its last entry.
				for (SessionBean session : sessions) {
					String sql = "select * from session_list where session_id = ?";
					Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(session.getSession_id()) });
					if (cursor != null && cursor.getCount() > 0) {
						statement_delete.bindString(1, String.valueOf(session.getSession_id()));
						statement_delete.executeInsert();
					}

					// The cursor is closed on every pass so one cursor is not left open per
					// session in a long batch.
					if (cursor != null) {
						cursor.close();
					}

					// Numbers are bound as strings, and booleans become "1" or "0", the values
					// cursorToBean reads back as true only when 1.
					statement_insert.bindString(1, String.valueOf(session.getSession_id()));
					statement_insert.bindString(2, session.getSession_name());
					statement_insert.bindString(3, String.valueOf(session.getSession_member_count()));
					statement_insert.bindString(4, session.getSession_member_pictures());
					statement_insert.bindString(5, String.valueOf(session.getSession_update_time()));
					statement_insert.bindString(6, String.valueOf(session.getSession_unread_count()));
					statement_insert.bindString(7, session.getStrLastMessage());
					statement_insert.bindString(8, session.isSession_is_mine() ? "1" : "0");
					statement_insert.bindString(9, session.isSession_is_multi() ? "1" : "0");
					statement_insert.bindString(10, session.isSession_is_need_notify() ? "1" : "0");
					statement_insert.bindString(11, session.isSession_speak_able() ? "1" : "0");

					statement_insert.bindString(12, String.valueOf(session.getGroup_type()));

					statement_insert.bindString(13, session.getSession_leader());
					statement_insert.bindString(14, session.getSession_memberjson());// session_members

					statement_insert.bindString(15, String.valueOf(session.getSession_status()));

					// Only title and partner may be null here. A null in any other string field
					// makes bindString throw, which skips setTransactionSuccessful and rolls back
					// the whole batch.
					if (session.getSession_title() == null) {
						statement_insert.bindNull(16);
					} else {
						statement_insert.bindString(16, session.getSession_title());
					}
					statement_insert.bindString(17, session.getGroupDescription());// group_desc
					statement_insert.bindString(18, session.getSessionNameSortKey());
					statement_insert.bindString(19, session.getSessionTitleSortKey());
					if (session.getPartner() == null) {
						statement_insert.bindNull(20);
					} else {
						statement_insert.bindString(20, session.getPartner());
					}

					statement_insert.executeInsert();  
				}
				// The commit is marked before the user-id check, so the early returns below still
				// commit through endTransaction in finally.
				db.setTransactionSuccessful();

				String current_user_id = UserHelper.getUserid(mContext);
				if (CharHelper.isNull(current_user_id)) {
					return;
				}
				if (current_user_id.equals("0")) {
					return;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (null != db)
					db.endTransaction();// 若前面没有执行setTransactionSuccessful，那么执行后所有操作都会回滚
				if (null != statement_delete)
					statement_delete.close();
				if (null != statement_insert)
					statement_insert.close();
			}
		}
	}

	/**
	 * Builds the column values for a single-row insert. Booleans are stored as 1 or 0 and read
	 * back by cursorToBean as true only when equal to 1. Like the batch statement, this also
	 * writes partner.
	 */
	public synchronized static ContentValues saveSession2DBCreateInsertSql(SessionBean session) {

		ContentValues cv = new ContentValues();
		cv.put("session_id", session.getSession_id());
		cv.put("session_name", session.getSession_name());

		cv.put("session_member_count", session.getSession_member_count());
		cv.put("session_member_pictures", session.getSession_member_pictures());
		cv.put("session_update_time", session.getSession_update_time());
		cv.put("session_unread_count", session.getSession_unread_count());
		cv.put("session_last_message", session.getStrLastMessage());
		cv.put("session_is_mine", session.isSession_is_mine() ? 1 : 0);
		cv.put("session_is_multi", session.isSession_is_multi() ? 1 : 0);
		cv.put("session_is_need_notify", session.isSession_is_need_notify() ? 1 : 0);
		cv.put("session_speak_able", session.isSession_speak_able() ? 1 : 0);
		cv.put("group_type", session.getGroup_type());
		cv.put("session_leader", session.getSession_leader());
		
		cv.put("partner", session.getPartner());
		cv.put("session_status", session.getSession_status());
		cv.put("session_members", session.getSession_memberjson());// session_members
		cv.put("session_title", session.getSession_title());
		cv.put("group_desc", session.getGroupDescription());// group_desc
		cv.put("session_name_sortkey", session.getSessionNameSortKey());
		cv.put("session_title_sortkey", session.getSessionTitleSortKey());
		return cv;
	}

	/**
	 * Removes every row with this session_id, and does nothing when none matches.
	 */
	public synchronized static void deleteSession(Context context,String session_id) {

		String sql = "delete from session_list where session_id=? ";
		WemeDbHelper.db_exec(context, sql, new Object[] { session_id });
	}

	/**
	 * Returns false only when the stored session_is_need_notify is exactly 0.
	 */
	public synchronized static boolean getSessionIsNotity(Context context,String session_id) {

		// The default is true, so an empty lookup value or a value that does not parse as a number
		// still reports notifications as on.
		boolean result = true;

		String sql = "select session_is_need_notify from session_list where session_id = ? ";
		try {
			String value = WemeDbHelper.db_get_value(context, sql, new String[] { session_id });
			if (!"".equals(value)) {
				int nums  = Integer.valueOf(value);
				if (nums == 0) {
					result = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * True only when the stored group_type text equals "2". A missing row or any other value gives
	 * false.
	 */
	public synchronized static boolean sessionIsPublic(Context context,String session_id) {
		boolean result = false;
		String sql = "select group_type from session_list where session_id=? ";
		try {
			String value = WemeDbHelper.db_get_value(context, sql, new String[] { session_id });
			result = "2".equals(value);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
	
	/**
	 * Sets one column of the matching row to valus, bound as a parameter together with session_id.
	 */
	public synchronized static void sessionUpdateValus(Context context,String session_id,String key,String valus) {
		// key is inserted into the SQL text, so only plain column names are accepted
		if (key == null || !key.matches("[A-Za-z_][A-Za-z0-9_]*")) {
			// A key such as "session_name" passes the check. A key such as "session name", with a
			// space, fails, and the method returns without writing.
			return;
		}
		SQLiteOpenHelper db_help = WemeDbHelper.db_create(context);
		SQLiteDatabase db = db_help.getWritableDatabase();
		db.execSQL("update session_list set " + key + "=? where session_id=? ", new Object[] { valus, session_id });
	}

	/**
	 * Returns the number of rows SQLiteDatabase.update changed, 0 when no row has this session_id.
	 */
	public synchronized static int sessionUpdateValues(Context context,String session_id, ContentValues cv) {
		SQLiteOpenHelper db_help = WemeDbHelper.db_create(context);
		SQLiteDatabase db = db_help.getWritableDatabase();
		int result = db.update("session_list", cv, "session_id=?", new String[] { session_id });
		return result;
	}
	
	  public synchronized static List<SessionBean> getSessions(Context context) {
		  
		  List<SessionBean> results = new ArrayList<SessionBean>();
		  
	    	// The left join keeps sessions that have no draft, with draft null for them. Rows with
	    	// bit 0 of session_status set are left out, and the newest session_update_time comes
	    	// first.
	    	String statement = "select a.*,b.draft from session_list a left join session_message_draft b on a.session_id=b.session_id  where session_status&1<>1 order by session_update_time desc";
	        SQLiteOpenHelper db_help = WemeDbHelper.db_create(context);
	        SQLiteDatabase sqLiteDatabase = db_help.getReadableDatabase();
	        Cursor cursor = null;
	            try {
	                cursor = sqLiteDatabase.rawQuery(statement,null);
	                while(cursor.moveToNext()){
						SessionBean bean = cursorToBean(cursor);
						// The draft column comes only from the join, so it is set here and not in
						// cursorToBean.
						bean.setDraft(cursor.getString(cursor.getColumnIndex("draft")));
						results.add(bean);
	                }
	                
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	            finally {
	            	if(cursor!=null){
	            		cursor.close();
	            	}
		        }
	        return results;
	    }
	    
	    /**
	     * 根据会话ID得到会话对象
	     * 
	     * @param sessionId
	     * @return
	     */
	  public synchronized static SessionBean getSessionById(Context context,String sessionId) {
	    	// Only the first matching row becomes the bean. This lookup does not filter on
	    	// session_status.
	    	String statement = "select * from session_list where session_id=?";
	        SQLiteOpenHelper db_help = WemeDbHelper.db_create(context);
            SQLiteDatabase db = db_help.getWritableDatabase();
            Cursor cursor = null;
            SessionBean bean = null;
            try {
                cursor = db.rawQuery(statement, new String[] { sessionId });

                if (cursor != null) {
                    if(cursor.moveToNext()){
						bean = cursorToBean(cursor);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
            	if(cursor!=null){
            		cursor.close();
            	}
	        }
            // null when no row matches or the query fails.
            return bean;
	    }
	  
		/**
		 * True when at least one row has this session_id, whatever its session_status.
		 */
		public synchronized static boolean  sessionIsExist(Context context,String session_id){
   	         SQLiteOpenHelper db_help = WemeDbHelper.db_create(context);
			 SQLiteDatabase db = db_help.getWritableDatabase();
		     String sql = "select * from session_list where session_id = ?";
		     Cursor cursor = db.rawQuery(sql, new String[] { session_id });
		     boolean result;
		     if(cursor != null && cursor.getCount()>0){
		    	 result = true;
		     }else{
		    	 result = false;
		     }
		     if(cursor != null){
		    	 cursor.close(); 
		     }
		     return result;
	   }
	  
	   public synchronized static SessionBean getSessionByPartner(Context context,String partner) {
			// Flagged rows (bit 0 of session_status) are skipped. With several matches, only the
			// first row the query returns is used.
			String statement = "select * from session_list where partner = ? and session_status&1<>1 ";
			SQLiteOpenHelper db_help = WemeDbHelper.db_create(context);
			SQLiteDatabase db = db_help.getWritableDatabase();
		    Cursor cursor = null;
		    SessionBean bean = null;
		    try {
		            cursor = db.rawQuery(statement, new String[] { partner });
		            if (cursor != null) {
			    		if(cursor.moveToNext()){
			    			bean = cursorToBean(cursor);
			    		}
		    		}
		    	} catch (Exception e) {
		            e.printStackTrace();
		    	}finally { 
		    		if(cursor!=null){
		    			cursor.close();
		            }
		        }
			    return bean;
	   }
		/**
		 * 将Cursor中的数据转换为SessionBean对象
		 * 
		 * @param cursor
		 * @return
		 */
		private static synchronized SessionBean cursorToBean(Cursor cursor) {
			SessionBean session = new SessionBean();
			session.setId(cursor.getInt(cursor.getColumnIndex("id")));
			session.setSession_id(cursor.getInt(cursor.getColumnIndex("session_id")));
			session.setSession_name(cursor.getString(cursor.getColumnIndex("session_name")));
			session.setSession_member_count(cursor.getInt(cursor.getColumnIndex("session_member_count")));
			session.setSession_member_pictures(cursor.getString(cursor.getColumnIndex("session_member_pictures")));
			session.setSession_update_time(cursor.getLong(cursor.getColumnIndex("session_update_time")));
			session.setSession_unread_count(cursor.getInt(cursor.getColumnIndex("session_unread_count")));
			session.setSession_memberjson(cursor.getString(cursor.getColumnIndex("session_members")));// session_members
			String strlastMessage = cursor
					.getString(cursor.getColumnIndex("session_last_message"));
			// The message bean is built only from a non-empty string, but the raw string is stored
			// either way, so it may be null or empty while getLastMessage stays unset.
			if (!TextUtils.isEmpty(strlastMessage)) {
				session.setLastMessage(new SessionMessageBean(strlastMessage));
			}
			
		
			session.setStrLastMessage(strlastMessage);
			// Flags are true only when the stored integer is 1, matching the 1 or 0 that both
			// write paths store.
			session.setSession_is_mine(cursor.getInt(cursor.getColumnIndex("session_is_mine")) == 1);
			session.setSession_is_multi(cursor.getInt(cursor.getColumnIndex("session_is_multi")) == 1);
			session.setSession_is_need_notify(cursor.getInt(cursor.getColumnIndex("session_is_need_notify")) == 1);

			session.setSession_speak_able(cursor.getInt(cursor.getColumnIndex("session_speak_able")) == 1);
			session.setGroup_type(cursor.getInt(cursor.getColumnIndex("group_type")));
			session.setSession_leader(cursor.getString(cursor.getColumnIndex("session_leader")));
			session.setPartner(cursor.getString(cursor.getColumnIndex("partner")));
			session.setSession_status(cursor.getInt(cursor.getColumnIndex("session_status")));
			session.setSession_title(cursor.getString(cursor.getColumnIndex("session_title")));
			session.setGroupDescription(cursor.getString(cursor.getColumnIndex("group_desc")));
			session.setSessionNameSortKey(cursor.getString(cursor.getColumnIndex("session_name_sortkey")));
			session.setSessionTitleSortKey(cursor.getString(cursor.getColumnIndex("session_title_sortkey")));
			return session;
		}
		
		 /**
		  * Sets bit 0 of session_status when deleted is true, or clears it otherwise, and leaves
		  * the other bits alone. Returns the number of rows updated.
		  */
		 public  static int updateSessionDeleted(Context context,String session_id,boolean deleted) {
			 ContentValues cv = new ContentValues();
			 String status = WemeDbHelper.db_get_value(context, "select session_status from session_list where session_id=?", new String[] { session_id });
			 int session_status = 0;
			 try{
				// A missing or non-numeric status counts as 0, so marking deleted then stores 1.
				session_status = Integer.parseInt(status);
			 }catch(Exception ex){}
			 // (s | 1) - 1 clears bit 0. For status 5, deleted gives 5 and undeleted gives 4. For
			 // status 4, deleted gives 5 and undeleted gives 4.
			 cv.put("session_status", deleted?(session_status | 1):((session_status | 1)-1));
			 SQLiteOpenHelper db_help = WemeDbHelper.db_create(context);
			 SQLiteDatabase db = db_help.getWritableDatabase();
			 int result = db.update("session_list", cv, "session_id=?", new String[] { session_id });
			 return result;
		 }
	    
		 
		 public static List<SessionBean> querySessionsByKeyword(Context context,String keyword){
			 SQLiteOpenHelper openHelper =  WemeDbHelper.db_create(context);
			 SQLiteDatabase db = openHelper.getReadableDatabase();
			 String table = "session_list";
			 String[] columns = null;
			 // Matches the keyword as a substring of name, title or either sort key, and skips
			 // rows with bit 0 of session_status set.
			 String selection = " session_status&1<>1 and ( session_name like ? or session_name_sortkey like ? or session_title like ? or session_title_sortkey like ? )";
			 // The keyword goes inside % wildcards, so any % or _ it contains also acts as a LIKE
			 // wildcard.
			 String[] selectionArgs = {"%"+keyword+"%","%"+keyword+"%","%"+keyword+"%","%"+keyword+"%"};
			 String groupBy = null;
			 String having = null;
			 String orderBy = null;
			 Cursor c = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
			 List<SessionBean> sessions = null;
			 // When nothing matches, the result is null rather than an empty list, so callers must
			 // check for null.
			 if(c!=null && c.getCount()>0){
				 sessions = new ArrayList<SessionBean>();
				 while(c.moveToNext()){
						SessionBean bean = cursorToBean(c);
						sessions.add(bean);
						// Each matching bean is logged at warning level under the tag "db".
						LLog.w("db", bean.toString());
				 }
				 c.close();
				 return sessions;
			 }
			 if(c!=null){
				 c.close();
			 }
			 return sessions;
		 }
}
