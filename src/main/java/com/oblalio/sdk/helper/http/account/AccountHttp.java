/*
 * Sends account and friend-list requests to a server and applies the replies to the locally stored
 * user. Each asynchronous method follows the same steps. It builds a HashMap of form fields and
 * gets the endpoint from HttpWrapper.getWhUrl with a numeric command. It posts through
 * HttpClientEx.hcPost, and in hcpoOk it parses the reply into an Object array whose first element
 * chooses between callback.onSuccess and onFailure. Login and profile updates also write the
 * resulting user through UserHelper.saveLoginSuccess and into the user-info database, and most
 * later calls read the user id that UserHelper stores. requestPushSvr and requestAdmin instead use
 * the String returned directly by HttpClientEx.
 */
package com.oblalio.sdk.helper.http.account;

import android.content.Context;
import android.text.TextUtils;

import com.oblalio.sdk.bean.BeanHttpError;
import com.oblalio.sdk.bean.BeanSimpleUser;
import com.oblalio.sdk.bean.BeanUserInfoOneItem;
import com.oblalio.sdk.bean.group.c_group_bean;
import com.oblalio.sdk.db.dao.c_db_help_user_info;
import com.oblalio.sdk.external.CallbackManager;
import com.oblalio.sdk.external.Weme_ExParams;
import com.oblalio.sdk.group.c_group_data;
import com.oblalio.sdk.helper.CharHelper;
import com.oblalio.sdk.helper.MessageFilterHelper;
import com.oblalio.sdk.helper.PhoneHelper;
import com.oblalio.sdk.helper.UserHelper;
import com.oblalio.sdk.helper.http.HttpClientEx;
import com.oblalio.sdk.helper.http.HttpSimpleAsyncCallback;
import com.oblalio.sdk.helper.http.HttpWrapper;
import com.oblalio.sdk.helper.http.JsonParseHelper;
import com.oblalio.sdk.interfaces.IAsyncCallback;
import com.oblalio.sdk.interfaces.IHttpClientPost;
import com.oblalio.sdk.utils.LLog;
import com.oblalio.sdk.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountHttp {

	/**
	 * Log tag; in this class only updateUserInfo logs with it.
	 */
	final private static String tag = "AccountHttp";

	/**
	 * Logs in or registers under a game id. On a parsed BeanSimpleUser it refreshes the keyword
	 * filter if needed and stores the user, background URL, game id and group id, then calls
	 * onSuccess with the parsed array. Any other parse result goes to onFailure.
	 */
	public static void loginOrRegister(final Context context,
			String deviceIdBak, String nickname, String gender, String headurl,
			String expandInfo, final IAsyncCallback callback) {
		final String gameId;
		final int v_cmd = 204;
		final HashMap<String, Object> map = new HashMap<String, Object>();
		// An empty deviceIdBak falls back to the PhoneHelper device id; the same value is later
		// stored by setGameId, so the stored id always matches the one sent.
		if (TextUtils.isEmpty(deviceIdBak))
			gameId = PhoneHelper.getDeviceId(context);
		else
			gameId = deviceIdBak;
		// Optional fields (info, game_nickname, avatar) are left out of the map entirely when
		// empty, rather than sent blank.
		if (!TextUtils.isEmpty(expandInfo)) {
			map.put("info", expandInfo);
		}
		map.put("game_id", gameId);
		map.put("package_name", context.getPackageName());
		if (!TextUtils.isEmpty(nickname)) {
			map.put("game_nickname", nickname);
		}
		// Gender is normalised to "1" or "0": any value other than exactly "1", for example null,
		// "" or "2", is sent as "0".
		gender = "1".equals(gender) ? gender : "0";
		map.put("gender", gender);
		if (!TextUtils.isEmpty(headurl)) {
			map.put("avatar", headurl);
		}
		final String url = HttpWrapper.getWhUrl(v_cmd);
		HttpClientEx.hcPost(url, map, new IHttpClientPost() {
			@Override
			public void hcpoOk(String strOk) {
				// loginParse200 yields a BeanSimpleUser in obj[0] on success; whatever else it
				// returns is handed unchanged to onFailure below.
				Object[] obj = AccountJsonParse.loginParse200(strOk);
				if (obj[0] instanceof BeanSimpleUser) {
					BeanSimpleUser userinfo = (BeanSimpleUser) obj[0];

					String filter_md5 = userinfo.getWemeFilterKeywordsMd5();
					// The filter is refetched and its md5 saved under WEME_FILTER_KEYWORDS_MD5
					// when CharHelper.isNull reports the server md5 as null or it differs from the
					// saved one; an equal md5 skips the fetch.
					if (CharHelper.isNull(filter_md5)
							|| !filter_md5.equals(PreferencesUtils.getStringValue(
									context, "WEME_FILTER_KEYWORDS_MD5", ""))) {
						MessageFilterHelper.get_message_filter(context);
						PreferencesUtils.setString(context,
								"WEME_FILTER_KEYWORDS_MD5", filter_md5);
					}

					LLog.w("bigUrl", userinfo.getExpandInfo() + ","
							+ userinfo.getBgUrl());
					Weme_ExParams.parseExParams(userinfo.getExpandInfo());// 设置动态字段
					UserHelper.saveLoginSuccess(context, userinfo);
					UserHelper.setBgUrl(context, userinfo.getBgUrl());// 保存背景
					UserHelper.setGameId(context, gameId);
					// The first game id ever stored is kept as the old id; later logins with
					// another id leave it unchanged.
					if (TextUtils.isEmpty(UserHelper.getGameIdByOld(context)))
						UserHelper.setGameIdByOld(context, gameId);
					// Bind listeners are told only when the reply carries a non-empty account.
					if (!TextUtils.isEmpty(userinfo.getWemeAccount())) {
						CallbackManager.getInstance().onAccountBind(gameId,
								userinfo.getWemeAccount(), false);
					}

					// 修改群组内容
					BeanUserInfoOneItem item = userinfo.toUserInfoOneItem();
					c_db_help_user_info.user_inser_info_2_db(context, item);
					// A returned group is saved as a one-element list for this user and its id
					// stored; without one the stored group id is set to "", so a previous user's
					// group id does not remain.
					if (userinfo.getGroup() != null) {
						List<c_group_bean> serverGroups = new ArrayList<c_group_bean>();
						serverGroups.add(userinfo.getGroup());
						c_group_data.get_group_db().saveGroups(context, null,
								userinfo.getUserId(), serverGroups);

						// 保存群id
						UserHelper.setGroupId(context, userinfo.getGroup()
								.getGroup_id());
					} else {
						UserHelper.setGroupId(context, "");
					}

					// In this method callback may be null; every branch checks before calling it.
					if (callback != null) {
						callback.onSuccess(obj);
					}
				} else {
					if (callback != null)
						callback.onFailure(obj);
				}
			}

			@Override
			public void hcpoError(String errorStr) {
				// An empty error body goes to the generic HTTP-error helper; a non-empty one is
				// parsed and passed to onFailure, but only when callback is non-null.
				if (TextUtils.isEmpty(errorStr)) {
					HttpSimpleAsyncCallback.callbackRequestHttpError(callback);
				} else if (callback != null) {
					callback.onFailure(JsonParseHelper.parse(errorStr));
				}
			}
		});
	}

	/**
	 * Sends profile changes for the stored user id. On success it merges the non-empty fields of
	 * the reply into the stored user and saves it to preferences and the database.
	 */
	public static void updateUserInfo(final Context context, String ncname,
			String gameNickname, String headurl, String gender,
			String expandInfo, final IAsyncCallback callback) {
		final int v_cmd = 201;
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userid", UserHelper.getUserid(context));
		map.put("package_name", context.getPackageName());
		if (!TextUtils.isEmpty(ncname)) {
			// Text fields are trimmed before sending, so " Bob " is sent as "Bob".
			map.put("nickname", ncname.trim());
		}
		if (!TextUtils.isEmpty(headurl)) {
			map.put("avatar", headurl.trim());
		}
		if (!TextUtils.isEmpty(expandInfo)) {
			map.put("info", expandInfo.trim());
		}
		if (!TextUtils.isEmpty(gameNickname)) {
			map.put("game_nickname", gameNickname.trim());
		}
		// Only "1" or "0" is sent as given; anything else, such as null or "", is replaced by the
		// stored gender from UserHelper.getGender.
		gender = !"1".equals(gender) && !"0".equals(gender) ? UserHelper
				.getGender(context) : gender;
		map.put("gender", gender);
		final String url = HttpWrapper.getWhUrl(v_cmd);
		HttpClientEx.hcPost(url, map, new IHttpClientPost() {
			@Override
			public void hcpoOk(String strOk) {
				Object[] obj = AccountJsonParse.updateUserInfoParse201(strOk);
				if (obj[0] instanceof BeanSimpleUser) {
					BeanSimpleUser temp = (BeanSimpleUser) obj[0];
					LLog.w(tag, "changed gender:" + temp.getGender());

					BeanSimpleUser userinfo = UserHelper.getUser(context);
					// The merge happens only when the reply's user id equals the stored one, which
					// requires the stored user and its id to be non-null. With a different id
					// nothing is merged, but the stored user is still saved again below.
					if (userinfo.getUserId().equals(temp.getUserId())) {
						if (!TextUtils.isEmpty(temp.getNickname())) {
							userinfo.setNickname(temp.getNickname());
						}
						if (!TextUtils.isEmpty(temp.getHeadUrl())) {
							userinfo.setHeadUrl(temp.getHeadUrl());
						}
						if (!TextUtils.isEmpty(temp.getGender())) {
							userinfo.setGender(temp.getGender());
						}
						// The literal text "null" is treated like an empty value and does not
						// overwrite the stored expand info.
						if (!TextUtils.isEmpty(temp.getExpandInfo())
								&& !temp.getExpandInfo().equals("null")) {
							userinfo.setExpandInfo(temp.getExpandInfo());
						}
					}
					LLog.i("user", userinfo.toString());
					UserHelper.saveLoginSuccess(context, userinfo);

					BeanUserInfoOneItem item = userinfo.toUserInfoOneItem();
					c_db_help_user_info.user_inser_info_2_db(context, item);

					if (callback != null)
						callback.onSuccess(obj);
				} else {
					if (callback != null)
						callback.onFailure(obj);
				}
			}

			@Override
			public void hcpoError(String errorStr) {
				// Here every transport error, even one with a body, is reported as the generic
				// HTTP error.
				HttpSimpleAsyncCallback.callbackRequestHttpError(callback);
			}
		});
	}

	/**
	 * Sends avatar, nickname and gender with the login token. Gender is sent as given, not
	 * normalised.
	 */
	public static void updateWemeInfo(final Context context, final String headurl,
			final String nickname, final String gender, final IAsyncCallback callback) {
		final int v_cmd = 1413;
		final String url = HttpWrapper.getWhUrl(v_cmd);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userid", UserHelper.getUserid(context));
		map.put("login_token", UserHelper.getLoginToken(context));
		if (!TextUtils.isEmpty(headurl)) {
			map.put("avatar", headurl);
		}
		if (!TextUtils.isEmpty(nickname)) {
			map.put("nickname", nickname);
		}
		if (!TextUtils.isEmpty(gender)) {
			map.put("gender", gender);
		}
		HttpClientEx.hcPost(url, map, new IHttpClientPost() {
			@Override
			public void hcpoOk(String strOk) {
				// The reply is only checked for a BeanHttpError. On anything else the stored user
				// takes the values that were sent, not values read from the reply.
				Object[] obj = JsonParseHelper.parse(strOk);
				if (obj[0] instanceof BeanHttpError) {
					if (callback != null)
						callback.onFailure(obj);
				} else {
					BeanSimpleUser userinfo = UserHelper.getUser(context);
					if (!TextUtils.isEmpty(nickname)) {
						userinfo.setNickname(nickname);
					}
					if (!TextUtils.isEmpty(headurl)) {
						userinfo.setHeadUrl(headurl);
					}
					if (!TextUtils.isEmpty(gender)) {
						userinfo.setGender(gender);
					}
					UserHelper.saveLoginSuccess(context, userinfo);
					BeanUserInfoOneItem item = userinfo.toUserInfoOneItem();
					c_db_help_user_info.user_inser_info_2_db(context, item);
					if (callback != null) {
						callback.onSuccess(obj);
					}
				}
			}

			@Override
			public void hcpoError(String errorStr) {
				HttpSimpleAsyncCallback.callbackRequestHttpError(callback);
			}
		});
	}

	public static void requestFollows(Context context, String mUserId,
			final IAsyncCallback callback) {
		// Requests page 1 with a limit of 24 for the id from UserHelper.getUserid, so at most the
		// first 24 entries are asked for. Callback must be non-null, since it is called without a
		// check.
		final int mYourCMD = 103;
		final HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userid", UserHelper.getUserid(context));
		map.put("page", 1);
		map.put("limit", 24);
		final String url = HttpWrapper.getWhUrl(mYourCMD);
		HttpClientEx.hcPost(url, map, new IHttpClientPost() {
			@Override
			public void hcpoOk(String strOk) {
				Object[] obj = AccountJsonParse.friendsParse(strOk,
						mYourCMD);
				if (obj[0] instanceof BeanHttpError) {
					callback.onFailure(obj);
				} else {
					callback.onSuccess(obj);
				}
			}

			@Override
			public void hcpoError(String errorStr) {
				HttpSimpleAsyncCallback.callbackRequestHttpError(callback);
			}
		});
	}

	/*
	 * 得到好友列表
	 */
	public static void requestFriends(Context context, String mUserId,
			final IAsyncCallback callback) {
		// Unlike the follows and fans requests, no page or limit fields are sent here.
		final int mYourCMD = 205;
		final HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userid", UserHelper.getUserid(context));
		final String url = HttpWrapper.getWhUrl(mYourCMD);
		HttpClientEx.hcPost(url, map, new IHttpClientPost() {
			@Override
			public void hcpoOk(String strOk) {
				Object[] obj = AccountJsonParse.friendsParse(strOk,
						mYourCMD);
				if (obj[0] instanceof BeanHttpError) {
					callback.onFailure(obj);
				} else {
					callback.onSuccess(obj);
				}
			}

			@Override
			public void hcpoError(String errorStr) {
				HttpSimpleAsyncCallback.callbackRequestHttpError(callback);
			}
		});
	}

	public static void requestFans(Context context, String userId,
			final IAsyncCallback callback) {
		final int mYourCMD = 104;
		final HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userid", UserHelper.getUserid(context));
		map.put("page", 1);
		map.put("limit", 24);
		// The logged URL comes from the two-argument getWhUrl with the map, whereas the post uses
		// the one-argument form and sends the map as the body.
		LLog.i("request fans url:", HttpWrapper.getWhUrl(mYourCMD, map));
		final String url = HttpWrapper.getWhUrl(mYourCMD);
		HttpClientEx.hcPost(url, map, new IHttpClientPost() {
			@Override
			public void hcpoOk(String strOk) {
				Object[] obj = AccountJsonParse.friendsParse(strOk,
						mYourCMD);
				if (obj[0] instanceof BeanHttpError) {
					callback.onFailure(obj);
				} else {
					callback.onSuccess(obj);
				}
			}

			@Override
			public void hcpoError(String errorStr) {
				HttpSimpleAsyncCallback.callbackRequestHttpError(callback);
			}
		});
	}

	/**
	 * 添加好友功能
	 * 
	 * @param context
	 * @param mUserid_than_1
	 * @param mUserid_than_2
	 * @param callback
	 */
	public static void addFriends(Context context, String mUserid_than_1,
			String mUserid_than_2, final IAsyncCallback callback) {
		// Both ids are sent exactly as passed in, not taken from UserHelper, and the reply is
		// parsed by operationFriendsParse.
		final int mYourCMD = 101;
		final HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userid_myself", mUserid_than_1);
		map.put("userid_other", mUserid_than_2);
		final String url = HttpWrapper.getWhUrl(mYourCMD);
		HttpClientEx.hcPost(url, map, new IHttpClientPost() {
			@Override
			public void hcpoOk(String strOk) {
				Object[] obj = AccountJsonParse
						.operationFriendsParse(strOk);
				if (obj[0] instanceof BeanHttpError) {
					callback.onFailure(obj);
				} else {
					callback.onSuccess(obj);
				}
			}

			@Override
			public void hcpoError(String errorStr) {
				HttpSimpleAsyncCallback.callbackRequestHttpError(callback);
			}
		});
	}

	/*
	 * 删除好友功能
	 */
	public static void delFriends(Context context, String userId_than_1,
			String userId_than_2, final IAsyncCallback callback) {
		final int mYourCMD = 106;
		final HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userid_myself", userId_than_1);
		map.put("userid_other", userId_than_2);
		final String url = HttpWrapper.getWhUrl(mYourCMD);
		HttpClientEx.hcPost(url, map, new IHttpClientPost() {
			@Override
			public void hcpoOk(String strOk) {
				// Uses the generic parser, so on success obj[0] is whatever JsonParseHelper.parse
				// returns for a non-error body.
				Object[] obj = JsonParseHelper.parse(strOk);
				if (obj[0] instanceof BeanHttpError) {
					callback.onFailure(obj);
				} else {
					callback.onSuccess(obj);
				}
			}

			@Override
			public void hcpoError(String errorStr) {
				HttpSimpleAsyncCallback.callbackRequestHttpError(callback);
			}
		});
	}

	/**
	 * Issues a GET and returns {host, port} as strings, or null when the parsed reply is a
	 * BeanHttpError.
	 */
	public static String[] requestPushSvr(Context context) {
		String svrAdd[] = null;
		String url = HttpWrapper.getWhUrl(1007);
		String result = HttpClientEx.hcGet(url);
		LLog.i("result", result);
		Object obj[] = JsonParseHelper.parse(result);
		if (obj[0] instanceof BeanHttpError) {
		} else {
			// On success obj[0] is cast to JSONObject; optString gives "" for a missing key, so
			// {"host":"h"} yields {"h", ""}.
			JSONObject json = (JSONObject) obj[0];
			String host = json.optString("host");
			String port = json.optString("port");
			svrAdd = new String[] { host, port };
		}
		return svrAdd;
	}

	/**
	 * Posts the cp id, collects the returned ids array into a list, and passes it to
	 * UserHelper.updateAdmin.
	 */
	public static void requestAdmin(final Context context) {

		String url = HttpWrapper.getWhUrl(210);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("cp_id", UserHelper.getCpId(context));
		String result = HttpClientEx.hcPost(url, map);
		LLog.i("result", result);
		Object obj[] = JsonParseHelper.parse(result);
		List<String> ids = null;
		if (obj[0] instanceof BeanHttpError) {
		} else {
			JSONObject json = (JSONObject) obj[0];
			JSONArray array = json.optJSONArray("ids");
			// ids stays null on an error, a missing array or an empty one, so updateAdmin gets
			// null in all three cases; {"ids":["7","9"]} gives ["7","9"].
			if (array != null && array.length() > 0) {
				ids = new ArrayList<String>();
				for (int i = 0; i < array.length(); i++) {
					ids.add(array.optString(i));
				}
			}
		}
		UserHelper.updateAdmin(ids);

	}
}
