/*
 * Owns the SDK's single SQLite file, weme.db. It builds all tables and indexes on first open and
 * drops and rebuilds those same tables whenever the schema version changes. It also offers static
 * helpers that run one statement or read one value through a shared helper instance. Every static
 * entry point is synchronized on the class, so they run one at a time and share the instance held
 * in m_o_db; db_truncate_message takes that same lock. Table and column checks query sqlite_master
 * and match on table names or the stored CREATE text.
 */
package com.oblalio.sdk.db.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.oblalio.sdk.utils.LLog;

/**
 * SQLiteOpenHelper calls onCreate or onUpgrade lazily, on the first getReadableDatabase or
 * getWritableDatabase call, not when the helper is constructed.
 */
public class WemeDbHelper extends SQLiteOpenHelper {

	/**
	 * SQLiteOpenHelper runs this inside one transaction. If any CREATE fails, the whole schema is
	 * rolled back, no version is recorded, and creation is tried again on the next open.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db_ini_database(db);
	}

	/**
	 * Both version numbers are ignored, so a move from 37 to 38 and a move from 1 to 38 take the
	 * same path. Every table is dropped and rebuilt, and all stored rows are lost. Like onCreate,
	 * this runs in one framework transaction.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db_ini_update(db);
	}
	
    /**
     * Drops and recreates message, deleting all rows and rebuilding its seven indexes. Dropping
     * the table also removes its sqlite_sequence entry, so new ids start again at 1. This locks
     * the class lock taken by the static methods.
     */
    public void db_truncate_message(SQLiteDatabase db) {
    	synchronized (WemeDbHelper.class) {
    		// The drop must come first because the builder's CREATE TABLE has no IF NOT EXISTS and
    		// would fail on an existing table. Dropping also frees the index names the builder is
    		// about to reuse.
    		db_ini_drop_table(db, "message");
    		db_ini_create_table_message(db);
    	}
    }

 	/**
 	 * A caller that passes another name or version here gets a separate helper that is not stored
 	 * in m_o_db. The shared path always uses weme.db with current_db_version.
 	 */
 	public WemeDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
 	
   /**
    * Opens the writable database through the shared helper, which creates or upgrades it on first
    * use, then runs one statement that returns no rows. SQL errors reach the caller as
    * SQLException. The database stays open for later calls.
    */
   public synchronized static void db_exec(Context c,String str_sql){
	   WemeDbHelper dbHelper = WemeDbHelper.db_create(c);
	   SQLiteDatabase db = dbHelper.getWritableDatabase();
	   db.execSQL(str_sql);
	}
   
   /**
    * Same as the one-argument form, except that each ? placeholder is bound in order from
    * selectionArgs, so values need no quoting inside str_sql.
    */
   public synchronized static void db_exec(Context c,String str_sql,Object[] selectionArgs){
	   WemeDbHelper dbHelper = WemeDbHelper.db_create(c);
	   SQLiteDatabase db = dbHelper.getWritableDatabase();
	   db.execSQL(str_sql,selectionArgs);
   }
   
   /**
    * Returns the first column of the first row as text. It returns "" both when there are no rows
    * and when that column is NULL, so callers cannot tell the two apart. Numbers come back
    * converted: select count(*) on a table with five rows gives "5". Only use this form for SQL
    * without ? placeholders, since no arguments are bound.
    */
   public synchronized static  String db_get_value(Context c,String str_sql){
	  String str_value = "";
	  Cursor rs = null;
	  try {
		  WemeDbHelper dbHelper = WemeDbHelper.db_create(c);
		  SQLiteDatabase db = dbHelper.getReadableDatabase();
		  
		  rs = db.rawQuery(str_sql,null);
		  // getCount forces the query to run. moveToFirst is needed because a new cursor sits
		  // before its first row.
		  if (rs.getCount()>0 ) {
			rs.moveToFirst();
			str_value = rs.getString(0);
			if (str_value == null) {
				str_value = "";
			}
		  }
      }finally{
      	// The null check covers a rawQuery that threw before rs was set. Closing here releases the
      	// cursor even when getString throws, and the exception still propagates.
      	if  (rs!=null) {
			rs.close();
		}
     }

	return str_value;
   }

   /**
    * Parameterised form: each ? in str_sql is bound, as a string, to the matching selectionArgs
    * entry. The result rules match the one-argument form.
    */
   public synchronized static  String db_get_value(Context c,String str_sql,String[] selectionArgs){
		  String str_value = "";
		  Cursor rs = null;
		  try {
			  WemeDbHelper dbHelper = WemeDbHelper.db_create(c);
			  SQLiteDatabase db = dbHelper.getReadableDatabase();
			  
			  rs = db.rawQuery(str_sql,selectionArgs);
			  if (rs.getCount()>0 ) {
				rs.moveToFirst();
				str_value = rs.getString(0);
				if (str_value == null) {
					str_value = "";
				}
			  }
	      }finally{
	      	if  (rs!=null) {
				rs.close();
			}
	     }

		return str_value;
	   }
   
