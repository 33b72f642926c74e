/*
 * Builds and binds the row shown for a group message whose send failed. GetView inflates the error
 * layout once and keeps its clickable area in a holder. fill_data uses that holder and stores the
 * message item of the bound entry. A tap records a user operation and then opens the reply window
 * for that message's id.
 */
package com.oblalio.sdk.adapter.group;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.oblalio.sdk.R;
import com.oblalio.sdk.bean.MessageItem;
import com.oblalio.sdk.bean.c_bean_message_main;
import com.oblalio.sdk.db.dao.UserOperationDao;
import com.oblalio.sdk.helper.EnterActivityHelper;

public class GroupChatMainWindowMiddleListViewSendErrorItem
{
	private Context mContext;
	private c_view_holder holder;
	private View convertView;
	private MessageItem mainMsgItem;
	public GroupChatMainWindowMiddleListViewSendErrorItem(Context c,BaseAdapter adapter)
	{
		mContext=c;
	}
	
	public View GetView(Context c, c_bean_message_main m)
	{
		if (convertView==null)
		{
			holder=new c_view_holder();
			
			int leftItemLayout = R.layout.weme_topic_listview_msg_error_item;
			
			convertView = LayoutInflater.from(c).inflate(leftItemLayout,null);
			holder.msgSendErrorItem=(LinearLayout) convertView.findViewById(R.id.weme_rl_main_topic_msg_send_area);;
			
		}
		
		return convertView;
	}
	
	
	public void fill_data(Context c,c_bean_message_main main)
	{
		// Replaced on every bind, so a tap always uses the message bound last.
		mainMsgItem=main.getMainMsgItem();
		holder.msgSendErrorItem.setOnClickListener(enterReplyActivityClick);
		
	}
	
	private View.OnClickListener enterReplyActivityClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			UserOperationDao.save2DBEX(mContext, 2261);
			// Casts the constructor context to Activity, so this item must be built with an
			// Activity context.
			EnterActivityHelper.startReplyWindow((Activity)mContext, mainMsgItem.getId(), false);
			
		}
	};
	
	private static class c_view_holder
	{
		public LinearLayout msgSendErrorItem;
	}
}
