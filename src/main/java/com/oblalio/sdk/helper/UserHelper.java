/*
 * Keeps the signed-in user's profile, login state, game ids, server host and admin lists in
 * key-value preferences through PreferencesUtils, so any code holding a Context can read them back
 * through static getters. saveLoginSuccess writes a whole BeanSimpleUser at once, and getUser
 * rebuilds one from the same keys. Most other methods read or write a single key, and the setters
 * skip the write when the context is null. There are two login markers, is_login and
 * loging_success_flag, and getUserid and is_login_ok check only loging_success_flag. Admin ids are
 * held in two places: a comma-separated preference, and an in-memory list that updateAdmin fills.
 */
package com.oblalio.sdk.helper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.oblalio.sdk.bean.BeanSimpleUser;
import com.oblalio.sdk.helper.http.HttpSimpleAsyncCallback;
import com.oblalio.sdk.helper.http.group.GroupHttp;
import com.oblalio.sdk.utils.LLog;
import com.oblalio.sdk.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class UserHelper {

	/**
	 * 本地保存的游戏级别
	 */
	private String game_level = "";

	/**
	 * 获取userid
	 * @param mContext
	 * @return
	 */
	public static String getUserid(Context mContext) {
		// This default is returned whenever no usable id is found: a null context, a login flag
		// other than "ok", or a stored id that is empty or the text "null".
		String user_id = "0";

		if (mContext != null) {
			String str_ok = PreferencesUtils.getStringValue(mContext,"loging_success_flag", "");

			// 判断是否登录成功之后才显示
			if ("ok".equals(str_ok)) {
				// An id stored while the flag is not "ok" is ignored, and "0" is returned instead.
				user_id = PreferencesUtils.getStringValue(mContext, "user_id", "");
				
			}
		}

		// 保护下处理
		if (user_id == null || user_id.length() < 0 || user_id.equals("null") || user_id.equals("")) {
			// For example, flag "ok" with user_id "1024" returns "1024", while flag "ok" with
			// user_id "null" reaches this line and returns "0".
			user_id = "0";
		}
		return user_id;
	}
	
	/**
	 * 是否已登录成功
	 * 
	 * @param context
	 * @return
	 */
	public static Boolean is_login_ok(Context context){
		boolean is_flag = false;
		// Reads only loging_success_flag, so a true result from isLogin does not imply a true
		// result here.
		String str_ok = PreferencesUtils.getStringValue(context, "loging_success_flag","");
		// 判断是否登录成功之后才显示
		if ("ok".equals(str_ok)) {
			is_flag = true;
		}
		
		return is_flag;
	}

	/**
	 * 保存登录成功
	 */
	public static void saveLoginSuccess(Context mContext, BeanSimpleUser user) {
		if (mContext != null) {
			// Both login markers are set here: is_login for isLogin, and loging_success_flag for
			// getUserid and is_login_ok.
			PreferencesUtils.setBoolean(mContext, "is_login", true);

			// 设置为 登录成功 状态
			PreferencesUtils.setString(mContext,"loging_success_flag", "ok");

			// 保存 tab item 红点显示的状态
			PreferencesUtils.setString(mContext, "is_message_need_show_type", user.getUserId() + "ok" + "0");

			PreferencesUtils.setString(mContext, "user_id", user.getUserId());
			PreferencesUtils.setString(mContext, "cp_id", user.getCpId());
			PreferencesUtils.setString(mContext,"user_gender", user.getGender());
			PreferencesUtils.setString(mContext,"user_nickname", user.getNickname());
			PreferencesUtils.setString(mContext,"user_avatar", user.getHeadUrl());
			PreferencesUtils.setString(mContext,"cp_name", user.getCpName());
			PreferencesUtils.setString(mContext, "game_name", user.getGameName());
			PreferencesUtils.setString(mContext, "device_id", user.getDeviceId());

			PreferencesUtils.setString(mContext, "five_mao",user.getFiveMao());
			PreferencesUtils.setString(mContext, "regdit_time",user.getRegditTime());
			PreferencesUtils.setString(mContext, "NICKNAME_BY_GAME",user.getNickNameByGame());
			PreferencesUtils.setString(mContext, "sort_key",user.getSortKey());
			PreferencesUtils.setString(mContext, "WEME_EMAIL",user.getWemeEmail());
			PreferencesUtils.setString(mContext, "WEME_PHONE",user.getWemePhone());
			PreferencesUtils.setString(mContext, "WEME_ACCOUNT",user.getWemeAccount());
			PreferencesUtils.setString(mContext, "LOGIN_TOKEN",user.getWemeLoginToken());
			// Goes through setVerifiedEmail, so a verified account also clears the stored
			// unverified email.
			setVerifiedEmail(mContext, user.isVerifiedWemeEmail());
			// ex_info is written only when the bean carries real text. An empty or "null" value
			// leaves the previously saved value in place.
			if(!TextUtils.isEmpty(user.getExpandInfo()) && !user.getExpandInfo().equals("null"))
				PreferencesUtils.setString(mContext, "ex_info",user.getExpandInfo());
		}
	}
	
	public static String getBgUrl(Context context){
		return PreferencesUtils.getStringValue(context, "bg_url","");
	}
	
	public static void setBgUrl(Context context, String bgUrl){
		if(context != null){
			PreferencesUtils.setString(context, "bg_url", bgUrl);
		}
	}
	public static String getExpandInfo(Context context){
		return PreferencesUtils.getStringValue(context, "ex_info","");
	}
	/**
	 * Parses ex_info as a JSON array and returns the "value" field of its first object; for
	 * example, [{"value":"A"},{"value":"B"}] gives "A". An empty preference, an empty array, or
	 * text that is not an array of objects all return "".
	 */
	public static String getExpandInfoFrist(Context context){
		String frist = "";
		String info =PreferencesUtils.getStringValue(context, "ex_info","");
		try {
			if(!TextUtils.isEmpty(info))
				frist = new JSONArray(info).getJSONObject(0).optString("value");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return frist;
	}
	
	/**
	 * Rebuilds the bean from the keys that saveLoginSuccess writes. ex_info is not loaded back;
	 * getExpandInfo reads it. Missing keys give "", except gender, which defaults to "0", and the
	 * verified flag, which defaults to false.
	 */
	public static BeanSimpleUser getUser(Context mContext) {
		BeanSimpleUser user = new BeanSimpleUser();
		user.setCpId(PreferencesUtils.getStringValue(mContext, "cp_id", ""));
		user.setCpName(PreferencesUtils.getStringValue(mContext, "cp_name", ""));
		user.setGameName(PreferencesUtils.getStringValue(mContext, "game_name", ""));
		user.setGender(PreferencesUtils.getStringValue(mContext, "user_gender", "0"));
		user.setUserId(PreferencesUtils.getStringValue(mContext, "user_id", ""));
		user.setNickname(PreferencesUtils.getStringValue(mContext,"user_nickname", ""));
		user.setHeadUrl(PreferencesUtils.getStringValue(mContext,"user_avatar", ""));
		user.setDeviceId(PreferencesUtils.getStringValue(mContext, "device_id", ""));
		user.setFiveMao(PreferencesUtils.getStringValue(mContext, "five_mao",""));
		user.setRegditTime(PreferencesUtils.getStringValue(mContext, "regdit_time",""));
		user.setNickNameByGame(PreferencesUtils.getStringValue(mContext, "NICKNAME_BY_GAME",""));
		user.setSortKey(PreferencesUtils.getStringValue(mContext, "sort_key",""));
		user.setWemeAccount(PreferencesUtils.getStringValue(mContext, "WEME_ACCOUNT",""));
		user.setWemeEmail(PreferencesUtils.getStringValue(mContext, "WEME_EMAIL",""));
		user.setWemeLoginToken(PreferencesUtils.getStringValue(mContext, "LOGIN_TOKEN",""));
		user.setWemePhone(PreferencesUtils.getStringValue(mContext, "WEME_PHONE",""));
		user.setVerifiedWemeEmail(PreferencesUtils.getBooleanValue(mContext, "WEME_EMAIL_IS_V",false));

		return user;
	}
	/**
	 * 设置weme账号
	 * 
	 * @param context
	 * @param values
	 */
	public static void setWemeAccount(Context context, String values){
		if(context != null){
			PreferencesUtils.setString(context, "WEME_ACCOUNT", values);
		}
	}
	/**
	 * 获取weme账号
	 * 
	 * @param context
	 * @return
	 */
	public static String getWemeAccount(Context context){
		return PreferencesUtils.getStringValue(context, "WEME_ACCOUNT","");
	}
	
	/**
	 * 获取绑定email
	 * 
	 * @param context
	 * @return
	 */
	public static String getWemeEmail(Context context){
		return PreferencesUtils.getStringValue(context, "WEME_EMAIL","");
	}
	/**
	 * 获取绑定手机号
	 * 
	 * @param context
	 * @return
	 */
	public static String getWemePhone(Context context){
		return PreferencesUtils.getStringValue(context, "WEME_PHONE","");
	}
	
	/**
	 * 设置手机号
	 * @param context
	 * @param phoneNumber
	 */
	public static void setWemePhone(Context context,String phoneNumber){
		if(context!=null){
			PreferencesUtils.setString(context, "WEME_PHONE", phoneNumber);
		}
	}
	
	/**
	 * 设置email地址
	 * @param context
	 * @param email
	 */
	public static void setWemeEmail(Context context,String email){
		if(context!=null){
			PreferencesUtils.setString(context, "WEME_EMAIL", email);
		}
	}
	
	/**
	 * 获取登入认证
	 * 
	 * @param context
	 * @return
	 */
	public static String getLoginToken(Context context){
		return PreferencesUtils.getStringValue(context, "LOGIN_TOKEN","");
	}
	/**
	 * 获取在该游戏的昵称
	 * 
	 * @param context
	 * @return
	 */
	public static String getNicknameByGame(Context context){
		return PreferencesUtils.getStringValue(context, "NICKNAME_BY_GAME","");
	}
	/**
	 * 获取email是否认证
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isVerifiedEmail(Context context){
		return PreferencesUtils.getBooleanValue(context, "WEME_EMAIL_IS_V",false);
	}
	/**
	 * 设置email是否认证
	 * @param context
	 * @param isVerified
	 */
	public static void setVerifiedEmail(Context context,boolean isVerified){
		if(context!=null){
			PreferencesUtils.setBoolean(context,"WEME_EMAIL_IS_V",isVerified);
			// Marking the email as verified clears no_verifiy, so getNoVerifiyEmail returns ""
			// afterwards. Marking it unverified keeps any saved pending email.
			if(isVerified){
				setNoVerifiyEmail(context, "");
			}
		}
	}
	
	/**
	 * 
	 * @param context
	 * @return 获取游戏id,若保存的新id为空，返回旧id
	 */
	public static String getGameId(Context context){
		String gameId = PreferencesUtils.getStringValue(context, "game_id","");
		// Falls back to game_id_old only while game_id is empty. Once a new id is saved, the old
		// one is no longer returned.
		if(TextUtils.isEmpty(gameId)){
			gameId = getGameIdByOld(context);
		}
		return gameId;
	}
	/**
	 * 保存游戏的新id
	 * @param context
	 * @param gameId
	 */
	public static void setGameId(Context context,String gameId){
		if(context!=null){
			PreferencesUtils.setString(context, "game_id", gameId);
		}
	}
	/**
	 * 
	 * @param context
	 * @return 获取游戏id(旧)
	 */
	public static String getGameIdByOld(Context context){
		return PreferencesUtils.getStringValue(context, "game_id_old","");
	}
	/**
	 * 保存游戏id(旧)
	 * @param context
	 * @param gameId
	 */
	public static void setGameIdByOld(Context context,String gameId){
		if(context!=null){
			PreferencesUtils.setString(context, "game_id_old",gameId);
		}
	}
	/**
	 * 
	 * @param context
	 * @return 
	 *   获取性别信息
	 */
	public static String getGender(Context context){
		return PreferencesUtils.getStringValue(context, "user_gender", "0");
	}

	/**
	 * 获取未验证的email
	 * 
	 * @param context
	 * @return
	 */
	public static String getNoVerifiyEmail(Context context){
		return PreferencesUtils.getStringValue(context,"no_verifiy","");
	}
	
	/**
	 * 设置为未验证的email
	 * 
	 * @param context
	 * @param email
	 */
	public static void setNoVerifiyEmail(Context context, String email){
		if(context != null){
			PreferencesUtils.setString(context, "no_verifiy", email);
		}
	}
	/**
	 * 
	 * @param context
	 * @return CPID/device_id
	 */
	public static String getDeviceId(Context context) {
		// Returns cp_id, with PhoneHelper.getDeviceId passed as the default. Java evaluates
		// arguments first, so the device id is computed on every call even when cp_id exists.
		return PreferencesUtils.getStringValue(context,"cp_id",PhoneHelper.getDeviceId(context));

	}
	
	/**
	 * 
	 * 
	 * @param context
	 * @return 登录状态
	 */
	public static boolean isLogin(Context context) {
	    // Reads is_login, which saveLoginSuccess and setIsLogin write. It does not depend on
	    // loging_success_flag.
	    return PreferencesUtils.getBooleanValue(context,"is_login", false);
	  }
	
	/**
	 * 
	 * @param context
	 * @param isLogin  账号是否登录成功
	 */
	public static void setIsLogin(Context context, boolean isLogin) {
		if(context != null){
			PreferencesUtils.setBoolean(context, "is_login",isLogin);
		}
	}

	/**
	 * 
	 * @param context
	 * @return 获取CPID
	 */
	public static String getCpId(Context context) {
		return PreferencesUtils.getStringValue(context,"cp_id","");
	}

	
	
	/**
	 * 
	 * @param context
	 * @return 获取游戏名字
	 */
	public static String getGameName(Context context) {
		return PreferencesUtils.getStringValue(context,"game_name", "");
	}

	/**
	 * 返回游戏的图标
	 * @param context
	 */
	public static Drawable getGameIconResource(Context context) throws PackageManager.NameNotFoundException{
		// Returns the icon of the host application's own package. The NameNotFoundException from
		// getApplicationIcon passes to the caller.
		return context.getPackageManager().getApplicationIcon(context.getPackageName());
	}
	
	public static String getHeadUrl(Context context){
		return PreferencesUtils.getStringValue(context,"user_avatar", "");
	}

	public static String getNickname(Context context){
		return PreferencesUtils.getStringValue(context,"user_nickname", "");
	}
	
	
	/************************** 检查是否当前用户是高权限************************/
	private static String[] spilt_str ;
	
	/**
	 * 安用户ID,检查是否是weme高权限群内成员
	 * @param user_id  要检查的用户ID
	 * @return 是否是高权限
	 */
	public static boolean is_check_weme_howl(Context con,String user_id){
		
		boolean b_flag = false ;
		
		// 获取分隔符
		 String[] splitr =  get_spilt_info(con);
		 
		 // Compares the whole id with each entry from get_spilt_info, without trimming, so "12,
		 // 34" does not match "34". An empty preference splits into one empty entry, so in that
		 // case only an empty user_id can match.
		 for(int i=0;i<splitr.length;i++){
			 if(user_id.equals(splitr[i])){
				 b_flag = true ;
				 break ;
			 }
		 }
		
		return b_flag ;
	}
	/**
	 * 获取高权限字符串分隔开的数组
	 * @return
	 */
	public static String[] get_spilt_info(Context con) {
		// The list is reread from weme_id_high_how on every call that has a context, as
		// isUserSuperAdmin does, so later writes to the preference are seen here too.
		if (con != null || spilt_str == null) {
			String weme_how_str = PreferencesUtils.getStringValue(con,"weme_id_high_how", "");
			spilt_str = new String[0];
			// String.split drops trailing empty entries, so "12,34," gives two entries.
			spilt_str = weme_how_str.split(",");
		}
		return spilt_str;
		
	}
	
	/**
	 * 判断一个用户是否有超级管理员的权限
	 */
	public static boolean isUserSuperAdmin(Context context, String userId){
		boolean isUserSuperAdmin = false;
		
		// A null or empty id, or an empty preference, returns false before any split happens.
		if(context != null && !TextUtils.isEmpty(userId)){
			String superAdminId = PreferencesUtils.getStringValue(context, "weme_id_high_how", "");
			if(!TextUtils.isEmpty(superAdminId)){
				try{
					// For example, a stored "12,34" with userId "34" splits into two entries, and
					// the second one matches, giving true.
					String[] superAdminIds = superAdminId.split(",");
					if(superAdminIds != null && superAdminIds.length != 0){
						for(int i = 0; i < superAdminIds.length; i++){
							if(userId.equals(superAdminIds[i])){
								isUserSuperAdmin = true;
								break;
							}
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		return isUserSuperAdmin;
	}
	
	/**
	 * 
	 * @param context
	 * 获取举报的Json数组
	 */
	public static void getReoprtInfo(Context context){
		if(context != null){
			// The report list is fetched asynchronously, so this method returns before the request
			// ends.
			GroupHttp.getReportItems551(context, new HttpSimpleAsyncCallback(context,false) {
				
				@Override
				public void onSuccess(Object... objects) {
					super.onSuccess(objects);
					if(context != null){
						// The first callback argument is stored as text under report_items_json.
						// On failure, the list saved earlier is kept.
						PreferencesUtils.setString(context, "report_items_json", objects[0].toString());
					}
				}
				
				@Override
				public void onFailure(Object... objects) {
					super.onFailure(objects);
				}
			});
		}
	}
	
	
	public String getGame_level() {
		return game_level;
	}
	public void setGame_level(String game_level) {
		this.game_level = game_level;
	}
	
	public static String[] getHost(Context context, String host,String port){
		// Stored values take priority, and the given host and port are used only as defaults, so
		// after setHost the arguments have no effect. Index 0 holds the host and index 1 the port.
		String[] s = new String[2];
		s[0] = PreferencesUtils.getStringValue(context, "host", host);
		s[1] = PreferencesUtils.getStringValue(context, "port", port);
		return s;
	}

	public static void setHost(Context context,String host,String port){
		if(context!=null){
			PreferencesUtils.setString(context, "host", host);
			PreferencesUtils.setString(context, "port", port);
		}
	}
	
	private static List<String> userIds;
	/**
	 * Replaces the whole admin list with the entries of ids, while a null ids leaves the current
	 * list unchanged. It synchronizes on the class together with isAdmin, so a check never sees a
	 * half-filled list.
	 */
	public static synchronized void updateAdmin(List<String> ids){
		if(ids != null){
			if(userIds == null)
				userIds = new ArrayList<String>();
			userIds.clear();
			userIds.addAll(ids);
			LLog.i("update admin", "updateadmin size:"+userIds.size());
		}
	}
	public static synchronized boolean isAdmin(String userid){
		// Returns false until updateAdmin has run once, and also for an empty id. Otherwise it
		// looks for an exact match in the in-memory list, which is separate from the
		// weme_id_high_how preference.
		return userIds == null || TextUtils.isEmpty(userid) ? false: userIds.contains(userid);
	}
	
	public static void setGroupId(Context context,String groupId){
		if(context != null)
			PreferencesUtils.setString(context, "group_id", groupId);
	}
	public static String getGroupId(Context context){
		return PreferencesUtils.getStringValue(context, "group_id", "");
	}
	/**
	 * The three enable flags default to false when they have never been set. These methods lock
	 * the same class object as updateAdmin and isAdmin.
	 */
	public static synchronized void setNicknameEnable(Context context,boolean enable){
		if(context != null)
			PreferencesUtils.setBoolean(context, "nickname_enable", enable);
	}
	public static synchronized boolean isNicknameEnable(Context context){
		return PreferencesUtils.getBooleanValue(context, "nickname_enable", false);
	}
	public static synchronized void setHeadUrlEnable(Context context,boolean enable){
		if(context != null)
			PreferencesUtils.setBoolean(context, "head_url_enable", enable);
	}
	public static synchronized boolean isHeadUrlEnable(Context context){
		return PreferencesUtils.getBooleanValue(context, "head_url_enable", false);
	}
	public static synchronized void setGenderEnable(Context context,boolean enable){
		if(context != null)
			PreferencesUtils.setBoolean(context, "gender_enable", enable);
	}
	public static synchronized boolean isGenderEnable(Context context){
		return PreferencesUtils.getBooleanValue(context, "gender_enable", false);
	}
}