   /**
    * Raising this number makes the next open call onUpgrade, which discards every table's rows.
    * onDowngrade is not overridden, so SQLiteOpenHelper's default throws if the file on disk has a
    * higher version.
    */
   private static final int current_db_version = 38; 
   /**
    * Shared helper: created once, then returned by every later db_create call. It keeps the
    * Context passed on the first call.
    */
   private static WemeDbHelper m_o_db = null;
   /**
    * The method already holds the WemeDbHelper.class lock, so the nested block re-enters that same
    * lock and both null checks run under it. Once m_o_db is set, later Context arguments are
    * ignored. Constructing the helper does not open the file.
    */
   public synchronized   static  WemeDbHelper db_create(Context c) {
	   if (m_o_db == null) {
		   synchronized (WemeDbHelper.class) {
			   if (m_o_db == null) {
				   m_o_db = new WemeDbHelper(c,"weme.db",null,current_db_version);
			   }
		   }
	   }
	   return m_o_db;
   }


 
	 //对好友表的操作
			private void db_ini_create_table_user_friend(SQLiteDatabase db){
				// AUTOINCREMENT keeps ids rising and never reuses them while the table exists;
				// SQLite tracks this in sqlite_sequence. adate is filled with local time as text
				// in the form YYYY-MM-DD HH:MM:SS. SQLite does not enforce VARCHAR(n) lengths here
				// or in any table below. relation_flag takes 3 when an insert omits it.
				String str_sql = "create table [user_friend] ("
						+ "[id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
						+ "[adate] DATETIME	DEFAULT (datetime('now','localtime')) NOT NULL,"
						+ "[userid_for_myself] INTEGER NOT NULL,"
						+ "[userid_for_friend] INTEGER	NOT NULL,"
						+ "[friend_remark_name] VARCHAR(50) NULL,"
						+ "[same_game_number] INTEGER DEFAULT 0 NOT NULL,"
						+ "[status] INTEGER	NOT NULL,"
						+ "[recent_play_game_name] VARCHAR(200) NULL,"
						+ "[play_game_time] VARCHAR(200) NULL,"
						+ "[recent_play_game_id] INTEGER DEFAULT 0 NOT NULL,"
						+ "[stem_from_type] VARCHAR(200) NULL,"
						+ "[parameter_a] VARCHAR(200) NULL,"
						+ "[third_nickname]	VARCHAR(100) NULL,"
						+ "[third_idx] VARCHAR(100) NULL,"
						+ "[game_list_info] TEXT NULL,"
						+ "[sort_key] VARCHAR(200) NULL,"
						+ "[relation_flag] INTEGER DEFAULT 3 NOT NULL"//与他不认识 1,//与他互相认识 2,//与他的返回值是 0,//这个值给SDK用 3
						+ ");";
 				db.execSQL(str_sql);
				// Index names share one namespace with every table and index in the database. Bare
				// names such as this one must stay unique schema-wide, or a later CREATE INDEX
				// fails.
				String str_index = "CREATE INDEX [userid_for_myself] on [user_friend] ([userid_for_myself] asc );";
				db.execSQL(str_index);
  			}
			/**
			 * 实现会话消息输入框草稿的存储
			 * 
			 * */
			private  void initCreateTableSessionMessageDraft(SQLiteDatabase db){
				// No NOT NULL or defaults apply, so a draft row may hold NULL in either column.
				// The index is not UNIQUE, so nothing stops two rows for one session_id.
				String sql = "create table [session_message_draft] (" +
						"[id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
						"[session_id] VARCHAR NULL," +
						"[draft] VARCHAR NULL" +
						");";
				db.execSQL(sql);
				String str_index = "CREATE INDEX [session_id] on [session_message_draft] ([session_id] asc );";
				db.execSQL(str_index);
			}
		
	 //对用户信息表的操作
			private void db_ini_create_table_user_info(SQLiteDatabase db){
						// user_id and user_is_manage default to 0 when omitted. The index reuses
						// the bare name [user_id], which relies on no other table or index taking
						// that name.
						String str_sql = "create table [user_info]("
								+ "[id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
								+ "[adate] DATETIME	DEFAULT (datetime('now','localtime')) NOT NULL,"
								+ "[user_id] INTEGER DEFAULT 0 NOT NULL,"
								+ "[user_name] VARCHAR(100) NULL,"
								+ "[user_sign] VARCHAR(200) NULL,"
								+ "[user_sex] VARCHAR(200) NULL,"
								+ "[pic_for_user_avatar] VARCHAR(200) NULL,"
								+ "[pic_for_user_avatar_big] VARCHAR(200) NULL,"
								+ "[weme_no] VARCHAR(200) NULL,"
								+ "[weme_id] VARCHAR(200) NULL,"
								+ "[sort_key] VARCHAR(200) NULL,"
								+ "[expand_info] VARCHAR(400) NULL,"
								+ "[weme_email] VARCHAR(200) NULL,"
								+ "[weme_phone] VARCHAR(200) NULL,"
								+ "[game_name] VARCHAR(200) NULL,"
								+ "[weme_account] VARCHAR(200) NULL,"
								+ "[user_is_manage] INTEGER DEFAULT 0 NOT NULL"//是否是管理 普通人不是管理，游戏里面的是管理
								+ ");";
						db.execSQL(str_sql);
						String str_index = "CREATE INDEX [user_id] on [user_info] ([user_id] asc );";
						db.execSQL(str_index);	
		    }
			
			/**
			 * No index is created, so lookups by user_id scan the table.
			 */
			private void db_ini_create_table_weme_group_category(SQLiteDatabase db){
						String str_sql = "CREATE TABLE [weme_group_category]("
								+ "[id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
								+ "[adate] DATETIME DEFAULT (datetime('now','localtime')) NOT NULL,"
								+ "[user_id] INTEGER DEFAULT 0 NOT NULL,"
								+ "[category] text NULL"
								+ ");";
						db.execSQL(str_sql);
				
			}
			
