/*
 * Static store for chat messages in the SQLite table "message" and for failed sends in
 * "message_send_error", with most queries scoped to the user id from UserHelper. Writers insert,
 * update or replace rows from MessageItem objects, singly or in batches. Readers turn cursor rows
 * back into MessageItem plus MessageContent and fill in reply counts. A main topic has
 * message_session_uuid "1". A reply has "-2", and its message_md5_ex holds the main topic's
 * message_sn_ex, which is how counting, deleting and expiring replies find them. Almost every
 * method is static synchronized on the class, so calls through it run one at a time; the batch and
 * group writers also take the DBLockHelper write lock.
 */
package com.oblalio.sdk.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.Html;
import android.text.TextUtils;

import com.oblalio.sdk.bean.BeanTopicMsgError;
import com.oblalio.sdk.bean.MessageContent;
import com.oblalio.sdk.bean.MessageItem;
import com.oblalio.sdk.db.DBLockHelper;
import com.oblalio.sdk.db.helper.WemeDbHelper;
import com.oblalio.sdk.helper.CharHelper;
import com.oblalio.sdk.helper.UserHelper;
import com.oblalio.sdk.helper.http.HttpClientEx;
import com.oblalio.sdk.helper.http.HttpWrapper;
import com.oblalio.sdk.interfaces.IHttpClientGetString;
import com.oblalio.sdk.utils.LLog;
import com.oblalio.sdk.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 消息数据库操作
 *
 */
public class MessageDao {
	/**
	 * Page size for getMainTopicMsgList: it is the row limit of a first page, and in mode 5 an
	 * offset of at least 10 switches to 20-row pages.
	 */
	public final static int nums_one_get_message = 10;

    /**
     * Upsert keyed by message_sn_ex for the current user. An existing row is rewritten by
     * updateMessage, which keeps an is_read already set. A new row is inserted with is_read = 1.
     */
    public synchronized static void addMessage(final Context mContext, MessageItem msg) {
        if (message_is_exist(mContext, msg.getMessage_sn_ex())) {
            updateMessage(mContext,msg);
        } else {
            saveMessage2DBEX(mContext, msg, true);
        }
    }
	/**
	 * Plain delegate; it returns the same new local id, or 0, as saveMessage2DBEX.
	 */
	public synchronized static Integer saveMessage2DB(final Context mContext,MessageItem msg, boolean b_read){
		return saveMessage2DBEX(mContext, msg, b_read);
	}
	
	/**
	 * 新增一条数据
	 * @param mContext
	 * @param msg
	 * @param b_read
	 * @return
	 */
	public synchronized static Integer saveMessage2DBEX(final Context mContext, MessageItem msg, boolean b_read){	
		// Stays 0 when there is no logged-in user or when any step of the insert or id read-back
		// throws.
		Integer id 		= 0;	
		Cursor cur  	= null;
		
		String current_user_id = UserHelper.getUserid(mContext);
		// The insert runs only for a user id that CharHelper.isNull accepts and that is not "0";
		// otherwise it only logs and returns 0.
		if((!CharHelper.isNull(current_user_id)) && (!current_user_id.equals("0"))){			
			try {
				// The statement has 16 placeholders, and savemessage2DBCreateInsertArgs fills them
				// in the same column order.
				String str_insert_mesage = savemessage2DBCreateInsertSql(current_user_id, msg, b_read);
				WemeDbHelper.db_exec(mContext, str_insert_mesage, savemessage2DBCreateInsertArgs(current_user_id, msg, b_read));
				
				// The new row's id is read back as the largest id in the table, so it matches the
				// inserted row only while ids are assigned in increasing order. ifnull turns an
				// empty table into 0.
				String sql	="select ifnull(max(id),0) from message";
				String str_id = WemeDbHelper.db_get_value(mContext, sql);
				// An empty result is treated as "0" so that Integer.valueOf below does not throw
				// on "".
				if(str_id.isEmpty())
					str_id = "0";
				// The local id is written back into the caller's object, so later calls such as
				// message_modify_upload_status can find the row by id.
				msg.setId(Integer.valueOf(str_id));
				id = Integer.valueOf(str_id);
				
			} catch (Exception e) {
				// A thrown exception, including a non-numeric str_id, gives 0, and msg keeps
				// whatever id it had before.
				id = 0;
			}finally{
				if(cur != null){
					cur.close();
					cur = null;
				}
			}
		} else {
			LLog.e("message_save_message_to_db", "current_user_id is null");
		}
		return id;
	}
	
