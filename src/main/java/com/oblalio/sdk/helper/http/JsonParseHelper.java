/*
 * Splits a server JSON reply into a success flag and a single payload in obj[0]. Status 0 yields
 * the content object, and any other status yields a BeanHttpError built from the reply's id and
 * description. parse never throws: empty or malformed input puts a parse-error bean with id 0 into
 * slot 0.
 */
package com.oblalio.sdk.helper.http;

import android.text.TextUtils;

import com.oblalio.sdk.bean.BeanHttpError;
import com.oblalio.sdk.utils.LLog;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParseHelper {
	private final static String tag = "JsonParseHelper";
	
	/** 
	 * 返回是否成功，返回的obj为content段
	 */
	public static boolean parseHead(Object[] obj, String jsonStr) throws JSONException {
		boolean isSuccess = false;
		if (TextUtils.isEmpty(jsonStr)) {
			throw new JSONException("jsonStr is null!");
		}
		JSONObject json = new JSONObject(jsonStr);
		// getInt throws when status is missing or not numeric, and parse turns that into the
		// parse-error bean.
		int  status = json.getInt("status");
		if (status == 0){ //返回值正确
			isSuccess = true;
			// optJSONObject gives null when content is missing or is not an object, so a success
			// can still carry a null payload.
			obj[0] = json.optJSONObject("content");
			LLog.i(tag, "obj:"+obj);
		}else{	// 出错的hcpo_error 每段都一样
			BeanHttpError error = new BeanHttpError();
			error.id =json.optDouble("id");
			error.description =json.optString("description");
			obj[0] = error;
		}
		return isSuccess;
	}
	
	// 解析返回的json，解析失败时放入解析错误
	public static Object[] parse(String jsonStr) {
		LLog.v(tag,"parse"+jsonStr);
		Object[] objects = new Object[1];

		try {
			// The boolean is dropped. Callers tell the outcome by whether slot 0 holds a
			// BeanHttpError.
			parseHead(objects, jsonStr);
		}catch (JSONException e) {
			e.printStackTrace();
			objects[0] = getParseJsonError();
		}

		return objects;
	}
	
	public static BeanHttpError getParseJsonError(){
		BeanHttpError error = new BeanHttpError();
		error.id = 0;
		error.description ="parse json error";
		return error;
	}
}