	 //对群列表表的操作
			private void db_ini_create_table_weme_group_list(SQLiteDatabase db){
						// Most group columns are nullable with no default, so readers must handle
						// NULL. current_userid, today_conversations,
						// weme_group_list_info_on_or_off, group_status and group_vote_cur_score
						// are NOT NULL and default to 0. shutup_status is VARCHAR, so its values
						// compare as text.
						String str_sql = "CREATE TABLE [weme_group_list] ("
								+ "[id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
								+ "[adate] DATETIME	DEFAULT (datetime('now','localtime')) NOT NULL,"
								+ "[current_userid]	INTEGER DEFAULT 0 NOT NULL,"
						    	+ "[today_conversations] INTEGER DEFAULT 0 NOT NULL,"//当日会话
								+ "[group_last_update_time]	VARCHAR(200) NULL,"
								+ "[weme_group_list_info_on_or_off] INTEGER	DEFAULT	0 NOT NULL,"//隐藏或显示
								+ "[weme_group_list_id]	INTEGER	NULL,"//群id
								
	  		
									+ "[group_name] VARCHAR(200) NULL,"
									+ "[group_adate] VARCHAR(100) NULL,"
									+ "[group_adate_create] VARCHAR(100) NULL,"
									+ "[group_sn] VARCHAR(200) NULL,"
									+ "[group_max_limit] INTEGER NULL,"
									+ "[group_bulletin_info] VARCHAR(200) NULL,"
									+ "[group_description] VARCHAR(200)	NULL,"
									+ "[group_url_for_zbar] VARCHAR(200) NULL,"
									+ "[group_url_for_cover] VARCHAR(200) NULL,"
									+ "[group_permission] INTEGER NULL,"//群权限 1：可以邀请 2：不可以邀请
									+ "[group_current_total_number]	INTEGER NULL,"
									+ "[group_url_for_icon] VARCHAR(200) NULL,"
									+ "[group_flag] VARCHAR(200) NULL,"
									+ "[group_category_id] INTEGER NULL,"
									+ "[group_url] VARCHAR(200)	NULL,"
									+ "[group_msg_block] INTEGER NULL,"
									+ "[group_msg_new] INTEGER NULL,"
									+ "[group_agree_status] INTEGER	NULL,"//0同意
									+ "[group_pro] TEXT NULL,"
									+ "[group_invitor] VARCHAR(50) NULL,"
									+ "[group_blacklist] INTEGER NULL,"
									+ "[group_blocker] INTEGER NULL,"
									+ "[group_special_flag] INTEGER NULL,"//特殊标志位 0:普通群 1：群活动 2：群话题
									
									+ "[group_super_ids] VARCHAR(200) NULL,"
  									
								+ "[group_status] INTEGER DEFAULT 0 NOT NULL,"//0:群有状态 1：被管理员踢除 
								+ "[sort_key] VARCHAR(200) NULL,"//排序键
								+ "[group_vote_cur_score] INTEGER DEFAULT 0 NOT NULL,"
								+ "[shutup_status] VARCHAR(10) NULL,"//禁言状态 0允许发言，1禁言中
								+ "[shutup_text] VARCHAR(200) NULL"//禁言显示文字
								+ ");";
						db.execSQL(str_sql);
						String str_index = "CREATE INDEX [weme_group_list_current_userid] on [weme_group_list] ([current_userid] asc );";
						db.execSQL(str_index);	
		    }	
			
  	 //对群黑名单表的操作
			private void db_ini_create_table_weme_group_blacklist(SQLiteDatabase db){
						// group_id and user_id get separate indexes. A query that filters on both
						// uses one index and checks the other column row by row.
						String str_sql = "CREATE TABLE [weme_group_blacklist] ("
								+ "[id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
								+ "[group_id] INTEGER NULL,"
								+ "[user_id] INTEGER NULL,"
								+ "[gender] INTEGER NULL,"
								+ "[nickname] VARCHAR(50) NULL,"
								+ "[signature] VARCHAR(200)	NULL,"
								+ "[avatar] VARCHAR(200) NULL,"
								+ "[big_avatar] VARCHAR(200) NULL"
								+ ");";
						db.execSQL(str_sql);
						String str_index = "CREATE INDEX [weme_group_blacklist_group_id] on [weme_group_blacklist] ([group_id] asc );";
						db.execSQL(str_index);	
						str_index = "CREATE INDEX [weme_group_blacklist_user_id] on [weme_group_blacklist] ([user_id] asc );";
						db.execSQL(str_index);	
		    }	
			
	 //对群禁言表的操作
			private void db_ini_create_table_weme_group_blockerlist(SQLiteDatabase db){
						// Same columns as weme_group_blacklist. The index names carry this table's
						// prefix so they do not clash with the blacklist's indexes on the same
						// columns.
						String str_sql = "CREATE TABLE	[weme_group_blockerlist] ("
								+ "[id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
								+ "[group_id] INTEGER NULL,"
								+ "[user_id] INTEGER NULL,"
								+ "[gender] INTEGER	NULL,"
								+ "[nickname] VARCHAR(50) NULL,"
								+ "[signature] VARCHAR(200)	NULL,"
								+ "[avatar] VARCHAR(200) NULL,"
								+ "[big_avatar] VARCHAR(200) NULL"
								+ ");";
						db.execSQL(str_sql);
						String str_index = "CREATE INDEX [weme_group_blockerlist_group_id] on [weme_group_blockerlist] ([group_id] asc );";
						db.execSQL(str_index);	
						str_index = "CREATE INDEX [weme_group_blockerlist_user_id] on [weme_group_blockerlist] ([user_id] asc );";
						db.execSQL(str_index);	
		    }	
			
