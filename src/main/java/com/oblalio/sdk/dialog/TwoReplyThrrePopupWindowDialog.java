/*
 * Shows a small pop-up menu for one chat message, offering delete for the user's own message and
 * report for anyone else's. Delete opens a confirmation dialog, which then posts a delete event
 * and asks MessageDao to remove the message. Report reads report categories cached in preferences,
 * or fetches and caches them first, and then opens the report list dialog for the message's group.
 * Tapping above the inner menu layout closes the pop-up.
 */
package com.oblalio.sdk.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.oblalio.sdk.R;
import com.oblalio.sdk.bean.MessageItem;
import com.oblalio.sdk.bean.callback.BeanDeleteMessageCallback;
import com.oblalio.sdk.comm.UserOperationComm;
import com.oblalio.sdk.db.dao.MessageDao;
import com.oblalio.sdk.db.dao.UserOperationDao;
import com.oblalio.sdk.group.c_group_dialogs;
import com.oblalio.sdk.helper.PhoneHelper;
import com.oblalio.sdk.helper.WindowHelper;
import com.oblalio.sdk.helper.http.HttpSimpleAsyncCallback;
import com.oblalio.sdk.helper.http.group.GroupHttp;
import com.oblalio.sdk.interfaces.IHttpClientGetString;
import com.oblalio.sdk.utils.PreferencesUtils;

import de.greenrobot.event.EventBus;

public class TwoReplyThrrePopupWindowDialog extends PopupWindow {

	private Activity mContext;
	private View mMenuView;
	private MessageItem msgItem;

	/**
	 * The choice between delete and report is fixed here from the item's isB_is_my_message flag,
	 * so each instance shows exactly one of the two options, and the other view is set to GONE.
	 */
	public TwoReplyThrrePopupWindowDialog(Activity context,MessageItem item) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;

		msgItem = item;

		mMenuView = inflater.inflate(R.layout.weme_two_reply_three_dialog, null);

		// A user-operation record is saved as soon as the pop-up is built, before the user taps
		// anything, so it notes which option was offered.
		if(item.getmMessageContent().isB_is_my_message()){
			UserOperationDao.save2DBEX(mContext, UserOperationComm.TopicdetailRightDelete);
			mMenuView.findViewById(R.id.weme_tv_msg_report).setVisibility(View.GONE);
			mMenuView.findViewById(R.id.weme_tv_msg_delete).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showDialog();
					// The confirmation is a separate CustomDialog, so closing this pop-up right
					// after creating it does not close the confirmation.
					dismiss();
				}
			});
		}else{
			UserOperationDao.save2DBEX(mContext, UserOperationComm.TopicdetailRightReport);
			mMenuView.findViewById(R.id.weme_tv_msg_delete).setVisibility(View.GONE);
			mMenuView.findViewById(R.id.weme_tv_msg_report).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					resReport();
					dismiss();
				}
			});
		}

		this.setContentView(mMenuView);
		this.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

		this.setFocusable(true);
		this.setAnimationStyle(android.R.style.Animation_Dialog);

		// Colour 0 is fully transparent, so only the inflated layout is visible around the menu.
		ColorDrawable dw = new ColorDrawable(0);
		this.setBackgroundDrawable(dw);
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				// Both values are relative to mMenuView, so a touch counts as outside when it
				// lands above the inner layout's top. For example, with that top at 300 px, a
				// release at y=120 dismisses and one at y=400 does not.
				int height = mMenuView.findViewById(R.id.weme_ll_three_dialog).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true consumes every touch, including those that do not dismiss.
				return true;
			}
		});

	}

	private void showDialog(){
		CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
		builder.setMessage(R.string.weme_str_two_reply_msg_tips_content)
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).setPositiveButton(R.string.weme_str_two_reply_msg_delete, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				deleteMsg();
				dialog.dismiss();
			}
		}).create().show();
	}

	private void deleteMsg(){
		if(PhoneHelper.checkNetworkAndPrompts(mContext)){
		if(msgItem != null){
			// The delete event is posted before the server call and does not wait for it. Both
			// response callbacks are empty, so a failed delete changes nothing shown here.
			EventBus.getDefault().post(new BeanDeleteMessageCallback(msgItem.getId()));
			MessageDao.message_delete_message(mContext, msgItem.getId(), true, new IHttpClientGetString() {
				@Override
				public void hcgsoOk(String strOk) {
				}
				@Override
				public void hcgsoError() {
				}
			});

		}}
	}

	private void resReport(){
		// The empty-string default marks "not cached yet". Once the first successful fetch stores
		// the JSON, later reports skip the request.
		String report_items_json = PreferencesUtils.getStringValue(mContext, "report_items_json", "");
		if(report_items_json.length() == 0){
			GroupHttp.getReportItems551(mContext, new HttpSimpleAsyncCallback(mContext, true) {
				@Override
				public void onSuccess(Object... objects) {
					super.onSuccess(objects);
					String message_sn = msgItem.getMessage_sn_ex();
					String message_uid = msgItem.getUser_send_id();
					String groupid = msgItem.getUser_receive_id();
					PreferencesUtils.setString(mContext, "report_items_json", objects[0].toString());
					// For a session uuid equal to "-2", the group id comes from the stored chat
					// message found by the message md5. The item's own receive id is kept if no
					// such message exists.
					if("-2".equals(msgItem.getMessage_session_uuid())){
						MessageItem temp = MessageDao.message_get_one_chat_message(mContext, msgItem.getMessage_md5_ex());
						if(temp != null){
							groupid = temp.getUser_receive_id();
						}
					}
					c_group_dialogs.showReportListDialog(mContext, objects[0].toString(),groupid, message_sn, message_uid);
				}

				@Override
				public void onFailure(Object... objects) {
					super.onFailure(objects);
					// On failure only a tip is shown and nothing is cached, so the next report
					// tries the request again.
					WindowHelper.showTips(mContext, "更新失败");
				}
			});
		}else{
			String message_sn = msgItem.getMessage_sn_ex();
			String message_uid = msgItem.getUser_send_id();
			String groupid = msgItem.getUser_receive_id();
			if("-2".equals(msgItem.getMessage_session_uuid())){
				MessageItem temp = MessageDao.message_get_one_chat_message(mContext, msgItem.getMessage_md5_ex());
				if(temp != null){
					groupid = temp.getUser_receive_id();
				}
			}
			c_group_dialogs.showReportListDialog(mContext,report_items_json.toString(), groupid, message_sn, message_uid);
		}
	}


}
