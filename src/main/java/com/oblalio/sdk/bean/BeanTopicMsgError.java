/*
 * Holds the identifiers of one failed reply to a post as a plain record with getters and setters.
 */
package com.oblalio.sdk.bean;

/**
 * 发送帖中的回复失败项
 */
public class BeanTopicMsgError {

	/**
	 * A primitive int, so an unset id reads as 0 rather than null.
	 */
	private int id;
	private String msgSendErrorId;
	private String msgUuid;
	private String replyUserId;
	private String groupId;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getMsgSendErrorId() {
		return msgSendErrorId;
	}
	public void setMsgSendErrorId(String msgSendErrorId) {
		this.msgSendErrorId = msgSendErrorId;
	}
	public String getMsgUuid() {
		return msgUuid;
	}
	public void setMsgUuid(String msgUuid) {
		this.msgUuid = msgUuid;
	}
	public String getReplyUserId() {
		return replyUserId;
	}
	public void setReplyUserId(String replyUserId) {
		this.replyUserId = replyUserId;
	}
	public String getGroupId() {
		return groupId;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
}
