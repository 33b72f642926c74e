package com.oblalio.sdk.adapter.group;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.oblalio.sdk.R;
import com.oblalio.sdk.at.util.CallOtherUtil;
import com.oblalio.sdk.bean.BeanUserInfoOneItem;
import com.oblalio.sdk.bean.MessageItem;
import com.oblalio.sdk.helper.CacheUserInfoListHelper;

import java.util.List;

/**
 * One line per reply for the SwitchView under a main topic: the sender's nickname when it is
 * cached, then the reply text with its mention markers stripped.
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
		MessageItem item = getItem(position);
		BeanUserInfoOneItem user = CacheUserInfoListHelper.get_instance().get_user_info(mContext, item.getUser_send_id());
		String name = user == null || user.get_nickname() == null ? "" : user.get_nickname() + "：";
		String text = item.getmMessageContent().getMessage_text();
		((TextView) convertView.findViewById(R.id.weme_reply_switch_item_txt))
				.setText(name + CallOtherUtil.filterCallOther(text == null ? "" : text));
		return convertView;
	}
}
