/*
 * Holds one notification as string fields that callers fill through setters and read back through
 * getters. Several getters turn null or empty values into "" (or "0" for db_id) rather than
 * passing them on, while the rest return the field as stored. setData decodes HTML before storing,
 * the two interface overrides expose the title and date, and clone yields a field-by-field copy.
 */
package com.oblalio.sdk.bean;

import android.text.Html;
import android.text.TextUtils;

import com.oblalio.sdk.interfaces.INotifyBean;

import java.io.Serializable;

public class BeanNotifyBase implements INotifyBean, Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * 消息类型，前台采用不同的UI展示
	 */
	protected String type = "";
	
	/**
	 * 消息时间
	 */
	protected String date = "";
	
	/**
	 * 消息内容
	 */
	protected String data = "";
	
	/**
	 * 消息体_id，为空时按 "0" 返回
	 */
	protected String db_id = "";
	
	/***
	 * 消息头像图标下载链接
	 */
	protected String imgUrl = "";
	
	/**
	 * 发送方id
	 */
	protected String send_id = "";
	
	/**
	 * 接收方id
	 */
	protected String receive_id = "";
	
	/**
	 * 已读未读标识，默认为 "1"
	 */
	protected String isRead = "1";
	
	/**
	 * 值是发送方昵称
	 */
	protected String send_user_name = "";
	
	/**
	 * 圈子名称
	 */
	protected String group_name = "";
	
	/**
	 * 消息事件标题
	 */
	protected String title = "";
	
	/**
	 * 互动消息标识
	 */
	protected String message_sn = "";
	
	/**
	 * 互动消息2级回复 
	 */
	protected String message_reply_sn = "";
	
	/**
	 * Like getMessage_sn, getImgUrl, getTitle and getTime, this maps both null and "" to "". A
	 * null set through the setter therefore comes back as "".
	 */
	public String getMessage_reply_sn() {
		return TextUtils.isEmpty(message_reply_sn) ? "" : message_reply_sn;
	}
	public void setMessage_reply_sn(String message_reply_sn) {
		this.message_reply_sn = message_reply_sn;
	}
	public String getMessage_sn() {
		return TextUtils.isEmpty(message_sn) ? "" : message_sn;
	}
	public void setMessage_sn(String message_sn) {
		this.message_sn = message_sn;
	}
	/**
	 * Unlike the normalizing getters, this one and the getters of group_name, isRead, type, date,
	 * data, send_id and receive_id return the raw field, so a null passed to their setters comes
	 * back as null.
	 */
	public String getSend_user_name() {
		return send_user_name;
	}
	public void setSend_user_name(String send_user_name) {
		this.send_user_name = send_user_name;
	}
	public String getGroup_name() {
		return group_name;
	}
	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}
	public String getIsRead() {
		return isRead;
	}
	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}
	public String getImgUrl() {
		return TextUtils.isEmpty(imgUrl) ? "" : imgUrl;
	}
	/**
	 * Getter-only default: the field itself stays empty, so toString still shows "db_id=" with
	 * nothing after it while this returns "0".
	 */
	public String getDb_id() {
		return TextUtils.isEmpty(db_id) ? "0" : db_id;
	}
	public void setDb_id(String db_id) {
		this.db_id = db_id;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @return the date
	 */
	public String getDate() {
		return date;
	}

	/**
	 * @param date the date to set
	 */
	public void setDate(String date) {
		this.date = date;
	}

	/**
	 * @return the data
	 */
	public String getData() {
		return data;
	}

	/**
	 * @param data the data to set
	 */
	public void setData(String data) {
		// Stored text has HTML tags stripped and entities decoded, so getData returns plain text,
		// not the markup that was passed in. For example, "a&amp;b" is stored as "a&b".
		this.data = Html.fromHtml(data).toString();
	}

	public void setSend_id(String send_id) {
		this.send_id = send_id;
	}

	public void setReceive_id(String receive_id) {
		this.receive_id = receive_id;
	}

	public String getSend_id() {
		return send_id;
	}

	public String getReceive_id() {
		return receive_id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Prints the raw fields, not the getter results, so null and empty values appear as they are
	 * stored.
	 */
	@Override
	public String toString() {
		return "NotifyBaseBean [type=" + type + ", date=" + date + ", data="
				+ data + ", db_id=" + db_id + ", imgUrl=" + imgUrl
				+ ", send_id=" + send_id + ", receive_id=" + receive_id
				+ ", isRead=" + isRead + ", send_user_name=" + send_user_name
				+ ", group_name=" + group_name + ", title=" + title + ", message_sn=" + message_sn + 
				", message_reply_sn=" + message_reply_sn + "]";
	}

	/**
	 * The interface method is served from the title field, mapping null or empty to "".
	 */
	@Override
	public String getTitle() {
		return TextUtils.isEmpty(title) ? "" : title;
	}

	/**
	 * The interface's time is the date field, passed through unchanged except that null or empty
	 * becomes "".
	 */
	@Override
	public String getTime() {
		return TextUtils.isEmpty(date) ? "" : date;
	}
	
	/**
	 * super.clone copies each field reference, so the copy shares the same immutable String
	 * values. If super.clone throws CloneNotSupportedException, the exception is swallowed and
	 * null is returned.
	 */
	@Override
	protected Object clone() {
		BeanNotifyBase bean = null;
		try {
			bean = (BeanNotifyBase) super.clone();
		} catch (CloneNotSupportedException e) {

		}
		return bean;
	}
}
