/*
 * Builds and binds the new-message tip row used by the group chat adapter. GetView inflates the
 * tip layout once per instance, caches the view and fills a holder with its views. fill_data uses
 * that holder, so it must run after GetView. Each bind records the message, so a tap on the tip
 * area acts on the message bound last.
 */
package com.oblalio.sdk.adapter.group;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.oblalio.sdk.R;
import com.oblalio.sdk.bean.BeanNewMessage;
import com.oblalio.sdk.helper.ImageLoaderHelper;

public class GroupChatMainWindowMiddleListViewMsgTipsItem
{

	private Context mContext;
	private c_view_holder holder;
	private BeanNewMessage mainMsgItem;

	private View convertView;

	public GroupChatMainWindowMiddleListViewMsgTipsItem(Context c,BaseAdapter adapter)
	{
		mContext=c;
	}
	
	public View GetView(Context c, BeanNewMessage m)
	{
		// A second call returns the same cached view without inflating again.
		if (convertView==null)
		{
			holder=new c_view_holder();
			
			int leftItemLayout = R.layout.weme_group_message_list_tips_head;
			
			convertView = LayoutInflater.from(c).inflate(leftItemLayout,null);
			
			holder.tipsArea = (LinearLayout) convertView.findViewById(R.id.weme_id_group_tip_rel);
			holder.imgView = (ImageView) convertView.findViewById(R.id.weme_id_group_tip_img);
			holder.number = (TextView) convertView.findViewById(R.id.weme_id_group_tip_tex);
		}
		
		return convertView;
	}
	
	
	public void fill_data(Context c,BeanNewMessage main)
	{
		mainMsgItem=main;
		
		holder.tipsArea.setOnClickListener(enterNotifyActivityClick);
		// The text is the message's new-message count followed by a fixed suffix.
		holder.number.setText(mainMsgItem.getNewMessageCount() + "条新消息");
		ImageLoader.getInstance().displayImage(mainMsgItem.getHeadUrl(), holder.imgView, ImageLoaderHelper.getInstance().getOptions(ImageLoaderHelper.TYPE_USER_MALE));
	}
	
	private View.OnClickListener enterNotifyActivityClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// The constructor context is cast to Activity here, so this item must be built with an
			// Activity context.
			mainMsgItem.toNotify((Activity) mContext);
			
		}
	};
	
	private static class c_view_holder
	{
		public LinearLayout tipsArea;
		public ImageView imgView;
		public TextView number;
	}
}
