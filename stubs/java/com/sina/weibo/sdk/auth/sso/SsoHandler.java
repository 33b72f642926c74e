// Stand-in for the Sina Weibo SDK's SsoHandler (the outside sign-in SDK is not here): single
// sign-on. The Weibo app is not here, so authorize signs in on Weibo's web authorization, which the
// app's server setting points at the stand-in server, and no Weibo app answers authorizeCallBack.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboAuthException;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;
import com.sina.weibo.sdk.utils.Utility;

public class SsoHandler {
	final WeiboAuth weiboAuth;

	public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
		this.weiboAuth = weiboAuth;
	}

	/** The listener gets the redirect's token, expires_in and uid, on the main thread. */
	public void authorize(final WeiboAuthListener listener) {
		WeiboParameters params = new WeiboParameters();
		params.put("client_id", weiboAuth.appKey);
		params.put("redirect_uri", weiboAuth.redirectUrl);
		params.put("scope", weiboAuth.scope);
		params.put("response_type", "token");
		AsyncWeiboRunner.requestAsync("https://open.weibo.cn/oauth2/authorize", params, "GET", new RequestListener() {
			@Override
			public void onComplete(String redirect) {
				Bundle values = Utility.parseUrl(redirect);
				if (values.getString("error") == null) {
					listener.onComplete(values);
				} else {
					listener.onWeiboException(new WeiboAuthException(values.getString("error"), values.getString("error_code"), values.getString("error_description")));
				}
			}

			@Override
			public void onWeiboException(WeiboException e) {
				listener.onWeiboException(e);
			}
		});
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
