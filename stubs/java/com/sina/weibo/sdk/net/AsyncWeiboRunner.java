// Stand-in for the Sina Weibo SDK's AsyncWeiboRunner (the outside sign-in SDK is not here): runs a
// Weibo API request off the calling thread. Weibo's addresses go to the server that the app's one
// server setting (HttpWrapper.baseUrl) names.
package com.sina.weibo.sdk.net;

import android.os.Handler;
import android.os.Looper;

import com.oblalio.sdk.helper.http.HttpClientEx;
import com.oblalio.sdk.helper.http.HttpWrapper;
import com.sina.weibo.sdk.exception.WeiboException;

public class AsyncWeiboRunner {

	/**
	 * The listener is told on the main thread: the reply body, or a WeiboException for a failed
	 * request or an error reply ({"error":...,"error_code":...}).
	 */
	public static void requestAsync(final String url, final WeiboParameters params, final String httpMethod, final RequestListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String reply;
				try {
					reply = request(url, params, httpMethod);
				} catch (Exception e) {
					reply = "";
				}
				final String body = reply;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (body.isEmpty() || body.contains("\"error_code\"")) {
							listener.onWeiboException(new WeiboException(body.isEmpty() ? "request failed: " + url : body));
						} else {
							listener.onComplete(body);
						}
					}
				});
			}
		}).start();
	}

	private static String request(String url, WeiboParameters params, String httpMethod) {
		String address = HttpWrapper.route(url);
		return "POST".equals(httpMethod) ? HttpClientEx.hcPost(address, params.params) : HttpClientEx.hcGet(HttpWrapper.getWhUrl(address, params.params));
	}
}