	 //对群管理员idx的操作
			private void db_ini_create_table_weme_group_super_idx(SQLiteDatabase db){
						// Lookups by group go through the group_id index. idx is stored with text
						// affinity.
						String str_sql = "CREATE TABLE [weme_group_super_idx] ("
								+ "[id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
								+ "[group_id] INTEGER NULL,"
								+ "[idx] VARCHAR(200) NULL"
								+ ");";
						db.execSQL(str_sql);
						String str_index = "CREATE INDEX [weme_group_super_idx_group_id] on [weme_group_super_idx] ([group_id] asc );";
						db.execSQL(str_index);	
		    }	

	 //对群成员表的操作
			private void db_ini_create_table_weme_group_user(SQLiteDatabase db){
						// No index is created, so lookups by group_id or user_id scan the whole
						// table.
						String str_sql = "CREATE TABLE [weme_group_user] ("
								+ "[id]	INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
								+ "[group_id] INTEGER NULL,"//群id
								+ "[user_id] INTEGER NULL,"//群用户id
								+ "[group_name_card] VARCHAR(200) NULL,"//群名片
								+ "[user_sign] VARCHAR(200)	NULL,"//签名
								+ "[user_permission] INTEGER NULL,"//权限
 								+ "[group_join_status] INTEGER NULL"//0:正常在群状态 1：有状态不在群里面
								+ ");";
						db.execSQL(str_sql);
		    }
		
	 //对user_action_tracker表的操作 统计用户活动表
			private void db_ini_create_table_user_action_tracker(SQLiteDatabase db){
						String str_sql = "CREATE TABLE [user_action_tracker] ("
								+ "[id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
								+ "[adate] DATETIME DEFAULT (datetime('now','localtime')) NOT NULL,"
								
								+ "[userid] INTEGER	NULL,"


								+ "[action_id] INTEGER NULL,"
								+ "[user_device_uuid] VARCHAR(200) NULL,"
								+ "[a] VARCHAR(200) NULL,"
								+ "[b]  VARCHAR(200) NULL"
								+ ");";
						db.execSQL(str_sql);
						String str_index = "CREATE INDEX [user_action_tracker_userid] on [user_action_tracker] ([userid] asc );";
						db.execSQL(str_index);	
		    }	
	 //对消息屏蔽关键字
			private void db_ini_create_table_chat_information_filter(SQLiteDatabase db){
						// The index takes the bare name [keyword]; weme_keyword names its own
						// keyword index weme_keyword_keyword, so the two do not clash.
						String str_sql = "CREATE TABLE [chat_information_filter] ("
								+ "[id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
								+ "[adate] DATETIME	DEFAULT (datetime('now','localtime')) NOT NULL,"
								
								+ "[keyword] VARCHAR(200) NULL"
								+ ");";
						db.execSQL(str_sql);
						str_sql = "CREATE INDEX [keyword] on [chat_information_filter] ([keyword] asc);";
						db.execSQL(str_sql);
			}
 
