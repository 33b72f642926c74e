/*
 * Binds one reply row. setData looks up the sender's cached profile and shows the avatar, nickname
 * and admin badge through setUserInfo. It also formats the server send time and, for text-type
 * messages, shows the processed text. It then wires clicks: taps on the text or row area open the
 * activity's item dialog for the user's own messages, or post a directed-reply event with the
 * sender's id and nickname for anyone else's. Long presses open the dialog, and taps on the name
 * or avatar open the sender's space. The listeners read the replyMsgInfo and user_info fields when
 * they fire, so they act on whichever reply was bound last. updateUserInfo refreshes only the
 * profile part.
 */
package com.oblalio.sdk.adapter.tworeply;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.oblalio.sdk.R;
import com.oblalio.sdk.activity.tworeply.Weme_TopicTwoReplyActivity;
import com.oblalio.sdk.at.util.CallOtherUtil;
import com.oblalio.sdk.at.view.CallOtherTextView;
import com.oblalio.sdk.bean.BeanUserInfoOneItem;
import com.oblalio.sdk.bean.MessageItem;
import com.oblalio.sdk.bean.callback.BeanDetailWindowReplyCallback;
import com.oblalio.sdk.bean.callback.BeanResendMsgCallback;
import com.oblalio.sdk.comm.MsgConstant;
import com.oblalio.sdk.comm.UserOperationComm;
import com.oblalio.sdk.db.dao.UserOperationDao;
import com.oblalio.sdk.helper.CacheUserInfoListHelper;
import com.oblalio.sdk.helper.CharHelper;
import com.oblalio.sdk.helper.EnterActivityHelper;
import com.oblalio.sdk.helper.PhoneHelper;
import com.oblalio.sdk.helper.ServerTimeHelper;
import com.oblalio.sdk.helper.UserHelper;
import com.oblalio.sdk.helper.WindowHelper;
import com.oblalio.sdk.utils.StringUtil;

import de.greenrobot.event.EventBus;

public class TwoReplyMsgListViewViewHolder {

	private Weme_TopicTwoReplyActivity mActivity;
	private LinearLayout replyMsgArea;
	private ImageView m_reply_user_head_img;
	private TextView m_reply_user_name;
	private ImageView m_reply_user_manage_icon;
	private CallOtherTextView m_reply_content_text;
	private TextView m_reply_time;

	/**
	 * Avatar load options: the default head shows while loading and for an empty or failed URI,
	 * and the image is drawn with rounded corners of radius 200 in RGB_565.
	 */
	private DisplayImageOptions options_head;
	private int commDefaulthead;

	/**
	 * The reply currently bound; the listeners read this field at click time rather than capturing
	 * a value.
	 */
	private MessageItem replyMsgInfo;
	private BeanUserInfoOneItem user_info;
	private String url = "";

	public TwoReplyMsgListViewViewHolder(Weme_TopicTwoReplyActivity activity, View convertView) {
		mActivity = activity;
		replyMsgArea = (LinearLayout) convertView.findViewById(R.id.weme_ll_reply_listview_msg_area);
		m_reply_user_head_img = (ImageView) convertView.findViewById(R.id.weme_id_reply_listview_msg_user_head_img);
		m_reply_user_name = (TextView) convertView.findViewById(R.id.weme_id_reply_listview_msg_nomal_top_name);
		m_reply_user_manage_icon = (ImageView) convertView.findViewById(R.id.weme_iv_reply_listview_user_manage);
		m_reply_content_text = (CallOtherTextView) convertView.findViewById(R.id.weme_id_reply_listview_msg_nomal_top_text);
		m_reply_time = (TextView) convertView.findViewById(R.id.weme_id_reply_listview_msg_nomal_top_time);

		commDefaulthead = R.drawable.weme_comm_default_head;// 默认值
		// resetViewBeforeLoading clears a recycled row's image before the new load, so the
		// previous avatar does not linger while loading.
		options_head = new DisplayImageOptions.Builder().showImageOnLoading(commDefaulthead)// 加载默认值
				.showImageForEmptyUri(commDefaulthead)// 为空默认值
				.showImageOnFail(commDefaulthead)// 加载失败默认值
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).cacheInMemory(true).cacheOnDisk(true)
				.resetViewBeforeLoading(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(200))// 图片转为圆形
				.build();

