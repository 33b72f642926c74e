/*
 * Backs a friend-picking list with two kinds of selection: ids the user picks (selectedUsers) and
 * fixed ids that count as selected but cannot be changed (keepSelectedUsers). getAllSelectedUsers
 * merges them, the comparator moves every selected friend to the top, and getView and
 * getIndexPosition treat that top block as a section headed "√" so headers and dividers follow the
 * sorted order. toggle and setKeepSelectedUsers report the picked ids to the listener, but toggle
 * does not re-sort; resortItems must be called to move toggled rows.
 */
package com.oblalio.sdk.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.oblalio.sdk.R;
import com.oblalio.sdk.bean.BeanFriend;
import com.oblalio.sdk.helper.EnterActivityHelper;
import com.oblalio.sdk.home.contact.ContactFragment;
import com.oblalio.sdk.utils.LLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class CreateChatAdapterNew extends BaseAdapter {
	private static final String TAG = CreateChatAdapterNew.class.getSimpleName();
	private LayoutInflater layoutinflater;
	List<BeanFriend> list_user_info;
	Activity activity;

	private OnSelectedUsersChangedListener onSelectedUsersChangedListener;

	protected ImageLoader imageLoader;
	protected DisplayImageOptions options;
	/**
	 * One shared fade-in listener is used for every avatar this adapter loads.
	 */
	protected ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * This set is cleared and refilled on each getAllSelectedUsers call, so a set returned earlier
	 * changes under the caller on the next call.
	 */
	private Set<String> totalSelected = new HashSet<String>();
	private List<String> selectedUsers = new ArrayList<String>();
	private List<String> keepSelectedUsers = new ArrayList<String>();
	private boolean b_flag = false;

	public CreateChatAdapterNew(Activity _activity,
			List<BeanFriend> list_user_info, boolean _b_flag) {
		super();
		this.activity = _activity;
		this.layoutinflater = LayoutInflater.from(_activity);
		this.list_user_info = list_user_info;
		// The caller's list is sorted in place. Nothing is selected yet, so this first order is
		// ContactFragment's order alone.
		Collections.sort(this.list_user_info, comparator);
		this.b_flag = _b_flag;
		imageLoader = ImageLoader.getInstance();
		initImageLoadOptions();
	}
 
	/**
	 * Returns the first row whose section label equals index, or -1 if none matches or the list is
	 * empty. Example: with rows [x selected, letter M; y letter B], "√" gives 0, "B" gives 1 and
	 * "M" gives -1, because a selected row's own letter is replaced by "√".
	 */
	public int getIndexPosition(String index) {
		if (list_user_info != null && list_user_info.size() > 0) {
			int j = list_user_info.size();
			for (int i = 0; i < j; i++) {
				BeanFriend bean = list_user_info.get(i);
				String alpha = "√";
				if (!getAllSelectedUsers().contains(bean.get_userid())) {
					alpha = bean.getAlpha();
				}
				if (index.equals(alpha)) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * handle when selected user list changed
	 * 
	 */
	public interface OnSelectedUsersChangedListener {
		void onSelectedUsersChanged(List<String> userUserIDs);
	}

	 private int res;
	/**
	 * init the display options for round avatar images
	 */
	private void initImageLoadOptions() {
		// The same default head is used while loading, for an empty URI and on failure. A radius
		// of 200 rounds the avatars, and RGB_565 uses half the memory of ARGB_8888.
		res = R.drawable.weme_comm_default_head_big;

		options = new DisplayImageOptions.Builder().showImageOnLoading(res)
				.showImageForEmptyUri(res).showImageOnFail(res)
				.displayer(new RoundedBitmapDisplayer(200)).cacheInMemory(true)
				.cacheOnDisk(true).resetViewBeforeLoading(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
	}

	/**
	 * Stores the caller's list reference as is. The listener receives only the user-picked ids,
	 * not the kept ones, and the rows are not re-sorted here.
	 */
	public void setKeepSelectedUsers(List<String> users) {
		keepSelectedUsers = users;
		if (onSelectedUsersChangedListener != null) {
			onSelectedUsersChangedListener.onSelectedUsersChanged(selectedUsers);
		}
		notifyDataSetChanged();
	}

	public void setOnSelectedUsersChangedListener(OnSelectedUsersChangedListener l) {
		this.onSelectedUsersChangedListener = l;
	}

	/**
	 * add
	 * 
	 * @param i
	 *            the position at which the item is inserted
	 * @param elem
	 *            the item which will be added
	 * 
	 */
	public void add(int i, BeanFriend elem) {

		// A null element is skipped, but the list is still re-sorted and redrawn; the insert
		// position only matters until the sort moves the item.
		if (elem != null)
			list_user_info.add(i, elem);
		Collections.sort(list_user_info, comparator);
		notifyDataSetChanged();

	}

	/**
	 * addAll
	 * 
	 * @param elem
	 *            the list of items which will be added
	 * 
	 */
	public void addAll(List<BeanFriend> elem) {

		if (list_user_info == null) {
			list_user_info = new ArrayList<BeanFriend>();
		}

		if (elem != null) {
			list_user_info.addAll(elem);
			Collections.sort(list_user_info, comparator);
			notifyDataSetChanged();
		}

	}

	public void resortItems() {
		if (list_user_info != null) {
			Collections.sort(list_user_info, comparator);
			notifyDataSetChanged();
		}
	}

	public List<String> getSelectedUsers() {
		return selectedUsers;
	}

	/**
	 * Ids in the keep list are ignored entirely. remove=true reports a change even if the id was
	 * not in the list, while adding an id already present does nothing, so no id is stored twice.
	 * Example: toggle(false, "7") twice adds "7" once and notifies once.
	 */
	public void toggle(boolean remove, String userUserIDs) {
		boolean toggle = false;
		if (!keepSelectedUsers.contains(userUserIDs)) {
			if (remove) {
				selectedUsers.remove(userUserIDs);
				toggle = true;
			} else if (!selectedUsers.contains(userUserIDs)) {
				selectedUsers.add(userUserIDs);
				toggle = true;
			}

			if (toggle && onSelectedUsersChangedListener != null) {
				onSelectedUsersChangedListener.onSelectedUsersChanged(selectedUsers);
			}
		}
	}
	
	
	Comparator<BeanFriend> comparator = new Comparator<BeanFriend>() {

		@Override
		public int compare(BeanFriend lhs, BeanFriend rhs) {
			// Selected rows sort before unselected ones, and ties inside each group fall back to
			// ContactFragment's order. Example: if lhs is selected and rhs is not, the result is
			// -1.
			if (getAllSelectedUsers().contains(lhs.get_userid())) {
				if (getAllSelectedUsers().contains(rhs.get_userid())) {
					return ContactFragment.comparator.compare(lhs, rhs);
				}
				return -1;
			} else if (getAllSelectedUsers().contains(rhs.get_userid())) {
				return 1;
			} else {
				return ContactFragment.comparator.compare(lhs, rhs);
			}
		}
	};

	public Set<String> getAllSelectedUsers() {
		totalSelected.clear();
		for (String userUserIDs : selectedUsers) {
			totalSelected.add(userUserIDs);
		}
		for (String userUserIDs : keepSelectedUsers) {
			totalSelected.add(userUserIDs);
		}
		return totalSelected;
	}

	public void clear() {
		list_user_info.clear();
	}

	@Override
	public int getCount() {
		return list_user_info.size();
	}

	@Override
	public BeanFriend getItem(int position) {
		return list_user_info.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolders vhold;

		if (convertView == null) {

			vhold = new ViewHolders();

			convertView = layoutinflater.inflate(
					R.layout.weme_create_chat_adapter, null);

			vhold.mImgAvatar = (ImageView) convertView
					.findViewById(R.id.weme_create_chat_head_img);
			vhold.mTvUserName = (TextView) convertView
					.findViewById(R.id.weme_create_chat_tv_username);
			vhold.mTvExtra = (TextView) convertView
					.findViewById(R.id.weme_create_chat_tv_extra);
			vhold.mImgAdd = (ImageView) convertView
					.findViewById(R.id.weme_create_chat_img_add);
			vhold.alphaHeader = (TextView) convertView.findViewById(R.id.weme_contact_alpha_tex);
			vhold.divider = convertView.findViewById(R.id.weme_create_chat_line);
			convertView.setTag(vhold);

		} else {

			vhold = (ViewHolders) convertView.getTag();

		}

		// A neighbour that is selected keeps the "√" default, so it compares as being in the
		// selected section.
		String alpha = "", prevAlpha = "√", nextAlpha = "√";
		final BeanFriend bean = getItem(position);
		alpha = bean.getAlpha();
		Set<String> selectedUsers =  getAllSelectedUsers();
		if (selectedUsers.contains(bean.get_userid())) {
			alpha = "√";
		}
		// A header is shown when this row's section differs from the previous row's, and always on
		// the first row. Example: rows [selected, selected, B] show headers "√", hidden, "B".
		if (position == 0) {
			vhold.alphaHeader.setVisibility(View.VISIBLE);
		} else {
			if (!selectedUsers.contains(getItem(position - 1).get_userid())) {
				prevAlpha = getItem(position - 1).getAlpha();
			}
			vhold.alphaHeader.setVisibility(prevAlpha.equals(alpha) ? View.GONE
					: View.VISIBLE);
		}
		vhold.alphaHeader.setText(alpha);
		
		// A divider is drawn only when the next row is in the same section, so the last row of a
		// section and the last row of the list get none.
		if (list_user_info.size() > position + 1) {
			if (!getAllSelectedUsers().contains(getItem(position + 1).get_userid())) {
				nextAlpha = getItem(position + 1).getAlpha();
			}
			LLog.i(TAG,alpha + ":" + nextAlpha);
			vhold.divider.setVisibility(alpha.equals(nextAlpha) ? View.VISIBLE : View.GONE);
		} else {
			vhold.divider.setVisibility(View.GONE);
		}

		if (bean != null) {
			// 用户头像
			vhold.mImgAvatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EnterActivityHelper.enter_space_info(activity,false, bean.get_userid());
				}
			});
			if (!TextUtils.isEmpty(bean.get_nickname())) {
				vhold.mTvUserName.setText(bean.get_nickname());
			} else {
				vhold.mTvUserName.setText("");
			}

			int resId, backgroundResId;
			// Kept ids are checked first, so a kept friend always shows the disabled box even if
			// it is also in the picked list. The other branches write the selection state back
			// onto the bean.
			if (keepSelectedUsers.contains(bean.get_userid())) {
				backgroundResId = R.color.weme_sdk_comm_back_color;
				resId = R.drawable.weme_checkbox_disable;
			} else if (selectedUsers.contains(bean.get_userid())) {
				bean.setIsSelected(1);
				resId = R.drawable.weme_checkbox_pressed;
				backgroundResId = R.color.weme_color_e8ebf3;
			} else {
				bean.setIsSelected(0);
				resId = R.drawable.weme_checkbox_normal;
				backgroundResId = R.color.weme_sdk_comm_back_color;
			}
			convertView.setBackgroundResource(backgroundResId);
			
			imageLoader.displayImage(bean.get_pic_for_user_avatar(),vhold.mImgAvatar, options,
					animateFirstListener);

			vhold.mImgAdd.setImageResource(resId);
		}
		// When b_flag is true the signature line is always hidden, whatever the friend's
		// signature.
		if (b_flag) {
			vhold.mTvExtra.setVisibility(View.GONE);
		} else {
			if (TextUtils.isEmpty(list_user_info.get(position).get_signature())) {
				vhold.mTvExtra.setVisibility(View.GONE);
			} else {
				vhold.mTvExtra.setVisibility(View.VISIBLE);
				vhold.mTvExtra.setText(list_user_info.get(position)
						.get_signature());
			}
		}

		return convertView;
	}

	public final class ViewHolders {
		private ImageView mImgAvatar; // 好友头像
		private TextView mTvUserName; // 用户名称
		private TextView mTvExtra; // 签名
		private ImageView mImgAdd; // 加号
		private TextView alphaHeader;
		private View divider;
	}

	public class Btn_Add_Friend implements View.OnClickListener {

		public int i_position = 0;

		public Btn_Add_Friend(int position) {
			super();
			this.i_position = position;
		}

		@Override
		public void onClick(View view) {

		}

	}

	/**
	 * fade in each image the first time it is displayed
	 * 
	 */

	protected static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * The list is static, so it is shared by every adapter instance and only grows, one entry
		 * per new URI.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// The 500 ms fade runs only the first time a URI is shown in the process; later
				// binds of the same image appear at once.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
