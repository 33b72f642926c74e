/*
 * Binds a list of group chat messages to ListView rows of three kinds: a new-message tip, a
 * failed-send row and a normal message row. getItemViewType picks the kind for each message. When
 * no recycled view exists, getView builds one row object of that kind and stores it as the view's
 * tag. It then reads the row object back from the tag and calls its fill_data. The group bean is
 * loaded once from the group database and can be replaced later; it is handed to each normal row
 * when that row is filled.
 */
package com.oblalio.sdk.adapter.group;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.oblalio.sdk.activity.group.GroupChatMainWindowMiddleListView;
import com.oblalio.sdk.bean.BeanNewMessage;
import com.oblalio.sdk.bean.c_bean_message_main;
import com.oblalio.sdk.bean.group.c_group_bean;
import com.oblalio.sdk.group.c_group_data;
import com.oblalio.sdk.helper.UserHelper;

import java.util.List;

public class GroupChatMainWindowMiddleListViewAdapter extends BaseAdapter
{
	/**
	 * Held by reference, so later edits the caller makes to this list are what getCount and
	 * getView see.
	 */
	private List<c_bean_message_main> mListMessage;

	private Context mContext;

	private ListView mlistview;
	
	private OnItemOptionalClicklistener listener;

	private String group_id;

	private c_group_bean group_bean;

	public GroupChatMainWindowMiddleListViewAdapter(Context c,

	int chat_window_user_receive_id, List<c_bean_message_main> mList, int density, ListView listview, boolean is_friend_chat, int group_id, GroupChatMainWindowMiddleListView c_list_view)
	{
		mListMessage = mList;
		mContext = c;
		mlistview = listview;
		this.group_id = String.valueOf(group_id);
		
		// Must come after group_id is assigned, because the lookup is keyed by the current user id
		// and that id string.
		get_group_bean();
	}

	public ListView getlistview()
	{
		return mlistview;
	}
	
	public void get_group_bean()
	{
		group_bean = c_group_data.get_group_db().getGroup(mContext, null, UserHelper.getUserid(mContext), null,  group_id,  null, "0");
	}
	
	public void update_group_bean(c_group_bean group_bean)
	{
		// Only rows filled after this call get the new bean; rows already drawn keep the old one
		// until they are bound again.
		this.group_bean = group_bean;
	}
	
	@Override
	public int getCount()
	{
		return mListMessage.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public int getItemViewType(int position)
	{
		c_bean_message_main m = mListMessage.get(position);
		// Tip messages are type 2 whatever their content; other messages are 0 when their content
		// reports a successful send and 1 otherwise, so a failed send gets the error row.
		return (m instanceof BeanNewMessage) ? 2 : (m.getMainMsgItem().getmMessageContent().isB_send_data_ok()) ? 0 : 1;
	}

	@Override
	public int getViewTypeCount()
	{
		// Must equal the number of distinct values getItemViewType returns (0, 1 and 2) so the
		// ListView recycles each kind separately.
		return 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		c_bean_message_main m = mListMessage.get(position);

		// The ListView hands back only views of the same type as this position, so the tag casts
		// below match the branch taken.
		if (convertView == null)
		{
			if (getItemViewType(position) == 2)
			{
				GroupChatMainWindowMiddleListViewMsgTipsItem base = new GroupChatMainWindowMiddleListViewMsgTipsItem(mContext,
				
				GroupChatMainWindowMiddleListViewAdapter.this);

				BeanNewMessage msg = (BeanNewMessage) m;

				convertView = base.GetView(mContext, msg);
				convertView.setTag(base);
			}
			else if (getItemViewType(position) == 1)
			{
				GroupChatMainWindowMiddleListViewSendErrorItem base = new GroupChatMainWindowMiddleListViewSendErrorItem(mContext,

				GroupChatMainWindowMiddleListViewAdapter.this);

				convertView = base.GetView(mContext, m);
				convertView.setTag(base);
			}

			else
			{	
				GroupChatMainWindowMiddleListViewCentreItem base = new GroupChatMainWindowMiddleListViewCentreItem(mContext,group_bean,

					GroupChatMainWindowMiddleListViewAdapter.this, mlistview);
				
				// The listener reaches a normal row only when that row is created, so
				// setOnItemOptionalClickListener has to be called before rows are built.
				base.setOnItemOptionalClickListener(listener);
				
				convertView = base.GetView(mContext, m);
				convertView.setTag(base);
			}

		}

		// Runs for new and recycled views alike: the row object stored in the tag is bound again
		// to the message at this position.
		if (getItemViewType(position) == 2)
		{
			GroupChatMainWindowMiddleListViewMsgTipsItem base = (GroupChatMainWindowMiddleListViewMsgTipsItem) convertView.getTag();
			BeanNewMessage msg = (BeanNewMessage) m;

			base.fill_data(mContext, msg);
		}

		else if (getItemViewType(position) == 1)
		{
			GroupChatMainWindowMiddleListViewSendErrorItem base = (GroupChatMainWindowMiddleListViewSendErrorItem) convertView.getTag();
			base.fill_data(mContext, m);
		}

		else
		{
			GroupChatMainWindowMiddleListViewCentreItem base = (GroupChatMainWindowMiddleListViewCentreItem) convertView.getTag();
			// Normal rows also get the current group bean and their position.
			base.fill_data(mContext, m, group_bean, position);
		}

		return convertView;
	}
	

	public void setOnItemOptionalClickListener(OnItemOptionalClicklistener listener){
		this.listener = listener;
	}


	/**
	 * 点击该条消息的接口
	 * 
	 */
	public interface OnItemOptionalClicklistener{
		public void onReviewClick(int item_id);
	}

}
