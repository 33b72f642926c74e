/*
 * Reads a picture list from a status-wrapped JSON response. When status is 0, the content object
 * supplies the index, the pos value and the urls array.
 */
package com.oblalio.sdk.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WemePicture {
	private ArrayList<String> urls = new ArrayList<String>();
	private int index = 0;
	private int position = 0;
	
	public WemePicture(String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			convertJson(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public WemePicture(JSONObject json){
		convertJson(json);
	}
	
	/**
	 * A non-zero or missing status, or a missing content object, leaves urls empty and both index
	 * and position at 0.
	 */
	private void convertJson(JSONObject json) {
		if (json != null) {
			if (json != null) {
				int status = json.optInt("status", -1);
				if (status == 0) {
					JSONObject object = json.optJSONObject("content");
					if (object != null) {
						index = object.optInt("index", 0);
						position = object.optInt("pos", 0);
						JSONArray array = object.optJSONArray("urls");
						if (array != null && array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								String url = array.optString(i);
								urls.add(url);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the internal list itself, so changes a caller makes show up in this object.
	 */
	public ArrayList<String> getUrls() {
		return urls;
	}

	public int getIndex() {
		return index;
	}

	public int getPosition() {
		return position;
	}
}
