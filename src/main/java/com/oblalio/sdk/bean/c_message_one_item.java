/*
 * Extends the base message with two flags, whether the message is read and whether its data is ok,
 * both false until set. It also adds a table of int message type codes. The constructors only
 * forward to the base class, so a new item has the base defaults plus these two false flags.
 */
package com.oblalio.sdk.bean;

/**
 * 
 *消息项目类 
 *
 */
public class c_message_one_item extends c_message_base {
	
	/**
	 * A static nested class, so codes are read as
	 * c_message_one_item.c_message_type.message_type_text. The codes fall in three ranges: 0 to
	 * 40, 1000 to 1011 and 2001 to 2004. No constant uses 34 or 1003, and declarations are out of
	 * numeric order (20 before 19, 39 before 35), so check the whole list for a free value before
	 * adding one.
	 */
	public static class  c_message_type
	{  
		/**
		 * Comparing one of these int constants with get_m_n_message_type() using == unboxes the
		 * Integer. A message whose type was set to null therefore throws NullPointerException in
		 * that comparison.
		 */
		public static final int  message_type_text = 0; // 消息类型：文本
		public static final int  message_type_audio = 1; //消息类型：音频
		public static final int  message_type_emotion = 2; //消息类型 :表情
		public static final int  message_type_picture = 3; //消息类型 :图片
		public static final int  message_type_emotion_one_big_piture = 4; //消息类型 :大表情
		public static final int  message_type_system_bulletin = 5; //消息类型 :公告
		public static final int  message_type_welcome = 6; //消息类型 :欢迎
		public static final int  message_type_logout_system= 7; //消息类型 :退出
		public static final int  message_type_logout_system_by_kick_out= 8; //消息类型 :被踢出
		public static final int  message_type_group_invite_user_add= 9; //消息类型 : 群组新来人通知
		public static final int  message_type_group_invite_user_add_ok= 10; //消息类型:群组审核通知
		public static final int message_type_user_weme_a_add_b_ok_for_a = 11;// 消息类型:A和B加好友成功后，服务器发送给A一条消息 
		public static final int message_type_group_user_exit_group = 12;// 消息类型:用户退出群组
		public static final int message_type_group_super_user_dismiss_group = 13;// 消息类型:群主解散群
		public static final int  message_type_group_admin_user_set = 14; //消息类型:群主设置管理员
		public static final int  message_type_group_admin_user_cancel= 15; //消息类型:取消管理员
		public static final int  message_type_group_user_delete= 16; //消息类型:群管理员，踢人
		public static final int message_type_user_weme_a_add_b_ok_for_b = 17;
		public static final int message_type_user_weme_a_add_b_ok = 18;
		public static final int  message_type_group_batch_handl_all_user_verify = 20; //消息类型:批量处理待审核的所有用户
		public static final int message_type_user_weme_a_add_b_verification_send_friend_requst_to_b = 19;// 消息类型:weme用户A添加B进行验证，服务器发送消息给B进行审核。
		public static final int message_type_user_weme_a_add_b_verification_ok_for_a = 21;// 消息类型:weme用户A添加B进行验证，服务器帮A自动通过验证，发送消息给A
		public static final int message_type_user_weme_a_add_b_verification_ok_for_b = 22;// 消息类型:weme用户A添加B进行验证，服务器帮B自动通过验证，发送消息给B
		public static final int 	message_type_user_weme_a_add_b_verification_ok = 23;//消息类型:weme用户A添加B进行验证，A和B验证通过成功，互相是好友
		public static final int  message_type_user_three_a_add_b_ok_for_b = 24; //消息类型:B同意添加A
		public static final int  message_type_user_three_a_add_b_ok_for_a = 25; //消息类型:A同意添加B
		public static final int  message_type_user_three_a_add_b_ok = 26; //消息类型:A和B加好友成功
		public static final int  message_type_user_three_a_add_b_verification_send_friend_requst_to_a = 27; //消息类型:服务器向A发送一条好友请求通知
		public static final int  message_type_user_three_a_add_b_verification_send_friend_requst_to_b = 28; //消息类型:服务器向B发送一条好友请求通知
		public static final int  message_type_user_three_a_add_b_verification_ok_for_a = 29; //消息类型:三人加好友A点击允许B加好友的按钮                                                                                  
		public static final int  message_type_user_three_a_add_b_verification_ok_for_b = 30; //消息类型:三人加好友B点击允许A加好友的按钮
		public static final int  message_type_user_three_a_add_b_verification_ok = 31;//消息类型:三人加好友AB验证通过后，AB成为好友
		public static final int message_type_user_delete_friend = 32;//消息类型:删除好友
		public static final int message_type_user_game_big_no_recommd_friends = 33;
		/**
		 * 消息类型:大家都没有好友TIPS文本消息
		 */
		public static final int message_type_you_both_no_friend_tips = 39;
		
