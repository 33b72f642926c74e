// Stand-in for the Sina Weibo SDK's AsyncWeiboRunner (the outside sign-in SDK is not here): runs a
// Weibo API request off the calling thread. Its work belongs to the stand-in's later task.
package com.sina.weibo.sdk.net;

public class AsyncWeiboRunner {

	public static void requestAsync(String url, WeiboParameters params, String httpMethod, RequestListener listener) {
		throw new UnsupportedOperationException();
	}
}