	 //对群消息的操作
			private void db_ini_create_table_message(SQLiteDatabase db){
						// LARGEINT contains INT, so SQLite gives these columns INTEGER affinity
						// and stores numeric text as integers. Columns declared NOT NULL DEFAULT 0
						// read as 0 when an insert omits them. message_type has no default and may
						// be NULL.
						String str_sql = "CREATE TABLE [message] ("
								+ "[id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
								+ "[adate] DATETIME DEFAULT (datetime('now','localtime')) NOT NULL,"
								+ "[current_userid] LARGEINT DEFAULT 0 NOT NULL,"//当前用户id
								+ "[userid_send_id] LARGEINT DEFAULT 0 NOT NULL,"//用户发送id
								+ "[userid_receive_id] LARGEINT DEFAULT	0 NOT NULL,"//用户接收id
								+ "[message] text NULL,"//消息内容
								
								+ "[message_session_uuid] LARGEINT DEFAULT 0 NOT NULL,"//消息uuid
								+ "[message_type] LARGEINT NULL ,"
								+ "[is_read] LARGEINT DEFAULT 0 NOT NULL,"// 0 未读 1 已读 
								+ "[is_send_ok] LARGEINT DEFAULT 0 NOT NULL,"//0发送中.1成功.2失败
								+ "[message_sn_ex] VARCHAR(200) NULL,"//消息sn
								+ "[message_md5_ex] VARCHAR(200) NULL,"//消息md5
								+ "[idx_ex] LARGEINT DEFAULT 0 NOT NULL,"//当前idx
								+ "[is_overdue] LARGEINT DEFAULT 0 NOT NULL,"//是否过期 0:未过期 1过期
								+ "[message_content] text NULL,"//消息类容
								
								+ "[topic_msg_type] LARGEINT DEFAULT 0 NOT NULL,"//话题消息类型 0 普通 1精选 2热门
								+ "[topic_msg_index] LARGEINT DEFAULT 0 NOT NULL,"//话题消息指针
								+ "[topic_msg_sort_icon] LARGEINT DEFAULT	0 NOT NULL,"//话题消息排序苗

								+ "[send_state] LARGEINT DEFAULT 0 NOT NULL"

								+ ");";
								
						db.execSQL(str_sql);
						
						// Each of the single-column indexes below speeds filtering on its own
						// column, and each is also updated on every insert into message.
						str_sql = "CREATE INDEX [message_session_uuid_message] on [message] ([message_session_uuid] asc);";
						db.execSQL(str_sql);
						
						str_sql = "CREATE INDEX [message_type_message] on [message] ([message_type] asc);";
						db.execSQL(str_sql);
						
						str_sql = "CREATE INDEX [current_userid_message] on [message] ([current_userid] asc);";
						db.execSQL(str_sql);
						
						str_sql = "CREATE INDEX [current_userid_receive_id] on [message] ([userid_receive_id] asc);";
						db.execSQL(str_sql);
						
						str_sql = "CREATE INDEX [message_sn_ex_message] on [message] ([message_sn_ex] asc);";
						db.execSQL(str_sql);
						
						str_sql = "CREATE INDEX [idx_ex_message] on [message] ([idx_ex]	asc);";
						db.execSQL(str_sql);
						
						str_sql = "CREATE INDEX [message_md5_ex_message] on [message] ([message_md5_ex] asc);";
						db.execSQL(str_sql);
						
			}
			
			
			 //对同步游戏的操作
			private void db_ini_create_synch_game(SQLiteDatabase db){
				// time is a nullable INTEGER kept apart from adate. No index is created, so
				// lookups by current_userid or game_id scan the table.
				String str_sql = "CREATE TABLE [synch_game]("
						+ "[id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
						+ "[adate] DATETIME DEFAULT (datetime('now','localtime')) NOT NULL,"
						+ "[current_userid] INTEGER DEFAULT 0 NOT NULL,"
						+ "[game_id]  VARCHAR(100) NULL,"
						+ "[type] INTEGER DEFAULT 0 NOT NULL,"
						+ "[content] text NULL,"
						+ "[ext] text NULL,"
				 		+ "[time] INTEGER NULL"
						+ ");";
				db.execSQL(str_sql);
			}
			
			
		 //对通知中心数据的操作
			private void db_ini_create_table_message_notify_center(SQLiteDatabase db){
						// The table is created as message_notify_new. Before calling this, the
						// upgrade path drops both message_notify_center and message_notify_new.
						String str_sql = "CREATE TABLE [message_notify_new]("
								+ "[id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
								+ "[adate] DATETIME DEFAULT (datetime('now','localtime')) NOT NULL,"
								+ "[current_userid] INTEGER DEFAULT 0 NOT NULL,"
								+ "[notify_id] VARCHAR(100) NULL,"
								+ "[send_id] VARCHAR(100) NULL,"
								+ "[notify_adate] VARCHAR(100) NULL,"
								+ "[notify_type] INTEGER NULL,"
								+ "[notify_content] text NULL,"
								+ "[notify_status] INTEGER DEFAULT 0 NOT NULL,"
								+ "[notify_extra] text NULL,"
							
								+ "[main_sn] text NULL,"
								+ "[display_flag] INTEGER NULL"
								+ ");";
						db.execSQL(str_sql);
						
						str_sql = "CREATE INDEX [current_userid_message_notify_new] on [message_notify_new] ([current_userid] asc);";
						db.execSQL(str_sql);
			}
			
		 //对表情的操作
			private void db_ini_create_table_expression_card(SQLiteDatabase db){
						// No index or UNIQUE rule applies, so the same expression_id can be stored
						// more than once for a user.
						String str_sql = "CREATE TABLE [expression_card]("
								+ "[id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
								+ "[expression_id] VARCHAR(100) NULL ,"//表情id
								+ "[expression_name] VARCHAR(100) NULL  ,"//表情名称
								+ "[expression_user_id] VARCHAR(100) NULL  ,"//表情当前用户id
								+ "[adate] DATETIME	DEFAULT (datetime('now','localtime')) NOT NULL"//添加时间
								+ ");";
						db.execSQL(str_sql);			
			}
			
		 //对群消息 ids 记录 
			private void db_ini_create_table_group_message_current_index_id(SQLiteDatabase db){
						// group_id has no UNIQUE constraint or index, so one row per group is up
						// to the callers.
						String str_sql = "CREATE TABLE [group_message_current_index_id] ("
								+ "[id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
								+ "[adate] DATETIME	DEFAULT (datetime('now','localtime')) NOT NULL,"
								+ "[group_id] INTEGER DEFAULT 0 NOT NULL,"
								+ "[group_message_current_id] LARGEINT DEFAULT	0 NOT NULL"
								+ ");";
						
						db.execSQL(str_sql);
					
			}
			
		 //对消息重发表操作
			private void db_ini_create_table_msg_send_error(SQLiteDatabase db){
						// Every id column here is VARCHAR, so it has TEXT affinity. When one is
						// compared with a numeric literal or bound number, SQLite converts the
						// number to text first.
						String str_sql = "CREATE TABLE [message_send_error] ("
								+ "[id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
								+ "[adate] DATETIME	DEFAULT (datetime('now','localtime')) NOT NULL,"
								+ "[current_userid] VARCHAR(100) NULL,"//消息表id
								+ "[message_send_error_id] VARCHAR(100) NULL,"//消息id
								+ "[message_uuid]  VARCHAR(100) NULL,"//消息uuid
								+ "[reply_user_id] VARCHAR(100) NULL,"//消息回复的用户id
								+ "[group_id] VARCHAR(100) NULL"//群组id
								+ ");";
						
						db.execSQL(str_sql);

			}
			  
