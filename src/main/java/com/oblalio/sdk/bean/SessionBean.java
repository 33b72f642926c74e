/*
 * Holds one chat session, filled either from a server JSON object or through setters, and answers
 * questions about what kind of session it is. All JSON constructors go through convertJson.
 * convertJson unescapes the name and title, parses group_type with fallbacks, builds a
 * SessionMessageBean for the last message and builds the member list through formatMembers. The
 * static convertJsonList methods turn a status-wrapped response into beans. The static
 * isWorldSessionById and isPublicSession overloads first look the session up through SessionDao
 * and then call the instance checks.
 */
package com.oblalio.sdk.bean;

import android.content.Context;
import android.text.TextUtils;

import com.oblalio.sdk.db.dao.SessionDao;
import com.oblalio.sdk.helper.CharHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionBean implements Serializable {

	public static int STATUS_BAN_PICTURE = 2;

	/**
	 * Values for group_type. convertJson uses NORMAL when the key is missing or is not an integer,
	 * and isPublicSession and isWorldSession compare against PUBLIC and WORLD.
	 */
	public static final int NORMAL = 1;
	public static final int PUBLIC = 2;
	public static final int WORLD = 3;

	// 正常状态
	public static final int STATUS_DEFAULT = 0;
	// 删除状态
	public static final int STATUS_DELETE = 1;

	/**
	 * Local identifier. convertJson never sets it, so it stays 0 unless setId is called.
	 */
	private int id = 0; // ID
	private int session_id = 0; // 会话ID
	private String session_name = ""; // 会话名称
	private String session_title = ""; // 会话标题
	private int session_member_count = 0; // 会话成员数量
	private String session_member_pictures = ""; // 会话成员头像
	private long session_update_time = 0; // 更新时间
	private int session_unread_count = 0; // 未读消息的数量
	private boolean session_is_mine = false; //是否我主动创建的
	private boolean session_is_multi = false; // 是否是多人聊天
	private boolean session_is_need_notify = true; //是否提示

	/**
	 * After convertJson runs on a non-null object this list is never null, even without a
	 * session_member key, because formatMembers returns an empty list. It is null only on beans
	 * that got no JSON or were given null through setSession_member.
	 */
	private List<BeanUserInfoOneItem> session_members = null;	//聊天室成员列表
	private String session_membersjson = "";	//聊天室成员列表JSON

	/**
	 * lastMessage and strLastMessage are filled together from the same session_last_message
	 * object: one is the parsed bean and one is the raw JSON text.
	 */
	private SessionMessageBean lastMessage = null;		//会话的最后一条消息
	private String partner = "";
	private String strLastMessage = "";
	private boolean session_speak_able = true; //是否可以聊天
	private int group_type = NORMAL; //聊天室类型,1普通聊天室,2公开聊天室,3世界频道
	private String session_leader = "";//会话队长
	private int session_status = 0; //聊天室状态  0正常  1删除

	/**
	 * Copied from session_name_sortkey and session_title_sortkey. optString gives an empty string
	 * when the key is missing, while a bean built without JSON keeps null.
	 */
	private String sessionNameSortKey;
	private String sessionTitleSortKey;

	public String getSessionNameSortKey() {
		return sessionNameSortKey;
	}

	public void setSessionNameSortKey(String sessionNameSortKey) {
		this.sessionNameSortKey = sessionNameSortKey;
	}

	public String getSessionTitleSortKey() {
		return sessionTitleSortKey;
	}

	public void setSessionTitleSortKey(String sessionTitleSortKey) {
		this.sessionTitleSortKey = sessionTitleSortKey;
	}

	public SessionBean() {
	}

	/**
	 * If the text is not valid JSON, the stack trace is printed and every field keeps its default,
	 * so the caller gets an empty bean rather than an exception.
	 */
	public SessionBean(String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			convertJson(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * With is_from_content true, the session is read from the nested content object. If that
	 * object is missing, convertJson is skipped and the bean keeps its defaults.
	 */
	public SessionBean(String jsonString, boolean is_from_content) {
		try {
			JSONObject json = new JSONObject(jsonString);
			if (is_from_content) {
				json = json.optJSONObject("content");
			}
			if (json != null) {
				convertJson(json);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public SessionBean(JSONObject json) {
		convertJson(json);
	}

	/**
	 * groupDescription is filled from the group_desc key. draft is set only through setDraft.
	 */
	private String draft; // 草稿
	private String groupDescription; // 群描述

	public String getDraft() {
		return draft;
	}

	public void setDraft(String draft) {
		this.draft = draft;
	}

	public String getGroupDescription() {
		return groupDescription;
	}

	public void setGroupDescription(String groupDescription) {
		this.groupDescription = groupDescription;
	}

	/**
	 * Missing keys get the same defaults as the field initialisers, except group_desc and the sort
	 * keys, which become empty strings. This method runs only from constructors, so a field it
	 * skips, such as the last message or the member JSON, keeps its initial value.
	 */
	private void convertJson(JSONObject json) {
		if (json != null) {
			session_id = json.optInt("session_id");
			session_name = json.optString("session_name");
			// The passes run in order, and each one sees the output of the earlier ones. For
			// example, "&amp;#039;" ends as "&#039;", because the apostrophe pass has already run.
			session_name = session_name.replaceAll("&#039;", "\'");
			session_name = session_name.replaceAll("&amp;", "&");
			session_name = session_name.replaceAll("&quot;", "\"");
			session_title = json.optString("session_title");
			session_title = session_title.replaceAll("&#039;", "\'");
			session_title = session_title.replaceAll("&amp;", "&");
			session_title = session_title.replaceAll("&quot;", "\"");
			session_member_count = json.optInt("session_member_count", 0);
			session_member_pictures = json.optString("session_member_pictures");
			session_update_time = json.optLong("session_update_time", 0);
			session_unread_count = json.optInt("session_unread_count", 0);
			session_is_mine = json.optBoolean("session_is_mine", false);
			session_is_multi = json.optBoolean("session_is_multi", false);
			session_is_need_notify = json.optBoolean(
					"session_is_need_notify", true);
			// Only a value whose string form is exactly "1" allows speaking, so a numeric 1 passes
			// while "true", 0 or any other text mutes the session. A missing key counts as
			// allowed.
			session_speak_able = json.optString("session_speak_able", "1")
					.equals("1");
			groupDescription = json.optString("group_desc");
			// group_type is read as a string so that text values such as "2" still parse. The
			// value is resolved after the remaining fields below.
			String group_type_temp = json.optString("group_type", "1");
			session_leader = json.optString("session_leader", "");
			partner = json.optString("partner", "");
			session_status = json.optInt("session_status", 0);
			// Text that CharHelper.isInteger rejects, for example "abc", falls back to "1". Any
			// value that passes that check but still fails parseInt also ends as NORMAL through
			// the catch.
			if (!CharHelper.isInteger(group_type_temp)) {
				group_type_temp = "1";
			}
			try {
				group_type = Integer.parseInt(group_type_temp);
			} catch (Exception e) {
				e.printStackTrace();
				group_type = 1;
			}

			JSONObject session_last_message = json
					.optJSONObject("session_last_message");
			// When the last message is absent, both fields keep their defaults, null and the empty
			// string.
			if (session_last_message != null) {
				strLastMessage = session_last_message.toString();
				lastMessage = new SessionMessageBean(session_last_message);
			}
			// formatMembers is called even with a null array. The raw JSON copy is stored only
			// when the array exists; otherwise it stays empty.
			JSONArray array = json.optJSONArray("session_member");
			session_members = formatMembers(array);
			if (array != null) {
				session_membersjson = array.toString();
			}
			sessionNameSortKey = json.optString("session_name_sortkey");
			sessionTitleSortKey = json.optString("session_title_sortkey");
		}
	}

	/**
	 * 格式化会话成员列表
	 * @param array
	 * @return
	 */
	private List<BeanUserInfoOneItem> formatMembers(JSONArray array) {
		// Builds a new list on each call. Elements that are not JSON objects are skipped, so the
		// result can be shorter than the array. A null or empty array gives an empty list, never
		// null.
		ArrayList<BeanUserInfoOneItem> datas = new ArrayList<BeanUserInfoOneItem>();
		if (array != null&& array.length() != 0) {
			int count = array.length();
			for (int i = 0; i < count; i++) {
				JSONObject json = array.optJSONObject(i);
				if (json != null) {
					BeanUserInfoOneItem item = new BeanUserInfoOneItem();
					// This is a literal replace, not a regex, of the text "&#039;" and then "&#039".
					item.set_nickname(json.optString("nickname").replace(
							"&#039;", "\'").replace("&#039", "\'"));
					item.set_userid(json.optString("userid"));
					item.set_pic_for_user_avatar(json.optString("picture"));
					datas.add(item);
				}
			}
		}
		return datas;
	}

	public int getGroup_type() {
		return group_type;
	}

	public void setGroup_type(int group_type) {
		this.group_type = group_type;
	}

	/**
	 * Returns null when the text is not valid JSON, but an empty list when it parses and the
	 * status is not 0, so callers must handle both results.
	 */
	public static List<SessionBean> convertJsonList(String jsonString) {
		List<SessionBean> list = null;
		try {
			JSONObject json = new JSONObject(jsonString);
			list = convertJsonList(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Expects an envelope whose status is 0 (a missing status reads as -1) and whose content is an
	 * array. An element that is not an object still adds a bean with default fields, because the
	 * constructor accepts null.
	 */
	public static List<SessionBean> convertJsonList(JSONObject json) {
		List<SessionBean> sessions = new ArrayList<SessionBean>();
		if (json != null) {
			int status = json.optInt("status", -1);
			if (status == 0) {
				JSONArray array = json.optJSONArray("content");
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						SessionBean temp = new SessionBean(array.optJSONObject(i));
						sessions.add(temp);
					}
				}
			}
		}
		return sessions;
	}

	public int getSession_id() {
		return session_id;
	}

	public String getSession_name() {
		return session_name;
	}

	public int getSession_member_count() {
		return session_member_count;
	}

	public String getSession_member_pictures() {
		return session_member_pictures;
	}

	public long getSession_update_time() {
		return session_update_time;
	}

	public int getSession_unread_count() {
		return session_unread_count;
	}

	public boolean isSession_is_mine() {
		return session_is_mine;
	}

	public boolean isSession_is_multi() {
		return session_is_multi;
	}

	public boolean isSession_is_need_notify() {
		return session_is_need_notify;
	}

	public List<BeanUserInfoOneItem> getSession_member() {
		return session_members;
	}

	public SessionMessageBean getLastMessage() {
		return lastMessage;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getStrLastMessage() {
		return strLastMessage;
	}

	public void setSession_id(int session_id) {
		this.session_id = session_id;
	}

	public void setSession_name(String session_name) {
		this.session_name = session_name;
	}

	public void setSession_member_count(int session_member_count) {
		this.session_member_count = session_member_count;
	}

	public void setSession_member_pictures(String session_member_pictures) {
		this.session_member_pictures = session_member_pictures;
	}

	public void setSession_update_time(long session_update_time) {
		this.session_update_time = session_update_time;
	}

	public void setSession_unread_count(int session_unread_count) {
		this.session_unread_count = session_unread_count;
	}

	public void setSession_is_mine(boolean session_is_mine) {
		this.session_is_mine = session_is_mine;
	}

	public void setSession_is_multi(boolean session_is_multi) {
		this.session_is_multi = session_is_multi;
	}

	public void setSession_is_need_notify(boolean session_is_need_notify) {
		this.session_is_need_notify = session_is_need_notify;
	}

	public void setSession_member(List<BeanUserInfoOneItem> session_member) {
		this.session_members = session_member;
	}

	public void setLastMessage(SessionMessageBean lastMessage) {
		this.lastMessage = lastMessage;
	}

	public void setStrLastMessage(String strLastMessage) {
		this.strLastMessage = strLastMessage;
	}

	/**
	 * A negative session_id alone marks a world session, whatever group_type says. For example,
	 * session_id -5 with group_type NORMAL returns true.
	 */
	public boolean isWorldSession() {
		return session_id < 0 || group_type == WORLD;
	}
	
	/**
	 * 判断是否为世界频道会话，根据会话id匹配
	 *
	 * @param context
	 * @param favorite_id
	 * @return
	 */
	public static boolean isWorldSessionById(Context context, String favorite_id) {
		// A session that SessionDao cannot find counts as not a world session.
		SessionBean sessionBean = SessionDao.getSessionById(context, favorite_id);
		return sessionBean == null ? false : sessionBean.isWorldSession();
	}

	/**
	 *
	 * 判断是否为世界频道会话，根据会话id匹配
	 *
	 * @param context
	 * @param favorite_id
	 * @return
	 */
	public static boolean isWorldSessionById(Context context, int favorite_id) {
		return isWorldSessionById(context, String.valueOf(favorite_id));
	}

	/**
	 * 会话是否可讲话，是否禁言
	 *
	 * @return
	 */
	public boolean isSession_speak_able() {
		return session_speak_able;
	}

	public void setSession_speak_able(boolean session_speak_able) {
		this.session_speak_able = session_speak_able;
	}

	public void setSession_leader(String session_leader) {
		this.session_leader = session_leader;
	}

	public String getSession_leader() {
		return session_leader;
	}

	public String getPartner() {
		return partner;
	}

	public void setPartner(String partner) {
		this.partner = partner;
	}

	public int getSession_status() {
		return session_status;
	}

	public void setSession_status(int session_status) {
		this.session_status = session_status;
	}

	@Override
	public String toString() {
		return "SessionBean [id=" + id + ", session_id=" + session_id
				+ ", session_name=" + session_name
				+ ", session_member_count=" + session_member_count
				+ ", session_member_pictures=" + session_member_pictures
				+ ", session_update_time=" + session_update_time
				+ ", session_unread_count=" + session_unread_count
				+ ", session_is_mine=" + session_is_mine
				+ ", session_is_multi=" + session_is_multi
				+ ", session_is_need_notify=" + session_is_need_notify
				+ ", session_member=" + session_members + ", lastMessage="
				+ lastMessage + ", partner=" + partner + ", strLastMessage="
				+ strLastMessage + ", session_speak_able="
				+ session_speak_able + ", group_type=" + group_type
				+ ", session_leader=" + session_leader + ", session_status="
				+ session_status + "]";
	}

	/**
	 * 判断是否为公开聊天室
	 */
	public boolean isPublicSession() {
		// Looks only at group_type, so a session with a negative id and group_type PUBLIC is
		// public here and also world in isWorldSession.
		if (group_type == PUBLIC) {		//根据聊天室类型判断是否为公开聊天室
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 使用SessionBean 判断是否为公开聊天室
	 *
	 * @param bean
	 * @return
	 */
	public static boolean isPublicSession(SessionBean bean) {
		return bean != null && bean.getGroup_type() == SessionBean.PUBLIC;
	}

	public static boolean isPublicSession(Context context, String favorite_id) {
		// A session that SessionDao cannot find counts as not public.
		SessionBean sessionBean = SessionDao.getSessionById(context, favorite_id);
		return sessionBean == null ? false : sessionBean.isPublicSession();
	}

	public String getSession_title() {
		return session_title;
	}

	public void setSession_title(String session_title) {
		this.session_title = session_title;
	}

	public String getSession_memberjson() {
		return session_membersjson;
	}

	/**
	 * The raw string is always stored. Members are rebuilt only when the string is non-empty and
	 * parses as a JSON array; on empty or invalid text the previous member list is left unchanged.
	 */
	public void setSession_memberjson(String session_memberjson) {
		this.session_membersjson = session_memberjson;
		if (!TextUtils.isEmpty(session_memberjson)) {
			try {
				JSONArray array = new JSONArray(session_memberjson);
				session_members = formatMembers(array);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// 按会话类型在操作码末位追加一位：0世界，1公开，2单聊，群聊不变
	public static int wrapUserOperationCode(SessionBean sessionBean, int position) {
		// The checks run in this order, so world wins over public and both win over the
		// single-chat case. For position 3, a world session gives 30, a public one 31 and a
		// non-multi chat 32. A multi-person non-public chat or a null bean returns 3 unchanged.
		if (sessionBean != null) {
			if (sessionBean.isWorldSession()) {
				return 10 * position;
			} else if (sessionBean.isPublicSession()) {
				return 10 * position + 1;
			} else if (!sessionBean.isSession_is_multi()) {
				return 10 * position + 2;
			}
		}
		return position;
	}
	
	public String getSessionLabel() {
		// Falls back to the title when CharHelper.isEmpty reports the name as empty.
		return CharHelper.isEmpty(getSession_name()) ? getSession_title() : getSession_name();
	}
}
