// Stand-in for the Sina Weibo SDK's WeiboAuthListener (the outside sign-in SDK is not here).
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

/** Told how an authorization ended; onComplete gets the redirect's parameters. */
public interface WeiboAuthListener {
	void onComplete(Bundle values);

	void onCancel();

	void onWeiboException(WeiboException e);
}
