/*
 * Holds the SQL text that builds a local SQLite database: CREATE TABLE statements for users,
 * friends, groups, sessions, messages, notifications, drafts and tracking data, plus CREATE INDEX
 * statements over their lookup columns, and a few short table and column name constants. Every
 * member is a public static final String, so the class keeps no state and executes nothing;
 * whatever opens the database has to run these strings. Each index statement refers to a table
 * built by another constant here, so that table's statement must run before the index's. The
 * FRIEND_* and NOTIFY_* names spell columns of user_friend and message_notify_new, so a column
 * rename has to change both the name constant and the CREATE TABLE text.
 */
package com.oblalio.sdk.db.helper;

/**
 * Only static constants, so callers read them through the class name and never need an instance.
 */
public class WemeDBTableName {

	/**
	 * 好友表
	 */
	public static final String FRIEND_TABLE = "user_friend";
	
	/**
	 * Maps to the user_friend status column, declared INTEGER NOT NULL with no default, so every
	 * insert into user_friend has to supply a value or SQLite rejects the row.
	 */
	public static final String FRIEND_COLUMN_STATUS = "status";
	
	/**
	 * Maps to a NOT NULL integer column that index_userid_for_myself indexes, so filtering
	 * user_friend on this column can use that index.
	 */
	public static final String FRIEND_COLUMN_ACCOUNT_ID = "userid_for_myself";
	
	/**
	 * When an insert leaves this column out, user_friend stores its declared default of 3.
	 */
	public static final String FRIEND_COLUMN_RELATION = "relation_flag";
	
	/**
	 * Filled by default from datetime('now','localtime'), which yields local time as text in the
	 * form YYYY-MM-DD HH:MM:SS.
	 */
	public static final String FRIEND_COLUMN_ADATE = "adate";
	
	/**
	 * 好友ID
	 */
	public static final String FRIEND_COLUMN_FRIEND_ID = "userid_for_friend";
	
	/**
	 * 消息提醒表
	 */
	public static final String NOTIFY_TABLE = "message_notify_new";
	
	/**
	 * 消息内容
	 */
	public static final String NOTIFY_CONTENT = "notify_content";
	
	/**
	 * 消息主键
	 */
	public static final String NOTIFY_ID = "notify_id";
	
	
	/**
	 * 接收人微米ID
	 */
	public static final String NOTIFY_CURRENT_USERID = "current_userid";
	
	/**
	 * 消息状态
	 */
	public static final String NOTIFY_STATUS = "notify_status";
	/**
	 * The notify_adate column is VARCHAR(100), so its values carry TEXT affinity and compare as
	 * strings; unlike adate it has no default and stays NULL if not given.
	 */
	public static final String NOTIFY_TIME = "notify_adate";
	
	/**
	 * Declared VARCHAR(100) in message_notify_new, so ids are stored and matched as text.
	 */
	public static final String NOTIFY_SEND_ID = "send_id";
	/**
	 * 消息类型
	 */
	public static final String NOTIFY_TYPE = "notify_type";
	
	/**
	 * Declared as nullable text with no index, so lookups by this column scan the table.
	 */
	public static final String NOTIFY_MAIN_SN = "main_sn";
	
	/**
	 * SQLite does not enforce VARCHAR(n) lengths; these columns just get TEXT affinity. The tab in
	 * DATETIME\tDEFAULT is the token separator, so editing it out without adding a space fuses the
	 * two keywords and breaks the statement.
	 */
	public static final String table_user_info = "create table [user_info]"
			+ "(" + "[id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
			+ "[adate] DATETIME\tDEFAULT (datetime('now','localtime')) NOT NULL,"
			+ "[user_id] INTEGER DEFAULT 0 NOT NULL,"
			+ "[user_name] VARCHAR(100) NULL," + "[user_sign] VARCHAR(200) NULL,"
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
			+ "[user_is_manage] INTEGER DEFAULT 0 NOT NULL"
			+ ");";

	/**
	 * The index itself is named user_id; SQLite index names share one schema namespace with tables
	 * and other indexes, so every index name in this class has to stay distinct from all the
	 * others.
	 */
	public static final String index_user_id = "CREATE INDEX [user_id] on [user_info] ([user_id] asc );";