			//用户操作表
			private void db_ini_create_table_user_operation(SQLiteDatabase db){
				// code and operation_count default to 0. current_userid is stored as text.
				String str_sql = "CREATE TABLE [user_operation] ("
						+ "[id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
						+ "[adate] DATETIME	DEFAULT (datetime('now','localtime')) NOT NULL,"
						+ "[current_userid] VARCHAR(100) NULL,"//当前用户id
						+ "[code] INTEGER DEFAULT 0 NOT NULL,"//操作代号
						+ "[operation_count] INTEGER DEFAULT 0 NOT NULL"//操作次数
						+ ");";
				db.execSQL(str_sql);
			}
			
		 //对会话session表的操作
			private void db_ini_create_table_weme_session_list(SQLiteDatabase db){
						// Columns with DEFAULT but no NOT NULL take the default only when the
						// insert omits them; an explicit NULL stays NULL. group_type and
						// session_speak_able default to 1, the rest to 0. session_update_time has
						// INTEGER affinity, so it sorts numerically.
						String str_sql = "CREATE TABLE [session_list] ("
								+ "[id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
								+ "[adate] DATETIME	DEFAULT (datetime('now','localtime')) NOT NULL,"
								+ "[session_id] INTEGER DEFAULT 0 NOT NULL,"//会话id
								
								+ "[session_name] VARCHAR(100) NULL,"//会话名称
								+ "[session_member_count] INTEGER DEFAULT 0,"//成员数量
							    
								+ "[session_member_pictures] VARCHAR(100) NULL,"//成员图片
								+ "[session_update_time] LARGEINT DEFAULT 0 NOT NULL,"//更新时间
								+ "[session_unread_count] INTEGER DEFAULT 0,"//未读数量
								
								+ "[session_last_message] VARCHAR(100) NULL,"//最后一条消息
								+ "[session_is_mine] INTEGER DEFAULT 0,"//是为我的会话
								+ "[session_is_multi] INTEGER DEFAULT 0,"//是否单聊或者群
								
								+ "[session_is_need_notify] INTEGER DEFAULT 0,"//是否需要通知
								+ "[session_speak_able] INTEGER DEFAULT 1,"//是否禁言  0禁言  1 不禁言
								
								+ "[group_type] INTEGER DEFAULT 1,"//0 组 1为session，默认为1
								
								+ "[session_status] INTEGER DEFAULT 0,"//是否已删用户 
								+ "[session_leader] VARCHAR(100) NULL,"//群主
								+ "[session_members] VARCHAR NULL,"//群成员ids 
								 
								+ "[partner] VARCHAR(100) NULL,"//聊天好友
								+ "[session_title] VARCHAR(100) NULL,"//会话title
								 
								+ "[group_desc] VARCHAR(255) NULL ,"
								+"[session_name_sortkey] VARCHAR(255) NULL ,"
								+"[session_title_sortkey] VARCHAR(255) NULL "
								+ ");";
						db.execSQL(str_sql);
						str_sql = "CREATE INDEX [session_id_session_list] on [session_list] ([session_id] asc);";
						db.execSQL(str_sql);
			}
			
			
		 //对会话消息表的操作
			private void db_ini_create_table_weme_session_message(SQLiteDatabase db){
						// message_session_id is text here, while session_list.session_id is
						// INTEGER. When the two are compared in one query, SQLite applies numeric
						// affinity to the text side. message_main, receiver_type and is_read
						// default to 1.
						String str_sql = "CREATE TABLE [session_message] ("
								+ "[id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
								+ "[adate] DATETIME	DEFAULT (datetime('now','localtime')) NOT NULL,"
								+ "[message_id] INTEGER DEFAULT 0 NOT NULL,"
							
								+ "[message_sn_ex] VARCHAR(100) NULL,"
								+ "[message_session_id] VARCHAR(100) NULL,"
							    
								+ "[message_send_time] LARGEINT DEFAULT 0 NOT NULL,"
								+ "[message_sender_id] VARCHAR(100) NULL,"
								+ "[message_content] VARCHAR(100) NULL,"
								
								+ "[message_pictures_url] VARCHAR(100) NULL,"
								+ "[message_send_status] INTEGER DEFAULT 0 NOT NULL,"//消息发送状态 
																					// 0 发送失败
 																					// 1 发送成功
 																					// 2 正在发送
								+ "[message_type] INTEGER DEFAULT 0 NOT NULL,"
								+ "[message_sender] VARCHAR(100) NULL,"
								+ "[message_main] INTEGER DEFAULT 1 NOT NULL,"//是否为主流程

								//只能由SDK处理的消息        1，竖向游戏 2，横向游戏 3，同步游戏
								+ "[receiver_type] INTEGER DEFAULT 1 NOT NULL,"

								+ "[is_read] INTEGER DEFAULT 1 NOT NULL,"//未读 1未读  0已读
								+ "[audio_time] INTEGER DEFAULT 0 NOT NULL"//audio_time 为0
																				 
								+ ");";
						db.execSQL(str_sql);
						// message_send_time has INTEGER affinity, so ordering through its index is
						// numeric rather than textual.
						str_sql = "CREATE INDEX [message_sn_ex_session_message] on [session_message] ([message_sn_ex] asc);";
						db.execSQL(str_sql);
						str_sql = "CREATE INDEX [message_send_time_session_message] on [session_message] ([message_send_time] asc);";
						db.execSQL(str_sql);
						str_sql = "CREATE INDEX [message_session_id_session_message] on [session_message] ([message_session_id] asc);";
						db.execSQL(str_sql);
			}
			
