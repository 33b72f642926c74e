/*
 * Binds a list of group-plus-message entries to ListView rows, one row per entry. Each row shows
 * the message text with inline emotion spans, the group name, the send time, the reply count and
 * up to four message pictures. The constructor sets the image loader options and converts the two
 * picture sizes from dp to pixels once. getView reuses each row's ViewHolders from the view tag
 * and resets every visibility it touches, because a recycled row keeps the state of the entry it
 * last showed. All pictures load through imageLoad, and tapping a row records a user operation and
 * opens the reply window for that message.
 */
package com.oblalio.sdk.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.oblalio.sdk.R;
import com.oblalio.sdk.bean.BeanGroupInfoOrMsgInfo;
import com.oblalio.sdk.comm.SmallEmotionDefine;
import com.oblalio.sdk.comm.UserOperationComm;
import com.oblalio.sdk.db.dao.UserOperationDao;
import com.oblalio.sdk.helper.CharHelper;
import com.oblalio.sdk.helper.EnterActivityHelper;
import com.oblalio.sdk.helper.PhoneHelper;
import com.oblalio.sdk.helper.ServerTimeHelper;
import com.oblalio.sdk.utils.StringUtil;

import java.util.List;

public class UsetInfoSpaceGroupListAdapter extends BaseAdapter {
	

	Activity activity;
	/**
	 * Shared singleton from ImageLoader.getInstance(); it caches images in memory and on disk as
	 * options_image directs.
	 */
	private ImageLoader iamgeLoader ; // 图片的下载，和缓存类
	/**
	 * One grey color serves for loading, an empty URI and failure. The view is not reset before
	 * loading, so a recycled ImageView keeps its old bitmap until the new one arrives.
	 */
	private DisplayImageOptions options_image;
	/**数据**/
	public List<BeanGroupInfoOrMsgInfo> groupOrMsgList=null;
	/**图片的宽高**/
	private int single_pic_width=0;
	private int mul_pic_width=0;
	