	/**
	 * Both data columns are nullable and group_id has no uniqueness rule, so a group can hold
	 * several rows here.
	 */
	public static final String table_weme_group_super_idx = "CREATE TABLE "
			+ "[weme_group_super_idx] (" + "[id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
			+ "[group_id] INTEGER NULL," 
			+ "[idx] VARCHAR(200) NULL" 
			+ ");";

	/**
	 * Lets lookups of weme_group_super_idx by group_id avoid a full scan; it must run after
	 * table_weme_group_super_idx.
	 */
	public static final String index_weme_group_super_idx_group_id = "CREATE INDEX [weme_group_super_idx_group_id] on [weme_group_super_idx] ([group_id] asc );";

	/**
	 * Rows pair group_id with user_id, both nullable, with no unique constraint, so inserting the
	 * same pair twice yields two rows.
	 */
	public static final String table_weme_group_user = "CREATE TABLE "
			+ "[weme_group_user] (" + "[id]\t"
			+ "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
			+ "[group_id] INTEGER NULL," 
			+ "[user_id] INTEGER NULL,"
			+ "[group_name_card] VARCHAR(200) NULL,"
			+ "[user_sign] VARCHAR(200)\tNULL,"
			+ "[user_permission] INTEGER NULL,"
			+ "[group_join_status] INTEGER NULL" 
			+ ");";
	
	/**
	 * 黑名单表
	 */
	public static final String table_weme_group_blockerlist = "CREATE TABLE\t"
			+ "[weme_group_blockerlist] (" + "[id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
			+ "[group_id] INTEGER NULL," 
			+ "[user_id] INTEGER NULL," 
			+ "[gender] INTEGER\tNULL," 
			+ "[nickname] VARCHAR(50) NULL," 
			+ "[signature] VARCHAR(200)\tNULL," 
			+ "[avatar] VARCHAR(200) NULL,"
			+ "[big_avatar] VARCHAR(200) NULL" 
			+ ");";

	/**
	 * Lets blocker rows be found by group without a full scan.
	 */
	public static final String index_weme_group_blockerlist_group_id = "CREATE INDEX [weme_group_blockerlist_group_id] on [weme_group_blockerlist] ([group_id] asc );";
	/**
	 * A separate index covers user_id, so lookups by user alone are also indexed.
	 */
	public static final String index_weme_group_blockerlist_user_id = "CREATE INDEX [weme_group_blockerlist_user_id] on [weme_group_blockerlist] ([user_id] asc );";

	/**
	 * 登录用户拉黑的用户
	 */
	public static final String table_weme_group_blacklist = "CREATE TABLE "
			+ "[weme_group_blacklist] (" + "[id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
			+ "[group_id] INTEGER NULL," 
			+ "[user_id] INTEGER NULL," 
			+ "[gender] INTEGER NULL," 
			+ "[nickname] VARCHAR(50) NULL," 
			+ "[signature] VARCHAR(200)\tNULL," 
			+ "[avatar] VARCHAR(200) NULL,"
			+ "[big_avatar] VARCHAR(200) NULL" 
			+ ");";

	/**
	 * weme_group_blacklist has the same column layout as weme_group_blockerlist, so code that
	 * copies rows between them needs no column mapping.
	 */
	public static final String index_weme_group_blacklist_group_id = "CREATE INDEX [weme_group_blacklist_group_id] on [weme_group_blacklist] ([group_id] asc );";

	/**
	 * Pairs with the group_id index above so queries by either column are indexed.
	 */
	public static final String index_weme_group_blacklist_user_id = "CREATE INDEX [weme_group_blacklist_user_id] on [weme_group_blacklist] ([user_id] asc );";

