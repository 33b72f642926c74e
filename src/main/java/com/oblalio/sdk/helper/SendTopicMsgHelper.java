/*
 * Sends a topic message or a reply from the current user and queues it for upload. send_message
 * checks isShutUp, then network, then that there is text or at least one picture. It builds the
 * item with MessageCreateDataHelper, stores and broadcasts it through
 * send_and_save_message_to_svr, and posts it on EventBus. The actual upload happens wherever the
 * c_comm_broadcast message is received. resend_message_to_svr handles an already stored message by
 * resetting its state and sending a resend broadcast.
 */
package com.oblalio.sdk.helper;

import android.content.Context;
import android.text.TextUtils;

import com.oblalio.sdk.bean.MessageItem;
import com.oblalio.sdk.broadcast.c_comm_broadcast;
import com.oblalio.sdk.db.dao.MessageDao;
import com.oblalio.sdk.db.dao.c_group_db;
import com.oblalio.sdk.utils.LLog;
import com.oblalio.sdk.utils.StringUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class SendTopicMsgHelper {
	
	

	/**
	 * 发送消息
	 * 
	 * @param c
	 * @param str_content
	 * @param mlist_picture_select
	 * @param n_id
	 * @param group_id
	 * @param emotion_id
	 * @param uuid
	 * @param userId
	 * @param groupId
	 * @return
	 */
	public static boolean send_message(final Context c, String str_content,
			ArrayList<String> mlist_picture_select, String n_id, String group_id, int emotion_id,
			String uuid, String userId, String groupId) {
		boolean b_send = true;
		
		// When c_group_db.isShutUp returns non-empty text for this user and group, that text is
		// shown and nothing is sent.
		String tipsStr = c_group_db.isShutUp(c, UserHelper.getUserid(c), group_id);
		if(!TextUtils.isEmpty(tipsStr)){
			WindowHelper.showTips(c, tipsStr);
			return false;
		}

		if (!PhoneHelper.checkNetworkAndPrompts(c)) {
			return false;
		}

		// Non-blank text is enough to send and is passed through StringUtil.replaceAll_N_To_M.
		// Without text, the picture list must still hold an entry after its two literal marker
		// entries are removed. A null or empty list shows a prompt and returns false.
		if (str_content != null && !str_content.trim().isEmpty()
				&& str_content.length() > 0) {
			b_send = true;
			str_content = StringUtil.replaceAll_N_To_M(str_content);
		} else {
			// remove(Object) changes the caller's list and drops only the first occurrence of each
			// marker.
			if (mlist_picture_select != null) {
				mlist_picture_select.remove("add_more");
				mlist_picture_select.remove("已选张");
			}
			if (mlist_picture_select == null) {
				WindowHelper.showTips(c, "请输入内容");
				return false;
			} else if (mlist_picture_select != null
					&& mlist_picture_select.size() == 0) {
				WindowHelper.showTips(c, "请输入内容");
				return false;
			}
		}

		String[] mlist_str = null;
		// Copies the remaining paths in order; for example, ["a.jpg","add_more"] yields the array
		// {"a.jpg"}.
		if (mlist_picture_select != null && mlist_picture_select.size() > 0) {
			mlist_picture_select.remove("add_more");
			mlist_picture_select.remove("已选张");

			mlist_str = new String[mlist_picture_select.size()];
			String s = "";
			for (int i = 0; mlist_picture_select != null
					&& i < mlist_picture_select.size(); i++) {
				s = mlist_picture_select.get(i);
				mlist_str[i] = s;
				b_send = true;
			}
		}
		// Read once so that the content time and the built item share one server timestamp.
		long server_time_long = ServerTimeHelper.getInstance(c).getServerTimeInMillis();
		if (b_send) {
			MessageItem msgItem = null;
			// "1" creates a main message in group_id. "-2" replies to the stored message n_id, if
			// it is stored. Any other uuid sends nothing but still returns true.
			if (uuid != null && "1".equals(uuid)) {// 发送创建消息的消息
				msgItem = MessageCreateDataHelper.factoryCreateMainMsg(
						c,
						str_content,
						mlist_str,
						UserHelper.getUserid(c),
						group_id,
						server_time_long);
				send_and_save_message_to_svr(c, msgItem, "",groupId);
				EventBus.getDefault().post(msgItem);
			} else if (uuid != null && "-2".equals(uuid)) {// 发送回复消息的消息
				// Looks up the parent by n_id. Its md5_ex is passed as mainMsgId and its sn_ex as
				// msgSnEx. A missing parent returns false with nothing sent.
				MessageItem mMessageItem = MessageDao
						.message_get_one_chat_message(c, n_id, false);
				if (mMessageItem == null) {
					return false;
				} else {
					msgItem = MessageCreateDataHelper.factoryCreateReplyMsg(
							c,
							str_content,
							mlist_str,
							UserHelper.getUserid(c),
							mMessageItem.getMessage_md5_ex(),
							mMessageItem.getMessage_sn_ex(),
							server_time_long);
					send_and_save_message_to_svr(c, msgItem, userId,groupId);
					EventBus.getDefault().post(msgItem);
				}
			}
			b_send = true;
		}
		return b_send;
	}
	
	/**
	 * 保存消息到数据库并通知发送
	 * @param mContext 上下文
	 * @param msgItem 要发送的消息
	 * @param n_id  用户id
	 * @param id 群组id
	 */
	public static void send_and_save_message_to_svr(Context mContext,
			MessageItem msgItem, String n_id, String id) {
		// Only unsaved items, with id ≤ 0, are stored and broadcast. Setting the new row id means
		// a second call with the same item takes the else branch and is only logged. State 2 is
		// stored with the row, and the broadcast carries the row id as text, n_id, id and "0".
		if (msgItem != null && msgItem.getId() <= 0) {
			msgItem.getmMessageContent().setB_send_data_ok(true);
			msgItem.setSendState(2);// 发送中
			
			int msgId = MessageDao.saveMessage2DB(mContext, msgItem, true);// 往数据库插入一行，返回id
			msgItem.setId(msgId);
			c_comm_broadcast.send_broadcast_svr_send_message(mContext, msgId + "",
					n_id, id, "0");
		} else {
			LLog.e("ybd", "发送失败，消息重复");
			return;
		}
	}
	
	/**
	 * 重新发送消息
	 * @param context
	 * @param messageId
	 * @param id
	 * @param id2
	 * @param msgType
	 */
	public static void resend_message_to_svr(Context context, int messageId,
			String id, String id2, String msgType) {
		// The row is not saved again. Its send_state is reset to "2", and then a resend broadcast
		// carries the same row id.
		MessageDao.messageUpdateValus(context, String.valueOf(messageId), "send_state", "2");
		c_comm_broadcast.send_broadcast_svr_re_send_file(context, String.valueOf(messageId),id, id2, msgType);

	}
	

}
