// Stand-in for the Sina Weibo SDK's Oauth2AccessToken (the outside sign-in SDK is not here).
package com.sina.weibo.sdk.auth;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/** An OAuth2 token: the user's uid, the token, and when it expires (ms since the epoch, 0 unknown). */
public class Oauth2AccessToken {
	private String uid = "";
	private String token = "";
	private long expiresTime;

	public Oauth2AccessToken() {
	}

	/** expiresIn is the token's lifetime in seconds, as the server gives it. */
	public Oauth2AccessToken(String token, String expiresIn) {
		setToken(token);
		if (!TextUtils.isEmpty(expiresIn) && !"0".equals(expiresIn)) {
			expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
		}
	}

	/** Reads the access_token reply ({"access_token","expires_in","uid"}); null if it holds no token. */
	public static Oauth2AccessToken parseAccessToken(String json) {
		try {
			JSONObject object = new JSONObject(json);
			Oauth2AccessToken token = new Oauth2AccessToken(object.optString("access_token"), object.optString("expires_in"));
			token.setUid(object.optString("uid"));
			return TextUtils.isEmpty(token.getToken()) ? null : token;
		} catch (JSONException e) {
			return null;
		}
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(token) && expiresTime != 0 && System.currentTimeMillis() < expiresTime;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public long getExpiresTime() {
		return expiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		this.expiresTime = expiresTime;
	}
}
