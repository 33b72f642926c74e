/*
 * One topic or reply body is kept as flat fields and moved to and from JSON:
 * MessageContent(String) reads exactly the keys toJsonString writes, and the getters and setters
 * give callers access between the two. Four keys differ from their field names: userid_recived_id,
 * send_by_me, is_send_ok and read_number. message_idx and readNumber have no setters, so only
 * parsing fills them. Parsing never throws; it logs and keeps defaults.
 */
package com.oblalio.sdk.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The body of a group topic or reply. It travels as JSON: in the message table's "message"
 * column, inside endpoint 600's v_message, and inside each one_message of 606 and 616. The keys are
 * the ones BeanMessageDetail.to_json_string writes for the same column, plus message_idx and
 * read_number, which only the server fills in.
 */
public class MessageContent {

	/**
	 * Stored as send_by_me; false when that key is missing.
	 */
	private boolean b_is_my_message;
	private int m_nums_goo = 0;
	private int m_nums_boo = 0;
	private int m_nums_reply = 0;
	private boolean b_me_had_goo = false;
	private boolean b_me_had_boo = false;
	/**
	 * Starts true and parsing also falls back to true, so a body without is_send_ok counts as
	 * sent.
	 */
	private boolean b_send_data_ok = true;
	private String send_user_id = "0";
	/** 主题为群id，回复为主题id */
	private String recived_group_id = "0";
	/** 2001: 文字和图片 */
	private int message_type = -1;
	/**
	 * The sn fields default to "0" and are copied as strings, never parsed as numbers.
	 */
	private String message_main_sn = "0";
	private String message_reply_sn = "0";
	private String message_svr_sn = "0";
	/** "1" 主题, "-2" 回复 */
	private String message_uuid = "";
	private String message_text = "";
	/** Picture paths or urls, each followed by a comma: "a,b,". */
	private String mlist_message_pic = "";
	/**
	 * The send time is kept twice, as text and as a long; each comes from its own key and nothing
	 * here keeps the two in step.
	 */
	private String message_svr_send_time = "";
	private long message_svr_send_time_long = 0;
	/**
	 * Filled only from the message_idx and read_number keys when parsing.
	 */
	private long message_idx = 0;
	private int readNumber = 0;

	/**
	 * Server urls of the pictures while they upload, one slot per entry of mlist_message_pic; not
	 * part of the JSON.
	 */
	public String[] msgSvrPicList;

	/**
	 * Every field keeps its declared default.
	 */
	public MessageContent() {
	}

