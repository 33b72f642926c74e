/*
 * Collects local and remote search results for the search screen. Friends, groups, sessions and
 * group message topics are read synchronously from local data. Session messages are requested from
 * the server, parsed into SessionMessageBeanWarp objects and handed to an ISessionContentCallback.
 * Every method is static and shares no state.
 */
package com.oblalio.sdk.home.search;

import android.content.Context;
import android.util.Log;

import com.oblalio.sdk.bean.BeanFriend;
import com.oblalio.sdk.bean.MessageItem;
import com.oblalio.sdk.bean.SessionBean;
import com.oblalio.sdk.bean.SessionMessageBean;
import com.oblalio.sdk.bean.group.c_group_bean;
import com.oblalio.sdk.db.dao.FriendDao;
import com.oblalio.sdk.db.dao.MessageDao;
import com.oblalio.sdk.db.dao.SessionDao;
import com.oblalio.sdk.group.c_group_data;
import com.oblalio.sdk.helper.GroupInfoListHelper;
import com.oblalio.sdk.helper.http.HttpClientEx;
import com.oblalio.sdk.helper.http.HttpWrapper;
import com.oblalio.sdk.interfaces.IHttpClientPost;
import com.oblalio.sdk.utils.LLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Description:查询工具类</p>
 */
public class SearchDataHelper {

	private static final String TAG = "SearchDataHelper";

	/**
	 * <p>Title: getAllLocalFriendsByKeyword</p>
	 * <p>Description: 通过关键字匹配本地资源中的所有好友</p>
	 * @param context
	 * @param current
	 * @param searchKey
	 * @return
	 */
	public static List<BeanFriend> getAllLocalFriendsByKeyword(Context context, String current, String searchKey) {
		// The current user id and keyword are passed unchanged to FriendDao.
		return FriendDao.queryAllFriendsByKeyword(context, current, searchKey);
	}
	
	/**
	 * <p>Title: getGroupList</p>
	 * <p>Description: 通过group_name或sort_key匹配本地资源中的所有圈子</p>
	 * @param context
	 * @param current
	 * @param searchKey
	 * @return
	 */
	public static List<c_group_bean> getGroupList(Context context, String current, final String searchKey) {
		// The keyword is wrapped in % on both sides, so it matches anywhere in group_name or
		// sort_key; for example, "ab" becomes "%ab%". Both values are bound as query parameters,
		// and any % or _ inside the keyword still acts as a LIKE wildcard.
		return c_group_data.get_group_db().getGroupsEx(context,
				" current_userid=? and ( group_name like ? or sort_key like ? )  ",
				new String[] { current, "%" + searchKey + "%", "%" + searchKey + "%" }, null);
	}
	
	/**
	 * <p>Title: getSessionList</p>
	 * <p>Description: 通过关键字获取本地资源中的所有会话</p>
	 * @param context
	 * @param searchKey
	 * @return
	 */
	public static List<SessionBean> getSessionList(Context context, String searchKey) {
		
		return SessionDao.querySessionsByKeyword(context, searchKey);
	}
	
	/**
	 * <p>Title: getMessageContents</p>
	 * <p>Description: 通过主楼内容查询消息，并补充所属圈子信息</p>
	 * @param context
	 * @param searchKey
	 * @return
	 */
	public static List<MessageItem> getMessageContents(Context context, String searchKey) {
		// When a receiving group is not found, the item's groupName and groupHeadUrl stay as the
		// DAO returned them. A null or empty list is returned as is.
		List<MessageItem> list = MessageDao.queryMainTopicByKeyword(context, searchKey);
		if ( list!=null && !list.isEmpty() ) {
			for (MessageItem item : list) {
				c_group_bean group = GroupInfoListHelper.get_instance().getGroupInfo(context, item.getUser_receive_id());
				if ( group != null ) {
					item.groupHeadUrl = group.getGroup_url_for_icon();
					item.groupName = group.getGroup_name();
				}
			}
		}
		return list;
	}
	
