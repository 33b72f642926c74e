/*
 * Integer codes for a session's kind: friends 0 and group 1, while the other kinds use -1, -2, 99
 * or 100.
 */
package com.oblalio.sdk.comm;

/**
 * session分类编号
 */
public class c_session_type 
{
	public static final int session_friends = 0;// 好友
	public static final int session_group = 1;// 群组
	public static final int session_game = -1;// 游戏
	public static final int session_weme_group = 100; //小助手
	public static final int session_new_friend = 99; //新好友
	public static final int session_message_reply = -2;// 消息回复
}
