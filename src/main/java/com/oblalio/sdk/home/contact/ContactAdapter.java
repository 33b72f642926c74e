/*
 * Binds a list of BeanFriend entries to contact rows, reusing row views through a ViewHolder kept
 * in each view's tag. Each row shows the friend's avatar, loaded through ImageLoader, and
 * nickname. A letter header appears on the first row of each alpha group, and a divider line
 * appears on rows whose next item has the same alpha. The list is held by reference, so
 * ContactFragment changes it in place and calls notifyDataSetChanged to redraw.
 */
package com.oblalio.sdk.home.contact;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.oblalio.sdk.R;
import com.oblalio.sdk.bean.BeanFriend;
import com.oblalio.sdk.helper.CharHelper;
import com.oblalio.sdk.helper.ImageLoaderHelper;

import java.util.List;

public class ContactAdapter extends BaseAdapter {
	public static final String TAG = ContactAdapter.class.getSimpleName();
	private final Activity context;
	/**
	 * Kept as the caller's own instance. ContactFragment passes its friends list here and mutates
	 * that list, so the adapter never needs a new list.
	 */
	private List<BeanFriend> data;

	public ContactAdapter(final Activity context, final List<BeanFriend> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids change whenever the list is re-sorted or filtered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		/* 初始化view */
		ViewHolder holder;
		// A new row inflates the layout and looks up its four child views once; a recycled row
		// gets them back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.weme_contact_list_item, null);
			holder.nameTex = (TextView) convertView.findViewById(R.id.weme_id_search_child_name_tex);
			holder.headImg = (ImageView) convertView.findViewById(R.id.weme_id_search_child_img);
			holder.alphaTex = (TextView) convertView.findViewById(R.id.weme_contact_alpha_tex);
			holder.line = convertView.findViewById(R.id.weme_contact_item_line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		/* 设置资源 */
		BeanFriend friend = data.get(position);
		String head = CharHelper.headUrl(context, friend.get_pic_for_user_avatar());
		ImageLoader.getInstance().displayImage(head, holder.headImg, ImageLoaderHelper.getInstance().getOptions(ImageLoaderHelper.TYPE_USER_MALE));
		holder.nameTex.setText(friend.get_nickname());

		String currentAlpha = data.get(position).getAlpha();
		String previewAlpha;
		// The first row has no previous item, so " " stands in as the previous alpha and the first
		// row normally gets a header.
		if ((position - 1) >= 0) {
			previewAlpha = data.get(position - 1).getAlpha();
		} else {
			previewAlpha = " ";
		}

		// With alphas A, A, B, the headers show at rows 0 and 2 and are hidden at row 1.
		if (!previewAlpha.equals(currentAlpha)) {
			holder.alphaTex.setVisibility(View.VISIBLE);
			holder.alphaTex.setText(currentAlpha);
		} else {
			holder.alphaTex.setVisibility(View.GONE);
		}

		// With alphas A, A, B, the line is visible at row 0 and gone at rows 1 and 2. The size
		// check keeps the last row from reading past the end.
		if (data.size() > (position + 1) && data.get(position).getAlpha().equals(data.get(position + 1).getAlpha())) {
			holder.line.setVisibility(View.VISIBLE);
		} else {
			holder.line.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		TextView nameTex;
		ImageView headImg;
		TextView alphaTex;
		View line;
	}
}