	/**
	 * <p>Title: requestSessionContents</p>
	 * <p>Description: 向服务器查询包含关键字的会话消息，结果通过callback返回</p>
	 * @param context
	 * @param searchKey
	 * @param current
	 * @param callback
	 */
	public static void requestSessionContents(final Context context, final String searchKey, String current, final ISessionContentCallback callback) {
		
		HashMap<String, Object> postMap = new HashMap<String, Object>();
		postMap.put("keyword", searchKey);
		postMap.put("userid", current);
		// Builds the request URL from a fixed endpoint code.
		String request = HttpWrapper.getWhUrl(1221);
		
		HttpClientEx.hcPost(request, postMap, new IHttpClientPost() {
			
			@Override
			public void hcpoOk(String strOk) {
				// A successful response can still yield a null list when parsing fails or a
				// session is unknown locally, so callers must check the list as well as the flag.
				List<SessionMessageBeanWarp> wraps = parseSessionContents(context, strOk);
				if (callback != null) {
					callback.onLoaded(true, wraps);
				}
			}
			
			@Override
			public void hcpoError(String errorStr) {
				// On failure the callback gets false and null. A null callback is allowed on both
				// paths.
				LLog.w(TAG, errorStr);
				if (callback != null) {
					callback.onLoaded(false, null);
				}
			}
		});
	}
	
	/**
	 * <p>Title: parseSessionContents</p>
	 * <p>Description: 解析会话消息查询结果，本地找不到会话或解析失败时返回null</p>
	 * @param context
	 * @param jsonStr
	 * @return
	 */
	private static List<SessionMessageBeanWarp> parseSessionContents(Context context, String jsonStr) {
		
		List<SessionMessageBeanWarp> list = null;
		try {
			JSONObject json = new JSONObject(jsonStr);
			// If the response has no "content" array, the list stays null. An empty array gives an
			// empty list.
			JSONArray content = json.optJSONArray("content");
			if (content != null) {
				list = new ArrayList<SessionMessageBeanWarp>();
				for (int i=0; i<content.length(); i++) {
					
					JSONObject object = content.optJSONObject(i);
					
					SessionMessageBeanWarp warp = new SessionMessageBeanWarp();
					
					// Reached only when the array has at least one entry, since the check runs
					// inside the loop.
					if (context == null) {
						return null;
					}
					
					String sessionID = object.optString("session_id");
					
					Log.w(TAG, "sessionID:"+sessionID);
					
					// One unknown session id discards the whole result, including entries already
					// parsed. For example, if the second of two entries misses, the method returns
					// null, not a one-item list.
					SessionBean session = SessionDao.getSessionById(context, sessionID);
					if (session != null) {
						
						warp.setSession(session);
					}else {
						return null;
					}
					
					JSONArray messages = object.optJSONArray("list");
					List<SessionMessageBean> msgs = new ArrayList<SessionMessageBean>();
					
					// A missing "list" array leaves the wrapper with an empty message list rather
					// than null.
					for (int j=0; messages != null && j<messages.length(); j++) {
						JSONObject message = messages.optJSONObject(j);
						SessionMessageBean bean = new SessionMessageBean();
						bean.setMessage_sn_ex(message.optString("message_sn"));
						bean.setMessage_send_time(message.optLong("send_time"));
						bean.setMessage_content(message.optString("message_content"));
						msgs.add(bean);
					}
					
					warp.setMessages(msgs);
					
					LLog.i(TAG, warp.toString());
					
					list.add(warp);
				}
			}
			
		} catch (JSONException e) {
			// Any JSON error also yields null.
			e.printStackTrace();
			list = null;
		}
		
		return list;
	}
	
	public interface ISessionContentCallback {
		/**
		 * <p>Title: onLoaded</p>
		 * <p>Description: 会话消息查询完成时回调</p>
		 * @param success
		 * @param sessionMsgWrap
		 */
		void onLoaded(boolean success, List<SessionMessageBeanWarp> sessionMsgWrap);
	}
	
}
