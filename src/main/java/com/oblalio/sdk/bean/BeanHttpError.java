/*
 * Carries an HTTP failure as a numeric id, compared against the three constants, plus a text
 * description.
 */
package com.oblalio.sdk.bean;

public class BeanHttpError
{
	// -1 为请求失败
	// 0 为转换json出错
	// -2 为 json参数错误

	public static final double ID_PARAM_ERROR = -2;
	public static final double ID_REQUEST_FAIL = -1;
	public static final double ID_PARSE_FAIL = 0;

	public double id;
	public String description;

}
