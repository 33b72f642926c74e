/*
 * Fetches another user's profile from the server and stores it in the local user-info database.
 * request_get_user_info posts both user ids through commit_date_server.post_commit, which adapts
 * the HTTP client's callback to post_commit_interface. A reply that save_user_info cannot turn
 * into a BeanUserInfoOneItem is reported as an error. saveUserInfo handles the form where
 * base_info sits at the top level, without a status check.
 */
package com.oblalio.sdk.helper;

import android.annotation.SuppressLint;
import android.content.Context;

import com.oblalio.sdk.bean.BeanUserInfoOneItem;
import com.oblalio.sdk.db.dao.c_db_help_user_info;
import com.oblalio.sdk.helper.http.HttpClientEx;
import com.oblalio.sdk.helper.http.HttpWrapper;
import com.oblalio.sdk.interfaces.IHttpClientPost;
import com.oblalio.sdk.listener.post_commit_interface;
import com.oblalio.sdk.utils.JSONUtils;

import java.util.HashMap;

import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class c_comm_helper {

	/**
	 * 用户信息相关方法
	 * 
	 */
	public static class c_fun{

		/**
		 * 请求 用户信息
		 * @param context
		 * @param otherUserId  其他人用户信息的ID
		 */
		public static void request_get_user_info(final Context context,final String otherUserId,final post_commit_interface postInterface){
			
			 HashMap<String,Object> map = new HashMap<String,Object>();
			 // getUserid returns "0" when no one is logged in, and the request is still sent with
			 // that id.
			 map.put("userid_myself", UserHelper.getUserid(context));
			 map.put("userid_other", otherUserId);
			 // 100 selects the server URL through HttpWrapper.getWhUrl.
			 commit_date_server.post_commit(100, map, new post_commit_interface() {
				
				@Override
				public void success(String str_ok) {
					// A delivered reply that fails to parse or has a status other than "0" becomes
					// error(), so success() runs only after save_user_info returns an item.
					if (save_user_info(context,str_ok) == null) {
						postInterface.error();
						return;
					}
					postInterface.success(str_ok);
				}
				
				@Override
				public void error() {
					postInterface.error();
				}
			});
		}
		
		/**
		 * 解析json
		 * @param strOk
		 */
		public static BeanUserInfoOneItem save_user_info(Context context,String strOk) {
			
			BeanUserInfoOneItem userOneItem = null;
			
			try {
				JSONObject json_obj = JSONUtils.getJSONByString(strOk);
				
				if (json_obj != null) {
					
					// Expects {"status":"0","content":{"base_info":...}}. A numeric 0 also passes,
					// because getString coerces it to "0". Any other status returns null.
					String statue_str = json_obj.getString("status");
					
					if ("0".equals(statue_str)) {
						
						String user_info = json_obj.getJSONObject("content").getString("base_info");
						
						userOneItem = new BeanUserInfoOneItem();
						
						userOneItem.parse_data(user_info);
						
						if(userOneItem != null)
							c_db_help_user_info.user_inser_info_2_db(context,userOneItem);
						
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception thrown here, such as a missing content or base_info key or a
				// failing database insert, makes the method return null.
				userOneItem = null;
			}
			return userOneItem;
		}
		
		/**
		 * 解析json
		 * @param strOk
		 */
		public static BeanUserInfoOneItem saveUserInfo(Context context,String strOk) {
			
			BeanUserInfoOneItem userOneItem = null;
			
			try {
				JSONObject json_obj = JSONUtils.getJSONByString(strOk);
				if (json_obj != null) {
					// base_info is read from the top level here, and no status is checked.
					String user_info = json_obj.getString("base_info");
					userOneItem = new BeanUserInfoOneItem();
					userOneItem.parse_data(user_info);
					
					if(userOneItem != null)
						c_db_help_user_info.user_inser_info_2_db(context,userOneItem);
				}
			} catch (Exception e) {
				// Unlike save_user_info, the item is not reset here, so an exception thrown after
				// the item was created still returns that item.
				e.printStackTrace();
			}
			return userOneItem;
		}

		/**
		 * 提交数据到服务器
		 * 
		 */
		public static class commit_date_server{
			
			/**
			 * 提交信息 到服务 
			 * @param url_id 
			 * @param map
			 */
			public static void post_commit(final int url_id,HashMap<String,Object> map,final post_commit_interface post_interface){
				
				HttpClientEx.hcPost(HttpWrapper.getWhUrl(url_id),
						map, new IHttpClientPost() {
							
							@Override
							public void hcpoOk(String str_ok) {
								post_interface.success(str_ok);
							}
							
							@Override
							public void hcpoError(String errorStr) {
								// The client's error text is dropped, so callers learn only that
								// the post failed.
								post_interface.error();
							}
						});
			}
		}
	}
}