	/**
	 * Builds the table named by FRIEND_TABLE. userid_for_myself, userid_for_friend and status are
	 * NOT NULL with no default, so an insert lacking any of them fails; same_game_number and
	 * recent_play_game_id default to 0, and relation_flag to 3.
	 */
	public static final String table_user_friend = "create table [user_friend] "
			+ "(" + "[id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
			+ "[adate] DATETIME\tDEFAULT (datetime('now','localtime')) NOT NULL,"
			+ "[userid_for_myself] INTEGER NOT NULL,"
			+ "[userid_for_friend] INTEGER\tNOT NULL,"
			+ "[friend_remark_name] VARCHAR(50) NULL,"
			+ "[same_game_number] INTEGER DEFAULT 0 NOT NULL,"
			+ "[status] INTEGER\tNOT NULL,"
			+ "[recent_play_game_name] VARCHAR(200) NULL,"
			+ "[play_game_time] VARCHAR(200) NULL,"
			+ "[recent_play_game_id] INTEGER DEFAULT 0 NOT NULL,"
			+ "[stem_from_type] VARCHAR(200) NULL," 
			+ "[parameter_a] VARCHAR(200) NULL," 
			+ "[third_nickname]\tVARCHAR(100) NULL,"
			+ "[third_idx] VARCHAR(100) NULL," 
			+ "[game_list_info] TEXT NULL," 
			+ "[sort_key] VARCHAR(200) NULL," 
			+ "[relation_flag] INTEGER DEFAULT 3 NOT NULL"
			+ ");";

	/**
	 * Index named userid_for_myself on the column of the same name; a single-column ascending
	 * index serves equality lookups for one user's rows.
	 */
	public static final String index_userid_for_myself = "CREATE INDEX [userid_for_myself] on [user_friend] ([userid_for_myself] asc );";

	/**
	 * The trailing empty string concatenation adds nothing to the SQL, and the doubled space
	 * before VARCHAR is harmless.
	 */
	public static final String table_user_action_tracker = "CREATE TABLE "
			+ "[user_action_tracker] (" + "[id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
			+ "[adate] DATETIME DEFAULT (datetime('now','localtime')) NOT NULL,"
			+ "[userid] INTEGER\tNULL," + "[action_id] INTEGER NULL,"
			+ "[user_device_uuid] VARCHAR(200) NULL,"
			+ "[a] VARCHAR(200) NULL," + "[b]  VARCHAR(200) NULL" + ");" + "";

	/**
	 * Indexes userid so tracking rows for one user can be found without a full scan.
	 */
	public static final String index_user_action_tracker_userid = "CREATE INDEX [user_action_tracker_userid] on [user_action_tracker] ([userid] asc );";

	/**
	 * code and operation_count are NOT NULL with default 0, so an insert that sets only
	 * current_userid still yields a valid row with both counts at 0.
	 */
	public static final String table_user_operation = "CREATE TABLE "
			+ "[user_operation] (" + "[id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
			+ "[adate] DATETIME\tDEFAULT (datetime('now','localtime')) NOT NULL,"
			+ "[current_userid] VARCHAR(100) NULL,"
			+ "[code] INTEGER DEFAULT 0 NOT NULL,"
			+ "[operation_count] INTEGER DEFAULT 0 NOT NULL" + ");" + "";

	/**
	 * current_userid and message_sn_ex are both nullable text, with no unique constraint, so a
	 * read marker for the same message can be stored more than once.
	 */
	public static final String table_session_message_is_read = "CREATE TABLE "
			+ "[session_message_is_read] (" + "[id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
			+ "[adate] DATETIME\tDEFAULT (datetime('now','localtime')) NOT NULL,"
			+ "[current_userid] VARCHAR(100) NULL,"
			+ "[message_sn_ex] VARCHAR(100) NULL" 
			+ ");" + "";