	/**
	 * Replaces a batch in one transaction: for each item it deletes the current user's rows with
	 * that message_sn_ex, then inserts fresh rows with is_read and is_overdue forced to 0. All
	 * deletes finish before any insert, so two items with the same sn both end up inserted.
	 */
	public synchronized static void saveMessage2DBTranslationEx(final Context mContext, List<MessageItem> mlist_message){
		SQLiteOpenHelper db_help 	= WemeDbHelper.db_create(mContext);
		SQLiteDatabase db		 	= db_help.getWritableDatabase();
		SQLiteStatement statement_insert	= null;	
		SQLiteStatement statement_delete	= null;	
		
		if(db != null) {
			try {
				String current_user_id = UserHelper.getUserid(mContext);
				if((current_user_id != null)
						&& (!current_user_id.isEmpty()) 
						&& (!current_user_id.equals("0"))){
					
					// The user id is written into the SQL text, and only the sn is a bound
					// parameter.
					String str_delete = "delete from message where current_userid="+current_user_id+" and message_sn_ex=?";
					// 17 columns: current_userid comes from the SQL text, and bind slots 1 to 16
					// follow the remaining columns in the listed order. Here is_send_ok is slot 7,
					// which differs from the order in savemessage2DBCreateInsertSql.
					String str_insert = "insert into message(current_userid,userid_send_id,userid_receive_id,message,message_session_uuid,message_type,is_read,is_send_ok,message_sn_ex,message_md5_ex,idx_ex,is_overdue,message_content,topic_msg_type,topic_msg_index,topic_msg_sort_icon,send_state)"
							+"values("
							+current_user_id
							+","
							+"?,?,?,"
							+"?,"
							+"?,"
							+"?,"
							+"?,"
							+"?,"
							+"?,"
							+"?,"
							+"?,"
							+"?,"
							+"?,"
							+"?,"
							+"?,"
							+"?)";
					
					// Each statement is compiled once and re-bound for every item, so values from
					// one item must all be rebound before executing.
					statement_delete = db.compileStatement(str_delete);
					statement_insert = db.compileStatement(str_insert);
					// The transaction starts only after both statements compile, so a compile
					// failure leaves no transaction open.
					db.beginTransaction();
					for (MessageItem msg_one : mlist_message) {
						// SQLiteProgram.bindString throws IllegalArgumentException on null. A null
						// sn here aborts the whole batch, which is then rolled back in finally.
						statement_delete.bindString(1, msg_one.getMessage_sn_ex());
						statement_delete.executeInsert();
					}
				
					for (MessageItem msg_one : mlist_message) {
						// Slots 1 to 5 and 13 are bound without a null check, so one null field in
						// any item rolls back every delete and insert in the batch. Slots 8 and 9
						// map null to "".
						statement_insert.bindString(1, msg_one.getUser_send_id());		//userid_send_id
						statement_insert.bindString(2, msg_one.getUser_receive_id());	//userid_receive_id
						statement_insert.bindString(3, msg_one.getMessage());			//message
						statement_insert.bindString(4, msg_one.getMessage_session_uuid());	//message_session_uuid
						statement_insert.bindString(5, msg_one.getMessage_type());				//message_type
						statement_insert.bindString(6, String.valueOf(0));												//is_read
						statement_insert.bindString(7, msg_one.getmMessageContent().isB_send_data_ok()?"1":"0");			//is_send_ok
						statement_insert.bindString(8, msg_one.getMessage_sn_ex() == null?"":msg_one.getMessage_sn_ex());	//message_sn_ex
						statement_insert.bindString(9, msg_one.getMessage_md5_ex() == null?"":msg_one.getMessage_md5_ex());	//message_md5_ex
						// idx_ex comes from the content's message index here, while updateMessage
						// and the single insert use msg.getIdx_ex().
						statement_insert.bindString(10, String.valueOf(msg_one.getmMessageContent().getMessage_idx()));		//idx_ex
						statement_insert.bindString(11, String.valueOf(0));		//is_overdue
						statement_insert.bindString(12, StringUtil.replaceAllSTR___SPLITET(msg_one.getmMessageContent().getMessage_text()));		//message_content
						statement_insert.bindString(13, msg_one.getTopicMsgType());		//topic_msg_type
						statement_insert.bindString(14, String.valueOf(msg_one.getTopicMsgIndex()));		//topic_msg_index
						statement_insert.bindString(15, String.valueOf(msg_one.getTopicMsgSortIcon()));		//topic_msg_sort_icon
						statement_insert.bindString(16, String.valueOf(msg_one.getSendState()));		//send_state
						statement_insert.executeInsert();
					}
					
					// Reached only when every statement ran. endTransaction in finally commits
					// after this call, and rolls back if an exception skipped it.
					db.setTransactionSuccessful();
				} else {
					LLog.e("message_save_message_to_db", "current_user_id is null");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// inTransaction guards the paths where beginTransaction never ran: an invalid user
				// id or a compile failure.
				if(db != null && db.inTransaction()){
					db.endTransaction();
				}
				
				if(statement_delete != null){
					statement_delete.close();
					statement_delete = null;
				}
				
				if(statement_insert != null){
					statement_insert.close();
					statement_insert = null;
				}
			}
		}	
	}
	
	/**
	 * Rewrites every column of the rows whose message_sn_ex matches, and sets current_userid to
	 * the logged-in user. ifnull(is_read, 0) keeps an existing read flag and writes 0 only where
	 * is_read is NULL. is_overdue is always reset to 0.
	 */
	private synchronized static void updateMessage(final Context mContext, MessageItem msg){
		String current_user_id = UserHelper.getUserid(mContext);
		String sql = "update message set "
				+ "current_userid = ?, "
				+ "userid_send_id = ?, "
				+ "userid_receive_id = ?,"
				+ "message = ?, "
				+ "message_session_uuid = ?, "
				+ "message_type = ?, "
				+ "is_read = ifnull(is_read, ?), "
				+ "is_send_ok = ?, "
				+ "message_sn_ex = ?,"
				+ "message_md5_ex = ?,"
				+ "idx_ex = ?, "
				+ "is_overdue = ?, "
				+ "message_content = ?, "
				+ "topic_msg_type = ?,"
				+ "topic_msg_index = ?, "
				+ "topic_msg_sort_icon = ?, "
				+ "send_state = ? "
				+ "where message_sn_ex = ? ";
		
		// 18 values: 17 for the SET clause in order, then the sn again for the WHERE clause.
		WemeDbHelper.db_exec(mContext, sql, new String[]{
				current_user_id,
				msg.getUser_send_id(),
				msg.getUser_receive_id(),
				msg.getMessage(),
				msg.getMessage_session_uuid(),
				msg.getMessage_type(),
				String.valueOf(0),
				msg.getmMessageContent().isB_send_data_ok()?"1":"0",
				msg.getMessage_sn_ex(),
				msg.getMessage_md5_ex(),
				String.valueOf(msg.getIdx_ex()),
				String.valueOf(0),
				StringUtil.replaceAllSTR___SPLITET(msg.getmMessageContent().getMessage_text()),
				msg.getTopicMsgType(),
				msg.getTopicMsgIndex()+"",
				msg.getTopicMsgSortIcon()+"",
				msg.getSendState()+"",
				msg.getMessage_sn_ex()
		});
	}
	
	/**
	 * Applies updateMessage to each item, which rewrites full rows and not just is_overdue. This
	 * happens only for a valid user id, inside a transaction begun on db. The writes themselves go
	 * through WemeDbHelper.db_exec and not through db.
	 */
	public synchronized static void updateMessageIsOverdue2DBTranslationEx(final Context mContext, List<MessageItem> mlist_message){
		SQLiteOpenHelper db_help 	= WemeDbHelper.db_create(mContext);
		SQLiteDatabase db		 	= db_help.getWritableDatabase();
		SQLiteStatement statement_update	= null;	
		
		if(db != null) {
			try {
				String current_user_id = UserHelper.getUserid(mContext);
				if((current_user_id != null)
						&& (!current_user_id.isEmpty()) 
						&& (!current_user_id.equals("0"))){			
					
					db.beginTransaction();
					for (MessageItem msg_one : mlist_message) {
						updateMessage(mContext,msg_one);
					}
					db.setTransactionSuccessful();					
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if(db != null && db.inTransaction()){
					db.endTransaction();
				}
				if(statement_update != null){
					statement_update.close();
					statement_update = null;
				}
			}
		}	
	}

    /**
     * Sorts the list into existing and new messages by looking up each message_sn_ex, under the
     * DBLockHelper write lock. New ones go to the batch insert and existing ones to the batch
     * update, in that order. The lookup matches rows of any user.
     */
    public synchronized static void saveOrUpdateMessage2DBTranslationEx(final Context mContext, List<MessageItem> mlist_message
            , String group_id) {
        SQLiteOpenHelper db_help = WemeDbHelper.db_create(mContext);
        SQLiteDatabase db = db_help.getWritableDatabase();

        if (db != null) {
            ArrayList<MessageItem> updateMessages = new ArrayList<>();
            ArrayList<MessageItem> insertMessages = new ArrayList<>();

            try {
                DBLockHelper.getInstance().lockWrite();
                for (MessageItem message : mlist_message) {
                    String sql = "select * from message where message_sn_ex = ?";

                    // A null sn in the selection args makes the query throw. That ends
                    // classification for the whole list, and nothing is saved.
                    Cursor cursor = db.rawQuery(sql, new String[]{message.getMessage_sn_ex()});
                    if (cursor != null && cursor.getCount() > 0) {
                        updateMessages.add(message);
                    } else {
                        insertMessages.add(message);
                    }
                    if (cursor != null) cursor.close();
                }

                String current_user_id = UserHelper.getUserid(mContext);
                // Same user check as in the two batch methods; it skips both writes together when
                // no user is logged in.
                if ((!CharHelper.isNull(current_user_id)) && (!current_user_id.equals("0"))) {
                    saveMessage2DBTranslationEx(mContext, insertMessages);
                    updateMessageIsOverdue2DBTranslationEx(mContext, updateMessages);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The write lock is released in finally, so an exception during lookup or save
                // still frees it.
                DBLockHelper.getInstance().unLockWrite();
            }
        }
    }
	
	/**
	 * 创建插入SQL语句
	 * @param current_user_id
	 * @param msg
	 * @param b_read
	 * @return
	 */
	private synchronized static String savemessage2DBCreateInsertSql(final String current_user_id,MessageItem msg,boolean b_read){
		// Column order fixed here: current_userid, sender, receiver, message, session uuid, type,
		// is_read, sn, md5, idx_ex, is_send_ok, content, topic type, topic index, sort icon,
		// send_state. The array from savemessage2DBCreateInsertArgs must keep this order.
		String str_sql = "insert into message("
								+ "current_userid,"
								+ "userid_send_id,"
								+ "userid_receive_id,"
								+ "message,"
								+ "message_session_uuid,"
								+ "message_type,"
								+ "is_read,"
								+ "message_sn_ex,"
								+ "message_md5_ex,"
								+ "idx_ex,"
								+ "is_send_ok,"
								+ "message_content,"
								+ "topic_msg_type,"
								+ "topic_msg_index,"
								+ "topic_msg_sort_icon,"
								+ "send_state)"
								+ "values("
								+ "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?"
								+ ")";	
		return str_sql;
	}
	
	/**
	 * Values wrapped in String.valueOf become the text "null" when the getter returns null: for
	 * example, a null sn is stored as "null" and not as SQL NULL. The sender, receiver, session
	 * uuid and type are passed as they are. b_read true gives "1", and false gives "0".
	 */
	private static String[] savemessage2DBCreateInsertArgs(final String current_user_id,MessageItem msg,boolean b_read){
		return new String[]{
				current_user_id,
				msg.getUser_send_id(),										//userid_send_id
				msg.getUser_receive_id(),									//userid_receive_id
				String.valueOf(msg.getMessage()),							//message
				msg.getMessage_session_uuid(),								//message_session_uuid
				msg.getMessage_type(),										//message_type
				String.valueOf(b_read?1:0),
				String.valueOf(msg.getMessage_sn_ex()),
				String.valueOf(msg.getMessage_md5_ex()),
				String.valueOf(msg.getIdx_ex()),							//idx_ex
				msg.getmMessageContent().isB_send_data_ok()?"1":"0",		//is_send_ok
				String.valueOf(StringUtil.replaceAllSTR___SPLITET(msg.getmMessageContent().getMessage_text())),	//message_content
				String.valueOf(msg.getTopicMsgType()),						//topic_msg_type
				String.valueOf(msg.getTopicMsgIndex()),						//topic_msg_index
				String.valueOf(msg.getTopicMsgSortIcon()),					//topic_msg_sort_icon
				String.valueOf(msg.getSendState())							//send_state
		};
	}
	
	/**
	 * 查看消息是否存在
	 * @param context
	 * @param messageId	数据库主键id
	 * @return
	 */
	public synchronized static boolean messageIsExist(final Context context, final int messageId) {

		// Looks up the row by primary id for the current user. The found id is positive, so any
		// match returns true; an empty result gives false, and a parse or query exception is
		// caught and also gives false.
		String sql	= "select id from message where id = "+String.valueOf(messageId)+" and current_userid="+UserHelper.getUserid(context);
		try{	
			String result = WemeDbHelper.db_get_value(context, sql);
			if(!"".equals(result)){
				int nums =   Integer.valueOf(result);	
				if(nums > 0){
					return true;
				}			
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 更新数据字段
	 * @param context
	 * @param message_id 数据库主键id
	 * @param key 数据表中的列名
	 * @param valus 值
	 */
	public synchronized static void messageUpdateValus(final Context context, final String message_id, 
			final String key, final String valus) {
		
		// key and valus are spliced in as raw SQL, so text values must arrive already quoted. For
		// example, key "is_read" and valus "1" give "update message set is_read=1 where id =…".
		String sql	=   "update message set "+key+"="+valus+" where id ="+message_id+" and current_userid="+UserHelper.getUserid(context);
		WemeDbHelper.db_exec(context, sql);
	}

    /**
     * 更新topic_msg_type字段为0，不再展示置顶
     * @param context
     * @param msgSnEx
     */
    public synchronized static void messageUpdateTopicStatus(final Context context, String msgSnEx) {

        // Clears the topic type and index on every row with this sn, for any user.
        String sql	=   "update message set topic_msg_type = '0',topic_msg_index = '0' where message_sn_ex = '"+msgSnEx+"'";
        WemeDbHelper.db_exec(context, sql);
    }
	
	/**
	 * 
	 * @param context
	 * @param nataveMd5Value 聊聊，客户发送的当前数据库的序列号
	 * @param ServeValus	 服务器返回的当前数据库的序列号
	 */
	public synchronized static void message_update_sn_valus(final Context context, final String nataveMd5Value, final String ServeValus) {
		try {
			// Runs only when CharHelper.isInteger accepts the server value. It replaces
			// message_sn, not message_sn_ex, on the current user's main topics that still carry
			// the local value.
			if(CharHelper.isInteger(ServeValus)){
					String sql = "update message set message_sn='"+ServeValus+"'"
															+" where message_sn ='" + nataveMd5Value +"'"
															+ " and current_userid="+UserHelper.getUserid(context)
															+" and message_session_uuid="+String.valueOf(1);
					WemeDbHelper.db_exec(context, sql);
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 批量删除消息
	 * @param context
	 * @param strs
	 */
	public synchronized static void batchDeleteMsg(Context context,ArrayList<String> strs) {
		SQLiteOpenHelper db_help 	= WemeDbHelper.db_create(context);
		SQLiteDatabase db			= db_help.getWritableDatabase();
		if(db != null) {
			// The transaction starts before the write lock is taken, and it ends before the lock
			// is released in finally. Each sn is deleted through messageDeleteMessage, which also
			// removes the replies of main topics.
			db.beginTransaction();
			try {
				DBLockHelper.getInstance().lockWrite();
				for (int i=0;i<strs.size();i++) {
					String msgSnEx = strs.get(i);
					messageDeleteMessage(context, msgSnEx);
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				db.endTransaction();
				DBLockHelper.getInstance().unLockWrite();
			}
		} 
	}
	
	/**删除数据库记录消息
	 * @param context
	 * @param messageId
	 */
	public synchronized static void messageDeleteMessage(final Context context, final int messageId){
		// Deletes by local id only, with no user filter and no reply cleanup.
		// message_delete_message removes the replies separately.
		String sql	="delete from message"
							+ " where "
							+ "id ="+String.valueOf(messageId);
		
		WemeDbHelper.db_exec(context, sql);
	}
	
	/**删除数据库记录消息
	 * 通过sn删除消息
	 * @param context
	 * @param msgSnEx
	 */
	public synchronized static void messageDeleteMessage(final Context context, String msgSnEx){
	    // The session uuid is read before the delete because afterwards it can no longer tell
	    // whether the row was a main topic. Only "1" triggers reply deletion, and here it uses
	    // isDelMyMsg false, so every reply is removed.
	    String selectSql = "select message_session_uuid from message where message_sn_ex = '"+msgSnEx+"'";
	    String result = WemeDbHelper.db_get_value(context, selectSql);
	    if (!TextUtils.isEmpty(result) && "1".equals(result)) {
	        deleteReplyMessage(context, msgSnEx, false);
        }
	    
		// Removes every row with this sn, whatever the user.
		String sql ="delete from message"
							+ " where "
							+ "message_sn_ex = '"+msgSnEx+"'";
		WemeDbHelper.db_exec(context, sql);
	}
	
	
	/**删除数据库记录消息
	 * 通过sn删除消息
	 * @param context
	 * @param msgSnEx
	 * @param isDelMyMsg
	 */
	public synchronized static void messageDeleteMessage(final Context context, String msgSnEx, boolean isDelMyMsg){
	    // Same flow as the two-argument overload, but the caller chooses whether the current
	    // user's own replies survive.
	    String selectSql = "select message_session_uuid from message where message_sn_ex = '"+msgSnEx+"'";
	    String result = WemeDbHelper.db_get_value(context, selectSql);
	    if (!TextUtils.isEmpty(result) && "1".equals(result)) {
            deleteReplyMessage(context, msgSnEx, isDelMyMsg);
        }
	    
		String sql ="delete from message"
							+ " where "
							+ "message_sn_ex = '"+msgSnEx+"'";
		WemeDbHelper.db_exec(context, sql);
	}
	/**
	 * 
	 * @param context
	 * @param msgSnEx
	 * @param isDelMyMsg 仅删除他人发送的回复
	 */
	public synchronized static void deleteReplyMessage(final Context context,String msgSnEx, boolean isDelMyMsg) {
	    // Replies are matched by message_md5_ex equal to the main topic's sn. When isDelMyMsg is
	    // true, only replies whose sender differs from the current user are deleted; when false,
	    // all are.
	    String sql;
	    if (isDelMyMsg) {
	        sql = "delete from message"
                    + " where"
                    + " userid_send_id != '"+UserHelper.getUserid(context)+"'"
                    + " and message_md5_ex = '"+msgSnEx+"'";
        }else {
            sql = "delete from message"
                    + " where"
                    + " message_md5_ex = '"+msgSnEx+"'";
        }
        WemeDbHelper.db_exec(context, sql);
    }
	
	/**
	 * 修改本地数据库中消息的上传状态
	 * @param c
	 * @param msg
	 */
	public synchronized static void message_modify_upload_status(final Context c, MessageItem msg){
		// A null msg does nothing. The message text is bound as a parameter, while is_send_ok and
		// id are written into the SQL text.
		if (msg != null) {
			String sql = "update message set message=?"
									+",is_send_ok="+(msg.getmMessageContent().isB_send_data_ok()?1:0)
									+" where id="+msg.getId();
			
			WemeDbHelper.db_exec(c, sql, new String[]{String.valueOf(msg.getMessage())});
		}
	}
	
	
	
	/**得到全部聊聊记录的数量
	 * 
	 * @param c
	 * @return
	 */
	public synchronized  static  int message_get_my_all_message_count(final Context c){
		// count(*) always yields a numeric string, so valueOf parses it. Exceptions from the query
		// are not caught here.
		return  Integer.valueOf(
				WemeDbHelper.db_get_value(c, 
						"select count(*) from message where current_userid=" + UserHelper.getUserid(c))
						);
	}
	
    /**查询本地数据库中是否已经存在此条消息记录
     * @param c
     * @param msgMd5Ex	sn标识
     * @return
     */
    public synchronized static boolean message_is_exist(Context c, String msgMd5Ex){
        // Existence check by sn, limited to the current user. addMessage relies on it to choose
        // between update and insert.
        String sql	= "select id from message where message_sn_ex = '"+msgMd5Ex+"' and current_userid = '"+UserHelper.getUserid(c)+"'";
        try{    
            String result = WemeDbHelper.db_get_value(c, sql);
            if(!"".equals(result)){
                int nums =   Integer.valueOf(result);   
                if(nums > 0){
                    return true;
                }           
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

	/**根据sn读出一条记录。
	 * 包含消息内容等。
	 * @param c
	 * @param md5_ex
	 * @return
	 */
	public synchronized  static MessageItem message_get_one_chat_message(Context c, String md5_ex){
		// Reads the first row with this sn, of any user, or returns null when the sn is empty or
		// no row exists.
		MessageItem msg	 = null;
		Cursor rs	= null;
		if(md5_ex != null && (!"".equals(md5_ex))){
			String sql	="select * from message where message_sn_ex='"+md5_ex+"'";
			
			SQLiteDatabase db = WemeDbHelper.db_create(c).getReadableDatabase();
			rs = db.rawQuery(sql, null);
			
			try{
				if(rs != null){
					if(rs.getCount() > 0){
						rs.moveToFirst();
						msg = new MessageItem();
						// Sender, receiver and type are read with getInt and turned back into
						// text. SQLite turns non-numeric text into 0, so such an id comes back as
						// "0".
						msg.setUser_send_id(String.valueOf(rs.getInt(rs.getColumnIndex("userid_send_id"))));						//userid_send_id
						msg.setUser_receive_id(String.valueOf(rs.getInt(rs.getColumnIndex("userid_receive_id"))));		    //userid_receive_id
						String strMessage = rs.getString(rs.getColumnIndex("message"));
						msg.setMessage(strMessage);																					//message
						String uuid = rs.getString(rs.getColumnIndex("message_session_uuid"));
						msg.setMessage_session_uuid(uuid);																	//message_session_uuid
						msg.setMessage_type(String.valueOf(rs.getInt(rs.getColumnIndex("message_type"))));										//message_type
						msg.setMessage_sn_ex(rs.getString(rs.getColumnIndex("message_sn_ex")));														//message_sn
						msg.setMessage_md5_ex(rs.getString(rs.getColumnIndex("message_md5_ex")));														//message_sn_md5
						
						// The content is parsed from the raw message column, and then the stored
						// is_send_ok overrides its send flag.
						MessageContent messageContent  = new MessageContent(strMessage);
						messageContent.setB_send_data_ok(rs.getInt(rs.getColumnIndex("is_send_ok")) > 0);
						int nid = rs.getInt(rs.getColumnIndex("id"));
						msg.setId(nid);
						msg.setIdx_ex(rs.getLong(rs.getColumnIndex("idx_ex")));
						msg.setSendState(rs.getInt(rs.getColumnIndex("send_state")));

						msg.setmMessageContent(messageContent);
						
						// Only main topics get a reply count, which takes one extra query per
						// message.
						if("1".equals(uuid)){
							int num = getReplyNum(c, msg.getMessage_sn_ex());
							messageContent.setM_nums_reply(num);
						}
						
						// A message counts as the user's own only when the sender text equals the
						// current user id. A message from anyone else is always marked as sent,
						// whatever is_send_ok holds.
						if(msg.getUser_send_id().equals(UserHelper.getUserid(c))){
							msg.getmMessageContent().setB_is_my_message(true);	
						}
						else{
							msg.getmMessageContent().setB_is_my_message(false);	
							msg.getmMessageContent().setB_send_data_ok(true);
						}
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				if(rs != null){
					rs.close();
					rs = null;
				}
			}
		}
		
		return msg;
	}

    /**按关键字搜索主留言
     * @param c
     * @param keyword
     * @return ArrayList<MessageItem>
     */
    public synchronized static ArrayList<MessageItem> queryMainTopicByKeyword(Context c, String keyword) {
        // Returns null, not an empty list, when nothing matches, so callers must check for null.
        ArrayList<MessageItem> msgList  = null;
        Cursor rs   = null;

        SQLiteDatabase db = WemeDbHelper.db_create(c).getReadableDatabase();
        String table = "message";
        String[] columns = null;
        String selection = "current_userid=? and message_session_uuid=? and message_content like ?";
        // The keyword sits inside % wildcards, so a % or _ in it also acts as a wildcard. Only the
        // current user's main topics are searched, newest idx_ex first.
        String[] selectionArgs = new String[] {UserHelper.getUserid(c),"1","%"+keyword+"%"};
        String groupBy = null;
        String having = null;
        String orderBy = "idx_ex desc";

        // There is no catch: query and parsing exceptions reach the caller, and finally still
        // closes the cursor. send_state and reply counts are not filled in by this method.
        try{
            rs = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);

            if(rs != null){
                if(rs.getCount() > 0){
                    msgList = new ArrayList<>();
                    while (rs.moveToNext()) {
                        MessageItem msg = new MessageItem();
                        msg.setUser_send_id(String.valueOf(rs.getInt(rs.getColumnIndex("userid_send_id"))));						//userid_send_id
                        msg.setUser_receive_id(String.valueOf(rs.getInt(rs.getColumnIndex("userid_receive_id"))));		    //userid_receive_id
                        String strMessage = rs.getString(rs.getColumnIndex("message"));
                        msg.setMessage(strMessage);																					//message
                        String uuid = rs.getString(rs.getColumnIndex("message_session_uuid"));
                        msg.setMessage_session_uuid(uuid);																	//message_session_uuid
                        msg.setMessage_type(String.valueOf(rs.getInt(rs.getColumnIndex("message_type"))));										//message_type
                        msg.setMessage_sn_ex(rs.getString(rs.getColumnIndex("message_sn_ex")));														//message_sn
                        msg.setMessage_md5_ex(rs.getString(rs.getColumnIndex("message_md5_ex")));														//message_sn_md5

                        MessageContent messageContent  = new MessageContent(strMessage);
                        messageContent.setB_send_data_ok(rs.getInt(rs.getColumnIndex("is_send_ok")) > 0);
                        int nid = rs.getInt(rs.getColumnIndex("id"));
                        msg.setId(nid);
                        msg.setIdx_ex(rs.getLong(rs.getColumnIndex("idx_ex")));
                        msg.setmMessageContent(messageContent);

                        msg.setTopicMsgType(rs.getString(rs.getColumnIndex("topic_msg_type")));
                        msg.setTopicMsgSortIcon(rs.getString(rs.getColumnIndex("topic_msg_sort_icon")));

                        /**
                         * 判断是用户自己发的消息还是别人发的消息
                         */
                        if(msg.getUser_send_id().equals(UserHelper.getUserid(c))){
                            msg.getmMessageContent().setB_is_my_message(true);
                        }
                        else{
                            msg.getmMessageContent().setB_is_my_message(false);
                            msg.getmMessageContent().setB_send_data_ok(true);
                        }

                        msgList.add(msg);
                    }
                }
            }
        }finally{
            if(rs != null){
                rs.close();
                rs = null;
            }
        }
        return msgList;
    }

    /**
	 * 获取主留言
	 * @param c Context上下文引用
	 * @param groupId
	 * @param last_message_id 上次加载说说最大id
	 * @param b_read 是否要变为已读
	 * @param offset 偏移量
	 * @param isGroup 聊聊的类型
	 * 
	 */
	public synchronized  static ArrayList<MessageItem> getMainTopicMsgList(final Context c, final String groupId, long last_message_id
			,final boolean b_read, int offset,int isGroup){

		// Loads one page of main topics for a group in one of three modes. Mode 1 uses receiver =
		// groupId, with unexpired and sent rows. Mode 5 uses sender = groupId, with rows that are
		// unexpired or sent. Mode 2 takes the current user's own unsent main topics with
		// send_state not 0. Any other isGroup leaves the query empty, and the list stays empty.
		Cursor rs	= null;
		ArrayList<MessageItem> msgList  = new ArrayList<MessageItem>();

		ArrayList<String> msgIdLists = new ArrayList<String>();

		// A null groupId returns an empty list without touching the database.
		if(groupId != null){

			String sql = "";
			if(isGroup == 1){//独白
			     // The inner min(id) … group by message_sn_ex keeps one local row per sn, the
			     // oldest one. idx_ex < last_message_id pages by key: with 500 passed, only rows
			     // with idx_ex up to 499 are eligible. Pinned topics, with a higher
			     // topic_msg_index, sort first.
			     sql = "select * from message where id in ("
                        + "select min(id) from message "
                        + " where "
                        +" current_userid = '"+UserHelper.getUserid(c)+"'"
                        +" and userid_receive_id = '"+groupId+"'"
                        +" and message_session_uuid = '1' and is_overdue = 0 and is_send_ok = 1 "
                        +" and idx_ex < "+String.valueOf(last_message_id)
                        +" group by  message_sn_ex"
                        +" order by topic_msg_index desc,idx_ex desc"
                		+") "+" order by topic_msg_index desc,idx_ex desc";
			}else if(isGroup == 5){//回忆录

			    sql = "select * from message where id in ("
                        + "select min(id) from message"
						+ " where "
						+ " current_userid = '"+UserHelper.getUserid(c)+"'"
						+ " and userid_send_id = '"+groupId+"'"
						+ " and "+"message_session_uuid = '1'"
						+ " and "+"(is_overdue = 0 or is_send_ok = 1) "
						+ " and idx_ex <" + String.valueOf(last_message_id)
						+ " group by  message_sn_ex"
						+ " order by topic_msg_index desc,idx_ex desc"
						+ ") " +" order by topic_msg_index desc,idx_ex desc";

			}else if(isGroup == 2){				//单人房
                // Mode 2 is ordered oldest first and gets no limit below, so every pending own
                // topic is returned.
                sql = "select * from message where id in ("
                        + "select min(id) from message"
                        + " where current_userid = '"+UserHelper.getUserid(c)+"'"
                        + " and userid_send_id = '"+UserHelper.getUserid(c)+"'"
                        + " and userid_receive_id = '"+groupId+"'"
                        + " and message_session_uuid = '1'"
                        + " and is_send_ok = 0"
                        + " and send_state != 0"
                        + " and idx_ex < "+String.valueOf(last_message_id)
                        + " group by  message_sn_ex"
						+ " order by idx_ex asc"
                        + ") " +" order by idx_ex asc";
            }

			// Limits: in mode 1, an offset above 0 reads 24 rows from that offset, and offset 0
			// gives "limit 10 offset 0*10", which SQLite evaluates to offset 0. In mode 5, an
			// offset of 10 or more reads 20 rows; a smaller offset reads the first 10.
			try{
				if(isGroup == 1){
					if(offset > 0){
						sql = sql+" limit 24 offset "+offset;
					}else{
						sql = sql+" limit "+String.valueOf((nums_one_get_message))+" offset "+Integer.valueOf((0)).toString()+"*"+String.valueOf(nums_one_get_message);
					}
				}else if(isGroup == 5){
					if(offset > nums_one_get_message-1){
						sql = sql+" limit 20 offset "+offset;
					}else{
						sql = sql+" limit "+String.valueOf((nums_one_get_message))+" offset "+Integer.valueOf((0)).toString()+"*"+String.valueOf(nums_one_get_message);
					}
				}
				
				SQLiteDatabase db = WemeDbHelper.db_create(c).getReadableDatabase();

				rs = db.rawQuery(sql, null);

				if(rs != null){
					if(rs.getCount() > 0){
						rs.moveToFirst();
						do{
							MessageItem msg = new MessageItem();
				
							msg.setUser_send_id(String.valueOf(rs.getInt(rs.getColumnIndex("userid_send_id"))));						//userid_send_id
							msg.setUser_receive_id(String.valueOf(rs.getInt(rs.getColumnIndex("userid_receive_id"))));		    //userid_receive_id
							String strMessage = rs.getString(rs.getColumnIndex("message"));
							msg.setMessage(strMessage);																					//message
							String uuid = rs.getString(rs.getColumnIndex("message_session_uuid"));
							msg.setMessage_session_uuid(uuid);																	//message_session_uuid
							msg.setMessage_type(String.valueOf(rs.getInt(rs.getColumnIndex("message_type"))));								//message_type
							msg.setMessage_sn_ex(rs.getString(rs.getColumnIndex("message_sn_ex")));																//message_sn
							msg.setMessage_md5_ex(rs.getString(rs.getColumnIndex("message_md5_ex")));																//message_sn_md5
							
							MessageContent messageContent  = new MessageContent(strMessage);
							messageContent.setB_send_data_ok(rs.getInt(rs.getColumnIndex("is_send_ok"))>0);
							int nid = rs.getInt(rs.getColumnIndex("id"));
							msg.setId(nid);
							msg.setIdx_ex(rs.getLong(rs.getColumnIndex("idx_ex")));

							msg.setmMessageContent(messageContent);
							
							/**单人房不显示回复数，其他类型查询回复数
							 */
							if(isGroup != 2){
								// One extra count query per row, skipped in mode 2.
								int replyNum = getReplyNum(c, msg.getMessage_sn_ex());
								msg.getmMessageContent().setM_nums_reply(replyNum);
							}

							msg.setTopicMsgType(rs.getString(rs.getColumnIndex("topic_msg_type")));
							msg.setTopicMsgSortIcon(rs.getString(rs.getColumnIndex("topic_msg_sort_icon")));
							msg.setSendState(rs.getInt(rs.getColumnIndex("send_state")));

							/**
							 * 判断是用户自己发的消息还是别人发的消息
							 */
							if(msg.getUser_send_id().equals(UserHelper.getUserid(c))){
								msg.getmMessageContent().setB_is_my_message(true);		
							}
							else{
								msg.getmMessageContent().setB_is_my_message(false);	
								msg.getmMessageContent().setB_send_data_ok(true);
							}
							
							// Inserting at index 0 reverses the SQL order. Rows returned with
							// idx_ex 30, 20, 10 end up as [10, 20, 30], so pinned topics, which
							// sort first in SQL, land at the end.
							msgList.add(0,msg);
							msgIdLists.add(String.valueOf(nid));
						}while(rs.moveToNext());
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				if(rs != null){
					rs.close();
					rs = null;
				}
			}
			
			/**
			 * 已读
			 */
			if(b_read && msgIdLists.size() > 0){
				
				// ArrayList.toString gives "[4, 7]", and the two replacements turn it into "(4,
				// 7)" for the IN clause. This runs after the cursor is closed and only when rows
				// were read.
				String str_id =  msgIdLists.toString();

				str_id =  str_id.replaceAll("\\[", "(");
				str_id =  str_id.replaceAll("\\]", ")");
				WemeDbHelper.db_exec(c,"update message set is_read=1 where id in "+str_id);
			}
		}
		
		return msgList;
	}
	

	/**获取回复数量
	 * 
	 * @param mContext
	 * @param message_md5_ex
	 * @return
	 */
	public synchronized static int getReplyNum(Context mContext,String message_md5_ex) {
		// Counts the current user's replies (uuid -2) whose message_md5_ex is the main topic's sn,
		// by loading them into a cursor and taking its size.
		String sql = "select * from message"
														+ " where "
														+ " current_userid = '"+UserHelper.getUserid(mContext)+"'"
														+ " and message_md5_ex = '"+message_md5_ex+"'"
														+ " and message_session_uuid = '-2'";
		
		// The query runs outside the try, so its exceptions reach the caller. A null cursor gives
		// 0.
		Cursor cur = WemeDbHelper.db_create(mContext).getReadableDatabase().rawQuery(sql, null);
		if(cur != null){
			try{
				return cur.getCount();
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				if(cur != null){
					cur.close();
					cur = null;
				}
			}
		}
		return 0;
	}

	/**更新字段
	 * 
	 * @param c
	 * @param message_id
	 * @param v
	 * @param valus
	 */
	public synchronized static void message_update_valus(final Context c,  final String message_id, final String v,final String valus){
		// Same raw splicing as messageUpdateValus: v is a column name, and valus must already be
		// valid SQL text.
		String sql	=   "update message set "+v+"="+valus+" where id ="+message_id+" and current_userid="+UserHelper.getUserid(c);
		WemeDbHelper.db_exec(c, sql);
	}
		
	/**打开一条聊聊记录，可设置is_read字段值为1（已读）
	 * 
	 * @param context
	 * @param messageId		本地id号
	 * @param IsRead		是否设置为已读
	 * @return
	 */
	public synchronized static MessageItem message_get_one_chat_message(final Context context,String messageId,boolean IsRead){
		MessageItem msg	 = null;
		Cursor rs	= null;
		// null, "0" and "" are rejected up front, and null is returned without any query or read
		// flag change.
		if(messageId != null && (!messageId.equals("0")) && (!"".equals(messageId))){
			String sql	="select * from message where id="+messageId;
			
			SQLiteDatabase db = WemeDbHelper.db_create(context).getReadableDatabase();
			rs = db.rawQuery(sql, null);
			
			try{
				if(rs != null){
					if(rs.getCount() > 0){
						rs.moveToFirst();
						msg = new MessageItem();
						msg.setUser_send_id(String.valueOf(rs.getInt(rs.getColumnIndex("userid_send_id"))));						//userid_send_id
						msg.setUser_receive_id(String.valueOf(rs.getInt(rs.getColumnIndex("userid_receive_id"))));		    //userid_receive_id
						String strMessage = rs.getString(rs.getColumnIndex("message"));
						// The stored text goes through StringUtil.replaceAllSpace_To_O,
						// Html.fromHtml and StringUtil.replaceAll_O_To_Sapce. MessageContent is
						// then built from that converted text, unlike the sn overload, which uses
						// the raw column.
						strMessage = StringUtil.replaceAll_O_To_Sapce(Html.fromHtml(StringUtil.replaceAllSpace_To_O(strMessage)).toString());
						msg.setMessage(strMessage);																					//message
						String uuid = rs.getString(rs.getColumnIndex("message_session_uuid"));
						msg.setMessage_session_uuid(uuid);																	//message_session_uuid
						msg.setMessage_type(String.valueOf(rs.getInt(rs.getColumnIndex("message_type"))));											//message_type
						msg.setMessage_sn_ex(rs.getString(rs.getColumnIndex("message_sn_ex")));																		//message_sn
						msg.setMessage_md5_ex(rs.getString(rs.getColumnIndex("message_md5_ex")));																		//message_sn_md5
						
						MessageContent messageContent  = new MessageContent(strMessage);
						messageContent.setB_send_data_ok(rs.getInt(rs.getColumnIndex("is_send_ok"))>0);
						int nid = rs.getInt(rs.getColumnIndex("id"));
						msg.setId(nid);
						msg.setIdx_ex(rs.getLong(rs.getColumnIndex("idx_ex")));
						msg.setmMessageContent(messageContent);

						msg.setSendState(rs.getInt(rs.getColumnIndex("send_state")));
						if("1".equals(uuid)){
							int num = getReplyNum(context, msg.getMessage_sn_ex());
							messageContent.setM_nums_reply(num);
						}
						
						if(msg.getUser_send_id().equals(UserHelper.getUserid(context))){
							msg.getmMessageContent().setB_is_my_message(true);	
						}
						else{
							msg.getmMessageContent().setB_is_my_message(false);	
							msg.getmMessageContent().setB_send_data_ok(true);
						}
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				if(rs != null){
					rs.close();
					rs = null;
				}
			}
			
			// Marks the id as read after the read, even when no row was found; in that case the
			// update changes nothing.
			if(IsRead){
				String sqlSet = "update message set is_read = 1 where id="+messageId;
				WemeDbHelper.db_exec(context, sqlSet);
			}
		}
		
		return msg;
	}
	
	/**获取回复聊聊记录
	 * 取最新2条或全部
	 * @param c
	 * @param message_sn_ex
	 * @param b_2_messag_reply
	 * @param group_id
	 * @param b_read
	 * @return
	 */
	public synchronized static ArrayList<MessageItem> getReplyMessageList(final Context c,final String message_sn_ex,final boolean b_2_messag_reply,final String group_id,final boolean b_read){
		Cursor cur 						= null;
		ArrayList<MessageItem> mlist 			= new ArrayList<MessageItem>();

		// A null sn returns an empty list.
		if(message_sn_ex != null){
		try{
		String sql 		= "";	
		// group by message_sn_ex collapses duplicate local copies of a reply into one row. With
		// b_2_messag_reply true, the two newest come newest first; otherwise all come oldest
		// first.
		sql = "select * from message"
														+ " where current_userid = "+UserHelper.getUserid(c)
														+ " and message_md5_ex='"+message_sn_ex+"'"
														+ " and message_session_uuid = '-2'" 
														+ " group by message_sn_ex";
		
		if(b_2_messag_reply){		//取2条
			sql +=" order by idx_ex desc"
			+" limit 2";
		} else{						//取全部
            sql +=" order by idx_ex asc";
		}

         SQLiteDatabase db = WemeDbHelper.db_create(c).getReadableDatabase();

         cur = db.rawQuery(sql, null);
         if(cur != null){
             if(cur.moveToFirst()){
                 do{
                     MessageItem msg = new MessageItem();
                     String strMessage;
					 msg.setUser_send_id(String.valueOf(cur.getInt(cur.getColumnIndex("userid_send_id"))));			//userid_send_id
					 msg.setUser_receive_id(String.valueOf(cur.getInt(cur.getColumnIndex("userid_receive_id"))));		//userid_receive_id
					 strMessage = cur.getString(cur.getColumnIndex("message"));
                     // Reply text goes through the same StringUtil and Html.fromHtml conversion as
                     // the id-based reader before MessageContent is built from it.
                     strMessage = StringUtil.replaceAll_O_To_Sapce(Html.fromHtml(StringUtil.replaceAllSpace_To_O(strMessage)).toString());
					 msg.setMessage(strMessage);																			//message
					 
	                 String uuid = cur.getString(cur.getColumnIndex("message_session_uuid"));	
					 msg.setMessage_session_uuid(uuid);																	//message_session_uuid
					 msg.setMessage_type(String.valueOf(cur.getInt(cur.getColumnIndex("message_type"))));								//message_type
					 
					 msg.setMessage_sn_ex(cur.getString(cur.getColumnIndex("message_sn_ex")));													//message_sn
					 msg.setMessage_md5_ex(cur.getString(cur.getColumnIndex("message_md5_ex")));													//message_sn_md5
					 MessageContent messageContent  = new MessageContent(strMessage);
					 messageContent.setB_send_data_ok(cur.getInt(cur.getColumnIndex("is_send_ok")) > 0);
					 int nid = cur.getInt(cur.getColumnIndex("id"));
					 msg.setId(nid);
					 msg.setIdx_ex(cur.getLong(cur.getColumnIndex("idx_ex")));
					 msg.setmMessageContent(messageContent);
					 
					 /**
					  * 如果是主留言，则获取其回复数
					  */
					 if("1".equals(uuid)){
						int num = getReplyNum(c, msg.getMessage_sn_ex());
						messageContent.setM_nums_reply(num);
					 }
					 
					 /**
					  * 是我自己发的还是接受的
					  */
					 if(msg.getUser_send_id().equals(UserHelper.getUserid(c))){
							msg.getmMessageContent().setB_is_my_message(true);	
						}
						else{
							msg.getmMessageContent().setB_is_my_message(false);		
							msg.getmMessageContent().setB_send_data_ok(true);	
						}
						mlist.add(msg);
                 							}while (cur.moveToNext());
         }}

		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cur != null){
				cur.close();
				cur = null;
			}
		}
		}
		return mlist;
	}
	
	
	/**
	 * 得到指定聊聊组中最大的idx_ex
	 * @param c
	 * @param group_id 聊聊组id
	 * @return
	 */
	public synchronized static long message_get_max_idx_ex(Context c,final String group_id){
		// A group with no rows makes max() return NULL. An empty or "null" result, and a caught
		// query error, all give 0. group_id is inserted without quotes.
		long last_id = 0;
		try {
			String sql	= "select max(idx_ex) from message where userid_receive_id ="+group_id+" and current_userid = "+UserHelper.getUserid(c);
			String result = WemeDbHelper.db_get_value(c, sql);
			if(result == null || result.isEmpty() || result.equals("null"))
				last_id = 0;
			else
				last_id	= Long.valueOf(result);
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return last_id;
	}
	
	/**
	 * 得到idx_ex最小的未过期主留言的message_md5_ex
	 * @param c
	 * @param group_id
	 * @return
	 */
	public synchronized static String message_get_last_md5_ex(Context c,final String group_id){
		// Picks the message_md5_ex of the current user's oldest (lowest idx_ex) unexpired main
		// topic in the group; "0" when there is none or the query fails.
		String sql ="select message_md5_ex from message where current_userid="+UserHelper.getUserid(c)
										  +" and userid_receive_id="+group_id
										  +"  and is_overdue = 0 "						//过期的不同步
										  +" and message_session_uuid = 1";			//回复的不同步数据
		sql +=" order by idx_ex asc limit 1";
		
		try {
			String result = WemeDbHelper.db_get_value(c, sql);
			if(TextUtils.isEmpty(result))
				result = "0";
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return "0";
	}
	
	/**
	 * 获取指定id的message_sn主留言号
	 * @param c
	 * @param str_id
	 * @return
	 */
	public synchronized static String message_get_main_msg_id_by_local_id(final Context c,final String str_id){
		String str_main_msg_id = "0";
		// A main topic ("1") yields its message_sn, and a reply ("-2") yields its
		// userid_receive_id. Any other value, including no row, leaves "0".
		String str_message_session_id = WemeDbHelper.db_get_value(c,"select message_session_uuid from [message] where id="+str_id);

		if(str_message_session_id.equals("1"))
			str_main_msg_id = WemeDbHelper.db_get_value(c,"select message_sn from [message] where id="+str_id);
		else if(str_message_session_id.equals("-2"))
			str_main_msg_id = WemeDbHelper.db_get_value(c,"select userid_receive_id \tfrom [message] where id="+str_id);
		
		return str_main_msg_id;
	}
	
	/**
	 * 获取指定本地id的message_md5标识
	 * @param c
	 * @param str_id 当前本地id
	 * @return
	 */
	public synchronized static String message_get_msg_reply_id_by_local_id(final Context c,final String str_id){
		// Reads the message_md5 column of the row, and maps an empty result to "0".
		String str_msg_id = WemeDbHelper.db_get_value(c,"select message_md5 from [message] where id="+str_id);
		if(str_msg_id.isEmpty())
			str_msg_id = "0";
		return str_msg_id;
	}
	

	/**
	 * 将指定聊聊组的已发送主留言及其回复标记为过期，
	 * 并把自己发送的主留言标记为发送失败
	 * @param c	
	 * @param group_id
	 */
	public synchronized static void message_group_update__all_group_message(Context c,String group_id){
		// Runs under the write lock, but with no transaction, so each execSQL commits on its own.
		// Nothing changes unless the group has at least one main topic of any user.
		ArrayList<String> main_msg_sns	= new ArrayList<String>();
		
		SQLiteOpenHelper db_help 	= WemeDbHelper.db_create(c);
		SQLiteDatabase db		 	= db_help.getWritableDatabase();

		/**
		 * 除了未发送成功的数据 其他主留言全部标记为过期数据
		 */
		String sql_update_main_msg	="update message set is_overdue = 1"
											+" where userid_receive_id = "+group_id
											+" and message_session_uuid = 1"
											+" and is_send_ok = 1"	;
		
		/**
		 * 查询主留言的message_sn_ex
		 */
		String sql_query_main_msg_sn_ex	= "select message_sn_ex from message"
															+" where userid_receive_id = ?"
															+" and message_session_uuid = ?";

		
		
		//对自己发送的数据进行处理，修改为发送失败
        String sql_update_send_error = "update message set" 
        		+ " is_send_ok = "+"0"
        		+ " where userid_receive_id ="+"'"+group_id+"'"
        		+ " and message_session_uuid = "+"1"  
        		+ " and userid_send_id = "+"'"+UserHelper.getUserid(c)+"'"
        		+ " and current_userid ="+"'"+UserHelper.getUserid(c)+"'";
        
		Cursor cur_main_msgs	= null;
		try {
			DBLockHelper.getInstance().lockWrite();
			cur_main_msgs = db.rawQuery(sql_query_main_msg_sn_ex, new String[]{group_id,"1"});
			String main_msg_sn 			= "0";
			
			String update_replay_msg 		= null;	
			if(cur_main_msgs != null && cur_main_msgs.getCount() > 0){
				while(cur_main_msgs.moveToNext()){
					main_msg_sn 		= cur_main_msgs.getString(cur_main_msgs.getColumnIndex("message_sn_ex"));
					main_msg_sns.add(main_msg_sn);
				}

				db.execSQL(sql_update_main_msg);
				
				db.execSQL(sql_update_send_error);

				
				// Then each collected main sn marks its replies as expired, one statement per
				// topic.
				for (int i = 0; i < main_msg_sns.size(); i++) {
					update_replay_msg	= "update message "
												+ " set is_overdue = 1"
												+ " where message_md5_ex ='"+main_msg_sns.get(i)+"'"
												+ " and message_session_uuid = -2";
					db.execSQL(update_replay_msg);				
				} 
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cur_main_msgs != null){
				cur_main_msgs.close();
			}
			
			DBLockHelper.getInstance().unLockWrite();
		}
	
	}

	/**
	 * 操作赞或踩个数
	 * @param c
	 * @param message_sn_ex
	 * @param ok_number 赞个数
	 * @param down_number 踩个数
     * @param reply_number 回复数
	 * @param type
	 * @param zanType 0=已赞
	 */
	public synchronized static void update_goo_boo_valus(Context c,String message_sn_ex, int ok_number, int down_number,int reply_number, int type, int zanType){
		// Loads the row by sn, sets the like, dislike and reply counts, and sets the liked flag
		// from zanType (0 means liked, any other value means not). It then writes the serialized
		// content back into the message column. A missing row changes nothing.
		MessageItem msgItem = MessageDao.message_get_one_chat_message(c,message_sn_ex);
		if (msgItem != null) {
		    msgItem.getmMessageContent().setM_nums_goo(ok_number);
            msgItem.getmMessageContent().setM_nums_boo(down_number);
            msgItem.getmMessageContent().setM_nums_reply(reply_number);
            if (zanType ==0) {
                msgItem.getmMessageContent().setB_me_had_goo(true);
            }else {
                msgItem.getmMessageContent().setB_me_had_goo(false);
            }
            String sql = "update message set message=? where id ="+msgItem.getId()+" and current_userid="+UserHelper.getUserid(c);
            WemeDbHelper.db_exec(c, sql, new String[]{String.valueOf(MessageContent.toJsonString(msgItem.getmMessageContent()))});

        }

	}
	
	
	
   /**
    * 删除指定的聊聊及其回复
    * 同时删除本地数据库和服务器中的内容
    * @param c
    * @param message_id
    * @param b_del_localhost
    * @param httpClientGetString
    */
   public synchronized static void message_delete_message(final Context c,final int message_id, final Boolean b_del_localhost, final IHttpClientGetString httpClientGetString){
       // The sn is read before the row is deleted, because afterwards it can no longer be found.
       // Then the row and all its replies are removed locally, and a GET request built by
       // HttpWrapper.getWhUrl(603, …) is sent. Its response goes to httpClientGetString, and the
       // local deletion does not wait for or depend on it.
       final String   v_message_sn_type    = "1";
       final String   v_user_id          = UserHelper.getUserid(c);

       final String   v_message_sn_ex          = WemeDbHelper.db_get_value(c,
                       "select message_sn_ex from message where id="+String.valueOf(message_id));

       messageDeleteMessage(c,message_id);
       // Replies are deleted only when an sn was found, but the request below is sent even when
       // none was.
       if (!TextUtils.isEmpty(v_message_sn_ex)) {
           deleteReplyMessage(c, v_message_sn_ex, false); // 需要连同回复删除！
       }
       
       HashMap<String, Object> map = new HashMap<String,Object>();
   	   map.put("v_user_id", v_user_id);
   	   map.put("v_message_sn_type", v_message_sn_type);
   	   map.put("v_message_sn", v_message_sn_ex);
   	   String str_url = HttpWrapper.getWhUrl(603, map);
   	   HttpClientEx.hcGet(str_url, httpClientGetString);
   }

	/**
	 * 设置消息发送状态为成功
	 * @param c
	 * @param message_id
	 */
	public synchronized static void message_set_send_success(final Context c,final long message_id){
		// Updates by local id with no user filter; message_set_send_faild is the same with 0.
		String sql = "update message set is_send_ok = 1"+" where id = "+String.valueOf(message_id);
		WemeDbHelper.db_exec(c, sql);
	}
	
	/**
	 * 设置消息发送状态为失败
	 * @param c
	 * @param message_id
	 */
	public synchronized static void message_set_send_faild(final Context c,final long message_id){
		String sql = "update message set is_send_ok = 0"+" where id="+String.valueOf(message_id);
		WemeDbHelper.db_exec(c, sql);
	}

    /**
     * 插入发送失败的消息
     * @param context
     * @param msgId
     */
    public synchronized static void insertMsgError(Context context, String msgId, String uuid,
                                                   String replyUserId, String groupId) {

        String currentUserId = UserHelper.getUserid(context);
        // Skips the insert when the current user already has a record for msgId, or when msgId or
        // uuid is empty.
        if(queryMsgIsExist(context, msgId) || TextUtils.isEmpty(msgId)
                || TextUtils.isEmpty(uuid)){
            return;
        }
        // All values are joined into the SQL text without quotes, so each must already be a valid
        // SQL literal. An empty replyUserId becomes the text null, which SQLite stores as NULL. A
        // null groupId does the same.
        String str_sql = "insert into message_send_error("
                + "current_userid,"
                + "message_send_error_id,"
                + "message_uuid,"
                + "reply_user_id,"
                + "group_id)"
                + " values ("
                +currentUserId+","
                +msgId+","
                +uuid+","
                +(TextUtils.isEmpty(replyUserId)?null:replyUserId)+","
                +groupId+")";
        WemeDbHelper.db_exec(context, str_sql);
    }

	public synchronized static void deleteMsgError(Context context, String msgId) {
		String current_user_id = UserHelper.getUserid(context);
        // Removes only the current user's record for this msgId.
        String sql = "delete from message_send_error where current_userid ='"+current_user_id+"' and message_send_error_id = '"+msgId+"'";
        
        WemeDbHelper.db_exec(context, sql);
	}
	
	/**
	 * 根据主留言uuid来查询所有发送失败的消息集合
	 * @param context
	 * @param uuid
	 * @return
	 */
	public synchronized static List<BeanTopicMsgError> queryMsgError(Context context, String uuid) {
		String current_user_id = UserHelper.getUserid(context);
        // Returns every failed-send record of the current user for this uuid. The list is empty
        // when there are none or when the query fails.
        String sql = "select * from message_send_error where current_userid ='"+current_user_id+"' and message_uuid = '"+uuid+"'";
        Cursor cur = null;
        List<BeanTopicMsgError> topicMsgErrors = new ArrayList<>();
        try{
        	cur = WemeDbHelper.db_create(context).getReadableDatabase().rawQuery(sql, null);
            if(cur != null && cur.moveToFirst()){
                do {
                	BeanTopicMsgError msgError = new BeanTopicMsgError();
                	msgError.setId(cur.getInt(cur.getColumnIndex("id")));								//ID
                	msgError.setMsgSendErrorId(cur.getString(cur.getColumnIndex("message_send_error_id")));	//消息发送失败的唯一标识
                	msgError.setMsgUuid(cur.getString(cur.getColumnIndex("message_uuid")));				//消息UUID
                	msgError.setReplyUserId(cur.getString(cur.getColumnIndex("reply_user_id")));			//回复用户ID
                	msgError.setGroupId(cur.getString(cur.getColumnIndex("group_id")));					//圈子ID
	                topicMsgErrors.add(msgError);
                }
                while (cur.moveToNext());
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }finally{
            if(cur != null){
                cur.close();
                cur = null;
            }
        }
        return topicMsgErrors;
	}
	
	
	/**
	 * 查询消息是否已经发送失败
	 * @param context
	 * @param msgId
	 * @return
	 */
	public synchronized static boolean queryMsgIsExist(final Context context, final String msgId) {
        // Same existence pattern as message_is_exist, applied to message_send_error.
        // insertMsgError uses it to avoid duplicate records.
        String sql    = "select id from message_send_error where message_send_error_id = '"+msgId+"' and current_userid = '"+UserHelper.getUserid(context)+"'";
        try{
            String result = WemeDbHelper.db_get_value(context, sql);
            if(!"".equals(result)){
                int nums =   Integer.valueOf(result);
                if(nums > 0){
                    return true;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }

}
