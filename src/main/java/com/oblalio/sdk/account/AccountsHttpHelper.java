package com.oblalio.sdk.account;

import android.content.Context;

import com.oblalio.sdk.helper.UserHelper;
import com.oblalio.sdk.helper.http.HttpClientEx;
import com.oblalio.sdk.helper.http.HttpWrapper;
import com.oblalio.sdk.helper.http.JsonParseHelper;
import com.oblalio.sdk.interfaces.IAsyncCallback;
import com.oblalio.sdk.interfaces.IHttpClientPost;

import java.util.HashMap;

/**
 * Requests of the email pages and the change-password page, made as the signed-in user (userid
 * and login_token). onSuccess gets the parsed reply; onFailure gets a BeanHttpError.
 */
public class AccountsHttpHelper {

	/**
	 * Binds email to the account, unverified; with b_flag the server sends it a verification mail.
	 */
	public static void bindEmail(Context context, String email, boolean b_flag, IAsyncCallback callback) {
		HashMap<String, Object> map = userParams(context);
		map.put("email", email);
		map.put("send_email", b_flag ? "1" : "0");
		post(1408, map, callback);
	}

	/**
	 * Replaces the bound currentEmail with newEmail, which gets a verification mail.
	 */
	public static void resetEmail(Context context, String newEmail, String currentEmail, IAsyncCallback callback) {
		HashMap<String, Object> map = userParams(context);
		map.put("new_email", newEmail);
		map.put("old_email", currentEmail);
		post(1409, map, callback);
	}

	/**
	 * Sends the verification mail again to the pending address.
	 */
	public static void sendEmail(Context context, IAsyncCallback callback) {
		post(1410, userParams(context), callback);
	}

	/**
	 * Replaces the weme account's password oldPwd with newPwd.
	 */
	public static void changePwd(Context context, String oldPwd, String newPwd, IAsyncCallback callback) {
		HashMap<String, Object> map = userParams(context);
		map.put("old_pwd", oldPwd);
		map.put("new_pwd", newPwd);
		post(1411, map, callback);
	}

	private static HashMap<String, Object> userParams(Context context) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userid", UserHelper.getUserid(context));
		map.put("login_token", UserHelper.getLoginToken(context));
		return map;
	}

	private static void post(int id, HashMap<String, Object> map, final IAsyncCallback callback) {
		HttpClientEx.hcPost(HttpWrapper.getWhUrl(id), map, new IHttpClientPost() {
			@Override
			public void hcpoOk(String strOk) {
				callback.onSuccess(JsonParseHelper.parse(strOk));
			}

			@Override
			public void hcpoError(String errorStr) {
				// The server's error, or a parse error when there is no reply (offline).
				callback.onFailure(JsonParseHelper.parse(errorStr));
			}
		});
	}
}