	/**
	 * message_send_time is LARGEINT, which SQLite gives INTEGER affinity because the type name
	 * contains INT; it defaults to 0. is_read, message_main and receiver_type default to 1, while
	 * message_send_status, message_type and audio_time default to 0.
	 */
	public static final String table_session_message = "CREATE TABLE "
			+ "[session_message] (" + "[id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
			+ "[adate] DATETIME\tDEFAULT (datetime('now','localtime')) NOT NULL,"
			+ "[message_id] INTEGER DEFAULT 0 NOT NULL,"
			+ "[message_sn_ex] VARCHAR(100) NULL," 
			+ "[message_session_id] VARCHAR(100) NULL," 
			+ "[message_send_time] LARGEINT DEFAULT 0 NOT NULL," 
			+ "[message_sender_id] VARCHAR(100) NULL,"
			+ "[message_content] VARCHAR(100) NULL," 
			+ "[message_pictures_url] VARCHAR(100) NULL," 
			+ "[message_send_status] INTEGER DEFAULT 0 NOT NULL," 
			+ "[message_type] INTEGER DEFAULT 0 NOT NULL," 
			+ "[message_sender] VARCHAR(100) NULL," 
			+ "[message_main] INTEGER DEFAULT 1 NOT NULL," 
			+ "[receiver_type] INTEGER DEFAULT 1 NOT NULL," 
			+ "[is_read] INTEGER DEFAULT 1 NOT NULL,"
			+ "[audio_time] INTEGER DEFAULT 0 NOT NULL" 
			+ ");" + "";

	/**
	 * Indexes message_sn_ex in session_message; like the next two, every insert or update on the
	 * table also maintains this index.
	 */
	public static final String index_message_sn_ex_session_message = "CREATE INDEX [message_sn_ex_session_message] on [session_message] ([message_sn_ex] asc);";
	/**
	 * An ascending index on send time also lets ORDER BY message_send_time read rows in index
	 * order.
	 */
	public static final String index_message_send_time_session_message = "CREATE INDEX [message_send_time_session_message] on [session_message] ([message_send_time] asc);";
	/**
	 * Indexes message_session_id so one session's messages can be fetched without a full scan.
	 */
	public static final String index_message_session_id_session_message = "CREATE INDEX [message_session_id_session_message] on [session_message] ([message_session_id] asc);";

	/**
	 * Several INTEGER columns here have a DEFAULT but no NOT NULL, such as session_unread_count,
	 * so an explicit NULL is still stored. session_speak_able and group_type default to 1, the
	 * other flags to 0; session_members is VARCHAR with no length.
	 */
	public static final String table_session_list = "CREATE TABLE "
			+ "[session_list] (" + "[id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
			+ "[adate] DATETIME\tDEFAULT (datetime('now','localtime')) NOT NULL,"
			+ "[session_id] INTEGER DEFAULT 0 NOT NULL,"
			+ "[session_name] VARCHAR(100) NULL," 
			+ "[session_member_count] INTEGER DEFAULT 0,"
			+ "[session_member_pictures] VARCHAR(100) NULL,"
			+ "[session_update_time] LARGEINT DEFAULT 0 NOT NULL," 
			+ "[session_unread_count] INTEGER DEFAULT 0,"
			+ "[session_last_message] VARCHAR(100) NULL,"
			+ "[session_is_mine] INTEGER DEFAULT 0," 
			+ "[session_is_multi] INTEGER DEFAULT 0,"
			+ "[session_is_need_notify] INTEGER DEFAULT 0,"
			+ "[session_speak_able] INTEGER DEFAULT 1,"
			+ "[group_type] INTEGER DEFAULT 1," 
			+ "[session_status] INTEGER DEFAULT 0,"
			+ "[session_leader] VARCHAR(100) NULL,"
			+ "[session_members] VARCHAR NULL,"
			+ "[partner] VARCHAR(100) NULL," 
			+ "[session_title] VARCHAR(100) NULL,"
			+ "[group_desc] VARCHAR(255) NULL ,"
			+ "[session_name_sortkey] VARCHAR(255) NULL ," 
			+ "[session_title_sortkey] VARCHAR(255) NULL "
			+ ");";

	/**
	 * Indexes session_id, the column lookups into session_list use.
	 */
	public static final String index_session_id_session_list = "CREATE INDEX [session_id_session_list] on [session_list] ([session_id] asc);";

	/**
	 * group_id has no unique constraint, so keeping one row per group depends on whoever writes
	 * here; group_message_current_id is LARGEINT with INTEGER affinity and default 0.
	 */
	public static final String table_group_message_current_index_id = "CREATE TABLE "
			+ "[group_message_current_index_id] (" + "[id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
			+ "[adate] DATETIME\tDEFAULT (datetime('now','localtime')) NOT NULL,"
			+ "[group_id] INTEGER DEFAULT 0 NOT NULL,"
			+ "[group_message_current_id] LARGEINT DEFAULT\t0 NOT NULL"
			+ ");" + "";

