package com.oblalio.sdk.helper.http;

import com.oblalio.sdk.comm.AppDefine;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Builds the URL of each server endpoint. Endpoints are named by a numeric id (the "flag"), sent
 * as the query parameter flag on one base address.
 */
public class HttpWrapper {

	/**
	 * The server's base address. Point it elsewhere, e.g. at a server on 127.0.0.1, before the first
	 * request.
	 */
	public static String baseUrl = AppDefine.DEFINE_URL_HTTP_DNS_EX;

	/**
	 * For example 1204 gives "http://api.example/1.1.1/?flag=1204".
	 */
	public static String getWhUrl(int id) {
		return baseUrl + "?flag=" + id;
	}

	/**
	 * The endpoint's URL with params appended as a URL-encoded query string.
	 */
	public static String getWhUrl(int id, Map<String, Object> params) {
		return getWhUrl(getWhUrl(id), params);
	}

	/**
	 * Appends params to url as a URL-encoded query string; a null map leaves url as it is.
	 */
	public static String getWhUrl(String url, Map<String, Object> params) {
		if (params == null) {
			return url;
		}
		StringBuilder sb = new StringBuilder(String.valueOf(url));
		char separator = url != null && url.contains("?") ? '&' : '?';
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			sb.append(separator).append(encode(entry.getKey())).append('=').append(encode(String.valueOf(entry.getValue())));
			separator = '&';
		}
		return sb.toString();
	}

	/**
	 * An outside address (the update check, the Weibo SDK's) moved onto the server that baseUrl
	 * names, once baseUrl points elsewhere than its default: "http://updates.example/download.php"
	 * gives baseUrl + "download.php".
	 */
	public static String route(String url) {
		return AppDefine.DEFINE_URL_HTTP_DNS_EX.equals(baseUrl) ? url : url.replaceFirst("^\\w+://[^/]+/", baseUrl);
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported.
			throw new IllegalStateException(e);
		}
	}
}
