/*
 * Turns server JSON replies for account actions into result arrays that callers read by slot.
 * Every parser hands the raw string and its result array to JsonParseHelper.parseHead. The
 * one-slot parsers, when it returns true, take slot 0 as the reply's JSONObject and overwrite it
 * with a bean, list or number. The two-slot parsers read slot 0 as an Integer status and slot 1 as
 * the body. A JSONException in a one-slot parser puts JsonParseHelper's parse-error value in slot
 * 0, so callers tell success from failure by the type found there, not by an exception.
 */
package com.oblalio.sdk.helper.http.account;

import com.oblalio.sdk.bean.BeanFriend;
import com.oblalio.sdk.bean.BeanSimpleUser;
import com.oblalio.sdk.bean.group.c_group_bean;
import com.oblalio.sdk.helper.http.JsonParseHelper;
import com.oblalio.sdk.utils.LLog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountJsonParse {

	private static final String tag = "AccountJsonParse";

	/**
	 * 解析登录返回的用户信息及群信息
	 * 
	 * @param str
	 * @return
	 */
	public static Object[] loginParse200(String str) {
		LLog.v(tag, "parse json loginParse200:==>" + str);
		// Slot 0 is filled by parseHead; on success it is replaced by the finished BeanSimpleUser,
		// and on a false head it is returned as parseHead left it.
		Object[] obj = new Object[1];

		try {
			boolean flag = JsonParseHelper.parseHead(obj, str);
			if (flag) {
				// The cast relies on slot 0 holding the reply's JSONObject whenever parseHead
				// returns true.
				JSONObject json = (JSONObject) obj[0];
				BeanSimpleUser user = new BeanSimpleUser();

				// Without user_data the bean stays empty apart from a possible group; a user_data
				// that is not an object makes getJSONObject throw, which leads to the parse-error
				// branch.
				if (json.has("user_data")) {
					JSONObject json_friednt = json.getJSONObject("user_data");
					// optString gives an empty string for a missing key, so absent fields become
					// "" rather than null.
					user.setUserId(json_friednt.optString("userid"));
					user.setCpId(json_friednt.optString("cp_id"));
					user.setGender(json_friednt.optString("gender"));
					user.setNickname(json_friednt.optString("nickname"));
					user.setHeadUrl(json_friednt.optString("avatar"));
					user.setCpName(json_friednt.optString("cp_name"));
					user.setGameName(json_friednt.optString("game_name"));
					user.setDeviceId(json_friednt.optString("device_uuid"));
					user.setFiveMao(json_friednt.optString("five_mao"));

					user.setRegditTime(json_friednt.optString("regdit_time"));
					user.setSortKey(json_friednt.optString("sort_key"));
					user.setBgUrl(json_friednt.optString("bg_url"));
					user.setNickNameByGame(json_friednt
							.optString("game_nickname"));

					user.setWemeAccount(json_friednt.optString("weme_account"));
					user.setWemeEmail(json_friednt.optString("weme_email"));
					user.setWemePhone(json_friednt.optString("weme_phone"));
					user.setWemeLoginToken(json_friednt.optString("login_token"));
					// A missing manager flag defaults to "0", unlike the other fields, which
					// default to "". optBoolean on the next line defaults to false.
					user.setUserIsManage(json_friednt.optString("user_is_manage", "0"));
					user.setVerifiedWemeEmail(json_friednt.optBoolean("weme_email_is_verified"));
					user.setWemeFilterKeywordsMd5(json_friednt.optString("filter_keywords_md5"));
					//扩展信息
					try {
					String strInfo = json_friednt.optString("info");
			        
					// Decoding happens before the entity replacement. URLDecoder also turns '+'
					// into a space, so "a%26quot%3Bb+c" becomes "a&quot;b c" and then a"b c.
					strInfo = URLDecoder.decode(json_friednt.optString("info"),
						"utf-8");

						// The plain entity is replaced first, but "&amp;quot;" contains no
						// "&quot;" substring, so the second pass still finds it: "x&amp;quot;y"
						// becomes x"y.
						strInfo = strInfo.replaceAll("&quot;", "\"");
				        strInfo = strInfo.replaceAll("&amp;quot;", "\"");
				        user.setExpandInfo(strInfo);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

				}

				// optJSONObject yields null when group_info is missing or is not an object, so the
				// user is returned without a group rather than failing.
				JSONObject json_group = json.optJSONObject("group_info");

				if (json_group != null) {

					c_group_bean group = new c_group_bean();

					group.setGroup_id(json_group.optString("group_id"));

					group.setGroup_adate_create(json_group
							.optString("group_adate"));

					group.setGroup_current_total_number(json_group
							.optString("group_num"));

					group.setGroup_name(json_group.optString("group_name"));

					group.setGroup_url_for_icon(json_group
							.optString("group_icon"));

					group.setGroup_adate(json_group
							.optString("last_timestamp"));

					group.setGroup_flag(json_group.optString("1"));

					group.setGroup_permission(json_group 
							.optString("user_permission"));

					group.setGroup_description(json_group
							.optString("group_desc"));

					group.setGroup_join_status(json_group
							.optString("agree_join_status"));

					// A missing or non-numeric count becomes 0 through optInt.
					group.setGroup_vote_cur_score(json_group
							.optInt("group_main_chat")); 

					// On Android, optString returns the four-letter text null for a JSON null
					// value, so that text is what gets compared.
					String bg_icon_url = json_group.optString("bg_icon_url");//如果群的子频道背景图片
					// 为null，将赋空串
					if (bg_icon_url.equals("null")) {
						bg_icon_url = "";
					}
					group.setSubscriptUrl(bg_icon_url);
					
					// The single login group is marked "0", the same value
					// requestGroupListParse500 gives the first group of a list, where this field
					// holds the position.
					group.setGroup_special_flag("0");
					
					group.setShutupStatus(json_group.optString("shutup_status"));
					group.setShutupText(json_group.optString("shutup_text"));
					//今日消息
					group.setToadyConversations(json_group.optInt("today_main_chat"));
					
					group.setSortKey(json_group.optString("sort_key"));
					
					user.setGroup(group); 
				}

				// This is set even when user_data was absent, so a successful head always yields a
				// BeanSimpleUser.
				obj[0] = user;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Any JSONException replaces whatever slot 0 held with the shared parse-error value,
			// including any partly built user.
			obj[0] = JsonParseHelper.getParseJsonError();
		}
		return obj;
	}

	/**
	 * 解析修改玩家信息的返回
	 * 
	 * @param str
	 * @return
	 */
	public static Object[] updateUserInfoParse201(String str) {
		LLog.v(tag, "parse json loginParse2:==>" + str);
		Object[] obj = new Object[1];

		try {
			boolean flag = JsonParseHelper.parseHead(obj, str);
			if (flag) {
				JSONObject json = (JSONObject) obj[0];
				// This follows the same one-slot contract as loginParse200 but fills only id,
				// gender, nickname, avatar and info.
				BeanSimpleUser user = new BeanSimpleUser();

				if (json.has("user_data")) {
					JSONObject json_friednt = json.getJSONObject("user_data");
					user.setUserId(json_friednt.optString("userid"));
					user.setGender(json_friednt.optString("gender"));
					user.setNickname(json_friednt.optString("nickname"));
					user.setHeadUrl(json_friednt.optString("avatar"));
					// Unlike loginParse200, info is not URL-decoded here, so percent escapes such
					// as %26 stay as they are; only the two quote entities are replaced.
					String strInfo = json_friednt.optString("info");
			        strInfo = strInfo.replaceAll("&quot;", "\"");
			        strInfo = strInfo.replaceAll("&amp;quot;", "\"");
					user.setExpandInfo(strInfo);

				}

				obj[0] = user;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			obj[0] = JsonParseHelper.getParseJsonError();
		}
		return obj;
	}

	/**
	 * 解析玩家的userid和昵称
	 * 
	 * @param str
	 * @return
	 */
	public static Object[] updateNicknameParse15(String str) {
		LLog.v(tag, "parse json loginParse15:==>" + str);
		Object[] obj = new Object[1];

		try {
			boolean flag = JsonParseHelper.parseHead(obj, str);
			if (flag) {
				JSONObject json = (JSONObject) obj[0];
				BeanSimpleUser user = new BeanSimpleUser();

				// userid and nickname are read from the top level of the reply, not from a
				// user_data object as in the other user parsers.
				user.setUserId(json.optString("userid"));
				user.setNickname(json.optString("nickname"));

				obj[0] = user;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			obj[0] = JsonParseHelper.getParseJsonError();
		}
		return obj;
	}

	/**
	 * 好友操作，返回attention_flag
	 * 
	 * @param str
	 * @return
	 */
	public static Object[] operationFriendsParse(String str) {
		LLog.v(tag, "parse json loginParse15:==>" + str);
		Object[] obj = new Object[1];

		try {
			boolean flag = JsonParseHelper.parseHead(obj, str);
			if (flag) {
				JSONObject json = (JSONObject) obj[0];

				// Slot 0 becomes a boxed Integer; a missing or non-numeric attention_flag gives 0.
				obj[0] = json.optInt("attention_flag");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			obj[0] = JsonParseHelper.getParseJsonError();
		}
		return obj;
	}

	/**
	 * 修改玩家的头像
	 * 
	 * @param str
	 * @return
	 */
	public static Object[] changedUserHeadParse7(String str) {
		// After parseHead, slot 0 is read as an Integer status and slot 1 as the reply object,
		// with status 0 the success case.
		Object[] obj = new Object[2];

		try {
			JsonParseHelper.parseHead(obj, str);
			if (((Integer) obj[0]) == 0) {// 修改头像成功
				JSONObject json1 = (JSONObject) obj[1];
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// On a parse failure the pair becomes status -1 plus a message text, not the shared
			// parse-error value the one-slot parsers use.
			obj[0] = -1;
			obj[1] = "json parse error";
		}
		return obj;
	}

	/**
	 * 修改玩家的密码
	 * 
	 * @param str
	 * @return
	 */
	public static Object[] changedPwdParse12(String str) {
		// Same two-slot contract as changedUserHeadParse7; the array comes back holding whatever
		// status and body parseHead stored.
		Object[] obj = new Object[2];

		try {
			JsonParseHelper.parseHead(obj, str);
			if (((Integer) obj[0]) == 0) {
				JSONObject json1 = (JSONObject) obj[1];
			}
		} catch (JSONException e) {
			e.printStackTrace();
			obj[0] = -1;
			obj[1] = "json parse error";
		}
		return obj;
	}

	/**
	 * 获取玩家基本信息
	 * 
	 * @param str
	 * @return
	 */
	public static Object[] requestUserInfoParse14(String str) {
		// Same two-slot contract; no user fields are extracted, so callers get only the status and
		// the raw reply object.
		Object[] obj = new Object[2];

		try {
			JsonParseHelper.parseHead(obj, str);
			if (((Integer) obj[0]) == 0) {
				JSONObject json = (JSONObject) obj[1];
			}
		} catch (JSONException e) {
			e.printStackTrace();
			obj[0] = -1;
			obj[1] = "json parse error";
		}
		return obj;
	}

	/**
	 * 修改玩家的昵称
	 * 
	 * @param str
	 * @return
	 */
	public static Object[] changedUserNameParse15(String str) {
		// Same two-slot contract as the other changed* parsers.
		Object[] obj = new Object[2];
		try {
			JsonParseHelper.parseHead(obj, str);
			if (((Integer) obj[0]) == 0) {
				JSONObject json1 = (JSONObject) obj[1];
			}
		} catch (JSONException e) {
			e.printStackTrace();
			obj[0] = -1;
			obj[1] = "json parse error";
		}
		return obj;
	}

	/**
	 * 解析好友列表
	 * 
	 * @param str
	 * @param flag
	 * @return
	 */
	public static Object[] friendsParse(String str, int flag) {
		// Same one-slot contract; on success slot 0 becomes a List of BeanFriend, which is empty
		// when base_info is absent.
		Object[] obj = new Object[1];

		try {
			boolean flag1 = JsonParseHelper.parseHead(obj, str);
			if (flag1) {
				JSONObject json = (JSONObject) obj[0];

				List<BeanFriend> list_friend = new ArrayList<BeanFriend>();
				if (json.has("base_info")) {
					// getJSONArray throws on a non-array, and getJSONObject throws on a non-object
					// entry, so one bad entry drops the whole list and returns the parse-error
					// value.
					JSONArray json_data = json.getJSONArray("base_info");
					for (int i = 0, count = json_data.length(); i < count; i++) {
						BeanFriend friend = new BeanFriend();
						JSONObject json_friednt = json_data.getJSONObject(i);
						friend.set_userid(json_friednt.optString("userid"));
						friend.set_weme_id(json_friednt.optString("weme_id"));
						friend.set_weme_no(json_friednt.optString("weme_no"));
						friend.set_gender(json_friednt.optString("gender"));
						friend.set_nickname(json_friednt.optString("nickname"));
						friend.setSortKey(json_friednt.optString("sort_key"));
						friend.set_signature(json_friednt
								.optString("signature"));
						friend.set_pic_for_user_avatar(json_friednt
								.optString("pic_for_user_avatar"));
						friend.set_pic_for_user_avatar_big(json_friednt
								.optString("pic_for_user_avatar_big"));
						
						// A missing attention_flag defaults to 3 rather than 0. The request flag
						// then sets the source: 103 or 205 gives 2, 104 gives 1, and any other
						// flag leaves the bean's default untouched.
						friend.setRelationFlag(json_friednt.optInt("attention_flag", 3));
						
						// 来源状态取决于请求的flag
						if (flag == 103 || flag == 205) {
							friend.setFromStatue(2);
						} else if (flag == 104) {
							friend.setFromStatue(1);
						}
						LLog.d(tag, friend.toString());
						list_friend.add(friend);
					}
				}

				obj[0] = list_friend;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			obj[0] = JsonParseHelper.getParseJsonError();
		}
		return obj;
	}
}
