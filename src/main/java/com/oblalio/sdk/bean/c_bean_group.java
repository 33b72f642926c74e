/*
 * Holds one group's profile, its app package details, a download status and the user ids of its
 * administrators. Instances come from get_group_one_db, which loads a stored group or falls back
 * to a blank one, or from get_group_one_create, and parse then fills fields from a JSON object
 * string. Parsing the administrator array also writes each administrator's user record to the user
 * database through c_db_help_user_info, so parse needs a valid Context and has a database side
 * effect. get_administrators_str flattens the parsed id list into one delimited string.
 */
package com.oblalio.sdk.bean;

import android.content.Context;

import com.oblalio.sdk.db.dao.c_db_help_group_info;
import com.oblalio.sdk.db.dao.c_db_help_user_info;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class c_bean_group {
	private String groupId = "";
	private String groupIconUrl = "";
	private String groupName = "";
	private String groupNumber = "";
	private String groupMemberCount = "";
	private String groupDescription = "";
	private String flag = "";
	private String apkId = "";
	private String apk_package_name = "";
	private String apk_download_url = "";
	/**
	 * Stays null until set_administrators or a parse that finds a non-null group_user_info. parse
	 * clears and reuses an existing list, so a list handed to set_administrators is emptied and
	 * refilled in place.
	 */
	private ArrayList<String> mlist_administrators;
	private String group_app_apk_name;
	private String download_id;
	private String apk_download_local_path;
	/**
	 * New instances start at more_group_download_status.open. set_download_status does not check
	 * its argument against the three constants below.
	 */
	private String download_status = more_group_download_status.open ;
	
	/**
	 * This is a non-static inner class, but its fields are compile-time constants, so they are
	 * read as more_group_download_status.open without any instance.
	 */
	public class more_group_download_status
	{
		public static final  String open = "打开";
		public static final  String downloading = "下载中";
		public static final  String download_finish = "下载完成";
		
	}
	
	/**
	 * Private, so outside code obtains instances through the two static factories below.
	 */
	private c_bean_group()
	{
		
	}
	
	/**
	 * Never returns null. When c_db_help_group_info.group_get_one yields null, a blank group is
	 * returned whose group_id is the empty string rather than the requested id.
	 */
	public static c_bean_group get_group_one_db(Context context,String group_id)
	{
		c_bean_group one_group = c_db_help_group_info.group_get_one(context, group_id);
		if (one_group == null) {
			one_group = new c_bean_group();
		}
		return one_group;
	}
	
	public static c_bean_group get_group_one_create()
	{
		return new c_bean_group();
	}
	public void set_administrators(ArrayList<String> value)
	{
		this.mlist_administrators = value;
	}
	
	public ArrayList<String> get_administrators()
	{
		return this.mlist_administrators;
	}
	
	public String get_group_id() {
		return groupId;
	}
	
	public void set_group_id(String id) {
		this.groupId = id;
	}
	
	public String get_group_icon_url() {
		return groupIconUrl;
	}
	
	public void set_group_icon_url(String groupIMGURL) {
		this.groupIconUrl = groupIMGURL;
	}
	
	/**
	 * Maps both null and empty to the empty string, so setName(null) still gives callers a
	 * non-null name.
	 */
	public String getName() {
		if(this.groupName==null||this.groupName.isEmpty())
		{
			return "";
		}
		else{
			return groupName;
		}
	}
	
	public void setName(String name) {
		this.groupName = name;
	}
	
	public String get_group_number() {
		return groupNumber;
	}
	
	public void set_group_number(String sn) {
		this.groupNumber = sn;
	}
	
	public String getMemberCount() {
		return groupMemberCount;
	}
	
	public void setMemberCount(String memberCount) {
		this.groupMemberCount = memberCount;
	}
	
	public String getDescription() {
		return groupDescription;
	}
	
	public void setDescription(String description) {
		this.groupDescription = description;
	}
	
	/**
	 * Appends each id followed by the separator, including after the last one, so ids 7 and 9 give
	 * "7a___a9a___a" and an empty list gives "". The list must be non-null, since iterating a null
	 * list throws NullPointerException.
	 */
	public String get_administrators_str()
	{
		String back_value = "";
		for (String user_id : this.mlist_administrators) {
			back_value +=user_id+"a___a";
		}
		return back_value;
	}
	
	public String get_group_app_apk_name() {
		return this.group_app_apk_name;
	}
	
	public void set_group_app_apk_name(String value) {
		this.group_app_apk_name = value;
	}
	
	
	public String get_download_id() {
		return this.download_id;
	}
	
	public void set_download_id(String value) {
		this.download_id = value;
	}
	
	public String get_download_status() {
		return this.download_status;
	}
	
	public void set_download_status(String value) {
		this.download_status = value;
	}
	
	public String get_apk_download_local_path() {
		return this.apk_download_local_path;
	}
	
	public void set_apk_download_local_path(String value) {
		this.apk_download_local_path = value;
	}
	
	public String getApkId() {
		return apkId;
	}

	public void setApkId(String apkId) {
		this.apkId = apkId;
	}
	
	public void set_flag(String url)
	{
		this.flag = url;
	}
	
	public String get_flag()
	{
		return this.flag;
	}
	
	
	public void set_apk_package_name(String url)
	{
		this.apk_package_name = url;
	}
	
	public String get_apk_package_name()
	{
		return this.apk_package_name;
	}
	
	
	public void set_apk_download_url(String url)
	{
		this.apk_download_url = url;
	}
	
	public String get_apk_download_url()
	{
		return this.apk_download_url;
	}
	
	
	/**
	 * 解析组信息，里面会存储管理信息
	 */
	public boolean parse(Context context,String str_content)
	{
		// Stays false unless every step below completes. Any exception, such as malformed JSON or
		// an array element that fails, is caught and reported as false. Fields set before the
		// failure keep their new values, so a false result can leave the bean partly updated.
		boolean bflag = false;
		try {
			JSONObject one_group_data_jsonobject = new JSONObject(str_content);
			// Each key is optional. A missing key leaves the current field untouched, so parse can
			// merge a partial JSON object into a bean loaded from the database.
			if (one_group_data_jsonobject.has("group_id")) {
				this.set_group_id(one_group_data_jsonobject.getString("group_id"));
			}
			if (one_group_data_jsonobject.has("group_app_icon_url")) {
				this.set_group_icon_url(one_group_data_jsonobject.getString("group_app_icon_url"));
			}
			if (one_group_data_jsonobject.has("group_name")) {
				this.setName(one_group_data_jsonobject.getString("group_name"));
			}
			if (one_group_data_jsonobject.has("group_sn")) {
				this.set_group_number(one_group_data_jsonobject.getString("group_sn"));
			}
			if (one_group_data_jsonobject.has("group_count")) {
				this.setMemberCount(one_group_data_jsonobject.getString("group_count"));
			}
			if (one_group_data_jsonobject.has("group_description")) {
				this.setDescription(one_group_data_jsonobject.getString("group_description"));
			}
			if (one_group_data_jsonobject.has("apk_id")) {
				this.setApkId(one_group_data_jsonobject.getString("apk_id"));
			}
			
		

			
			// These four keys are also skipped when present with a JSON null, which keeps the
			// previous value.
			if(one_group_data_jsonobject.has("group_app_download_url")&&one_group_data_jsonobject.isNull("group_app_download_url")==false)
			{
				this.set_apk_download_url(one_group_data_jsonobject.getString("group_app_download_url"));
			}
			
			if(one_group_data_jsonobject.has("group_app_package_name")&&one_group_data_jsonobject.isNull("group_app_package_name")==false)
			{
				this.set_apk_package_name(one_group_data_jsonobject.getString("group_app_package_name"));
			}
			
			if(one_group_data_jsonobject.has("group_flag")&&one_group_data_jsonobject.isNull("group_flag")==false)
			{
				this.set_flag(one_group_data_jsonobject.getString("group_flag"));
			}
			
			if(one_group_data_jsonobject.has("group_app_apk_name")&&one_group_data_jsonobject.isNull("group_app_apk_name")==false)
			{
				this.set_group_app_apk_name(one_group_data_jsonobject.getString("group_app_apk_name"));
			}

			//分管理员的list
			if (one_group_data_jsonobject.has("group_user_info")&&one_group_data_jsonobject.isNull("group_user_info")==false) {
				// The list is created lazily and cleared before refilling, so a repeat parse
				// replaces rather than appends. It is cleared only when group_user_info is present
				// and non-null.
				if (mlist_administrators==null) {
					mlist_administrators = new ArrayList<String>();
				}
				mlist_administrators.clear();
				JSONArray administrators_data_jsonarray = one_group_data_jsonobject.getJSONArray("group_user_info");
				for (int i = 0; i < administrators_data_jsonarray.length(); i++) {
					String one_administrators_str = administrators_data_jsonarray.getString(i);
					// Each element is read as a string, parsed into a user record and saved to the
					// user database, and only then is its user id added. If a later element
					// throws, earlier administrators are already stored and listed.
					BeanUserInfoOneItem one_user_info = new BeanUserInfoOneItem();
					one_user_info.parse_data(one_administrators_str);
					c_db_help_user_info.user_inser_info_2_db(context, one_user_info);
					this.mlist_administrators.add(one_user_info.get_userid());
				}
			
			}
			bflag = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bflag;
	}
	


}