	/**
	 * Reads the JSON that toJsonString writes. Missing keys keep their defaults, and text that is not
	 * a JSON object leaves every field at its default.
	 */
	public MessageContent(String json) {
		try {
			// Only this line can throw, before any field is set, so a failure never leaves the
			// object half filled.
			JSONObject o = new JSONObject(json);
			send_user_id = o.optString("send_user_id", send_user_id);
			// The key is userid_recived_id, not the field's name; toJsonString writes the same
			// key.
			recived_group_id = o.optString("userid_recived_id", recived_group_id);
			message_svr_send_time = o.optString("message_svr_send_time", message_svr_send_time);
			// Counters, flags and longs fall back to literals equal to their declared defaults, so
			// a body missing them reads the same as a new instance.
			message_svr_send_time_long = o.optLong("message_svr_send_time_long", 0);
			// Example: JSON without message_type leaves -1, because the field's current value is
			// the fallback.
			message_type = o.optInt("message_type", message_type);
			mlist_message_pic = o.optString("mlist_message_pic", mlist_message_pic);
			message_text = o.optString("message_text", message_text);
			m_nums_goo = o.optInt("m_nums_goo", 0);
			m_nums_boo = o.optInt("m_nums_boo", 0);
			m_nums_reply = o.optInt("m_nums_reply", 0);
			b_me_had_goo = o.optBoolean("b_me_had_goo", false);
			b_me_had_boo = o.optBoolean("b_me_had_boo", false);
			message_svr_sn = o.optString("message_svr_sn", message_svr_sn);
			b_is_my_message = o.optBoolean("send_by_me", false);
			message_uuid = o.optString("message_uuid", message_uuid);
			// Falls back to true, matching the field's default.
			b_send_data_ok = o.optBoolean("is_send_ok", true);
			message_main_sn = o.optString("message_main_sn", message_main_sn);
			message_reply_sn = o.optString("message_reply_sn", message_reply_sn);
			message_idx = o.optLong("message_idx", 0);
			readNumber = o.optInt("read_number", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The inverse of MessageContent(String). msgSvrPicList is left out.
	 */
	public static String toJsonString(MessageContent content) {
		try {
			JSONObject o = new JSONObject();
			// A null content throws NullPointerException here, outside the JSONException catch.
			o.put("send_user_id", content.send_user_id);
			o.put("userid_recived_id", content.recived_group_id);
			// Android's JSONObject.put drops a key whose value is null, so a String field set to
			// null is left out and reading restores its default.
			o.put("message_svr_send_time", content.message_svr_send_time);
			o.put("message_svr_send_time_long", content.message_svr_send_time_long);
			o.put("message_type", content.message_type);
			o.put("mlist_message_pic", content.mlist_message_pic);
			o.put("message_text", content.message_text);
			o.put("m_nums_goo", content.m_nums_goo);
			o.put("m_nums_boo", content.m_nums_boo);
			o.put("m_nums_reply", content.m_nums_reply);
			o.put("b_me_had_goo", content.b_me_had_goo);
			o.put("b_me_had_boo", content.b_me_had_boo);
			o.put("message_svr_sn", content.message_svr_sn);
			o.put("send_by_me", content.b_is_my_message);
			o.put("message_uuid", content.message_uuid);
			o.put("is_send_ok", content.b_send_data_ok);
			o.put("message_main_sn", content.message_main_sn);
			o.put("message_reply_sn", content.message_reply_sn);
			o.put("message_idx", content.message_idx);
			o.put("read_number", content.readNumber);
			// Example: a new instance writes message_type -1, every sn as "0" and empty text.
			return o.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			// null only when a put throws JSONException.
			return null;
		}
	}

	public boolean isB_is_my_message() {
		return b_is_my_message;
	}

	public void setB_is_my_message(boolean b_is_my_message) {
		this.b_is_my_message = b_is_my_message;
	}

	public int getM_nums_goo() {
		return m_nums_goo;
	}

	public void setM_nums_goo(int m_nums_goo) {
		this.m_nums_goo = m_nums_goo;
	}

	public int getM_nums_boo() {
		return m_nums_boo;
	}

	public void setM_nums_boo(int m_nums_boo) {
		this.m_nums_boo = m_nums_boo;
	}

	public int getM_nums_reply() {
		return m_nums_reply;
	}

	public void setM_nums_reply(int m_nums_reply) {
		this.m_nums_reply = m_nums_reply;
	}

	public boolean isB_me_had_goo() {
		return b_me_had_goo;
	}

	public void setB_me_had_goo(boolean b_me_had_goo) {
		this.b_me_had_goo = b_me_had_goo;
	}

	public boolean isB_me_had_boo() {
		return b_me_had_boo;
	}

	public void setB_me_had_boo(boolean b_me_had_boo) {
		this.b_me_had_boo = b_me_had_boo;
	}

	public boolean isB_send_data_ok() {
		return b_send_data_ok;
	}

	public void setB_send_data_ok(boolean b_send_data_ok) {
		this.b_send_data_ok = b_send_data_ok;
	}

	public String getSend_user_id() {
		return send_user_id;
	}

	public void setSend_user_id(String send_user_id) {
		this.send_user_id = send_user_id;
	}

	public String getRecived_group_id() {
		return recived_group_id;
	}

	public void setRecived_group_id(String recived_group_id) {
		this.recived_group_id = recived_group_id;
	}

	public int getMessage_type() {
		return message_type;
	}

	public void setMessage_type(int message_type) {
		this.message_type = message_type;
	}

	public String getMessage_main_sn() {
		return message_main_sn;
	}

	public void setMessage_main_sn(String message_main_sn) {
		this.message_main_sn = message_main_sn;
	}

	public String getMessage_reply_sn() {
		return message_reply_sn;
	}

	public void setMessage_reply_sn(String message_reply_sn) {
		this.message_reply_sn = message_reply_sn;
	}

	/**
	 * There is no getter for the server sn; it leaves only through toJsonString.
	 */
	public void setMessage_svr_sn(String message_svr_sn) {
		this.message_svr_sn = message_svr_sn;
	}

	public String getMessage_uuid() {
		return message_uuid;
	}

	public void setMessage_uuid(String message_uuid) {
		this.message_uuid = message_uuid;
	}

	public String getMessage_text() {
		return message_text;
	}

	public void setMessage_text(String message_text) {
		this.message_text = message_text;
	}

	public String getMlist_message_pic() {
		return mlist_message_pic;
	}

	/**
	 * Expected in the form "a,b,", each entry followed by a comma.
	 */
	public void setMlist_message_pic(String mlist_message_pic) {
		this.mlist_message_pic = mlist_message_pic;
	}

	public String getMessage_svr_send_time() {
		return message_svr_send_time;
	}

	public void setMessage_svr_send_time(String message_svr_send_time) {
		this.message_svr_send_time = message_svr_send_time;
	}

	public long getMessage_svr_send_time_long() {
		return message_svr_send_time_long;
	}

	/**
	 * Neither send-time setter touches the other, so callers update both when they should agree.
	 */
	public void setMessage_svr_send_time_long(long message_svr_send_time_long) {
		this.message_svr_send_time_long = message_svr_send_time_long;
	}

	public long getMessage_idx() {
		return message_idx;
	}

	public int getReadNumber() {
		return readNumber;
	}
}
