/*
 * A pending synchronisation record holding a type, a game id and a JSON content string.
 * createSynchBean serialises either a game id or a Weme_LoginBean profile into content according
 * to the type. parse() rebuilds the object from content, so the type chosen at creation decides
 * what parse() returns.
 */
package com.oblalio.sdk.external;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SynchBean{
	
	public long time;
	
	public int id;
	
	public int type;
	/**
	 * Each type is a distinct power of two, but the code compares types only for equality in
	 * switch statements.
	 */
	public static final int TYPE_PARAMS = 0x01;
	public static final int TYPE_ADD_FRIEND = 0x02;
	public static final int TYPE_DEL_FRIEND = 0x04;
	public static final int TYPE_ADD_FRIEND_FAIL = 0x08;
	public static final int TYPE_DEL_FRIEND_FAIL = 0x10;
	public static final int TYPE_PARAMS_FAIL = 0x20;
	
	public String game_id;
	public String content;
	
	public static class JsonKey{
		public static final String GAME_ID = "game_id";
		
		public static final String NICKNAME = "nickname";
		public static final String GENDER = "gender";
		public static final String HEAD_URL = "head_url";
		public static final String EXT = "ext";
		public static final String EXT_ID = "ext_id";
		public static final String EXT_KEY = "ext_key";
		public static final String EXT_VALUE = "ext_value";
	}
	
	
	/**
	 * id and time are left at 0. For example, (TYPE_ADD_FRIEND, "g1", null) gives content
	 * {"game_id":"g1"}. putOpt skips null values, so a null game id gives "{}". For profile types,
	 * obj must be a Weme_LoginBean, and extra params are written as an "ext" array only when the
	 * list is non-empty. A JSONException is printed, and content then keeps whatever was added
	 * before it.
	 */
	public static final SynchBean createSynchBean(int type, String game_id, Object obj){
		SynchBean bean = new SynchBean();
		bean.type = type;
		bean.game_id = game_id;
		
		JSONObject jo = new JSONObject();
		try {
			switch (type) {
			case TYPE_ADD_FRIEND:
			case TYPE_DEL_FRIEND:
			case TYPE_ADD_FRIEND_FAIL:
			case TYPE_DEL_FRIEND_FAIL:
				jo.putOpt(JsonKey.GAME_ID, game_id);
				break;

			case TYPE_PARAMS:
			case TYPE_PARAMS_FAIL:
				Weme_LoginBean params = (Weme_LoginBean) obj;
				jo.putOpt(JsonKey.NICKNAME, params.nickName);
				jo.putOpt(JsonKey.GENDER, params.gender);
				jo.putOpt(JsonKey.HEAD_URL, params.headUrl);
				if(params.exParams != null && !params.exParams.isEmpty()){
					JSONArray array = new JSONArray();
					for (Weme_ExParams exp : params.exParams) {
						JSONObject item = new JSONObject();
						item.put(JsonKey.EXT_ID, exp.id);
						item.put(JsonKey.EXT_KEY, exp.key);
						item.put(JsonKey.EXT_VALUE, exp.value);
						array.put(item);
					}
					jo.put(JsonKey.EXT, array);
				}
				break;
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		bean.content = jo.toString();
		
		return bean;
		
	}
	
	
	/**
	 * Profile types return a new Weme_LoginBean with missing strings as "". Friend types return
	 * the raw "game_id" value, or null if it is absent. Any other type, or content that cannot be
	 * parsed, returns null.
	 */
	public Object parse() {

		Object result = null;
		try {
			switch (type) {
			case TYPE_PARAMS:
			case TYPE_PARAMS_FAIL:
				Weme_LoginBean params = new Weme_LoginBean();
				JSONObject json = new JSONObject(content);
				params.nickName = json.optString(JsonKey.NICKNAME);
				params.gender = json.optString(JsonKey.GENDER);
				params.headUrl = json.optString(JsonKey.HEAD_URL);
				JSONArray array = json.optJSONArray(JsonKey.EXT);
				if(array != null && array.length() > 0){
					List<Weme_ExParams> list = new ArrayList<Weme_ExParams>();
					for(int i=0;i<array.length();i++){
						Weme_ExParams exp = new Weme_ExParams();
						exp.id = array.optJSONObject(i).optInt(JsonKey.EXT_ID);
						exp.key = array.optJSONObject(i).optString(JsonKey.EXT_KEY);
						exp.value = array.optJSONObject(i).optString(JsonKey.EXT_VALUE);
						list.add(exp);
					}
					params.exParams = list;
				}
				result = params;
				break;
				
			case TYPE_ADD_FRIEND:
			case TYPE_DEL_FRIEND:
			case TYPE_ADD_FRIEND_FAIL:
			case TYPE_DEL_FRIEND_FAIL:
				JSONObject obj = new JSONObject(content);
				result = obj.opt(JsonKey.GAME_ID);
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
	
	
	

}
