/*
 * Feeds a grid of images picked for a new topic post. The list holds file paths plus two marker
 * strings: add_more_flag, shown as an add button, and has_select_pic_flag, shown as a count of
 * picked images. getItemViewType maps each entry to one of three layouts. getView inflates a cell
 * once per recycled view, sizes it as a square and then binds it. A tap on a picture passes its
 * path, position and the picture count to the host activity; the add button logs the tap, calls
 * the activity's changPicList and then opens the gallery picker.
 */
package com.oblalio.sdk.adapter.group;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.oblalio.sdk.R;
import com.oblalio.sdk.activity.group.Weme_MainTopicPublishInputWindowActivity;
import com.oblalio.sdk.comm.UserOperationComm;
import com.oblalio.sdk.db.dao.UserOperationDao;
import com.oblalio.sdk.helper.EnterActivityHelper;
import com.oblalio.sdk.helper.PhoneHelper;
import com.oblalio.sdk.listener.ChatHolderImageLoadingListener;

import java.util.ArrayList;

public class MainTopicInputSelectImgGridViewAdapter extends BaseAdapter
{
	/**
	 * Held by reference, so markers added by add_ex and the add and remove methods also change the
	 * caller's list.
	 */
	private ArrayList<String> mlist_picture_select;

	private Weme_MainTopicPublishInputWindowActivity mContext;
	private int item_width;
	private ImageLoader m_iamgeloader;
	
