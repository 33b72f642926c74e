// Stand-in for the Sina Weibo SDK's WeiboException (the outside sign-in SDK is not here).
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

	public WeiboException(String message) {
		super(message);
	}
}
