// Stand-in for the Sina Weibo SDK's AsyncWeiboRunner (the outside sign-in SDK is not here): runs a
// Weibo API request off the calling thread. Weibo's addresses go to the server that the app's one
// server setting (HttpWrapper.baseUrl) names.
package com.sina.weibo.sdk.net;

import android.os.Handler;
import android.os.Looper;

import com.oblalio.sdk.helper.http.HttpWrapper;
import com.sina.weibo.sdk.exception.WeiboException;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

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
					reply = null;
				}
				final String body = reply;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (body == null || body.contains("\"error_code\"")) {
							listener.onWeiboException(new WeiboException(body == null ? "request failed: " + url : body));
						} else {
							listener.onComplete(body);
						}
					}
				});
			}
		}).start();
	}

	private static String request(String url, WeiboParameters params, String httpMethod) throws Exception {
		String query = HttpWrapper.getWhUrl("", params.params).substring(1);
		boolean post = "POST".equals(httpMethod);
		String address = HttpWrapper.route(url);
		if (!post) {
			address = address + (address.contains("?") ? "&" : "?") + query;
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
		connection.setRequestMethod(httpMethod);
		if (post) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(query.getBytes("UTF-8"));
			out.close();
		}
		try {
			return new String(connection.getInputStream().readAllBytes(), "UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
