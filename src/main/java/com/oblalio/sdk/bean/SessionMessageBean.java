/*
 * Holds one chat message parsed from a server JSON object, with its sender, content, type,
 * delivery state and read flag. Both JSON constructors go through convertJson. convertJson maps
 * server keys onto fields, unescapes the content in a fixed order and builds the sender as a
 * BeanUserInfoOneItem from its nested object. convertJsonList turns an array into beans, and
 * SessionBean uses the JSONObject constructor for a session's last message.
 */
package com.oblalio.sdk.bean;

import android.content.Context;

import com.oblalio.sdk.helper.UserHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionMessageBean implements Serializable {

	/**
	 * Values for message_status. convertJson uses SUCCESS when the key is missing.
	 */
	public static final int SUCCESS = 0;
	public static final int SENDING = 1;
	public static final int FAILED = 2;

	/**
	 * Values for message_type. A missing key reads as TYPE_TEXT.
	 */
	public static final int TYPE_TEXT = 0;
	public static final int TYPE_PICTURE = 1;
	public static final int TYPE_EMOTION = 2;
	public static final int TYPE_AUDIO = 3;
	public static final int TYPE_VIDEO = 4;

	/**
	 * Local identifier. convertJson never sets it, so it stays 0 unless setId is called.
	 */
	private int id = 0; // ID
	private int message_id = 0; // 消息ID
	private String message_sn_ex = ""; // 消息外部编号

	/**
	 * Filled from the server's receiver key.
	 */
	private String message_session_id = ""; // 消息所属的会话ID
	private long message_send_time = 0; // 消息的发送时间
	private String message_sender_id = ""; // 消息的发送者的id
	/**
	 * convertJson always sets message_sender and str_message_sender together, as the parsed sender
	 * and the raw JSON it came from.
	 */
	private BeanUserInfoOneItem message_sender = null; // 消息的发送者
	private String str_message_sender = ""; // 消息的发送者

	private String message_content = ""; // 消息的文本内容
	private int message_type = 0; // 消息的类型
	private String message_pictures_url = ""; // 消息的图片消息时的图片位置

	private int receiver_type = 1; // 消息接受者类型
	private int message_main = 1; // 基础消息标志位
	private int message_status = SUCCESS; // 0消息发送成功，1消息发送中，2消息发送失败
	/**
	 * 已读状态，默认1
	 */
	private int is_read = 1;

	private int audio_time = 0; //音频时间

	public SessionMessageBean() {
	}

	/**
	 * Invalid JSON prints a stack trace and leaves every field at its default.
	 */
	public SessionMessageBean(String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			convertJson(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public SessionMessageBean(JSONObject json) {
		convertJson(json);
	}

	/**
	 * A null object leaves all defaults in place. Otherwise a missing numeric key falls back to
	 * the field's initial value, and a missing string key becomes an empty string.
	 */
	private void convertJson(JSONObject json) {
		if (json != null) {
			message_id = json.optInt("message_id");
			message_sn_ex = json.optString("message_sn");
			message_session_id = json.optString("receiver");
			message_send_time = json.optLong("send_time");
			message_sender_id = json.optString("sender");
			message_content = json.optString("message_content");
			// The order matters. "&#040;" becomes one backslash, and the next pass turns
			// backslash-quote into a quote. So "&#040;" followed by a quote ends as a bare quote.
			// Because &amp; runs before &gt; and &lt;, "&amp;lt;" ends as "<".
			message_content = message_content.replaceAll("&#039;", "\'");
			// These are regex replacements. The four backslashes in the source are needed so that
			// the replacement emits one literal backslash, and the next pattern matches a
			// backslash followed by a double quote.
			message_content = message_content.replaceAll("&#040;", "\\\\");
			message_content = message_content.replaceAll("\\\\\"", "\"");
			message_content = message_content.replaceAll("&amp;", "&");
			message_content = message_content.replaceAll("&quot;", "\"");
			message_content = message_content.replaceAll("&gt;", ">");
			message_content = message_content.replaceAll("&lt;", "<");
			message_type = json.optInt("message_type", 0);
			receiver_type = json.optInt("receiver_type", 1);
			message_main = json.optInt("message_main", 1);
			message_pictures_url = json.optString("picture_url");
			message_status = json.optInt("message_status", 0);
			is_read = json.optInt("is_read", 1);           //已读状态
			audio_time = json.optInt("audio_time", 0);	   // 音频时间

			// A missing or non-object sender clears both the text and the parsed sender.
			JSONObject object = json.optJSONObject("message_sender");
			if (object != null) {
				str_message_sender = object.toString();
				message_sender = new BeanUserInfoOneItem(str_message_sender);
			} else {
				str_message_sender = "";
				message_sender = null;
			}
		}
	}

	/**
	 * A null or empty array gives an empty list. Elements that are not objects still produce a
	 * bean with default fields.
	 */
	public static List<SessionMessageBean> convertJsonList(JSONArray array) {
		List<SessionMessageBean> list = new ArrayList<SessionMessageBean>();
		if (array != null && array.length() > 0) {
			for (int i = 0; i < array.length(); i++) {
				SessionMessageBean temp = new SessionMessageBean(
						array.optJSONObject(i));
				list.add(temp);
			}
		}
		return list;
	}

	public int getMessage_id() {
		return message_id;
	}

	public String getMessage_sn_ex() {
		return message_sn_ex;
	}

	public String getMessage_session_id() {
		return message_session_id;
	}

	public long getMessage_send_time() {
		return message_send_time;
	}

	public String getMessage_sender_id() {
		return message_sender_id;
	}

	public BeanUserInfoOneItem getMessage_sender() {
		return message_sender;
	}

	public String getMessage_content() {
		return message_content;
	}

	public int getMessage_type() {
		return message_type;
	}

	public String getMessage_pictures_url() {
		return message_pictures_url;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setMessage_id(int message_id) {
		this.message_id = message_id;
	}

	public void setMessage_sn_ex(String message_sn_ex) {
		this.message_sn_ex = message_sn_ex;
	}

	public void setMessage_session_id(String message_session_id) {
		this.message_session_id = message_session_id;
	}

	public void setMessage_send_time(long message_send_time) {
		this.message_send_time = message_send_time;
	}

	public void setMessage_sender_id(String message_sender_id) {
		this.message_sender_id = message_sender_id;
	}

	public void setMessage_sender(BeanUserInfoOneItem message_sender) {
		this.message_sender = message_sender;
	}

	public void setMessage_content(String message_content) {
		this.message_content = message_content;
	}

	public void setMessage_type(int message_type) {
		this.message_type = message_type;
	}

	public int getReceiver_type() {
		return receiver_type;
	}

	public void setReceiver_type(int receiver_type) {
		this.receiver_type = receiver_type;
	}

	public int getMessage_main() {
		return message_main;
	}

	public void setMessage_main(int message_main) {
		this.message_main = message_main;
	}

	public void setMessage_pictures_url(String message_pictures_url) {
		this.message_pictures_url = message_pictures_url;
	}

	public int getId() {
		return id;
	}

	public String getStr_message_sender() {
		return str_message_sender;
	}

	public void setStr_message_sender(String str_message_sender) {
		this.str_message_sender = str_message_sender;
	}

	public int getMessage_status() {
		return message_status;
	}

	public void setMessage_status(int message_status) {
		this.message_status = message_status;
	}
	

	public int getIs_read() {
		return is_read;
	}

	public void setIs_read(int is_read) {
		this.is_read = is_read;
	}
	

	public int getAudio_time() {
		return audio_time;
	}

	public void setAudio_time(int audio_time) {
		this.audio_time = audio_time;
	}
	

	/**
	 * 对于公开聊天室，判断消息是否由他人发来
	 *
	 * @param sessionBean
	 * @param sessionMessageBean
	 * @param context
	 * @return
	 */
	public static boolean isPublicReceiverMessage(SessionBean sessionBean ,SessionMessageBean sessionMessageBean,Context context){

		// True only when the session is public and the sender id differs from the id UserHelper
		// returns for this context. A null session gives false before the other checks run.
		return sessionBean != null &&
				sessionBean.isPublicSession() &&
				!UserHelper.getUserid(context).equals(sessionMessageBean.getMessage_sender_id());

	}
	
	@Override
	public String toString() {
		return "SessionMessageBean [id=" + id + ", message_id=" + message_id
				+ ", message_sn_ex=" + message_sn_ex
				+ ", message_session_id=" + message_session_id
				+ ", message_send_time=" + message_send_time
				+ ", message_sender_id=" + message_sender_id
				+ ", message_sender=" + message_sender
				+ ", str_message_sender=" + str_message_sender
				+ ", message_content=" + message_content + ", message_type="
				+ message_type + ", message_pictures_url="
				+ message_pictures_url + ", receiver_type=" + receiver_type
				+ ", message_main=" + message_main + ", message_status="
				+ message_status  + "]";
	}
}
