/*
 * Supplies the rows of a reply list. Each row is inflated once from the reply row layout and
 * paired with a TwoReplyMsgListViewViewHolder, which is stored as the view's tag. On every getView
 * call the row is then rebound with the shared top message and the reply at that position. The
 * constructor stores references to the list and the top message.
 */
package com.oblalio.sdk.adapter.tworeply;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.oblalio.sdk.R;
import com.oblalio.sdk.activity.tworeply.Weme_TopicTwoReplyActivity;
import com.oblalio.sdk.bean.MessageItem;

import java.util.List;

public class TopicTwoReplyListViewAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<MessageItem> list_data;

	private Weme_TopicTwoReplyActivity mActivity;

	private MessageItem message_detail;

	public TopicTwoReplyListViewAdapter(Weme_TopicTwoReplyActivity activity, List<MessageItem> list_data,
			MessageItem message_detail) {
		mActivity = activity;
		this.list_data = list_data;
		this.message_detail = message_detail;
		inflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows instead of failing.
		return null == list_data ? 0 : list_data.size();
	}

	@Override
	public Object getItem(int position) {
		return list_data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		TwoReplyMsgListViewViewHolder holder;
		// A recycled view already carries its holder in the tag, so each row runs findViewById
		// only once, when it is inflated.
		if (convertView == null) {
			int layout = R.layout.weme_two_reply_listview_msg_item;
			convertView = inflater.inflate(layout, parent, false);
			holder = new TwoReplyMsgListViewViewHolder(mActivity, convertView);

			convertView.setTag(holder);
		} else {
			holder = (TwoReplyMsgListViewViewHolder) convertView.getTag();
		}

		// Binding runs on every call, because a recycled holder still shows the reply of the row
		// it last displayed.
		holder.setData(message_detail, list_data.get(position));

		return convertView;
	}

}
