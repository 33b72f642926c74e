/*
 * Binds a list of group beans to rows, using a view holder cached in each row's tag. Each row
 * shows an avatar loaded at a fixed 59 dp size and an optional corner badge from a subscript URL.
 * It also shows the group name, a count taken from group_vote_cur_score, and today's conversation
 * count, coloured by the group's new-message flag. Images go through the shared ImageLoader, with
 * display options taken from ImageLoaderHelper for each image type.
 */
package com.oblalio.sdk.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.oblalio.sdk.R;
import com.oblalio.sdk.bean.group.c_group_bean;
import com.oblalio.sdk.helper.CharHelper;
import com.oblalio.sdk.helper.ImageLoaderHelper;
import com.oblalio.sdk.helper.PhoneHelper;

import java.util.List;

public class GroupListAdapter extends BaseAdapter {
	
	private List<c_group_bean> groups;
	
	private Context context;
	/**
	 * res is only scratch space, reused for the layout id and then for each view id during
	 * inflation.
	 */
	private int res;
	public GroupListAdapter(Context context , List<c_group_bean> groups) {
		
		this.context = context;
		// The caller's list is kept by reference, so changes to it show only after
		// notifyDataSetChanged.
		this.groups = groups ;
	}
	
	@Override
	public int getCount() {
		return groups.size();
	}

	@Override
	public c_group_bean getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		c_group_bean group = getItem(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			res = R.layout.weme_item_group_group_list;
			convertView = LayoutInflater.from(context).inflate(res, parent, false);
			res = R.id.weme_id_iggl_iv_avatar;
			viewHolder.iggl_iv_avatar = (ImageView) convertView.findViewById(res);
			res = R.id.weme_id_iggl_tv_name;
			viewHolder.iggl_tv_name = (TextView) convertView.findViewById(res);
			res = R.id.weme_id_iggl_tv_members;
			viewHolder.iggl_tv_members = (TextView) convertView.findViewById(res);
			res = R.id.weme_id_iggl_tv_time;
			viewHolder.iggl_tv_time = (TextView) convertView.findViewById(res);
			res = R.id.weme_id_group_item_flag_img;
			viewHolder.flag = (ImageView) convertView.findViewById(res);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Rows are recycled, so both branches set the badge's visibility explicitly; a null or
		// empty URL hides it.
		if(TextUtils.isEmpty(group.getSubscriptUrl())){
			viewHolder.flag.setVisibility(View.GONE);
		}else{
			viewHolder.flag.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(group.getSubscriptUrl(),viewHolder.flag,ImageLoaderHelper.getInstance().getOptions(ImageLoaderHelper.TYPE_SUBSCRIPT));
		}
		// The icon URL is rewritten by CharHelper with the 59 dp avatar size converted to pixels
		// for both width and height.
		ImageLoader.getInstance().displayImage(
				CharHelper.convertUrl(group.getGroup_url_for_icon(), PhoneHelper.screenDpToPx(context, 59.0F),PhoneHelper.screenDpToPx(context, 59.0F)),
				viewHolder.iggl_iv_avatar,
				ImageLoaderHelper.getInstance().getOptions(ImageLoaderHelper.TYPE_GROUP));

		viewHolder.iggl_tv_name.setText(group.getGroup_name());

		// The value is shown with a fixed text label appended after it.
		viewHolder.iggl_tv_members.setText(group.getGroup_vote_cur_score() + "个话题");
		
		// A count of zero or less hides the line. For a positive count, the colour is the prompt
		// colour only when the flag is exactly "1"; any other value, including null, gets the grey
		// colour.
		if (group.getToadyConversations() > 0) {
			viewHolder.iggl_tv_time.setVisibility(View.VISIBLE);
			viewHolder.iggl_tv_time.setText("今日:" + group.getToadyConversations());
			if("1".equals(group.getGroup_msg_new())){
				viewHolder.iggl_tv_time.setTextColor(context.getResources().getColor(R.color.weme_font_color_prompt));
			}else{
				viewHolder.iggl_tv_time.setTextColor(context.getResources().getColor(R.color.weme_color_999999));
			}
		}else{
			viewHolder.iggl_tv_time.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class ViewHolder {
		public ImageView iggl_iv_avatar; // 头像
		public ImageView flag;
		public TextView iggl_tv_name, iggl_tv_members, iggl_tv_time;
	}
}
