/*
 * Shows emoticon images in a list or grid, each loaded from a PNG in the app's files directory
 * named by an entry of the given array. Items are their own positions. Each cell is the item size
 * plus 8 dp, padded by a quarter of the item width.
 */
package com.oblalio.sdk.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.oblalio.sdk.helper.ApkHelper;
import com.oblalio.sdk.helper.PhoneHelper;

import java.io.File;

/**
 * 表情图片滚动 适配器
 * 
 */
public class SmileImageAdapter extends BaseAdapter {
	
	
	private Context mContext;
	private String[] mImages;
	/**
	 * Defaults of 44 apply until setItemWH is called. Size and padding are set only on newly
	 * created views, so the size should be set before the first views are made.
	 */
	private int mItemW = 44;
	private int mItemH = 44;
	private ImageView.ScaleType mScaleType = ImageView.ScaleType.FIT_CENTER;
	public SmileImageAdapter(Context c, String[] images) {
		mContext = c;
		// Tablets use CENTER_CROP; other devices keep FIT_CENTER.
		if (ApkHelper.isPad(c)) {
			mScaleType = ImageView.ScaleType.CENTER_CROP;
		}
		mImages = images;
	}

	public void setItemWH(int w, int h) {
		mItemW = w;
		mItemH = h;
	}

	@Override
	public int getCount() {
		return mImages.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView i;
		// The layout params are built on every call but applied only to new views; recycled views
		// keep the size they were created with.
		int addDP = PhoneHelper.screenDpToPx(mContext, 8.0F);
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(mItemW + addDP, mItemH
				+ addDP);
		if (convertView == null) {
			i = new ImageView(mContext);
			/* Image should be scaled as width/height are set. */
			i.setPadding(mItemW / 4, mItemW / 4, mItemW / 4, mItemW / 4);
			i.setLayoutParams(layoutParams);
			i.setScaleType(mScaleType);
		} else {
			i = (ImageView) convertView;
		}
		// The path is filesDir + "/" + name + ".png". If the file is missing or cannot be decoded,
		// createFromPath returns null and the recycled view's image is cleared.
		Drawable d = Drawable.createFromPath(mContext.getFilesDir()
				+ File.separator + mImages[position] + ".png");
		i.setImageDrawable(d);
		return i;
	}

}