	private ChatHolderImageLoadingListener m_simple_lisener;
	private DisplayImageOptions options;
	/**
	 * Compared with equals in getItemViewType, so any entry with exactly this text is treated as
	 * the add button rather than as a path.
	 */
	public static final String add_more_flag = "add_more";
	public static final String has_select_pic_flag = "已选张";
	int item_px;
	public MainTopicInputSelectImgGridViewAdapter(Weme_MainTopicPublishInputWindowActivity c,ArrayList<String> list,int width)
	{
		mlist_picture_select=list;
		// Markers are added before anything reads the list, so an empty list becomes [add_more,
		// count marker]: it shows the add button and a count of 0.
		add_ex();
		mContext=c;
		m_simple_lisener=new ChatHolderImageLoadingListener();
		m_iamgeloader=ImageLoader.getInstance();
		item_width=width;
		item_px=PhoneHelper.screenDpToPx(mContext, 60);
		
		// The same default drawable is shown for an empty path, while loading and on failure;
		// every picture cell is cached in memory and on disk and decoded as RGB_565.
		int img_resid = R.drawable.weme_feed_space_head_img_default_big;
		// 显示设置
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(img_resid).showImageOnLoading(img_resid).showImageOnFail(img_resid).cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).build();;
	}
	
	/**
	 * Replaces the list and adds both markers when neither is present yet.
	 */
	public void set_list_picture_select(ArrayList<String> list)
	{
		mlist_picture_select=list;
		add_ex();

	}
	
	public void remove_add_more_item()
	{
		if(mlist_picture_select!=null)
		{
			// Removes only the first entry equal to the add marker; the count marker stays.
			mlist_picture_select.remove(add_more_flag);
		}
	}
	
	public void add_add_more_item()
	{
		if(mlist_picture_select!=null)
		{
			if(!mlist_picture_select.contains(add_more_flag))
			{
				// With [p1, p2, count] this is 2, so add_more goes in at index 2, just before the
				// count marker; with zero or one entries it is appended at the end.
				int show_select =mlist_picture_select.size()-1;
				if(show_select>0)
				{
					mlist_picture_select.add(mlist_picture_select.size() - 1, add_more_flag);
				}
				else
				{
					mlist_picture_select.add(add_more_flag);
				}
			}
		}
	}
	
	private void add_ex()
	{
		if(mlist_picture_select!=null)
		{
			// Both markers are appended, add button first, only when neither one is present; a
			// list that already has either marker gets nothing added.
			if(!mlist_picture_select.contains(add_more_flag))
			{
				if(!mlist_picture_select.contains(has_select_pic_flag))
				{
					mlist_picture_select.add(add_more_flag);
					mlist_picture_select.add(has_select_pic_flag);
				}
			}
		}
	}

	@Override
	public int getCount()
	{
		return (mlist_picture_select!=null)?mlist_picture_select.size():0;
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
		// 1 for the add marker, 0 for the count marker and 2 for any other entry, which is read as
		// a picture path.
		return mlist_picture_select.get(position).equals(add_more_flag)?1:(mlist_picture_select.get(position).equals(has_select_pic_flag)?0:2);

	}
	
	@Override
	public int getViewTypeCount()
	{
		return 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		c_view_holder holder;
		if (convertView == null)
		{
			holder = new c_view_holder();
			
			if(getItemViewType(position)==0)
			{
				int numberItem = R.layout.weme_main_topic_publish_window_bottom_img_select_number_item;
				convertView=LayoutInflater.from(mContext).inflate(numberItem,null); 
				holder.text_has_select=(TextView) convertView.findViewById(R.id.weme_id_topic_publish_select_img_number_tv);
				convertView.setTag(holder);
			}
			else if(getItemViewType(position)==1)
			{
				int addMoreItem = R.layout.weme_main_topic_publish_window_bottom_img_add_more_item;
				
				convertView = LayoutInflater.from(mContext).inflate(addMoreItem,null);
				holder.addImageview = (ImageView) convertView.findViewById(R.id.weme_iv_topic_publish_add_more_img);
				
				convertView.setTag(holder);
			}
			else
			{
				int showItem = R.layout.weme_main_topic_publish_window_bottom_img_show_item;
				
				convertView = LayoutInflater.from(mContext).inflate(showItem,null);
				holder.m_iamgeview = (ImageView) convertView.findViewById(R.id.weme_id_topic_publish_bottom_show_img);
				
				convertView.setTag(holder);
			}
			// Every new cell, whatever its kind, is forced to an item_width by item_width square.
			convertView.setLayoutParams(new AbsListView.LayoutParams(item_width, item_width));
		}
		else
		{
			holder = (c_view_holder) convertView.getTag();
		}

		if (getItemViewType(position)==0)
		{
			// Example: [p1, p2, p3, add_more, count] has size 5; subtracting both markers gives 3.
			int size=mlist_picture_select.size();
			if(mlist_picture_select.contains(add_more_flag))
			{
				--size;
			}
			if(mlist_picture_select.contains(has_select_pic_flag))
			{
				--size;
			}
			holder.text_has_select.setText("已选"+String.valueOf(size)+"张");
		}

		else if (getItemViewType(position)==1)
		{
			holder.addImageview.setOnClickListener(add_more_click_listener);
		}
		else
		{
			m_iamgeloader.displayImage("file:///"+(String) mlist_picture_select.get(position), holder.m_iamgeview,options,  m_simple_lisener);
			// The position stored here lets the shared click listener find which picture was
			// tapped.
			holder.m_iamgeview.setTag(position);
			holder.m_iamgeview.setOnClickListener(pic_long_click_listener);
		}
		return convertView;
	}

	private View.OnClickListener pic_long_click_listener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Reads the position stored at bind time and uses it to index the list as it stands
			// when tapped.
			int postion = (Integer) v.getTag();
			// Markers present in the list are not counted as pictures.
			int size=mlist_picture_select.size();
			if(mlist_picture_select.contains(add_more_flag)) --size;
			if(mlist_picture_select.contains(has_select_pic_flag)) --size;
			mContext.show_long_press_view((String) mlist_picture_select.get(postion),postion,size);
		}
	};

	private View.OnClickListener add_more_click_listener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// The tap is logged first, then the picture list is handed back through changPicList
			// before the gallery opens for the group entry.
			UserOperationDao.save2DBEX(mContext, UserOperationComm.newTopic_onClickAddImageIcon);
			mContext.changPicList();
			EnterActivityHelper.enterSelectGallery(mContext, false, false, 0, false, "", "com.oblalio.sdk.ENTRY_GROUP");
		}
	};


	/**
	 * One holder class serves all three cell kinds, and each kind sets only its own field.
	 */
	private class c_view_holder
	{
		public ImageView m_iamgeview;
		public ImageView addImageview;
		public TextView text_has_select;
	}

}
