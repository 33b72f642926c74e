/*
 * A list adapter for friend search results, with one row per BeanFriend in the supplied list. Rows
 * are reused through a view holder stored in each row's tag. Each row shows the nickname and loads
 * the avatar URL built by CharHelper through the universal image loader. An extra info label
 * appears only for friends whose relationFlag is 2. The list is kept by reference, so the caller's
 * changes show after notifyDataSetChanged.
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

public class SearchContactAdapter extends BaseAdapter {
	public static final String TAG = SearchContactAdapter.class.getSimpleName();

	/**
	 * Caches a row's child views in its tag, so findViewById runs only once per inflated row.
	 */
	class ViewHolder {
		TextView nameTex;
		ImageView headImg;
		TextView infoTex;
	}

	private List<BeanFriend> data;
	private final Activity context;

	public SearchContactAdapter(Activity context, List<BeanFriend> data) {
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
		// Ids are just positions, so they do not stay with an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.weme_contact_list_by_search_item, null);
			holder.nameTex = (TextView) convertView
					.findViewById(R.id.weme_id_search_child_name_tex);
			holder.headImg = (ImageView) convertView
					.findViewById(R.id.weme_id_search_child_img);
			holder.infoTex = (TextView) convertView
					.findViewById(R.id.weme_search_info);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BeanFriend friend = data.get(position);
		String head = CharHelper.headUrl(context,
				friend.get_pic_for_user_avatar());
		// The male default image options are used for every friend.
		ImageLoader.getInstance().displayImage(head, holder.headImg,
				ImageLoaderHelper.getInstance().getOptions(ImageLoaderHelper.TYPE_USER_MALE));
		holder.nameTex.setText(friend.get_nickname());
		// Visibility is set in both branches because a recycled row keeps whatever the previous
		// friend left.
		if (friend.getRelationFlag() == 2) {
			holder.infoTex.setVisibility(View.VISIBLE);
		} else {
			holder.infoTex.setVisibility(View.GONE);
		}
		return convertView;
	}
}
