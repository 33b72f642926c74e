// Stand-in for the Sina Weibo SDK's WeiboAuthException (the outside sign-in SDK is not here): an
// authorization that the server refused.
package com.sina.weibo.sdk.exception;

public class WeiboAuthException extends WeiboException {

	public WeiboAuthException(String error, String errorCode, String description) {
		super(error + " (" + errorCode + "): " + description);
	}
}
