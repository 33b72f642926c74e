/*
 * Groups one main MessageItem with up to two reply MessageItem slots and an int message type.
 * Nothing here links the three items: the reply slots stay null until set, and msgType starts at
 * 0.
 */
package com.oblalio.sdk.bean;

public class c_bean_message_main {
	
	
	private MessageItem mainMsgItem;
	private MessageItem replyMainMsgItem1;
	private MessageItem replyMainMsgItem2;
	private int msgType;
	
	public c_bean_message_main()
	{
		msgType=0;
	}
	
	/**
	 * Public field with no accessor; it defaults to false.
	 */
	public boolean b_botton_create_group_info;
	
	public MessageItem getMainMsgItem() {
		return mainMsgItem;
	}

	public void setMainMsgItem(MessageItem mainmsgItem) {
		this.mainMsgItem = mainmsgItem;
	}

	public MessageItem getReplyMainMsgItem1() {
		return replyMainMsgItem1;
	}
	
	public void setReplyMainMsgItem1(MessageItem replyMainmsgItem1) {
		this.replyMainMsgItem1 = replyMainmsgItem1;
	}
	
	public MessageItem getReplyMainMsgItem2() {
		return replyMainMsgItem2;
	}
	
	public void setReplyMainMsgItem2(MessageItem replyMainmsgItem2) {
		this.replyMainMsgItem2 = replyMainmsgItem2;
	}
	
	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}
}
