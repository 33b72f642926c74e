package com.oblalio.sdk.bean;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One group topic or reply, as a row of the message table. A topic has message_session_uuid "1"
 * and its own sn in message_sn_ex; a reply has "-2", its own sn in message_sn_ex and the topic's sn
 * in message_md5_ex. The body is the MessageContent JSON in message, parsed into mMessageContent.
 */
public class MessageItem {

	/** 本地数据库id */
	private int id = 0;
	private String user_send_id = "0";
	private String user_receive_id = "0";
	private String message = "";
	private String message_session_uuid = "";
	private String message_type = "0";
	private String message_sn_ex;
	private String message_md5_ex;
	private long idx_ex = 0;
	/** 0 发送成功, 1 发送失败, 2 发送中 */
	private int sendState = 0;
	/** 话题类型 0 普通; "5" 与 "10" 显示排序图标 */
	private String topicMsgType = "0";
	private int topicMsgIndex = 0;
	private String topicMsgSortIcon = "";
	private MessageContent mMessageContent;

	/** Filled in for search results from the group list. */
	public String groupName;
	public String groupHeadUrl;
	/** Send retries so far; see ConversationHttpHelper.message_send. */
	public int sendErrorNumber = 0;
	/** Picture upload retries so far. */
	public int upload_file_times = 0;

	public MessageItem() {
	}

	/**
	 * Reads one decoded one_message of endpoints 606 and 616. Its keys are the message table's column
	 * names (userid_send_id, userid_receive_id, message, message_session_uuid, message_type,
	 * message_sn_ex, message_md5_ex, idx_ex, topic_msg_type, topic_msg_index, topic_msg_sort_icon);
	 * "message" holds the MessageContent JSON, as text or as an object. Without it mMessageContent
	 * stays null, and text that is not a JSON object leaves every field at its default.
	 */
	public MessageItem(String json) {
		try {
			JSONObject o = new JSONObject(json);
			user_send_id = o.optString("userid_send_id", user_send_id);
			user_receive_id = o.optString("userid_receive_id", user_receive_id);
			message = o.optString("message", message);
			message_session_uuid = o.optString("message_session_uuid", message_session_uuid);
			message_type = o.optString("message_type", message_type);
			message_sn_ex = o.optString("message_sn_ex", null);
			message_md5_ex = o.optString("message_md5_ex", null);
			idx_ex = o.optLong("idx_ex", 0);
			topicMsgType = o.optString("topic_msg_type", topicMsgType);
			topicMsgIndex = o.optInt("topic_msg_index", 0);
			topicMsgSortIcon = o.optString("topic_msg_sort_icon", topicMsgSortIcon);
			if (!TextUtils.isEmpty(message)) {
				mMessageContent = new MessageContent(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUser_send_id() {
		return user_send_id;
	}

	public void setUser_send_id(String user_send_id) {
		this.user_send_id = user_send_id;
	}

	public String getUser_receive_id() {
		return user_receive_id;
	}

	public void setUser_receive_id(String user_receive_id) {
		this.user_receive_id = user_receive_id;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage_session_uuid() {
		return message_session_uuid;
	}

	public void setMessage_session_uuid(String message_session_uuid) {
		this.message_session_uuid = message_session_uuid;
	}

	public String getMessage_type() {
		return message_type;
	}

	public void setMessage_type(String message_type) {
		this.message_type = message_type;
	}

	public String getMessage_sn_ex() {
		return message_sn_ex;
	}

	public void setMessage_sn_ex(String message_sn_ex) {
		this.message_sn_ex = message_sn_ex;
	}

	public String getMessage_md5_ex() {
		return message_md5_ex;
	}

	public void setMessage_md5_ex(String message_md5_ex) {
		this.message_md5_ex = message_md5_ex;
	}

	public long getIdx_ex() {
		return idx_ex;
	}

	public void setIdx_ex(long idx_ex) {
		this.idx_ex = idx_ex;
	}

	public int getSendState() {
		return sendState;
	}

	public void setSendState(int sendState) {
		this.sendState = sendState;
	}

	public String getTopicMsgType() {
		return topicMsgType;
	}

	public void setTopicMsgType(String topicMsgType) {
		this.topicMsgType = topicMsgType;
	}

	public int getTopicMsgIndex() {
		return topicMsgIndex;
	}

	public String getTopicMsgSortIcon() {
		return topicMsgSortIcon;
	}

	public void setTopicMsgSortIcon(String topicMsgSortIcon) {
		this.topicMsgSortIcon = topicMsgSortIcon;
	}

	public MessageContent getmMessageContent() {
		return mMessageContent;
	}

	public void setmMessageContent(MessageContent mMessageContent) {
		this.mMessageContent = mMessageContent;
	}
}