	/**
	 * dataList is kept by reference, not copied, so changes made by the caller appear only after
	 * notifyDataSetChanged.
	 */
	public UsetInfoSpaceGroupListAdapter(Activity context,List<BeanGroupInfoOrMsgInfo> dataList) {
		activity = context;
		this.groupOrMsgList = dataList;
		/**初始化加载图片的类**/
		iamgeLoader = ImageLoader.getInstance();
		options_image = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.color.weme_color_8d8d8d)
				.showImageForEmptyUri(R.color.weme_color_8d8d8d)
				.showImageOnFail(R.color.weme_color_8d8d8d)
				.cacheInMemory(true).cacheOnDisk(true).resetViewBeforeLoading(false)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		
		// Width of a lone picture, 288dp, converted to pixels here so getView does not convert it
		// for every row.
		single_pic_width = PhoneHelper.screenDpToPx(context,288);
		// Side of each square thumbnail, 92dp, used as both width and height when two or more
		// pictures are shown.
		mul_pic_width = PhoneHelper.screenDpToPx(context,92);
	}

	@Override
	public int getCount() {
		// A null list gives an empty ListView instead of an exception.
		return groupOrMsgList != null ? groupOrMsgList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the bean; code that needs the entry reads
		// groupOrMsgList.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolders holder;
		if (convertView == null) {
			holder = new ViewHolders();
			// Inflated against parent with attachToRoot false, so the layout's params apply while
			// the ListView still adds the row itself.
			convertView = LayoutInflater.from(activity).inflate(R.layout.weme_user_info_space_listview_topic_item,parent, false);
			/**中间的文字**/
			holder.mesContext = (TextView) convertView.findViewById(R.id.weme_tv_user_info_space_item_msg_content);
			holder.imgNumber = (TextView) convertView.findViewById(R.id.weme_tv_user_info_space_item_img_number);
			holder.itemContent = (RelativeLayout) convertView.findViewById(R.id.weme_rl_user_info_space_content);
			holder.groupName = (TextView) convertView.findViewById(R.id.weme_tv_user_info_space_item_group_name);
			holder.topicTime = (TextView) convertView.findViewById(R.id.weme_tv_user_info_space_item_show_time);
			holder.replyNum = (TextView) convertView.findViewById(R.id.weme_tv_user_info_space_item_reply_num);
			holder.ImageArea = (LinearLayout) convertView.findViewById(R.id.weme_ll_user_info_space_topic_img_area);
			holder.mainOneImage = (ImageView) convertView.findViewById(R.id.weme_iv_user_info_space_topic_img_one);
			holder.imageListArea = (LinearLayout) convertView.findViewById(R.id.weme_ll_user_info_space_topic_img_list);
			holder.imageListItem1 = (ImageView) convertView.findViewById(R.id.weme_iv_user_info_space_topic_img1);
			holder.imageListItem2 = (ImageView) convertView.findViewById(R.id.weme_iv_user_info_space_topic_img2);
			holder.imageListItem3 = (ImageView) convertView.findViewById(R.id.weme_iv_user_info_space_topic_img3);
			holder.imageListItem4 = (ImageView) convertView.findViewById(R.id.weme_iv_user_info_space_topic_img4);
			holder.bottomView = convertView.findViewById(R.id.weme_view_info_space_bootom);
			holder.bottomArea = (RelativeLayout) convertView.findViewById(R.id.weme_rl_user_info_space_item_bottom_area);
			
			// Child views are looked up only on first inflate; later calls take the holder from
			// the tag.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolders) convertView.getTag();
		}
		
		// Rows whose group or message bean is null are cleared instead of bound; the bottom view is
		// updated for every row.
		final BeanGroupInfoOrMsgInfo info = groupOrMsgList.get(position);
		if(info.getGroupBean() != null && info.getMsgBean()!= null){
			// str is reused below to decide whether a picture row shows its text or its picture
			// count.
			String str = StringUtil.replaceAllSTR___SPLITET(info.getMsgBean().getmMessageContent().getMessage_text());			
			// Tokens matching the regex, a run of non-whitespace inside square brackets, are
			// turned into emotion image spans by SmallEmotionDefine.
			SpannableString spannableString = SmallEmotionDefine.getExpressionString(activity, 
					str,"\\[\\S*?\\]");
			holder.mesContext.setText(spannableString); 			
			holder.groupName.setText(info.getGroupBean().getGroup_name());
			String str_time = ServerTimeHelper.changeChatTime(info.getMsgBean().getmMessageContent().getMessage_svr_send_time_long());
			holder.topicTime.setText(str_time);
			// Concatenating with an empty string turns the numeric reply count into text.
			holder.replyNum.setText(""+info.getMsgBean().getmMessageContent().getM_nums_reply());
			
			
			// Defaults for a row without pictures; the picture branch below may switch them.
			holder.mesContext.setVisibility(View.VISIBLE);
			holder.imgNumber.setVisibility(View.GONE);
			
			// The listener captures this position's final info and is replaced on every bind, so a
			// recycled row never opens the message of the entry it showed before.
			holder.itemContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UserOperationDao.save2DBEX(activity, UserOperationComm.userInfoCheckOutTipocDetail);
					int msgID = info.getMsgBean().getId();
					EnterActivityHelper.startReplyWindow(activity, msgID, false);
				}
			});
			
			
			String picPath = info.getMsgBean().getmMessageContent().getMlist_message_pic();
			if(picPath != null && picPath.length() >0){
				holder.ImageArea.setVisibility(View.VISIBLE);
				
				// Picture paths are comma separated, so "a,b,c" gives three entries; split drops
				// trailing empty strings, so a trailing comma adds no entry.
				String [] mlist_pic = picPath.split(",");
				// If text is present it is shown; if the text is empty the row shows the picture
				// count instead, so three paths give a count of 3.
				if(str != null && !"".equals(str)){
					holder.mesContext.setVisibility(View.VISIBLE);
					holder.imgNumber.setVisibility(View.GONE);
				}else{
					holder.mesContext.setVisibility(View.GONE);
					holder.imgNumber.setVisibility(View.VISIBLE);
					holder.imgNumber.setText("共"+mlist_pic.length+"张");
				}
				if(mlist_pic.length == 1){
					
					holder.mainOneImage.setVisibility(View.VISIBLE);
					holder.imageListArea.setVisibility(View.GONE);
					String url = CharHelper.convertUrl(mlist_pic[0], single_pic_width, 0);
					imageLoad(url, holder.mainOneImage);
					
					
				}else{
					holder.mainOneImage.setVisibility(View.GONE);
					holder.imageListArea.setVisibility(View.VISIBLE);
					
					if(mlist_pic.length == 2){
						holder.imageListItem1.setVisibility(View.VISIBLE);
						holder.imageListItem2.setVisibility(View.VISIBLE);
						// Two pictures fill the first two cells and hide the other two.
						holder.imageListItem3.setVisibility(View.GONE);
						holder.imageListItem4.setVisibility(View.GONE);
						
						String url = CharHelper.convertUrl(mlist_pic[0], mul_pic_width, mul_pic_width);
						imageLoad(url, holder.imageListItem1);
						
						url = CharHelper.convertUrl(mlist_pic[1], mul_pic_width, mul_pic_width);
						imageLoad(url, holder.imageListItem2);
						
					}else if(mlist_pic.length == 3){
						// Three pictures use cells 1, 2 and 4 with cell 3 hidden, so the third
						// picture lands in imageListItem4.
						holder.imageListItem1.setVisibility(View.VISIBLE);
						holder.imageListItem2.setVisibility(View.VISIBLE);
						holder.imageListItem3.setVisibility(View.GONE);
						holder.imageListItem4.setVisibility(View.VISIBLE);
						
						String url = CharHelper.convertUrl(mlist_pic[0], mul_pic_width, mul_pic_width);
						imageLoad(url, holder.imageListItem1);
						
						url = CharHelper.convertUrl(mlist_pic[1], mul_pic_width, mul_pic_width);
						imageLoad(url, holder.imageListItem2);
						
						url = CharHelper.convertUrl(mlist_pic[2], mul_pic_width, mul_pic_width);
						imageLoad(url, holder.imageListItem4);
					}else{
						//大于等于4张
						holder.imageListItem1.setVisibility(View.VISIBLE);
						holder.imageListItem2.setVisibility(View.VISIBLE);
						holder.imageListItem3.setVisibility(View.VISIBLE);
						holder.imageListItem4.setVisibility(View.VISIBLE);
						String url = CharHelper.convertUrl(mlist_pic[0], mul_pic_width, mul_pic_width);
						imageLoad(url, holder.imageListItem1);
						url = CharHelper.convertUrl(mlist_pic[1], mul_pic_width, mul_pic_width);
						imageLoad(url, holder.imageListItem2);
						url = CharHelper.convertUrl(mlist_pic[2], mul_pic_width, mul_pic_width);
						imageLoad(url, holder.imageListItem3);
						url = CharHelper.convertUrl(mlist_pic[3], mul_pic_width, mul_pic_width);
						imageLoad(url, holder.imageListItem4);
					}
				}
			}else{
				// Hiding the whole area also hides a single image or a grid left over from a
				// recycled row.
				holder.ImageArea.setVisibility(View.GONE);
			}
		}else{
			holder.mesContext.setText("");
			holder.groupName.setText("");
			holder.topicTime.setText("");
			holder.replyNum.setText("");
			holder.imgNumber.setVisibility(View.GONE);
			holder.ImageArea.setVisibility(View.GONE);
			holder.itemContent.setOnClickListener(null);
		}
		
		// Only the last row shows bottomView: with 5 entries, position 4 shows it and positions 0
		// to 3 hide it. The else branch is needed because a recycled row may still be VISIBLE.
		if(position == groupOrMsgList.size()-1){
			holder.bottomView.setVisibility(View.VISIBLE);
		}else{
			holder.bottomView.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	/**
	 *  加载图片的方法
	 * @param url
	 * @param imageview
	 */
	private void imageLoad(String url,ImageView imageview){
		if (url != null && url.contains("http"))
			iamgeLoader.displayImage(url, imageview, options_image);
		else
			iamgeLoader.displayImage("file:///" + url, imageview, options_image);
	}
	/**
	 * Caches a row's child views so findViewById runs only once per inflated row.
	 */
	private class ViewHolders{
		public TextView groupName;
		public TextView topicTime;
		public TextView replyNum;
		
		public TextView mesContext;
		public TextView imgNumber;
		private RelativeLayout itemContent;
		private LinearLayout ImageArea;
		public ImageView mainOneImage;
		public LinearLayout imageListArea;
		public ImageView imageListItem1;
		public ImageView imageListItem2;
		public ImageView imageListItem3;
		public ImageView imageListItem4;
		
		public View bottomView;
		public RelativeLayout bottomArea ;
	}
}
