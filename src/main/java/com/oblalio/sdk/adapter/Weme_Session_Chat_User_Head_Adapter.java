/*
 * Shows the members of a chat session as round avatars with nicknames. A null element renders as
 * an add-member button. Tapping that button, or tapping the last item when it is non-null, opens
 * Weme_CreateChatGroup_New with the current user ids and the session chat id. Tapping any other
 * item opens that user's space. lists holds the user ids and is rebuilt from mDatas in the
 * constructor and again before each launch, so it matches the data at click time.
 */
package com.oblalio.sdk.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.oblalio.sdk.activity.Weme_CreateChatGroup_New;
import com.oblalio.sdk.bean.BeanUserInfoOneItem;
import com.oblalio.sdk.helper.CharHelper;
import com.oblalio.sdk.helper.EnterActivityHelper;
import com.oblalio.sdk.helper.PhoneHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 功能简述：显示聊天室用户名单的适配器,会话设置中
 */
public class Weme_Session_Chat_User_Head_Adapter extends BaseAdapter {
    
	/**
	 * setDataSet only swaps this reference; the ListView changes only after notifyDataSetChanged.
	 */
	private List<BeanUserInfoOneItem> mDatas;
	protected ImageLoader imageLoader;
	protected DisplayImageOptions options;
	private Activity ctx;
	/**
	 * res is reused as scratch: a drawable id in initImageLoadOptions, then a layout id and view
	 * ids in getView.
	 */
	private int res_loading = 0,res;
	/**
	 * Scratch field, overwritten by each getView call.
	 */
	private BeanUserInfoOneItem datas;
	
	private ArrayList<String> lists = null;
	private String chatID = "";
	private String url=  "";
	public Weme_Session_Chat_User_Head_Adapter(Activity aCtx,List<BeanUserInfoOneItem> aDatas,String my_chatID) {
		ctx = aCtx;
		mDatas = aDatas;
		imageLoader = ImageLoader.getInstance();
		initImageLoadOptions();
		chatID = my_chatID;
		user2String();
	}
	
	/**
	 * Collects the user ids of non-null items into a new list, skipping the add-button
	 * placeholder: items [A, B, null] give the ids of A and B.
	 */
	private void user2String(){
		lists=new ArrayList<String>();
		if(mDatas != null){
		for(BeanUserInfoOneItem temp:mDatas){
			if(temp != null)
			lists.add(temp.get_userid());
		}
	}
	}
	
	@Override
	public int getCount() {
		
		return mDatas == null ? 0: mDatas.size();
	}

	@Override
	public BeanUserInfoOneItem getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Weme_Session_UserViewHolder holder;
		if(convertView == null)
		{
			res = R.layout.weme_session_chat_user_image_header_item;
			
			// Inflated with a null parent, so the layout params of the row's root are not applied.
			convertView = LayoutInflater.from(ctx).inflate(res, null);
			holder = new Weme_Session_UserViewHolder();
			res = R.id.weme_id_iv_portrait;
			holder.portrait = (ImageView) convertView.findViewById(res);
			res = R.id.weme_id_tv_name;
			holder.tv_name = (TextView) convertView.findViewById(res);
			res = R.id.weme_id_root;
			holder.root =  convertView.findViewById(res);	
			
			convertView.setTag(holder);
		}else
		{
			holder = (Weme_Session_UserViewHolder) convertView.getTag();
		}
		//设置数据
		datas = mDatas.get(position);
		
		if(datas != null)
		{
			 holder.tv_name.setText(datas.get_nickname());
			 url = CharHelper.headUrl(ctx,datas.get_pic_for_user_avatar());
			 // Clears the add-button background that a recycled row may still carry.
			 holder.portrait.setBackgroundResource(0);
			 imageLoader.displayImage(url, holder.portrait, options,animateFirstListener);
		}else
		{
			holder.tv_name.setText(null);
			// Cancels any pending load so that a late avatar cannot overwrite the add icon on a
			// recycled row.
			imageLoader.cancelDisplayTask(holder.portrait);
			holder.portrait.setImageResource(R.drawable.weme_ic_add_contact);
			holder.portrait.setBackgroundResource(R.drawable.weme_session_set_add);
		}
		holder.portrait.setOnClickListener(new View.OnClickListener() {
			
			@Override
			/**进入用户空间，和添加用户**/
			public void onClick(View v) {
				
				// mDatas is read at click time, so a setDataSet call after binding changes what
				// the click resolves to.
				if(mDatas.get(position) != null){
					// Items before the last open the user's space, while the last item, if
					// non-null, opens member selection: with 3 items, position 2 opens selection.
					if(position < mDatas.size()-1){
						//点击了其他用户
						EnterActivityHelper.enter_space_info(ctx, false, mDatas.get(position).get_userid());
					}else{
						//点击了末尾一项，跳转到选择用户页面
						Intent intent = new Intent();
						// Rebuilt so the selection screen receives ids taken from the current
						// data.
						user2String();
						intent.putStringArrayListExtra("key_user_ids",lists);
						intent.putExtra("session_chat_id", chatID);
						intent.setClass(ctx, Weme_CreateChatGroup_New.class);
						ctx.startActivity(intent);
					}
				}else{
					//点击了添加用户到群聊按钮，跳转到选择用户页面
					Intent intent = new Intent();
					user2String();
					intent.putStringArrayListExtra("key_user_ids",lists);
					intent.putExtra("session_chat_id", chatID);
					intent.setClass(ctx, Weme_CreateChatGroup_New.class);
					ctx.startActivity(intent);
				}
				
				
			}
		});
		return convertView;
	}
	
	public void setDataSet(List<BeanUserInfoOneItem> aDataSet)
	{
		mDatas = aDataSet;
	}
	
	protected void initImageLoadOptions()
	{
        res_loading = R.drawable.weme_comm_default_set_head;
        res = R.drawable.weme_comm_default_set_head_big;
    	// 50dp converted to pixels and used as the corner radius for RoundedBitmapDisplayer.
    	int screenDpToPx = PhoneHelper.screenDpToPx(ctx,50);
		// resetViewBeforeLoading blanks a recycled avatar before the new image comes. An empty URI
		// or a failed load shows the big default head instead of the loading one.
		options = new DisplayImageOptions.Builder()
    	.showImageOnLoading(res_loading)
    	.showImageForEmptyUri(res)
    	.showImageOnFail(res)
    	.displayer(new RoundedBitmapDisplayer(screenDpToPx))
    	.cacheInMemory(true)
    	.cacheOnDisk(true)
    	.resetViewBeforeLoading(true)
    	.considerExifParams(true)
    	.bitmapConfig(Bitmap.Config.RGB_565)
    	.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
    	.build();
	}
	/**
	 * Fades an image in over 500 ms only the first time its URI finishes loading. displayedImages
	 * is static and synchronized, so it is shared by every instance, and the code here only adds
	 * to it.
	 */
	protected static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	/**
	 * One listener per adapter instance, passed to every displayImage call in getView.
	 */
	protected ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	public class Weme_Session_UserViewHolder{
		public String id;
		public ImageView portrait;
		public TextView tv_name;
		public int position;
		public View root;
	}
}
