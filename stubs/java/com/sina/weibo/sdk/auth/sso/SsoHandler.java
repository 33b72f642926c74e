// Stand-in for the Sina Weibo SDK's SsoHandler (the outside sign-in SDK is not here): single
// sign-on through the Weibo app. Its work belongs to the stand-in's later task.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
	final Activity activity;
	final WeiboAuth weiboAuth;

	public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
		this.activity = activity;
		this.weiboAuth = weiboAuth;
	}

	public void authorize(WeiboAuthListener listener) {
		throw new UnsupportedOperationException();
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		throw new UnsupportedOperationException();
	}
}