		m_reply_content_text.setAvoidClickRepeat(true);

	}

	/**
	 * replyMsgInfo1 and its message content must be non-null, and its message type must parse as
	 * an integer, or this method throws before any listener is set.
	 */
	public void setData(final MessageItem message_detail_main, final MessageItem replyMsgInfo1) {
		this.replyMsgInfo = null;
		this.replyMsgInfo = replyMsgInfo1;
		// The profile can be null when it is not cached; setUserInfo then blanks the name and
		// shows the default head.
		user_info = CacheUserInfoListHelper.get_instance().get_user_info(mActivity,
				replyMsgInfo.getUser_send_id());

		setUserInfo();
		String time_str = ServerTimeHelper.changeChatTime(replyMsgInfo.getmMessageContent()
				.getMessage_svr_send_time_long());
		m_reply_time.setText(time_str);

		// 2001: 文本消息
		if (Integer.parseInt(replyMsgInfo.getMessage_type()) == MsgConstant.msgTypetxtORImg) {
			if (null != replyMsgInfo.getmMessageContent().getMessage_text()
					&& replyMsgInfo.getmMessageContent().getMessage_text().length() > 0) {
				m_reply_content_text.setVisibility(View.VISIBLE);
				String str_message = replyMsgInfo.getmMessageContent().getMessage_text();

				str_message = StringUtil.replaceAllSTR___SPLITET(str_message);

				// The processed text is written back into the message, so the item dialog sees it,
				// and a later bind of the same message processes it again.
				replyMsgInfo.getmMessageContent().setMessage_text(str_message);

				m_reply_content_text.setText(replyMsgInfo.getmMessageContent().getMessage_text());
				m_reply_content_text.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						mActivity.itemLongPressDialog(TwoReplyMsgListViewViewHolder.this.replyMsgInfo);
						// Returning true consumes the long press, so no click fires when the
						// finger lifts.
						return true;
					}
				});
			} else {
				m_reply_content_text.setVisibility(View.GONE);
			}
		}

		m_reply_content_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A set CallOtherUtil.isClickingAt flag swallows this tap and is cleared, so it
				// suppresses exactly one click on either this view or the row area.
				if (CallOtherUtil.isClickingAt) {
					CallOtherUtil.isClickingAt = false;
					return;
				}
				// For the user's own message, a tap records an operation and opens the item dialog
				// instead of starting a reply.
				if (replyMsgInfo.getmMessageContent().isB_is_my_message()) {
					UserOperationDao.save2DBEX(mActivity, 2320);
					mActivity.itemLongPressDialog(replyMsgInfo);
				} else {
					// A reply to someone else needs the cached profile for the id and nickname;
					// without it the tap does nothing.
					if (user_info != null) {
						UserOperationDao.save2DBEX(mActivity, UserOperationComm.TopicdetailDirectionalReply);
						BeanDetailWindowReplyCallback bean = new BeanDetailWindowReplyCallback();
						bean.setUserId(user_info.get_userid());
						bean.setUserNickName(user_info.get_nickname());
						EventBus.getDefault().post(bean);
					}
				}
			}
		});

		// The same logic as the text view's click, so a tap anywhere in the row behaves alike.
		replyMsgArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CallOtherUtil.isClickingAt) {
					CallOtherUtil.isClickingAt = false;
					return;
				}
				if (replyMsgInfo.getmMessageContent().isB_is_my_message()) {
					UserOperationDao.save2DBEX(mActivity, 2320);
					mActivity.itemLongPressDialog(replyMsgInfo);
				} else {
					if (user_info != null) {
						UserOperationDao.save2DBEX(mActivity, UserOperationComm.TopicdetailDirectionalReply);
						BeanDetailWindowReplyCallback bean = new BeanDetailWindowReplyCallback();
						bean.setUserId(user_info.get_userid());
						bean.setUserNickName(user_info.get_nickname());
						EventBus.getDefault().post(bean);
					}
				}
			}
		});

		// Unlike the text view's long press, this one records an operation before opening the
		// dialog.
		replyMsgArea.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// 用户评论长按消息统计
				UserOperationDao.save2DBEX(mActivity, UserOperationComm.TopicdetailLongReplyContent);
				mActivity.itemLongPressDialog(replyMsgInfo);
				return true;
			}
		});

		m_reply_user_name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != replyMsgInfo) {
					// 回复用户名
					UserOperationDao.save2DBEX(mActivity, UserOperationComm.TopicdetailReplyUserName);
					EnterActivityHelper.enter_space_info(mActivity, false, replyMsgInfo.getUser_send_id());
				}
			}
		});
		m_reply_user_head_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != replyMsgInfo) {
					// Opens the same space as a tap on the name but records no operation.
					EnterActivityHelper.enter_space_info(mActivity, false, replyMsgInfo.getUser_send_id());
				}
			}
		});

	}

	/**
	 * Fills the profile views from user_info, or resets them to defaults when it is null.
	 */
	private void setUserInfo() {
		if (user_info != null) {
			url = CharHelper.headUrl(mActivity, user_info.get_pic_for_user_avatar());
			ImageLoader.getInstance().displayImage(url, m_reply_user_head_img, options_head);
			// A null nickname would throw here.
			m_reply_user_name.setText(user_info.get_nickname().trim());

			if (UserHelper.isAdmin(user_info.get_userid())) {
				m_reply_user_manage_icon.setVisibility(View.VISIBLE);
			} else {
				m_reply_user_manage_icon.setVisibility(View.GONE);
			}
		} else {
			// Cancelling the pending load stops a slow download for an earlier row from landing in
			// this recycled view; the default head is set as the background because the image is
			// cleared.
			ImageLoader.getInstance().cancelDisplayTask(m_reply_user_head_img);
			m_reply_user_head_img.setImageDrawable(null);
			m_reply_user_head_img.setBackgroundResource(commDefaulthead);
			m_reply_user_name.setText("");
			m_reply_user_manage_icon.setVisibility(View.GONE);
		}
	}

	/**
	 * Uses the given id as is; it is not checked against the bound reply's sender.
	 */
	public void updateUserInfo(String userId) {
		user_info = CacheUserInfoListHelper.get_instance().get_user_info(mActivity, userId);
		setUserInfo();
	}

	/**
	 * Posts a resend event with the bound reply's id when the network is up, otherwise shows a
	 * tip; it does nothing before a reply has been bound.
	 */
	private View.OnClickListener resend_view_click_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (null != replyMsgInfo) {
				if (PhoneHelper.isNetworkOk(mActivity)) {
					EventBus.getDefault().post(new BeanResendMsgCallback(replyMsgInfo.getId()));
				} else {
					WindowHelper.showTips(mActivity, "网络连接失败，请检查网络连接");
				}
			}
		}
	};

}
