package org.oblalio.candy.oauth;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

/**
 * Weibo's users API, with the token it was given.
 */
public class UsersAPI {
	private static final String URL_USERS_SHOW = "https://api.weibo.com/2/users/show.json";

	private final Oauth2AccessToken accessToken;

	public UsersAPI(Oauth2AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	/** Fetches the user's profile; the listener gets the raw JSON. */
	public void show(long uid, RequestListener listener) {
		WeiboParameters params = new WeiboParameters();
		params.put("access_token", accessToken.getToken());
		params.put("uid", String.valueOf(uid));
		AsyncWeiboRunner.requestAsync(URL_USERS_SHOW, params, "GET", listener);
	}
}