		 //对消息是否被他人已读记录表的操作
			private void db_ini_create_table_weme_session_message_is_read(SQLiteDatabase db){
						// There is no index or UNIQUE rule on message_sn_ex, so the same sn can be
						// recorded more than once for a user.
						String str_sql = "CREATE TABLE [session_message_is_read] ("
								+ "[id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
								+ "[adate] DATETIME	DEFAULT (datetime('now','localtime')) NOT NULL,"
								+ "[current_userid] VARCHAR(100) NULL,"
								+ "[message_sn_ex] VARCHAR(100) NULL"//唯一的sn
								+ ");";
						db.execSQL(str_sql);
			}
			
			
		 //对关键字的操作
			private void db_ini_create_table_weme_keyword(SQLiteDatabase db){
						// idx defaults to 0 and keyword may be NULL. The index has a prefixed name
						// to avoid chat_information_filter's [keyword] index.
						String str_sql = "CREATE TABLE [weme_keyword] ("
								+ "[id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
								+ "[adate] DATETIME DEFAULT (datetime('now','localtime')) NOT NULL,"
								+ "[idx] LARGEINT DEFAULT 0 NOT NULL,"
								+ "[keyword] VARCHAR(200) NULL"
								+ ");";
						db.execSQL(str_sql);
						String str_index = "CREATE INDEX [weme_keyword_keyword] on [weme_keyword] ([keyword] asc );";
						db.execSQL(str_index);	
		    }	
	//==================================================  
 
		 
			private void db_ini_database(SQLiteDatabase db){
				// No table declares a foreign key, so creation order is free. A new table must be
				// added both here and in db_ini_update_add_table, or upgraded installs will not
				// have it.
				db_ini_create_table_user_friend(db);  
				db_ini_create_table_message(db);
				db_ini_create_table_chat_information_filter(db);
	
				db_ini_create_table_weme_group_list(db);
				db_ini_create_table_weme_group_blacklist(db);
				db_ini_create_table_weme_group_blockerlist(db);
				db_ini_create_table_weme_group_super_idx(db);
				db_ini_create_table_weme_group_user(db);
	    	
				db_ini_create_table_user_info(db);
			 
		    	db_ini_create_table_user_action_tracker(db); 	
		    	db_ini_create_table_weme_group_category(db);
		    	db_ini_create_table_expression_card(db);//表情
		    	db_ini_create_table_group_message_current_index_id(db);//群消息ix表
		    	db_ini_create_table_message_notify_center(db);//通知中心
		    	db_ini_create_table_weme_keyword(db);
		    	db_ini_create_table_weme_session_list(db);
		    	db_ini_create_table_weme_session_message(db);
		    	db_ini_create_table_weme_session_message_is_read(db);
		    	db_ini_create_table_msg_send_error(db);
		    	db_ini_create_table_user_operation(db);//用户操作表
		    	db_ini_create_synch_game(db);//同步游戏表
		    	initCreateTableSessionMessageDraft(db);//消息草稿表
			 
		    } 

			 /**
			  * Finds the column by searching the stored CREATE statement for the bracketed name:
			  * send_state is found when that SQL contains [send_state]. A column written without
			  * brackets would not match. SQLite's LIKE ignores case for ASCII letters. When the
			  * table is absent, it returns false without running the search.
			  */
			 private Boolean db_table_is_exist_column(SQLiteDatabase db,String str_table_name,String str_table_column_name){
					String str_count = "0";
					Cursor rs = null;
					if (db_table_is_exist(db, str_table_name)) {
						try {
							  String sql ="select count(*) from sqlite_master where tbl_name='" + str_table_name + "'" 
								+ " and type='table'"
								+ " and sql like '%[" + str_table_column_name + "]%'";		
						 	 
							rs = db.rawQuery(sql,null); 
							  if (rs.getCount()>0 ) {				 
								rs.moveToFirst();
								str_count = rs.getString(0);		  
							  }
						} finally {
			     	            if  (rs!=null) {
									rs.close();
								}
			     	        }
					}
		    	 
				// count(*) always returns one row, so str_count is the count as text; the "0" default
				// only survives when the table is absent.
				return Integer.valueOf(str_count).intValue()>0;
			}
			
		 /**
		  * Counts sqlite_master rows of type table with exactly this name. The = comparison there
		  * is case-sensitive, so the spelling must match the CREATE statement.
		  */
		 private Boolean db_table_is_exist(SQLiteDatabase db,String str_table_name){
					String str_count = "0";
					Cursor rs = null;
					try {
						  String sql = "SELECT count(*) FROM sqlite_master WHERE type='table' AND name='" + str_table_name + "'";		
						 	 
						rs = db.rawQuery(sql,null); 
						  if (rs.getCount()>0 ) {				 
							rs.moveToFirst();
							str_count = rs.getString(0);		  
						  }
					} finally {
							if  (rs!=null) {
								rs.close();
							}
						}
			     	   
				return Integer.valueOf(str_count).intValue()>0;
			}
		 