	/**
	 * keyword is nullable with no unique constraint, so the same keyword can appear twice.
	 */
	public static final String table_chat_information_filter = "CREATE TABLE "
			+ "[chat_information_filter] (" + "[id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
			+ "[adate] DATETIME\tDEFAULT (datetime('now','localtime')) NOT NULL,"
			+ "[keyword] VARCHAR(200) NULL" 
			+ ");";

	/**
	 * This index is named keyword, a name that must not be reused by another index or table in the
	 * schema.
	 */
	public static final String index_keyword = "CREATE INDEX [keyword] on [chat_information_filter] ([keyword] asc);";

	/**
	 * The three expression columns are nullable text; only adate gets a default.
	 */
	public static final String table_expression_card = "CREATE TABLE "
			+ "[expression_card](" + "[id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
			+ "[expression_id] VARCHAR(100) NULL ,"
			+ "[expression_name] VARCHAR(100) NULL  ,"
			+ "[expression_user_id] VARCHAR(100) NULL  ,"
			+ "[adate] DATETIME\tDEFAULT (datetime('now','localtime')) NOT NULL"
			+ ");";

	/**
	 * Most columns are LARGEINT NOT NULL with default 0 and INTEGER affinity, but message_type is
	 * nullable with no default. The text held in message and message_content sits in two separate
	 * columns.
	 */
	public static final String table_message = "CREATE TABLE "
			+ "[message] (" + "[id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
			+ "[adate] DATETIME DEFAULT (datetime('now','localtime')) NOT NULL,"
			+ "[current_userid] LARGEINT DEFAULT 0 NOT NULL,"
			+ "[userid_send_id] LARGEINT DEFAULT 0 NOT NULL,"
			+ "[userid_receive_id] LARGEINT DEFAULT\t0 NOT NULL," 
			+ "[message] text NULL," 
			+ "[message_session_uuid] LARGEINT DEFAULT 0 NOT NULL,"
			+ "[message_type] LARGEINT NULL ," 
			+ "[is_read] LARGEINT DEFAULT 0 NOT NULL,"
			+ "[is_send_ok] LARGEINT DEFAULT 0 NOT NULL," 
			+ "[message_sn_ex] VARCHAR(200) NULL," 
			+ "[message_md5_ex] VARCHAR(200) NULL," 
			+ "[idx_ex] LARGEINT DEFAULT 0 NOT NULL,"
			+ "[is_overdue] LARGEINT DEFAULT 0 NOT NULL," 
			+ "[message_content] text NULL," 
			+ "[topic_msg_type] LARGEINT DEFAULT 0 NOT NULL,"
			+ "[topic_msg_index] LARGEINT DEFAULT 0 NOT NULL," 
			+ "[topic_msg_sort_icon] LARGEINT DEFAULT\t0 NOT NULL," 
			+ "[send_state] LARGEINT DEFAULT 0 NOT NULL" 
			+ ");" + "";

	/**
	 * Despite its name, this index covers only userid_receive_id; current_userid gets its own
	 * index further down.
	 */
	public static final String index_current_userid_receive_id = "CREATE INDEX [current_userid_receive_id] on [message] ([userid_receive_id] asc);";
	/**
	 * Indexes message_session_uuid so rows of one session can be found without a scan.
	 */
	public static final String index_message_session_uuid_message = "CREATE INDEX [message_session_uuid_message] on [message] ([message_session_uuid] asc);";
	/**
	 * Indexes message_type; rows with a NULL type are still entered in the index.
	 */
	public static final String index_message_type_message = "CREATE INDEX [message_type_message] on [message] ([message_type] asc);";
	/**
	 * Indexes message_sn_ex for lookups by that value.
	 */
	public static final String index_message_sn_ex_message = "CREATE INDEX [message_sn_ex_message] on [message] ([message_sn_ex] asc);";
	/**
	 * Indexes message_md5_ex for lookups by that value.
	 */
	public static final String index_message_md5_ex_message = "CREATE INDEX [message_md5_ex_message] on [message] ([message_md5_ex] asc);";
	/**
	 * The tab before asc works as whitespace, the same as a space.
	 */
	public static final String index_idx_ex_message = "CREATE INDEX [idx_ex_message] on [message] ([idx_ex]\tasc);";
	/**
	 * The seventh index on message; each index adds work to every insert into this table.
	 */
	public static final String index_current_userid_message = "CREATE INDEX [current_userid_message] on [message] ([current_userid] asc);";

