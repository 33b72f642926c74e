package com.oblalio.sdk.adapter.group;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.oblalio.sdk.R;
import com.oblalio.sdk.at.util.CallOtherUtil;
import com.oblalio.sdk.at.view.CallOtherTextView;
import com.oblalio.sdk.bean.BeanUserInfoOneItem;
import com.oblalio.sdk.bean.MessageItem;
import com.oblalio.sdk.bean.callback.BeanBottomInputItemCallback;
import com.oblalio.sdk.db.dao.MessageDao;
import com.oblalio.sdk.helper.CacheUserInfoListHelper;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * One line per reply for the SwitchView under a main topic: the sender's name and the reply text,
 * with the sender and any reply-to name as links to their spaces. Tapping the line opens the bottom
 * input to comment on the topic, replying to that sender when the reply is someone else's.
 */
public class SwitchAdapter extends BaseAdapter {

	private Context mContext;
	private List<MessageItem> mItems;

	public SwitchAdapter(Context context, List<MessageItem> items) {
		mContext = context;
		mItems = items;
	}

	public void refreshData(List<MessageItem> items) {
		mItems = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public MessageItem getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.weme_reply_switch_item, parent, false);
		}
		final MessageItem item = getItem(position);
		CallOtherTextView text = (CallOtherTextView) convertView.findViewById(R.id.weme_reply_switch_item_txt);
		// a tap on a name link opens the space and sets isClickingAt, so the line's click skips it
		text.setAvoidClickRepeat(true);
		text.setUserId(item.getUser_send_id());
		text.setText(item.getmMessageContent().getMessage_text());
		text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CallOtherUtil.isClickingAt) {
					CallOtherUtil.isClickingAt = false;
					return;
				}
				// a reply's md5_ex is its topic's sn
				MessageItem topic = MessageDao.message_get_one_chat_message(mContext, item.getMessage_md5_ex());
				if (topic == null) {
					return;
				}
				BeanBottomInputItemCallback callback = new BeanBottomInputItemCallback();
				callback.setMsgId(topic.getId() + "");
				callback.setRecivedId(topic.getUser_receive_id());
				BeanUserInfoOneItem user = CacheUserInfoListHelper.get_instance().get_user_info(mContext, item.getUser_send_id());
				if (!item.getmMessageContent().isB_is_my_message() && user != null) {
					callback.setUserId(user.get_userid());
					callback.setUserNickName(user.get_nickname());
				}
				EventBus.getDefault().post(callback);
			}
		});
		return convertView;
	}
}
