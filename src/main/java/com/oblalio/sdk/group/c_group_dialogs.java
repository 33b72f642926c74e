/*
 * Builds list dialogs. showListDialog creates a dialog whose rows come from a caller callback, and
 * showReportListDialog uses it to let the user pick a report reason for a post. Report items are
 * parsed from JSON, a row click sends the chosen reason to the server, and the dialog closes only
 * on success. The callback interfaces receive the dialog, so row handlers can dismiss it.
 */
package com.oblalio.sdk.group;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.oblalio.sdk.R;
import com.oblalio.sdk.bean.BeanReportInfo;
import com.oblalio.sdk.helper.PhoneHelper;
import com.oblalio.sdk.helper.UserHelper;
import com.oblalio.sdk.helper.WindowHelper;
import com.oblalio.sdk.helper.http.HttpSimpleAsyncCallback;
import com.oblalio.sdk.helper.http.group.GroupHttp;
import com.oblalio.sdk.helper.http.group.GroupJsonParse;

import java.util.ArrayList;
import java.util.List;

public class c_group_dialogs {

	public interface ShowHintDialog {
		public void onClick(View v, Dialog dialog);
	}

	public interface ShowMenuDialog {
		public void onClick(View v, Dialog dialog);
	}

	public interface GetViewCallBack {
		public View getView(Dialog dialog, final List<Object> objects,
				int position, View convertView, ViewGroup parent);
	}

	/**
	 * 
	 * @param context
	 * @param title
	 * @param objects
	 *            将item的显示内容封装成内容类，之后的点击通过闭包来获取
	 * @param callBack
	 */
	public static void showListDialog(final Context context, final String title,
			final List<Object> objects, final GetViewCallBack callBack) {
		// A null context does nothing; any other invalid argument shows an error tip instead of a
		// dialog.
		if (context != null) {

			if (TextUtils.isEmpty(title) || objects == null
					|| objects.size() == 0 || callBack == null) {
				WindowHelper.showTips(context, "显示列表对话框错误：参数错误");
			} else {

				final Dialog listDialog = new Dialog(context,
						R.style.weme_MyDialog_alph_Style);
				View view = LayoutInflater.from(context).inflate(
						R.layout.weme_group_list_dialog, null);
				TextView cgld_tv_title = (TextView) view
						.findViewById(R.id.cgld_tv_title);
				cgld_tv_title.setText(title);
				final ListView cgld_lv_list = (ListView) view
						.findViewById(R.id.cgld_lv_list);
				// Row views come entirely from the callback, which also receives the dialog and
				// the full list.
				cgld_lv_list.setAdapter(new BaseAdapter() {

					@Override
					public long getItemId(int position) {
						return position;
					}

					@Override
					public Object getItem(int position) {
						return objects.get(position);
					}

					@Override
					public int getCount() {
						return objects.size();
					}

					@Override
					public View getView(int position, View convertView,
							ViewGroup parent) {
						return callBack.getView(listDialog, objects, position,
								convertView, parent);
					}
				});
				// The width is fixed by a dimension resource, and the height wraps the content.
				listDialog.setContentView(
						view,
						new ViewGroup.LayoutParams(

								(int) context
										.getResources()
										.getDimension(
												R.dimen.weme_dp_285),ViewGroup.LayoutParams.WRAP_CONTENT));
				listDialog.show();

			}
		}
	}

	

	/**
	 * The class lock covers only building the dialog; the clicks and network calls run later,
	 * outside it.
	 */
	public static synchronized void showReportListDialog(final Context context,
			String itemsJson, final String groupId, final String postId,
			final String desUserId) {
		final List<Object> objects = new ArrayList<Object>();
		// Copies the parsed items into a List<Object> because showListDialog takes that type.
		objects.addAll(GroupJsonParse.parseReportItemsContent(itemsJson));
		showListDialog(context, "选择举报原因", objects, new GetViewCallBack() {

			@Override
			public View getView(final Dialog dialog,final List<Object> objects, int position,
					View convertView, ViewGroup parent) {
				final BeanReportInfo item = (BeanReportInfo) objects
						.get(position);
				// The last row gets its own layout: with 4 items, position 3 uses the first layout
				// and positions 0 to 2 use the other. The inflated root is cast to a TextView.
				View view = LayoutInflater
						.from(dialog.getContext())
						.inflate(
								position == (objects.size() - 1) ? R.layout.weme_item_group_list_dialog1
										: R.layout.weme_item_group_list_dialog,
								null);
				((TextView) view).setText(item.getItem());
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Sends the report only when PhoneHelper's network check returns true.
						if(PhoneHelper.checkNetworkAndPrompts(context)){
						// Sends the current user's id, the group, the post, the chosen reason's id
						// and the reported user's id.
						GroupHttp.reportPost552(context, UserHelper.getUserid(context), groupId, postId, item.getId(), desUserId, new HttpSimpleAsyncCallback(context, true){
							public void onSuccess(Object... objects) {
								super.onSuccess(objects);
								WindowHelper.showTips(context, "举报成功");
								if(dialog!=null){
									dialog.dismiss();
								}
							}
							// On failure, the dialog stays open so the user can pick again.
							public void onFailure(Object... objects) {
								super.onFailure(objects);
								WindowHelper.showTips(context, "举报失败");
							}
						});
						}
					}
				});
				return view;
			}
		});
	
	}
}
