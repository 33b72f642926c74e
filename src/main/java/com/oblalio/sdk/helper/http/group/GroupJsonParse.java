/*
 * Converts group JSON replies into beans. The group-list reply becomes c_group_bean objects in the
 * one-slot array filled by JsonParseHelper.parseHead, which are then swapped for the list or for
 * the shared parse-error value. The report-reason reply becomes a plain list of BeanReportInfo.
 * That parser never throws and returns an empty or partial list on bad input.
 */
package com.oblalio.sdk.helper.http.group;

import android.text.TextUtils;

import com.oblalio.sdk.bean.BeanReportInfo;
import com.oblalio.sdk.bean.group.c_group_bean;
import com.oblalio.sdk.helper.http.JsonParseHelper;
import com.oblalio.sdk.utils.LLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupJsonParse {
	
	/**
	 * flag为 500 获取我的群列表<br/>
	 * 
	 * @param str
	 * @return
	 */
	public static Object[] requestGroupListParse500(String str) {
		Object[] obj = new Object[1];

		try {
			boolean flag = JsonParseHelper.parseHead(obj, str);
			if (flag) {
				JSONObject json = (JSONObject) obj[0];

				List<c_group_bean> list_group = new ArrayList<c_group_bean>();
				if (json.has("group_info")) {
					// getJSONArray throws when group_info is not an array, and getJSONObject
					// throws when an entry is not an object; either sends the reply to the
					// parse-error branch and discards groups already built.
					JSONArray json_data = json.getJSONArray("group_info");
					for (int i = 0, count = json_data.length(); i < count; i++) {
						JSONObject json_group = json_data.getJSONObject(i);
						c_group_bean group = new c_group_bean();

						group.setGroup_id(json_group.optString("group_id"));

						group.setGroup_adate_create(json_group
								.optString("group_adate"));

						group.setGroup_current_total_number(json_group
								.optString("group_num"));

						group.setGroup_name(json_group.optString("group_name"));

						group.setGroup_url_for_icon(json_group
								.optString("group_icon"));

						group.setGroup_adate(json_group
								.optString("last_timestamp"));

						group.setGroup_flag(json_group.optString("1"));

						group.setGroup_permission(json_group
								.optString("user_permission"));

						group.setGroup_description(json_group
								.optString("group_desc"));

						group.setGroup_join_status(json_group
								.optString("agree_join_status"));
						
						group.setGroup_vote_cur_score(json_group.optInt("group_main_chat"));//群贴数
						
						String bg_icon_url = json_group.optString("bg_icon_url");//如果群的子频道背景图片
						//为null，将赋空串
						if (bg_icon_url.equals("null")) {
							bg_icon_url = "";
						}
						group.setSubscriptUrl(bg_icon_url);
						
						// The position comes from the reply order, so the third group gets "2";
						// the first gets "0", the same value loginParse200 gives its single group.
						group.setGroup_special_flag(i + "");//列表中的序号
						
						group.setShutupStatus(json_group.optString("shutup_status"));
						group.setShutupText(json_group.optString("shutup_text")); //禁言提示
						
						//今日消息
						group.setToadyConversations(json_group.optInt("today_main_chat"));
						
						group.setSortKey(json_group.optString("sort_key"));

						// Any positive unread count becomes "1", while zero, a missing key or a
						// non-number becomes "0", so only the presence of new messages is kept,
						// not the count.
						group.setGroup_msg_new(json_group.optInt("unread_main_chat", 0) > 0 ? "1" : "0");
						LLog.i(GroupJsonParse.class.getSimpleName(), group.getGroup_name() + " : " + group.getSortKey());
						list_group.add(group);
					}
				}

				obj[0] = list_group;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			obj[0] = JsonParseHelper.getParseJsonError();
		}

		return obj;
	}

	/**
	 * flag = 551 解析举报理由列表
	 * 
	 * @param json_string
	 * @return
	 */
	public static List<BeanReportInfo> parseReportItemsContent(
			String json_string) {
		List<BeanReportInfo> report_list = new ArrayList<BeanReportInfo>();
		// Null or empty input returns an empty list without parsing.
		if (!TextUtils.isEmpty(json_string)) {
			JSONArray json_array;
			try {
				JSONObject json_cont = new JSONObject(json_string);
				// A reply that is not a JSON object, or that lacks an array under report_info,
				// throws here before any item is read, so the method returns an empty list.
				json_array = json_cont.getJSONArray("report_info");
				for (int i = 0; i < json_array.length(); i++) {
					// The per-item catch skips a bad element, so a reply with one non-object entry
					// among three still yields two reasons.
					try {
						JSONObject json_reason = json_array.getJSONObject(i);
						BeanReportInfo report = new BeanReportInfo();
						report.setId(json_reason.optString("id"));
						report.setItem(json_reason.optString("reason"));
						report_list.add(report);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();

			}
		}

		return report_list;
	}

}
