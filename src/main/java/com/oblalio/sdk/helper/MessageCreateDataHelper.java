/*
 * Builds outgoing MessageItem objects for a new topic message and for a reply. Each public factory
 * fills a MessageContent, and its private partner serializes that content to JSON inside a
 * MessageItem. A main message gets a fresh uuid as its main serial, session uuid "1" and reply
 * serial "0". A reply gets a fresh uuid as its reply serial, the caller's main serial, and session
 * uuid "-2".
 */
package com.oblalio.sdk.helper;

import android.content.Context;

import com.oblalio.sdk.bean.MessageContent;
import com.oblalio.sdk.bean.MessageItem;
import com.oblalio.sdk.comm.MsgConstant;

public class MessageCreateDataHelper {
	
	
	
	// 创建主题消息
	public static MessageItem factoryCreateMainMsg(Context context,String mainMsgText,
			String[] mainListPic,
			String sendUserId,
			String recivedGroupId,
			long serverNewTime){
		
		MessageContent msgContent = new MessageContent();
		
		msgContent.setB_is_my_message(true); 
		msgContent.setM_nums_boo(0); 
		msgContent.setM_nums_goo(0); 
		
		msgContent.setM_nums_reply(0); 
		
		msgContent.setSend_user_id(sendUserId); 
		
		msgContent.setRecived_group_id(recivedGroupId);
		
		msgContent.setMessage_type(MsgConstant.msgTypetxtORImg);
		
		msgContent.setB_send_data_ok(true);
		
		msgContent.setMessage_reply_sn("0");
		
		// Each path is followed by a comma, so {"a.jpg","b.jpg"} becomes "a.jpg,b.jpg," and a null
		// array gives "".
		String listPic="";
		if(null != mainListPic){
			for (String s : mainListPic) {
				listPic = listPic + s +",";
			}
		}
		
		msgContent.setMlist_message_pic(listPic);
		
		msgContent.setMessage_svr_sn("0");
		
		msgContent.setMessage_main_sn(PhoneHelper.uuidCreate());
		
		msgContent.setMessage_uuid("1");
	
		msgContent.setMessage_text(mainMsgText);
		
		// The numeric time and its display string both come from the same serverNewTime.
		msgContent.setMessage_svr_send_time_long(serverNewTime);
		msgContent.setMessage_svr_send_time(ServerTimeHelper.changeChatTime(serverNewTime));
		
		msgContent.setB_send_data_ok(true);
		
		
		
		return factoryMainMsgItem(context,msgContent);
		
	}
	
	// 主消息
	private static MessageItem factoryMainMsgItem(Context context,MessageContent msgContent){
		MessageItem msgItem = new MessageItem();
		
		msgItem.setUser_send_id(msgContent.getSend_user_id()); 
		
		msgItem.setUser_receive_id(msgContent.getRecived_group_id()); 
		
		String msgText = MessageContent.toJsonString(msgContent);
		msgItem.setMessage(msgText);
		
		msgItem.setMessage_session_uuid(msgContent.getMessage_uuid()); 
		
		msgItem.setMessage_type(msgContent.getMessage_type()+"");
		
		msgItem.setMessage_sn_ex(msgContent.getMessage_main_sn());
		
		// The item's index uses ServerTimeHelper's current server time at build time, not the
		// serverNewTime passed to the factory.
		msgItem.setIdx_ex(ServerTimeHelper.getInstance(context).getServerTimeInMillis());
		
		// Main messages carry "0" here; factoryReplyMsgItem puts the parent's main serial in this
		// slot instead.
		msgItem.setMessage_md5_ex("0"); 
		msgItem.setmMessageContent(msgContent);
		return msgItem;
	}
	
	
	//创建回复消息
	public static MessageItem factoryCreateReplyMsg(Context context,String msgText,
			String[] listPic,
			String sendUserId,
			String mainMsgId,
			String msgSnEx,
			long serverNewTime){
		
		MessageContent msgContent = new MessageContent();
		
		msgContent.setB_is_my_message(true); 
		msgContent.setM_nums_boo(0); 
		msgContent.setM_nums_goo(0); 
		
		msgContent.setM_nums_reply(0); 
		
		msgContent.setSend_user_id(sendUserId); 
		
		// For replies the receiving id is the mainMsgId argument, so the item's receive id comes
		// from the parent message rather than a group.
		msgContent.setRecived_group_id(mainMsgId);
		
		msgContent.setMessage_type(MsgConstant.msgTypetxtORImg);
		
		msgContent.setB_send_data_ok(true);
		
		msgContent.setMessage_text(msgText);
		
		msgContent.setMessage_svr_send_time_long(serverNewTime);
		msgContent.setMessage_svr_send_time(ServerTimeHelper.changeChatTime(serverNewTime));
		
		// Replies always store an empty picture list, whatever listPic holds.
		msgContent.setMlist_message_pic("");
		
		msgContent.setMessage_main_sn(msgSnEx);
		
		msgContent.setMessage_svr_sn("0");
		
		msgContent.setMessage_reply_sn(PhoneHelper.uuidCreate());
		
		msgContent.setMessage_uuid("-2");
	
		
		return factoryReplyMsgItem(context,msgContent);
	}
	
	// 回复消息
	private static MessageItem factoryReplyMsgItem(Context context,MessageContent msgContent){
		MessageItem msgItem = new MessageItem();
		msgItem.setUser_send_id(msgContent.getSend_user_id());
		msgItem.setUser_receive_id(msgContent.getRecived_group_id()); 
		String msgText = MessageContent.toJsonString(msgContent);
		msgItem.setMessage(msgText);
		msgItem.setMessage_session_uuid(msgContent.getMessage_uuid());
		msgItem.setMessage_type(msgContent.getMessage_type()+"");
		// A reply's sn_ex is its own reply serial and its md5_ex is the main serial.
		// SendTopicMsgHelper reads these two fields from a stored parent to build the next reply.
		msgItem.setMessage_sn_ex(msgContent.getMessage_reply_sn());
		msgItem.setIdx_ex(ServerTimeHelper.getInstance(context).getServerTimeInMillis());
		msgItem.setMessage_md5_ex(msgContent.getMessage_main_sn()); 
		msgItem.setmMessageContent(msgContent);
		return msgItem;
	}
}
