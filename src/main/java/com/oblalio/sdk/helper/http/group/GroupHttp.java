/*
 * Sends group-related requests and routes each reply to an IAsyncCallback. Most methods first
 * check their inputs, then build a parameter map, take the endpoint address from HttpWrapper by
 * numeric flag and hand both to HttpClientEx. Replies are parsed by GroupJsonParse or
 * JsonParseHelper: a BeanHttpError in slot 0 goes to onFailure, and anything else goes to
 * onSuccess. Bad parameters and transport errors are reported through HttpSimpleAsyncCallback
 * without any parsing.
 */
package com.oblalio.sdk.helper.http.group;

import android.content.Context;
import android.text.TextUtils;

import com.oblalio.sdk.bean.BeanHttpError;
import com.oblalio.sdk.helper.UserHelper;
import com.oblalio.sdk.helper.http.HttpClientEx;
import com.oblalio.sdk.helper.http.HttpSimpleAsyncCallback;
import com.oblalio.sdk.helper.http.HttpWrapper;
import com.oblalio.sdk.helper.http.JsonParseHelper;
import com.oblalio.sdk.interfaces.IAsyncCallback;
import com.oblalio.sdk.interfaces.IHttpClientGetString;
import com.oblalio.sdk.interfaces.IHttpClientPost;
import com.oblalio.sdk.utils.LLog;

import java.util.HashMap;

public class GroupHttp {

	private static final String tag = "GroupHttp";

	/**
	 * flag为500是我的群列表<br/>
	 * 
	 * @param context
	 * @param userId
	 * @param packageName
	 * @param callback
	 */
	public static void requestGroupList500(Context context, String userId,
			String packageName, final IAsyncCallback callback) {
		// There is no parameter check here: context is unused, and userId and packageName go into
		// the map as given, even when null or empty.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userid", userId);
		map.put("package_name", packageName);

		// The URL with parameters is built only for the log line; the request posts the map as its
		// body to the bare flag-500 address.
		LLog.i("request group list url:",
				HttpWrapper.getWhUrl(500, map));
		String url = HttpWrapper
				.getWhUrl(500);
		HttpClientEx.hcPost(url, map,
				new IHttpClientPost() {

					@Override
					public void hcpoOk(String strOk) {
						// On success the list parser replaces slot 0 with a List of c_group_bean,
						// and that array is what onSuccess receives.
						Object[] obj = GroupJsonParse
								.requestGroupListParse500(strOk);

						if (obj[0] instanceof BeanHttpError) {
							callback.onFailure(obj);
						} else {
							callback.onSuccess(obj);
						}
					}

					@Override
					public void hcpoError(String errorStr) {
						// errorStr is not passed on, so the callback only learns that the request
						// failed.
						HttpSimpleAsyncCallback.callbackRequestHttpError(callback);
					}
				});
	}

	/**
	 * flag=551 获取发帖举报理由<br/>
	 * 获取用户举报发帖的理由列表，方便用户选择举报的理由
	 * 
	 * @param context
	 * @param callback
	 */
	public static void getReportItems551(Context context,
			final IAsyncCallback callback) {
		// Only context is checked, and it is not otherwise used; a null context reports a
		// parameter error and sends nothing.
		if (context == null) {
			HttpSimpleAsyncCallback.callbackRequestParamError(callback);
		} else {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// Paging is fixed at the first page of ten reasons.
			map.put("page", 1);
			map.put("limit", 10);

			LLog.i("request report items url:",
					HttpWrapper.getWhUrl(551, map));
			String url = HttpWrapper
					.getWhUrl(551);
			HttpClientEx.hcPost(url, map, new IHttpClientPost() {

						@Override
						public void hcpoOk(String strOk) {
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
		return;
	}

	/**
	 * flag=552 用户举报发帖接口<br/>
	 * 
	 * @param context
	 * @param userId
	 * @param groupId
	 * @param post_id
	 * @param reason_id
	 * @param msg_userid
	 * @param callback
	 */
	public static void reportPost552(Context context, String userId,
			String groupId, String post_id, String reason_id,
			String msg_userid, final IAsyncCallback callback) {

		// userId is not checked, so a null or empty reporter id is still posted as
		// report_src_userid.
		if (context == null || TextUtils.isEmpty(groupId)
				|| TextUtils.isEmpty(post_id) || TextUtils.isEmpty(reason_id)
				|| TextUtils.isEmpty(msg_userid)) {
			HttpSimpleAsyncCallback.callbackRequestParamError(callback);
		} else {

			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("group_id", groupId);
			map.put("message_id", post_id);
			map.put("reason_id", reason_id);
			map.put("report_src_userid", userId);
			map.put("report_dst_userid", msg_userid);
			// context is needed here to look up the cp id that is sent with the report.
			map.put("cp_id", UserHelper.getCpId(context));
			LLog.i("ybd", "举报Url="
					+ HttpWrapper.getWhUrl(552, map));
			String url = HttpWrapper
					.getWhUrl(552);
			HttpClientEx.hcPost(url, map,
					new IHttpClientPost() {

						@Override
						public void hcpoOk(String strOk) {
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
	}

	/**
	 * flag=606 获取帖子及评论内容<br/>
	 * 通过帖子id获取帖子及评论内容
	 * @param context
	 * @param userId
	 * @param groupId
	 * @param msgSn
	 * @param callback
	 */
	public static void requestMainAndReplyBySn606(Context context,
			String userId, String groupId, String msgSn,
			final IAsyncCallback callback) {
		if (context == null || TextUtils.isEmpty(groupId)
				|| TextUtils.isEmpty(userId) || TextUtils.isEmpty(msgSn)) {
			HttpSimpleAsyncCallback.callbackRequestParamError(callback);
		} else {
			HashMap<String, Object> o_map = new HashMap<String, Object>();
			o_map.put("v_group_id", groupId);
			o_map.put("v_user_id", userId);
			o_map.put("v_message_current_id", msgSn);
			o_map.put("v_message_type", "1");
			o_map.put("v_get_full_msg_reply", "yes");
			// Unlike the POST calls, the parameters travel in the URL built by getWhUrl, and the
			// request is a GET.
			String str_url = HttpWrapper
					.getWhUrl(606, o_map);
			LLog.v(tag, str_url);
			HttpClientEx.hcGet(str_url, new IHttpClientGetString() {

				@Override
				public void hcgsoOk(String strOk) {
					// The reply is parsed only to detect an error; on success the callback gets
					// the raw response string, not the parsed array, so callers must parse it
					// again.
					Object[] obj = JsonParseHelper.parse(strOk);

					if (obj[0] instanceof BeanHttpError) {
						callback.onFailure(obj);
					} else {
						callback.onSuccess(strOk);
					}
				}

				@Override
				public void hcgsoError() {
					HttpSimpleAsyncCallback.callbackRequestHttpError(callback);
				}
			});
		}
		return;
	}

}