		public static final int message_type_first_welcome_add_into_weme= 35;//消息类型:首次欢迎语
		public static final int message_type_user_send_game_info= 36;//消息类型:分享游戏信息
		public static final int message_type_user_recent_play_game= 37;//消息类型:最近玩的游戏
		public static final int message_type_user_message_echo= 38;//回显消息
		public static final int message_type_game_send_message_to_friend= 40;
		/**
		 * Start of the four-digit block; in this block the numeric suffix of each name repeats the
		 * constant's value.
		 */
		public static final int message_type_weme_group_a_dismiss_group_1001= 1001;//消息类型:群组解散通知
		public static final int message_type_weme_group_a_start_chat_with_b_1000= 1000;//消息类型:发起单聊通知
		public static final int message_type_weme_group_a_tell_group_info_to_friend_1002= 1002;//消息类型:分享群聊信息
		public static final int message_type_weme_group_friend_xxx_add_a_friend_1004= 1004;//消息类型:好友添加好友通知
		public static final int message_type_weme_group_main_message_peak_ok_or_down_1005= 1005;//消息类型:主消息置顶或取消置顶
		public static final int message_type_weme_group_user_exit_group_1006= 1006;//消息类型:用户退群
		public static final int message_type_weme_group_user_delete_main_message_1007= 1007;//消息类型:删除主消息
		public static final int message_type_weme_group_group_owner_modify_group_avatar_1008= 1008;//消息类型:群头像通知
		public static final int message_type_weme_group_kick_out_system_1009= 1009;//消息类型:被踢
		public static final int message_type_weme_group_added_blacklist_1010= 1010;//消息类型:群黑名单
		public static final int message_type_weme_group_added_blocker_1011= 1011;//消息类型:设置屏蔽
		//lobi通知
		public static final int message_type_lobi_text_pic= 2001;//消息类型:lobi的通知
		public static final int message_type_lobi_emotion= 2002;//消息类型:lobi表情.
		public static final int message_type_lobi_group_info_recomm= 2003;//消息类型:lobi群信息推荐.
		public static final int message_type_lobi_group_info_request= 2004;//消息类型:lobi群信息请求.
	}
	
	public c_message_one_item() 
	{
		super();
	}

		/**
		 * False by default, and only the setter below changes it, so it reflects only what callers
		 * record.
		 */
		private  boolean is_message_data_ok;
		
		public  boolean get_is_message_data_ok()
		{
			return is_message_data_ok;
		}
		public void  set_is_message_data_ok( boolean value)
		{
			this.is_message_data_ok= value;
		}
	
	/**
	 * Also false by default, including for items built by the six-argument constructor.
	 */
	private  boolean is_read;
	
	public  boolean get_is_read()
	{
		return is_read;
	}
	public void  set_is_read( boolean value)
	{
		this.is_read= value;
	}

	/**
	 * Forwards all six values to the base constructor; is_read and is_message_data_ok stay false.
	 */
	public c_message_one_item(String str_user_send_id,
			String str_user_receive_id, String str_message,
			String str_message_session_uuid, Integer n_message_type,
			String str_message_sn) {
		super(str_user_send_id, str_user_receive_id, str_message,
				str_message_session_uuid, n_message_type, str_message_sn);
	}

	

}