	/**
	 * 消息草稿表
	 */
	public static final String TABLE_SESSION_MESSAGE_DRAFT = "create table [session_message_draft]" +
			" ([id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
			"[session_id] VARCHAR NULL," +
			"[draft] VARCHAR NULL);";
	
	/**
	 * The index itself is named session_id, which has to stay unique among the schema's index and
	 * table names.
	 */
	public static final String INDEX_SESSION_MESSAGE_DRAFT = "CREATE INDEX [session_id] on [session_message_draft] ([session_id] asc );";
	
	/**
	 * Only current_userid, today_conversations, weme_group_list_info_on_or_off, group_status and
	 * group_vote_cur_score are NOT NULL, each defaulting to 0; group_pro is TEXT and the rest are
	 * nullable.
	 */
	public static final String table_weme_group_list = "CREATE TABLE [weme_group_list] "
			+ "(" + "[id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
			+ "[adate] DATETIME\tDEFAULT (datetime('now','localtime')) NOT NULL,"
			+ "[current_userid]\tINTEGER DEFAULT 0 NOT NULL,"
			+ "[today_conversations] INTEGER DEFAULT 0 NOT NULL,"
			+ "[group_last_update_time]\tVARCHAR(200) NULL,"
			+ "[weme_group_list_info_on_or_off] INTEGER\tDEFAULT\t0 NOT NULL,"
			+ "[weme_group_list_id]\tINTEGER\tNULL," 
			+ "[group_name] VARCHAR(200) NULL,"
			+ "[group_adate] VARCHAR(100) NULL,"
			+ "[group_adate_create] VARCHAR(100) NULL,"
			+ "[group_sn] VARCHAR(200) NULL,"
			+ "[group_max_limit] INTEGER NULL,"
			+ "[group_bulletin_info] VARCHAR(200) NULL,"
			+ "[group_description] VARCHAR(200)\tNULL,"
			+ "[group_url_for_zbar] VARCHAR(200) NULL,"
			+ "[group_url_for_cover] VARCHAR(200) NULL," 
			+ "[group_permission] INTEGER NULL,"
			+ "[group_current_total_number]\tINTEGER NULL,"
			+ "[group_url_for_icon] VARCHAR(200) NULL,"
			+ "[group_flag] VARCHAR(200) NULL,"
			+ "[group_category_id] INTEGER NULL,"
			+ "[group_url] VARCHAR(200)\tNULL,"
			+ "[group_msg_block] INTEGER NULL,"
			+ "[group_msg_new] INTEGER NULL,"
			+ "[group_agree_status] INTEGER\tNULL,"
			+ "[group_pro] TEXT NULL,"
			+ "[group_invitor] VARCHAR(50) NULL,"
			+ "[group_blacklist] INTEGER NULL,"
			+ "[group_blocker] INTEGER NULL,"
			+ "[group_special_flag] INTEGER NULL,"
			+ "[group_super_ids] VARCHAR(200) NULL," 
			+ "[group_status] INTEGER DEFAULT 0 NOT NULL,"
			+ "[sort_key] VARCHAR(200) NULL," 
			+ "[group_vote_cur_score] INTEGER DEFAULT 0 NOT NULL" 
			+ ");";

	/**
	 * Indexes current_userid so one user's group rows can be found without a full scan.
	 */
	public static final String index_weme_group_list_current_userid = "CREATE INDEX [weme_group_list_current_userid] on [weme_group_list] ([current_userid] asc );";

