// Stand-in for the Sina Weibo SDK's RequestListener (the outside sign-in SDK is not here).
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

/** Gets the reply body of a Weibo API request, or its failure. */
public interface RequestListener {
	void onComplete(String response);

	void onWeiboException(WeiboException e);
}
