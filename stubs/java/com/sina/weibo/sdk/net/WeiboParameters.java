// Stand-in for the Sina Weibo SDK's WeiboParameters (the outside sign-in SDK is not here): a
// request's parameters, in the order they were put.
package com.sina.weibo.sdk.net;

import java.util.LinkedHashMap;

public class WeiboParameters {
	final LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();

	public void put(String key, String value) {
		params.put(key, value);
	}
}