	/**
	 * The table this statement creates is named message_send_error; every id column here is
	 * nullable VARCHAR(100), so ids are stored as text.
	 */
	public static final String table_topic_msg_send_error = "CREATE TABLE "
			+ "[message_send_error] (" + "[id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
			+ "[adate] DATETIME\tDEFAULT (datetime('now','localtime')) NOT NULL,"
			+ "[current_userid] VARCHAR(100) NULL,"
			+ "[message_send_error_id] VARCHAR(100) NULL,"
			+ "[message_uuid]  VARCHAR(100) NULL,"
			+ "[reply_user_id] VARCHAR(100) NULL," + "[group_id] VARCHAR(100) NULL" + ");" + "";

	/**
	 * idx is LARGEINT NOT NULL with default 0, and keyword is nullable text.
	 */
	public static final String table_weme_keyword = "CREATE TABLE [weme_keyword] ("
			+ "[id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
			+ "[adate] DATETIME DEFAULT (datetime('now','localtime')) NOT NULL,"
			+ "[idx] LARGEINT DEFAULT 0 NOT NULL,"
			+ "[keyword] VARCHAR(200) NULL" + ");";

	/**
	 * The statement is split over two literals; the leading space in the second keeps INDEX and
	 * the index name apart.
	 */
	public static final String index_weme_keyword_keyword = "CREATE INDEX"
			+ " [weme_keyword_keyword] on [weme_keyword] ([keyword] asc );";

	/**
	 * Builds the table named by NOTIFY_TABLE, with columns matching the NOTIFY_* names above.
	 * notify_status is NOT NULL with default 0, while notify_type and display_flag stay NULL if
	 * not given.
	 */
	public static final String table_message_notify_new = "CREATE TABLE "
			+ "[message_notify_new](" + "[id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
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

	/**
	 * Indexes current_userid so one receiver's notifications can be found without a full scan.
	 */
	public static final String index_current_userid_message_notify_new = "CREATE INDEX [current_userid_message_notify_new]"
			+ " on [message_notify_new] ([current_userid] asc);";

	/**
	 * sender_id is INTEGER, while group_id, post_id and reply_id are text, so those ids compare as
	 * strings; notify_status here is nullable, unlike in message_notify_new.
	 */
	public static final String table_message_notify_center = "CREATE TABLE "
			+ "[message_notify_center](" + "[id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
			+ "[adate] DATETIME DEFAULT (datetime('now','localtime')) NOT NULL,"
			+ "[current_userid] INTEGER DEFAULT 0 NOT NULL,"
			+ "[notify_sn] text NULL," 
			+ "[notify_adate] VARCHAR(100) NULL," 
			+ "[notify_type] INTEGER NULL," 
			+ "[notify_content] text NULL," 
			+ "[notify_status] INTEGER NULL,"
			+ "[sender_id] INTEGER NULL," 
			+ "[sender_avatar] VARCHAR(200) NULL," 
			+ "[sender_name] VARCHAR(100)\tNULL,"
			+ "[group_id] text NULL," 
			+ "[group_name] VARCHAR(100) NULL,"
			+ "[group_avatar] VARCHAR(200) NULL," 
			+ "[post_sn] text NULL ,"
			+ "[reply_sn] text NULL\t," 
			+ "[post_id] text NULL ," 
			+ "[reply_id] text NULL\t,"
			+ "[notify_extra] text NULL," 
			+ "[display_flag] INTEGER NULL" 
			+ ");";

	/**
	 * Like the index above, the leading space in the second literal keeps the SQL tokens
	 * separated.
	 */
	public static final String index_current_userid_message_notify_center = "CREATE INDEX"
			+ " [current_userid_message_notify_center] on [message_notify_center] ([current_userid] asc);";

	/**
	 * type is NOT NULL with default 0, while game_id, content, ext and time are nullable; time is
	 * INTEGER.
	 */
	public static final String table_synch_game = "CREATE TABLE "
			+ "[synch_game](" + "[id] INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
			+ "[adate] DATETIME DEFAULT (datetime('now','localtime')) NOT NULL,"
			+ "[current_userid] INTEGER DEFAULT 0 NOT NULL,"
			+ "[game_id]  VARCHAR(100) NULL,"
			+ "[type] INTEGER DEFAULT 0 NOT NULL," 
			+ "[content] text NULL,"
			+ "[ext] text NULL," 
			+ "[time] INTEGER NULL" 
			+ ");";

}
