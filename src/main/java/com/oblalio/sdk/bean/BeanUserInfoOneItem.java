/*
 * Holds one user's profile fields and fills them either from setters or from a JSON string through
 * parse_data, which the String and JSONObject constructors both call. Most string keys are copied
 * only when present and non-null, so earlier values survive a key that is missing. The optString
 * reads near the end overwrite their fields on every successful parse.
 */
package com.oblalio.sdk.bean;

import java.io.Serializable;
import java.util.Locale;

import org.json.JSONObject;

public class BeanUserInfoOneItem implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String expandInfo;
	private String gameName;
	private String wemeEmail;
	private String wemeAccount;
	private String wemePhone;
	public String getSortKey() {
		return sortKey;
	}
	/**
	 * A null argument is ignored and keeps the current value. Otherwise the key is stored
	 * uppercased with the device's default locale.
	 */
	public void setSortKey(String sortKey) {
		if (sortKey != null) {
			this.sortKey = sortKey.toUpperCase(Locale.getDefault());
		}
	}
	/**
	 * parse_data writes this field directly, so a key read from JSON keeps its original case,
	 * unlike one passed through setSortKey.
	 */
	private String sortKey = "";
	private String userIsManage = "0";
	public String getWemeEmail() {
		return wemeEmail;
	}
	public void setWemeEmail(String wemeEmail) {
		this.wemeEmail = wemeEmail;
	}
	public String getWemePhone() {
		return wemePhone;
	}
	public void setWemePhone(String wemePhone) {
		this.wemePhone = wemePhone;
	}
	public String getGameName() {
		return gameName;
	}
	public void setGameName(String gameName) {
		this.gameName = gameName;
	}
	public BeanUserInfoOneItem(){
		
	}
	public BeanUserInfoOneItem(String data){
		parse_data(data);
	}
	/**
	 * Turns the object back into text and parses it again, so both constructors share one parsing
	 * path.
	 */
	public BeanUserInfoOneItem(JSONObject mJSONObject){
		parse_data(mJSONObject.toString());
	}
	/**
	 * Any exception, such as malformed JSON, is caught and printed. Fields assigned before the
	 * failure keep their new values, and the rest keep their old ones.
	 */
	public void parse_data(String data){
		try{
			JSONObject mJSONObject = new JSONObject(data);
			if(mJSONObject.has("userid") && !mJSONObject.isNull("userid")){
				useridId = mJSONObject.getString("userid");
			}
			if(mJSONObject.has("gender") && !mJSONObject.isNull("gender")){
				gender = mJSONObject.getString("gender");
			}
			if(mJSONObject.has("nickname") && !mJSONObject.isNull("nickname")){
				nickname = mJSONObject.getString("nickname");
				// Turns the escaped apostrophe back into "'", e.g. "Tom&#039;s" becomes "Tom's".
				nickname = nickname.replaceAll("&#039;", "'");
			}
			if(mJSONObject.has("signature") && !mJSONObject.isNull("signature")){
				signature = mJSONObject.getString("signature");
			}
			if(mJSONObject.has("pic_for_user_avatar") && !mJSONObject.isNull("pic_for_user_avatar")){
				picForUserAvatar = mJSONObject.getString("pic_for_user_avatar");
			}
			if(mJSONObject.has("pic_for_user_avatar_big") && !mJSONObject.isNull("pic_for_user_avatar_big")){
				picForUserAvatarBig = mJSONObject.getString("pic_for_user_avatar_big");
			}
			if(mJSONObject.has("weme_no") && !mJSONObject.isNull("weme_no")){
				wemeNo = mJSONObject.getString("weme_no");
			}
			if(mJSONObject.has("weme_id") && !mJSONObject.isNull("weme_id")){
				wemeId = mJSONObject.getString("weme_id");
			}
			if(mJSONObject.has("sort_key") && !mJSONObject.isNull("sort_key")){
				sortKey = mJSONObject.getString("sort_key");
			}
			
			if(mJSONObject.has("expand_info") && !mJSONObject.isNull("expand_info")){
				// The has and isNull guard runs first, so the "" fallback applies only if the
				// value cannot be read as a string.
				expandInfo = mJSONObject.optString("expand_info", "");
				// Handles both single and double escaping of quotes. For example,
				// "&amp;quot;x&amp;quot;" and "&quot;x&quot;" both become "\"x\"".
				expandInfo = expandInfo.replaceAll("&amp;quot;", "\"").replaceAll("&quot;", "\"");
			}
			
			// These optString reads have no presence check: a missing key sets game_level,
			// gameName and wemePhone to "" and userIsManage to "0", replacing any earlier value.
			game_level = mJSONObject.optString("game_level");
			userIsManage = mJSONObject.optString("user_is_manage", "0");
			gameName = mJSONObject.optString("game_nickname");
			wemePhone = mJSONObject.optString("weme_phone");
			
			// 邮箱仅在已认证时读取
			String isEmailVerified = mJSONObject.optString("weme_email_is_verified");
			// Only the exact string "1" lets weme_email be read. Any other value, or a missing
			// flag, leaves wemeEmail as it was.
			if (isEmailVerified.equals("1")) {
				wemeEmail = mJSONObject.optString("weme_email");
			}
			wemeAccount = mJSONObject.optString("weme_account");
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private String useridId;
	private String wemeNo;
	private String game_level;
	private String wemeId;
	
	private String gender;
	
	private String nickname;
	
	private String signature;
	
	private String picForUserAvatar;
	
	private String picForUserAvatarBig;

	public void set_userid(String _userid){
		this.useridId = _userid;
	}
	public String get_userid(){
		return useridId;
	}
	public void set_weme_no(String _weme_no){
		this.wemeNo = _weme_no;
	}
	public String get_weme_no(){
		return wemeNo;
	}
	
	public void set_gender(String _gender){
		this.gender = _gender;
	}
	public String get_gender(){
		return gender;
	}
	
	public void set_nickname(String _nickname){
		this.nickname = _nickname;
	}
	public String get_nickname(){
		return nickname;
	}
	public void set_signature(String _signature){
		this.signature = _signature;
	}
	public String get_signature(){
		return signature;
	}
	
	public void set_pic_for_user_avatar(String _pic_for_user_avatar){
		this.picForUserAvatar = _pic_for_user_avatar;
	}
	public String get_pic_for_user_avatar(){
		return picForUserAvatar;
	}
	public void set_pic_for_user_avatar_big(String _pic_for_user_avatar_big){
		this.picForUserAvatarBig = _pic_for_user_avatar_big;
	}
	public String get_pic_for_user_avatar_big(){
		return picForUserAvatarBig;
	}
	
	public void set_weme_id(String _weme_id){
		this.wemeId = _weme_id;
	}
	public String get_weme_id(){
		return wemeId;
	}
	public String getExpandInfo() {
		return expandInfo;
	}
	public void setExpandInfo(String expandInfo) {
		this.expandInfo = expandInfo;
	}
	public String getUserIsManage() {
		return userIsManage;
	}
	public void setUserIsManage(String isManage) {
		this.userIsManage = isManage;
	}
	public String getGame_level() {
		return game_level;
	}
	public void setGame_level(String game_level) {
		this.game_level = game_level;
	}
	public String getWemeAccount() {
		return wemeAccount;
	}
	public void setWemeAccount(String wemeAccount) {
		this.wemeAccount = wemeAccount;
	}
	
}
