package com.oblalio.sdk.bean;

/**
 * One row of the user_operation table: an operation code and how often it was used.
 */
public class UserOperationBean {

	private int code;
	private int count;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