		 /**
		  * Runs the callback only when the table is missing, so the callback can CREATE without IF
		  * NOT EXISTS. A null callback does nothing.
		  */
		 private void db_ini_table_add_table(SQLiteDatabase db, String str_table_name,
					i_add_a_table_column i) {

				if (!db_table_is_exist(db, str_table_name)) {
					if (i != null) {
						i.add(db);
					}
				}

			}

			/**
			 * Runs the callback only when the table exists and its CREATE text has no [column]. An
			 * ADD COLUMN in the callback should write the name in brackets so later checks see it.
			 * A missing table is left for another step to create.
			 */
			private void db_ini_table_add_column(SQLiteDatabase db, String str_table_name,
					String str_table_column_name, i_add_a_table_column i) {
				if (db_table_is_exist(db, str_table_name)) {
					if (!db_table_is_exist_column(db, str_table_name, str_table_column_name)) {
						if (i != null) {
							i.add(db);
						}
					}
				}
			}

			/**
			 * Brackets quote the name as an identifier. IF EXISTS turns dropping an absent table,
			 * such as a legacy name, into a no-op. SQLite removes the table's indexes along with
			 * it.
			 */
			private void db_ini_drop_table(SQLiteDatabase db, String str_table_name) {
				String sql = "DROP TABLE IF EXISTS [" + str_table_name + "];drop table [" + str_table_name + "]";
				db.execSQL(sql);

			}
			
			private void db_ini_update_add_table_column(SQLiteDatabase db) {
			}
			
			/**
			 * Pairs each drop with its builder for every table db_ini_database creates, so any
			 * version change discards all stored rows. weme_group and message_notify_center are
			 * only dropped, which removes tables that no builder here recreates.
			 */
			private void db_ini_update_add_table(SQLiteDatabase db) {
 
		        LLog.d("c_db_open_helper", "update weme.db version =>" + String.valueOf(current_db_version));
		        
	        	db_ini_drop_table(db, "chat_information_filter");
	        	db_ini_create_table_chat_information_filter(db);
	        	
	        
		    	db_ini_drop_table(db, "message");
		    	db_ini_create_table_message(db);
		    	
		    	db_ini_drop_table(db, "user_action_tracker");
		    	db_ini_create_table_user_action_tracker(db);
		    	
		    	db_ini_drop_table(db, "user_info");
		    	db_ini_create_table_user_info(db);
		    			    	
		     	db_ini_drop_table(db, "user_friend");
		    	db_ini_create_table_user_friend(db);
	     	
		    	db_ini_drop_table(db, "weme_group_list");
		    	db_ini_create_table_weme_group_list(db);
		    	
		    	db_ini_drop_table(db, "weme_group_blacklist");
		    	db_ini_create_table_weme_group_blacklist(db);
		    	
		    	db_ini_drop_table(db, "weme_group_blockerlist");
		    	db_ini_create_table_weme_group_blockerlist(db);
		    	
		    	db_ini_drop_table(db, "weme_group_super_idx");
		    	db_ini_create_table_weme_group_super_idx(db);
		    	
		    	db_ini_drop_table(db, "weme_group_user");
		    	db_ini_create_table_weme_group_user(db);
		    	
		         
		    	db_ini_drop_table(db, "weme_group_category");
		    	db_ini_create_table_weme_group_category(db);
		    	
		    	
		    	db_ini_drop_table(db, "weme_group");
  		     	
		     	db_ini_drop_table(db, "group_message_current_index_id"); 
		     	db_ini_create_table_group_message_current_index_id(db);
		 
		     	db_ini_drop_table(db,"message_notify_center");
		     	db_ini_drop_table(db,"message_notify_new");
		     	db_ini_create_table_message_notify_center(db);
		    	
		     	db_ini_drop_table(db, "expression_card");
		     	db_ini_create_table_expression_card(db);
		 
		     	db_ini_drop_table(db, "weme_keyword");
		     	db_ini_create_table_weme_keyword(db);
		     	
		     	db_ini_drop_table(db, "session_list");
		     	db_ini_create_table_weme_session_list(db);
		     	
		     	db_ini_drop_table(db, "session_message");
		     	db_ini_create_table_weme_session_message(db);
		     	
		     	db_ini_drop_table(db, "session_message_is_read");
		     	db_ini_create_table_weme_session_message_is_read(db);
		     	
		     	db_ini_drop_table(db, "message_send_error");
		     	db_ini_create_table_msg_send_error(db);
		     	
		     	
		     	db_ini_drop_table(db, "user_operation");
		     	db_ini_create_table_user_operation(db);
		     	
		     	
		     	db_ini_drop_table(db, "synch_game");
		     	db_ini_create_synch_game(db);
		     	
		     	db_ini_drop_table(db,"session_message_draft");
		     	initCreateTableSessionMessageDraft(db);
			}
			 
			/**
			 * The column step runs before the rebuild, so any column it added to a table that the
			 * rebuild then drops would be lost.
			 */
			private void db_ini_update(SQLiteDatabase db) {
				db_ini_update_add_table_column(db);
				db_ini_update_add_table(db);
				
			}
				
			/**
			 * Callback for db_ini_table_add_table and db_ini_table_add_column. add receives the
			 * same database that the existence check ran on.
			 */
			private interface i_add_a_table_column {
  				public void add(SQLiteDatabase db);
			}

}
