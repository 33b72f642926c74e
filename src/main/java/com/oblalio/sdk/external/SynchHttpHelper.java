/*
 * Posts friend-list and sync-time requests for a game to the server: each method puts the game id
 * and the cp id from UserHelper into a map, turns it into a URL with a numeric code via
 * HttpWrapper.getWhUrl, and posts the same map with HttpClientEx.hcPost. Because hcPost returns
 * the body directly, each call blocks its thread and fires the callback on that thread before
 * returning. When JsonParseHelper.parse puts a BeanHttpError in the first slot of its array, the
 * array goes to onFailure. Otherwise that slot is swapped for the parsed value and the array goes
 * to onSuccess, while getGameId returns its value instead of calling back.
 */
package com.oblalio.sdk.external;

import android.content.Context;
import android.text.TextUtils;

import com.oblalio.sdk.bean.BeanHttpError;
import com.oblalio.sdk.helper.UserHelper;
import com.oblalio.sdk.helper.http.HttpClientEx;
import com.oblalio.sdk.helper.http.HttpSimpleAsyncCallback;
import com.oblalio.sdk.helper.http.HttpWrapper;
import com.oblalio.sdk.helper.http.JsonParseHelper;
import com.oblalio.sdk.utils.LLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SynchHttpHelper {
	
	/**
	 * Uses code 1300 and sends no friends parameter. onSuccess gets parseIds' list in the first
	 * slot, which is null when the reply has no 'ids' array or an empty one. An empty or null body
	 * calls neither callback.
	 */
	protected static final void requestFriends(Context context,String gameid,HttpSimpleAsyncCallback location){
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("game_id", gameid);
		params.put("cp_id", UserHelper.getCpId(context));
		String url=HttpWrapper.getWhUrl(1300, params);
		LLog.i(tag, "url"+url);
		String result=null;
		result=HttpClientEx.hcPost(url, params);
		if(!TextUtils.isEmpty(result)){
			Object[] arr = JsonParseHelper.parse(result);
			if(arr[0] instanceof BeanHttpError){
				location.onFailure(arr);
			}else{
				// Any non-error first slot must be a JSONObject, or this cast throws.
				arr[0]=parseIds((JSONObject) arr[0]);
				location.onSuccess(arr);
			}
		}
	}
	
	protected static final void addFriends(Context context,String gameid,List<String> friends,HttpSimpleAsyncCallback location){
		HashMap<String, Object> params = new HashMap<String, Object>();
		StringBuilder sb= new StringBuilder();
		// Each id gets a trailing comma, so ["a","b"] gives "a,b," and an empty list gives an
		// empty string.
		for(String s:friends){
			sb.append(s+",");
		}
		params.put("game_id", gameid);
		params.put("cp_id", UserHelper.getCpId(context));
		params.put("friends", sb.toString());
		// Code 1301 here; delFriends and synchFriends run the same steps with 1302 and 1303.
		String url=HttpWrapper.getWhUrl(1301, params);
		LLog.i(tag, "url"+url);
		String result=null;
		result=HttpClientEx.hcPost(url, params);
		if(!TextUtils.isEmpty(result)){
			Object[] arr = JsonParseHelper.parse(result);
			if(arr[0] instanceof BeanHttpError){
				location.onFailure(arr);
			}else{
				arr[0]=parseIds((JSONObject) arr[0]);
				location.onSuccess(arr);
			}
		}
	}
	
	protected static final void delFriends(Context context,String gameid,List<String> friends,HttpSimpleAsyncCallback location){
		HashMap<String, Object> params = new HashMap<String, Object>();
		StringBuilder sb= new StringBuilder();
		for(String s:friends){
			sb.append(s+",");
		}
		params.put("game_id", gameid);
		params.put("cp_id", UserHelper.getCpId(context));
		params.put("friends", sb.toString());
		String url=HttpWrapper.getWhUrl(1302, params);
		LLog.i(tag, "url"+url);
		String result=null;
		result=HttpClientEx.hcPost(url, params);
		if(!TextUtils.isEmpty(result)){
			Object[] arr = JsonParseHelper.parse(result);
			if(arr[0] instanceof BeanHttpError){
				location.onFailure(arr);
			}else{
				arr[0]=parseIds((JSONObject) arr[0]);
				location.onSuccess(arr);
			}
		}
	}
	
	protected static final void synchFriends(Context context,String gameid,List<String> friends,HttpSimpleAsyncCallback location){
		HashMap<String, Object> params = new HashMap<String, Object>();
		StringBuilder sb= new StringBuilder();
		for(String s:friends){
			sb.append(s+",");
		}
		params.put("game_id", gameid);
		params.put("cp_id", UserHelper.getCpId(context));
		params.put("friends", sb.toString());
		String url=HttpWrapper.getWhUrl(1303, params);
		LLog.i(tag, "url"+url);
		String result=null;
		result=HttpClientEx.hcPost(url, params);
		if(!TextUtils.isEmpty(result)){
			Object[] arr = JsonParseHelper.parse(result);
			if(arr[0] instanceof BeanHttpError){
				location.onFailure(arr);
			}else{
				arr[0]=parseIds((JSONObject) arr[0]);
				location.onSuccess(arr);
			}
		}
	}
	
	/**
	 * Returns null for an empty body, an error reply or a reply without an 'ids' object. It
	 * returns an empty string when 'ids' lacks userId, since optString defaults to that.
	 */
	protected static final String getGameId(Context context,String userId){
		String gameId=null;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("cp_id", UserHelper.getCpId(context));
		params.put("userids", userId);
		String url=HttpWrapper.getWhUrl(1304, params);
		LLog.i(tag, "url"+url);
		String result=null;
		result=HttpClientEx.hcPost(url, params);
		LLog.i(tag, "result:"+result);
		if(!TextUtils.isEmpty(result)){
			Object[] arr = JsonParseHelper.parse(result);
			if(!(arr[0] instanceof BeanHttpError)){
				gameId=parseId((JSONObject) arr[0],userId);
			}
		}
		LLog.i(tag, "gameId:"+gameId);
		return gameId;
	}
	
	private static final List<String> parseIds(JSONObject JO){
		List<String> ids=null;
		JSONArray JA= JO.optJSONArray("ids");
		if(JA!=null&&JA.length()>0){
			ids=new ArrayList<String>();
			for(int i=0;i<JA.length();i++){
				ids.add(JA.optString(i));
			}
		}
		return ids;
	}
	
	private static final String parseId(JSONObject JO,String id){
		String gameid=null;
		// Here 'ids' is an object keyed by user id, not the array that parseIds reads.
		JSONObject ids= JO.optJSONObject("ids");
		if(ids!=null){
			gameid=ids.optString(id);
		}
		return gameid;
	}
	
	protected static final void requestSynchTime(Context context,String gameid,HttpSimpleAsyncCallback location){
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("game_id", gameid);
		params.put("cp_id", UserHelper.getCpId(context));
		String url=HttpWrapper.getWhUrl(30000, params);
		LLog.i(tag, "url"+url);
		String result=null;
		result=HttpClientEx.hcPost(url, params);
		if(!TextUtils.isEmpty(result)){
			Object[] arr = JsonParseHelper.parse(result);
			if(arr[0] instanceof BeanHttpError){
				location.onFailure(arr);
			}else{
				// optDouble yields NaN when 'day' is missing or not numeric, and the result is
				// boxed into the first slot.
				arr[0]=((JSONObject) arr[0]).optDouble("day");
				location.onSuccess(arr);
			}
		}
	}
	
	/**
	 * A compile-time constant, so the methods above may use it before its declaration.
	 */
	private static final String tag="SynchHttpHelper";

}
