/*
 * Builds and fills one row view for a group chat's main topic list. The constructor prepares
 * image-loading options and pixel sizes, GetView inflates the layout once and caches its child
 * views in a holder, and fill_data binds a message bean to those views and then calls
 * setItemViewEvent to attach the handlers. The instance keeps the bound message, its sender info,
 * the popup and a click gate in fields, so each handler acts on whatever message fill_data bound
 * last. GetView must run before fill_data, because fill_data reads the holder. Likes change the
 * view at once and are then sent to the server, and a failed send reverses the local change.
 */
package com.oblalio.sdk.adapter.group;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.ActivityOptionsCompat;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.oblalio.sdk.R;
import com.oblalio.sdk.bean.BeanUserInfoOneItem;
import com.oblalio.sdk.bean.MessageContent;
import com.oblalio.sdk.bean.MessageItem;
import com.oblalio.sdk.bean.c_bean_message_main;
import com.oblalio.sdk.bean.callback.BeanBottomInputItemCallback;
import com.oblalio.sdk.bean.group.c_group_bean;
import com.oblalio.sdk.comm.CommDefine;
import com.oblalio.sdk.comm.MsgConstant;
import com.oblalio.sdk.comm.SmallEmotionDefine;
import com.oblalio.sdk.comm.UserOperationComm;
import com.oblalio.sdk.db.dao.UserOperationDao;
import com.oblalio.sdk.dialog.c_my_dialog;
import com.oblalio.sdk.helper.CacheUserInfoListHelper;
import com.oblalio.sdk.helper.CharHelper;
import com.oblalio.sdk.helper.ConversationHttpHelper;
import com.oblalio.sdk.helper.EnterActivityHelper;
import com.oblalio.sdk.helper.PhoneHelper;
import com.oblalio.sdk.helper.ServerTimeHelper;
import com.oblalio.sdk.helper.UserHelper;
import com.oblalio.sdk.helper.WindowHelper;
import com.oblalio.sdk.helper.c_comm_helper;
import com.oblalio.sdk.interfaces.i_goo_boo_post;
import com.oblalio.sdk.listener.ChatHolderImageLoadingListener;
import com.oblalio.sdk.listener.post_commit_interface;
import com.oblalio.sdk.utils.StringUtil;
import com.oblalio.sdk.view.SwitchView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主话题中部 相关聊天列表item
 * 
 */
public class GroupChatMainWindowMiddleListViewCentreItem {

	/**
	 * Caches the row's child views so that rebinding a reused row needs no repeated findViewById;
	 * one holder belongs to one inflated row.
	 */
	private static class c_view_holder {
		public LinearLayout mainTopicShowArea;
		public TextView mainTopicContentTv;// 内容
		public TextView mainTopicZanTv;
		public TextView mainUserNameTv;
		private ImageView mainUserManageIcon;	//最初聊吧管理员标志
		public RelativeLayout threeMenuOrReplyNumber;
		// 中间 部分
		public RelativeLayout mainTopicRightShowArea;
		public View mainImageLayout;
		public ImageView mainTopicOneImage;		//在详情中用来显示用户聊天的实际图片,或者单个图片
		public LinearLayout mainTopicImgOuterView;//在详情中用来显示用户聊天的实际图片,多个图片的外层
		/**
		 * Nine picture slots in three rows of three, filled by GetView in row order: 0 to 2 are
		 * the first row, 3 to 5 the second, 6 to 8 the third.
		 */
		public ImageView[] mainTopicImgs = new ImageView[9];//在详情中用来显示用户聊天的实际图片,多个图片
		public ImageView mainUserHeadImg;
		public ImageView mainThreeMuneIcon; // 回复和赞的三个点
		public TextView mainTopicReplyNunber;
		public LinearLayout mainTopicMsgTextArea;
		public LinearLayout mainTopicSortArea;
		public ImageView mainTopicSortIcon;
		public LinearLayout replyArea;
		public SwitchView replyItem;
		public SwitchAdapter adapter;
		/**
		 * The reply list is handed to the adapter once in GetView; fill_data clears it and refills
		 * it with up to two replies on every bind.
		 */
		public List<MessageItem> items;
		public TextView replyTxt;
		public TextView mainTopicTimeTv;//时间
		public TextView mainReadFullText;//阅读全文
		/**
		 * Line count measured in the pre-draw listener; the read-full-text handler uses it as the
		 * max line count when the text is expanded.
		 */
		public int mainTopicRows;//内容行数
	}

	/**
	 * One loading listener is shared by every image request this row makes.
	 */
	private ChatHolderImageLoadingListener m_simple_lisener = new ChatHolderImageLoadingListener();
	private DisplayImageOptions options_head;
	private DisplayImageOptions options_image;
	private ImageLoader m_iamge_loader;
	private Context mContext;
	/**
	 * Set by the first GetView call only; later calls reuse it together with convertView.
	 */
	private c_view_holder holder;
	private View convertView;
	private c_my_dialog dialog;

	/**
	 * Gate for like requests. It is cleared when a request starts and set again by either server
	 * callback, so taps made while a request is pending do nothing.
	 */
	private boolean clickable = true;

	String idFlag = null;
	/**
	 * Pixel width of the single-picture area, converted from 288dp; passed as the requested width
	 * when a remote single picture's URL is built.
	 */
	int single_pic_width = 0;
	/**
	 * Pixel size of one grid cell, converted from 92dp; passed as both width and height when a
	 * remote grid picture's URL is built.
	 */
	int mul_pic_width = 0;
	/**
	 * Holds the most recently built image URL; each display call overwrites it before use.
	 */
	String url = "";
	
	private GroupChatMainWindowMiddleListViewAdapter.OnItemOptionalClicklistener listener;
	private MessageItem mainMsgItem;
	private c_bean_message_main message_one;
	Map<String, String> map;
	
	/**
	 * Stores the context for later resource, popup and image work, builds the two option sets, and
	 * converts the dp sizes to pixels once for this instance.
	 */
	public GroupChatMainWindowMiddleListViewCentreItem(Context c,
			c_group_bean groupMessage, BaseAdapter adapter, ListView listview) {
		mContext = c;
		// ----------图片相关 初始化-----------
		m_iamge_loader = ImageLoader.getInstance();

		// 用户头像
		int loading = R.drawable.weme_comm_default_head_big;
		// Head images show the default head drawable while loading, for an empty URI and on
		// failure, are stretched to the view, decoded as RGB_565 to halve memory per pixel, and
		// drawn with rounded corners of radius 200.
		options_head = new DisplayImageOptions.Builder()
				.showImageOnLoading(loading).showImageForEmptyUri(loading)
				.showImageOnFail(loading)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.cacheInMemory(true).cacheOnDisk(true).resetViewBeforeLoading(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(200)) // 设置成圆角图片
				.build();

		// 普通图片
		options_image = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.color.weme_color_8d8d8d)
				.showImageForEmptyUri(R.color.weme_color_8d8d8d)
				.showImageOnFail(R.color.weme_color_8d8d8d).cacheInMemory(true)
				.cacheOnDisk(true).resetViewBeforeLoading(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// 单图区域宽度
		single_pic_width = PhoneHelper.screenDpToPx(mContext, 288f);
		// Example: at a density of 2, 92dp gives 184px, so each grid cell asks for a 184 by 184
		// picture.
		mul_pic_width = PhoneHelper.screenDpToPx(mContext, 92f);
	}
	
	/**
	 * The listener receives the row position when the reply item of the popup menu is tapped.
	 */
	public void setOnItemOptionalClickListener(GroupChatMainWindowMiddleListViewAdapter.OnItemOptionalClicklistener listener) {
		this.listener = listener;
	}

	/**
	 * Inflates the row only on the first call and fills the holder; later calls return the same
	 * view unchanged, so one instance serves exactly one row view. The context argument is used
	 * only for inflation; the reply adapter gets the constructor's context.
	 */
	public View GetView(Context c, c_bean_message_main m) {
		if (convertView == null) {
			holder = new c_view_holder();
			convertView = LayoutInflater.from(c).inflate(
					R.layout.weme_topic_listview_msg_item, null);

			holder.mainTopicShowArea = (LinearLayout) convertView
					.findViewById(R.id.weme_ll_main_topic_show_area);//显示内容的区域
			holder.mainTopicRightShowArea = (RelativeLayout) convertView
					.findViewById(R.id.weme_rl_main_topic_right_area);//显示聊天内容的区域
			holder.mainTopicMsgTextArea = (LinearLayout) convertView
					.findViewById(R.id.weme_ll_main_topic_txt_area);//显示文本聊天区域

			holder.mainUserHeadImg = (ImageView) convertView
					.findViewById(R.id.weme_iv_main_topic_user_head_img);//用户头像
			holder.mainTopicZanTv = (TextView) convertView
					.findViewById(R.id.weme_tv_main_topic_zan_txt);//+1
			holder.mainUserNameTv = (TextView) convertView
					.findViewById(R.id.weme_tv_main_topic_user_name);//用户昵称
			holder.mainUserManageIcon = (ImageView) convertView
					.findViewById(R.id.weme_iv_main_topic_user_manage_icon);//用户标签
			holder.mainTopicTimeTv = (TextView) convertView
					.findViewById(R.id.weme_tv_main_topic_time);//创建时间
			holder.mainTopicContentTv = (TextView) convertView
					.findViewById(R.id.weme_id_main_topic_msg_txt);//话题内容(文字)
			holder.mainReadFullText = (TextView) convertView
					.findViewById(R.id.weme_tv_main_topic_read_full_text);//阅读全文
			holder.threeMenuOrReplyNumber = (RelativeLayout) convertView
					.findViewById(R.id.weme_rl_main_topic_menu_or_reply_nunber);//回复+赞+回复数量
			holder.mainTopicReplyNunber = (TextView) convertView
					.findViewById(R.id.weme_tv_main_topic_reply_number);//回复数量
			holder.mainThreeMuneIcon = (ImageView) convertView
					.findViewById(R.id.weme_btn_main_topic_zan_reply_menu);//回复+赞

			holder.mainTopicSortArea = (LinearLayout) convertView
					.findViewById(R.id.weme_ll_main_topic_sort_area);//话题分类区域
			holder.mainTopicSortIcon = (ImageView) convertView
					.findViewById(R.id.weme_iv_main_topic_sort_icon);//话题分类标识
			holder.mainImageLayout = convertView.findViewById(R.id.weme_fl_group_main_listview_middle_img_area); //图片区域
			// The picture views are looked up inside the right-hand content area rather than the
			// whole row.
			holder.mainTopicOneImage = (ImageView)holder.mainTopicRightShowArea
					.findViewById(R.id.weme_id_group_main_middle_listview_main_topic_iamge_img);//单个图片
			holder.mainTopicImgOuterView = (LinearLayout)holder.mainTopicRightShowArea
					.findViewById(R.id.weme_id_group_main_middle_listview_main_topic_one_image_ll);
			holder.mainTopicImgs[0] = (ImageView) holder.mainTopicRightShowArea
					.findViewById(R.id.weme_id_main_topic_one_image_img_1);
			holder.mainTopicImgs[1] = (ImageView) holder.mainTopicRightShowArea
					.findViewById(R.id.weme_id_main_topic_one_image_img_2);
			holder.mainTopicImgs[2] = (ImageView) holder.mainTopicRightShowArea
					.findViewById(R.id.weme_id_main_topic_one_image_img_3);
			holder.mainTopicImgs[3] = (ImageView) holder.mainTopicRightShowArea
					.findViewById(R.id.weme_id_main_topic_two_image_img_1);
			holder.mainTopicImgs[4] = (ImageView) holder.mainTopicRightShowArea
					.findViewById(R.id.weme_id_main_topic_two_image_img_2);
			holder.mainTopicImgs[5] = (ImageView) holder.mainTopicRightShowArea
					.findViewById(R.id.weme_id_main_topic_two_image_img_3);
			holder.mainTopicImgs[6] = (ImageView) holder.mainTopicRightShowArea
					.findViewById(R.id.weme_id_main_topic_three_image_img_1);
			holder.mainTopicImgs[7] = (ImageView) holder.mainTopicRightShowArea
					.findViewById(R.id.weme_id_main_topic_three_image_img_2);
			holder.mainTopicImgs[8] = (ImageView) holder.mainTopicRightShowArea
					.findViewById(R.id.weme_id_main_topic_three_image_img_3);

			// Up to two replies are shown through the switch view, which draws them from the
			// adapter built just below.
			holder.replyArea = (LinearLayout) convertView
					.findViewById(R.id.weme_ll_main_topic_reply_area);//子回复区域
			holder.replyItem = (SwitchView) convertView.
					findViewById(R.id.weme_main_topic_reply_item); //子回复标识
			holder.items = new ArrayList<MessageItem>();

			// The adapter receives the same list object that fill_data later clears and refills.
			holder.adapter = new SwitchAdapter(mContext, holder.items);
			holder.replyItem.setAdapter(holder.adapter);

		}
		return convertView;
	}

	/**
	 * Binds one message to the holder built by GetView. Every view whose content depends on the
	 * message is reset first, because the same row view is rebound for different messages. The
	 * stored position is later passed to the adapter listener from the reply menu item.
	 */
	public void fill_data(Context c, c_bean_message_main main,
			c_group_bean groupMessage, int position
			){
		this.position = position;
		this.message_one = null;
		this.message_one = main;

		mainMsgItem = null;
		mainMsgItem = main.getMainMsgItem();

		map = new HashMap<String, String>();
		idFlag = null;

		// Clears a link-tap flag left over from an earlier tap, so that the first content click on
		// this binding is not swallowed by enterReplyActivityClick.
		if (CommDefine.isClickLink) {
			CommDefine.isClickLink = false;
		}

		// Sender info comes from the cache when present; otherwise it is requested, and on success
		// the cache is read again and the header filled. On error nothing is changed, so the name
		// and head image keep what they showed before.
		userInfoMain = null;
		userInfoMain = CacheUserInfoListHelper.get_instance().get_user_info(
				mContext, mainMsgItem.getUser_send_id());
		if (userInfoMain != null) {
			showMainMsgUserInfo(map, idFlag, userInfoMain);
		} else {
			// The callback reads mainMsgItem when it runs, so if the row has been rebound in the
			// meantime it looks up the newer message's sender.
			c_comm_helper.c_fun.request_get_user_info(mContext,
					mainMsgItem.getUser_send_id(), new post_commit_interface() {
						@Override
						public void success(String str_ok) {

							userInfoMain = null;
							userInfoMain = CacheUserInfoListHelper
									.get_instance().get_user_info(mContext,
											mainMsgItem.getUser_send_id());
							if (userInfoMain != null) {
								showMainMsgUserInfo(map, idFlag, userInfoMain);
							}
						}
						@Override
						public void error() {

						}
					});
		}


		// A send state of 2 picks the sending background; the same value makes the menu and like
		// taps in setItemViewEvent show a tip and return.
		if (mainMsgItem.getSendState() == 2) {
			holder.mainTopicShowArea
					.setBackgroundResource(R.drawable.weme_topic_send_listview_item_bg);
		} else {
			holder.mainTopicShowArea
					.setBackgroundResource(R.drawable.weme_topic_listview_item_bg);
		}
		//展示时间
		String str_time = ServerTimeHelper.changeChatTime(mainMsgItem
				.getmMessageContent().getMessage_svr_send_time_long());
		holder.mainTopicTimeTv.setText(str_time);
		//初始化图片可见性和话题内容是否显示
		holder.mainImageLayout.setVisibility(View.GONE);//图片隐藏
		holder.mainTopicContentTv.setVisibility(View.GONE);//话题内容隐藏
		if (mainMsgItem.getmMessageContent().getMessage_text() != null
				&& mainMsgItem.getmMessageContent().getMessage_text().length() > 0) {
			// The cleaned text is written back into the message bean, so every later read,
			// including the checks just below, sees the cleaned value.
			String str = StringUtil.replaceAllSTR___SPLITET(mainMsgItem.getmMessageContent().getMessage_text());
			mainMsgItem.getmMessageContent().setMessage_text(str);
			// Text that is exactly a newline or exactly one space keeps the text view hidden.
			holder.mainTopicContentTv
					.setVisibility(!mainMsgItem.getmMessageContent()
							.getMessage_text().equals("\n")
							&& !mainMsgItem.getmMessageContent()
							.getMessage_text().equals(" ") ? View.VISIBLE
							: View.GONE);
			// The text and a pattern for square-bracketed tokens without whitespace go to the
			// emotion helper, which returns the span that is displayed.
			SpannableString spannableString = SmallEmotionDefine
					.getExpressionString(
							c,
							mainMsgItem.getmMessageContent().getMessage_text(),
							"\\[\\S*?\\]");
			holder.mainTopicContentTv.setText(spannableString);
			
			// 自定义链接点击处理
			holder.mainTopicContentTv.setMovementMethod(link);
			
			// The line count is known only after layout, so it is read in the first pre-draw pass.
			// More than five lines collapses the text to five and shows the read-full-text label;
			// five or fewer hides the label. Example: a nine-line message shows five lines plus
			// the label, and mainTopicRows keeps nine for expanding.
			holder.mainTopicContentTv.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				boolean isDraw = false;
				@Override
				public boolean onPreDraw() {
					if(!isDraw){
						isDraw = true;
						// Removed on the first pass so that later redraws, including the one
						// caused by setMaxLines, do not measure again.
						holder.mainTopicContentTv.getViewTreeObserver().removeOnPreDrawListener(this);
						holder.mainTopicRows = holder.mainTopicContentTv.getLineCount();
					    if(holder.mainTopicRows>5){
					   		holder.mainTopicContentTv.setMaxLines(5);
					   		holder.mainReadFullText.setText(R.string.weme_str_read_full_txt);
					   		holder.mainReadFullText.setVisibility(View.VISIBLE);
					    }else{
					    	holder.mainReadFullText.setVisibility(View.GONE);
					    }
					}
					// isDraw is already true at this point, so the pending frame is drawn.
					return isDraw;
				}
			});
		}else{
			// With no text the read-full-text label is hidden.
			holder.mainReadFullText.setVisibility(View.GONE);
		}
        
		// All nine grid cells are hidden first, so a reused row shows only the cells this message
		// fills.
		for (int n = 0; n < 9; n++) {
			holder.mainTopicImgs[n].setVisibility(View.GONE);
		}
		// The sort area and its icon are shown only for the topic type strings 10 and 5; any other
		// value, null included, hides it.
		if((!"10".equals(mainMsgItem.getTopicMsgType()) 
				&& !"5".equals(mainMsgItem.getTopicMsgType()))) {
			holder.mainTopicSortArea.setVisibility(View.GONE);
		}else{
			holder.mainTopicSortArea.setVisibility(View.VISIBLE);

			String iconPath = mainMsgItem.getTopicMsgSortIcon();
			m_iamge_loader.displayImage(iconPath,
					holder.mainTopicSortIcon, options_image,
					m_simple_lisener);
		}
		
		// message_type is parsed as an int, and a non-numeric string throws NumberFormatException
		// here. Only the text-or-picture type reaches the picture layout; other types keep the
		// hidden defaults set above.
		switch (Integer.parseInt(mainMsgItem.getMessage_type())) {
		case MsgConstant.msgTypetxtORImg://文字和图片
			//展示图片
			String[] mlist_pic = null;
			// The picture list is a comma-separated string, and an empty string means no pictures.
			// Example: two paths joined by one comma split into two entries and take the grid
			// branch.
			if (!mainMsgItem.getmMessageContent().getMlist_message_pic()
					.isEmpty()) {
				mlist_pic = mainMsgItem.getmMessageContent()
						.getMlist_message_pic().split(",");
			}
			if (mlist_pic != null && mlist_pic.length > 0) {
				holder.mainTopicMsgTextArea.setMinimumHeight(0);
				holder.mainImageLayout.setVisibility(View.VISIBLE);
				
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)holder.mainTopicRightShowArea.getLayoutParams();
				// A 4dp bottom margin is set only when pictures are shown; the text-only branch
				// sets it back to zero, since these layout params stay on the view across rebinds.
				lp.setMargins(0, 0, 0, PhoneHelper.screenDpToPx(mContext, 4f));//设置外边距
				holder.mainTopicRightShowArea.setLayoutParams(lp);
				if (mlist_pic.length == 1) {//聊天单张图片
					holder.mainTopicOneImage.setVisibility(View.VISIBLE);
					holder.mainTopicImgOuterView.setVisibility(View.GONE);
					String path = mlist_pic[0];
					// Paths containing http are resized through the URL helper; any other path is
					// loaded as a local file with a file scheme prefix.
					if (path != null && path.contains("http")) {
						url = CharHelper.convertUrl(path,single_pic_width,0);
						m_iamge_loader.displayImage(url,
							holder.mainTopicOneImage, options_image,
							m_simple_lisener);
					} else {
						m_iamge_loader.displayImage(
								"file:///" + path,
								holder.mainTopicOneImage,
								options_image, m_simple_lisener);
					}
					// The view id carries the picture's index, which the picture click listener
					// reads back as the start index of the preview. This replaces the layout id,
					// so only the holder reference finds this view from now on.
					holder.mainTopicOneImage.setId(0);
					holder.mainTopicOneImage.setOnClickListener(view_picture_click_listener);
					holder.mainTopicOneImage.setOnLongClickListener(longClickListener);
				}else{//聊天多张图片
					holder.mainTopicOneImage.setVisibility(View.GONE);
					holder.mainTopicImgOuterView.setVisibility(View.VISIBLE);
					// At most nine pictures are shown; entries beyond the ninth are ignored.
					for (int i = 0; i < mlist_pic.length && i < holder.mainTopicImgs.length; i++) {
						int n = i;
						ImageView mImageView = holder.mainTopicImgs[n];
						//4张时按两行两列显示
						if(mlist_pic.length == 4 && (n == 2 || n == 3)){
							mImageView = holder.mainTopicImgs[n+1];
						}
						mImageView.setVisibility(View.VISIBLE);
						// The id stays the logical index n, so tapping the fourth picture, shown
						// in slot 4, opens the preview at index 3.
						mImageView.setId(n);
						mImageView.setOnClickListener(view_picture_click_listener);
						mImageView.setOnLongClickListener(longClickListener);
						String path = mlist_pic[i];
						if (path != null && path.contains("http")) {
							url = CharHelper.convertUrl(path,mul_pic_width,mul_pic_width);
							m_iamge_loader.displayImage(url,
								mImageView, options_image,
								m_simple_lisener);
						} else {
							m_iamge_loader.displayImage(
									"file:///" + path,
									mImageView,
									options_image, m_simple_lisener);
						}
					}
				}
			}
			else {//聊天文字
				holder.mainTopicMsgTextArea.setMinimumHeight(0);
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)holder.mainTopicRightShowArea.getLayoutParams();
				lp.setMargins(0, 0, 0, 0);//设置外边距
				holder.mainTopicRightShowArea.setLayoutParams(lp);
			}
			break;
		default://其他类型不处理
			break;
		}
		
		//子回复区域初始化
		holder.replyArea.setVisibility(View.GONE);
		// The reply area stays hidden unless at least one of the two reply slots is filled below.
		holder.items.clear();
		//添加数据
		MessageItem item = main.getReplyMainMsgItem1();
		if (item != null) {
			// Reply text is cleaned the same way as the main text and written back into the reply
			// bean.
			String str = StringUtil.replaceAllSTR___SPLITET(item.getmMessageContent().getMessage_text());
			item.getmMessageContent().setMessage_text(str);
			holder.items.add(item);
		} 
		item = main.getReplyMainMsgItem2();
		if (item != null) {
			String str = StringUtil.replaceAllSTR___SPLITET(item.getmMessageContent().getMessage_text());
			item.getmMessageContent().setMessage_text(str);
			holder.items.add(item);
		}
		// refreshData is called only when at least one reply exists; with none, the area simply
		// stays hidden.
		if(!holder.items.isEmpty()){
			holder.replyArea.setVisibility(View.VISIBLE);
			holder.adapter.refreshData(holder.items);
		}

		//内容区域的赞
		int replyNums = mainMsgItem.getmMessageContent().getM_nums_reply();
		// The menu area widens with the number of digits in the reply count. Example: 7 gives
		// 50dp, 42 gives 52dp, and 100 or more gives 54dp; a negative count falls into the first
		// case.
		RelativeLayout.LayoutParams linearParams =(RelativeLayout.LayoutParams) holder.threeMenuOrReplyNumber.getLayoutParams(); //取控件当前的布局参数
		if(replyNums < 10){
			linearParams.width = PhoneHelper.screenDpToPx(mContext, 50f);
		}else if(replyNums < 100 && replyNums >= 10){
			linearParams.width = PhoneHelper.screenDpToPx(mContext, 52f);
		}else{
			linearParams.width = PhoneHelper.screenDpToPx(mContext, 54f);
		}
		holder.threeMenuOrReplyNumber.setLayoutParams(linearParams);
		holder.mainTopicReplyNunber.setText(replyNums+"");
		holder.mainThreeMuneIcon.setImageResource(R.drawable.weme_chat_comment_main_img);
		// A positive like count is shown as a plus sign followed by the count, in the liked style
		// if the current user liked; with no likes the label reads +1 in the default style.
		if (mainMsgItem.getmMessageContent().getM_nums_goo() > 0) {
			if (main.getMainMsgItem().getmMessageContent().isB_me_had_goo()) {
				holder.mainTopicZanTv
						.setBackgroundResource(R.drawable.weme_topic_my_zan_bg);
				holder.mainTopicZanTv.setTextColor(
						mContext.getResources().getColor(R.color.weme_white));
			} else {
				holder.mainTopicZanTv
						.setBackgroundResource(R.drawable.weme_topic_default_zan_bg);
				holder.mainTopicZanTv.setTextColor(
						mContext.getResources().getColor(R.color.weme_color_282e3c));
			}
			holder.mainTopicZanTv.setText("+"
					+ main.getMainMsgItem().getmMessageContent()
							.getM_nums_goo());
		} else {
			holder.mainTopicZanTv
					.setBackgroundResource(R.drawable.weme_topic_default_zan_bg);
			holder.mainTopicZanTv.setText("+1");
			holder.mainTopicZanTv
			.setTextColor(mContext.getResources().getColor(
					R.color.weme_color_282e3c));
		}
		
		// Handlers are attached again on every bind; each call replaces the previous listener on
		// the same view.
		setItemViewEvent();
	}

	/**
	 * Attaches every click and touch handler of the row. The handlers read the instance fields
	 * when tapped, so they always act on the most recently bound message.
	 */
	private void setItemViewEvent() {
		//头像点击
		holder.mainUserHeadImg.setOnClickListener(user_head_click_listener);
		holder.mainUserNameTv.setOnClickListener(user_head_click_listener);

		//回复和赞的菜单
		holder.threeMenuOrReplyNumber.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The menu is blocked while the message is still sending, and a tip is shown
				// instead.
				if (mainMsgItem.getSendState() == 2) {
					WindowHelper.showTips(mContext, "发送中不可操作");
					return;
				}
				// The tap is recorded as a local operation before the popup opens.
				UserOperationDao.save2DBEX(mContext, UserOperationComm.onClickMainTopicReplyMenu);
				showPopuP();
				// The popup is placed to the left of and above its anchor: x is minus its own
				// width minus 15px, y is minus the anchor height minus 20px. Example: a 177dp
				// popup at a density of 2 is 354px wide, so x is -369.
				popupWindow
						.showAsDropDown(
								holder.threeMenuOrReplyNumber,
								-popupWindow.getWidth() - 15,
								-holder.threeMenuOrReplyNumber.getHeight() - 20);
			}

		});
		
		// Swaps the menu icon to its pressed image on down and back on up or move; returning false
		// leaves the touch to the view itself, so the click handler above still fires.
		holder.threeMenuOrReplyNumber
			.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: // 按下

						holder.mainThreeMuneIcon
								.setImageResource(R.drawable.weme_chat_comment_main_img_pressed);
						break;
					case MotionEvent.ACTION_UP: // 离开
						holder.mainThreeMuneIcon
								.setImageResource(R.drawable.weme_chat_comment_main_img);
						break;
					case MotionEvent.ACTION_MOVE:// 拖动
						holder.mainThreeMuneIcon
								.setImageResource(R.drawable.weme_chat_comment_main_img);
						break;
					default:
						break;
					}

					return false;

				}
			});
		
		holder.mainTopicZanTv
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Like taps are blocked while the message is still sending.
				if (mainMsgItem.getSendState() == 2) {
					WindowHelper.showTips(mContext, "发送中不可操作");
					return;
				}

				UserOperationDao.save2DBEX(mContext, UserOperationComm.onClickMainTopicZanNumber);
				postGooBooSvr();
			}

		});
		
		//阅读全文
		holder.mainReadFullText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The label's current text picks the action, so the texts set from the two string
				// resources must equal these literals for either branch to run. Collapsing goes
				// back to five lines and reads the line count again; expanding uses the stored
				// count as the max line count.
				String str = holder.mainReadFullText.getText().toString().trim();
				if(str.equals("收起全文")){
					holder.mainTopicContentTv.setMaxLines(5);
					 	holder.mainReadFullText.setText(R.string.weme_str_read_full_txt);
						holder.mainTopicRows = holder.mainTopicContentTv.getLineCount();
					}else if(str.equals("展开全文")){
						holder.mainTopicContentTv.setMaxLines(holder.mainTopicRows);
						holder.mainReadFullText.setText(R.string.weme_str_recover_txt);
					}
			}
		});
		
		//内容点击跳转回复详情
		holder.mainTopicShowArea.setOnClickListener(enterReplyActivityClick);
		// Every content part opens the reply window, so taps on text, picture areas or replies all
		// lead there, except the pictures themselves, which have their own click listener.
		holder.mainTopicImgOuterView.setOnClickListener(enterReplyActivityClick);
		holder.mainTopicRightShowArea.setOnClickListener(enterReplyActivityClick);
		holder.mainTopicMsgTextArea.setOnClickListener(enterReplyActivityClick);
		holder.mainTopicContentTv.setOnClickListener(enterReplyActivityClick);
		holder.mainImageLayout.setOnClickListener(enterReplyActivityClick);
		holder.replyArea.setOnClickListener(enterReplyActivityClick);
		
	}

	/**
	 * Refreshes the header once cached info for user_id is available. It returns early if that
	 * user is not cached or if no sender info was bound yet. Name and head come from the fresh
	 * cache entry, while the admin badge is checked against userInfoMain. For reply senders no
	 * view changes.
	 */
	public void update_user_info(String user_id) {

		BeanUserInfoOneItem user_info = CacheUserInfoListHelper.get_instance()
				.get_user_info(mContext, user_id);
		if (user_info == null) {
			return;
		}

		if (userInfoMain == null) {//更新失败
			return;
		}

		if (mainMsgItem.getUser_send_id().equals(user_id)) {
			holder.mainUserNameTv.setText(user_info.get_nickname().trim());
			if(UserHelper.isAdmin(userInfoMain.get_userid())){
				holder.mainUserManageIcon.setVisibility(View.VISIBLE);
			}else{
				holder.mainUserManageIcon.setVisibility(View.GONE);
			}
			
			url = CharHelper.headUrl(
					mContext,
					user_info.get_pic_for_user_avatar());
			m_iamge_loader.displayImage(url,
					holder.mainUserHeadImg, options_head,
					m_simple_lisener);
		} else {
			if (message_one.getReplyMainMsgItem1() != null
					&& message_one
							.getReplyMainMsgItem1()
							.getUser_send_id()
							.equals(user_id)) {

			} else if (message_one.getReplyMainMsgItem2() != null
					&& message_one
							.getReplyMainMsgItem2()
							.getUser_send_id()
							.equals(user_id)) {

			}
		}
	}

	/**
	 * 执行点赞操作
	 * 
	 * @param msgItem
	 */
	private void giveZan(MessageItem msgItem) {
		// 点赞
		msgItem.getmMessageContent().setB_me_had_goo(true);
		// Example: 3 likes become 4 and the label reads +4, then the scale animation plays on it.
		msgItem.getmMessageContent().setM_nums_goo(
				msgItem.getmMessageContent().getM_nums_goo() + 1);
		holder.mainTopicZanTv
				.setBackgroundResource(R.drawable.weme_topic_my_zan_bg);
		// After the increment the count is positive unless it was negative before; for example -1
		// becomes 0 and the label falls back to +1.
		if (msgItem.getmMessageContent().getM_nums_goo() > 0) {
			holder.mainTopicZanTv.setText("+"
					+ msgItem.getmMessageContent().getM_nums_goo());
		} else {
			holder.mainTopicZanTv.setText("+1");
		}
		holder.mainTopicZanTv
		.setTextColor(mContext.getResources().getColor(
				R.color.weme_white));
		Animation animation = AnimationUtils.loadAnimation(mContext,
				R.anim.weme_anim_zan_scale);
		holder.mainTopicZanTv.startAnimation(animation);
	}

	/**
	 * 取消赞
	 * 
	 * @param needSendRequest
	 *            是否需要发起取消赞的HTTP请求
	 * @param msgItem 话题消息内容
	 */
	private void cancelZan(boolean needSendRequest, MessageItem msgItem) {
		msgItem.getmMessageContent().setB_me_had_goo(false);
		// The decrement is clamped at zero: 1 becomes 0, and 0 stays 0. With zero likes the label
		// then reads +1.
		int m_nums_caiP = msgItem.getmMessageContent().getM_nums_goo()-1;
		MessageContent content = msgItem.getmMessageContent();
		content.setM_nums_goo(m_nums_caiP < 0?0:m_nums_caiP);
		
		holder.mainTopicZanTv
				.setBackgroundResource(R.drawable.weme_topic_default_zan_bg);
		holder.mainTopicZanTv
		.setTextColor(mContext.getResources().getColor(
				R.color.weme_color_282e3c));
		if (msgItem.getmMessageContent().getM_nums_goo() > 0) {
			holder.mainTopicZanTv.setText("+"
					+ msgItem.getmMessageContent().getM_nums_goo());
		} else {
			holder.mainTopicZanTv.setText("+1");
		}
		// The request is sent here only when asked; postGooBooSvr passes false and sends its own
		// request. Both callbacks ignore the result.
		if (needSendRequest) {
			ConversationHttpHelper
					.goo_boo_upload_svr(
							mContext,
							1,
							msgItem.getMessage_sn_ex(),
							msgItem,
							new i_goo_boo_post() {
								@Override
								public void goo_boo_post_success(
										Object resutl_obj) {
									// do nothing
								}

								@Override
								public void goo_boo_post_failed() {
									// do nothing
								}
							});

		}
	}

	/**
	 * 更新赞数显示
	 * 
	 * @param message_main
	 */
	private void updateZanCaiNums(MessageItem message_main) {
		// Unlike the other like updates, this writes the count without a plus sign and shows 1 for
		// a zero count.
		if (message_main.getmMessageContent().getM_nums_goo() > 0) {
			holder.mainTopicZanTv.setText(String.valueOf(message_main
					.getmMessageContent().getM_nums_goo()));
		} else {
			holder.mainTopicZanTv.setText("1");
		}
	}

	/**
	 * Sender info of the main message, set by fill_data or its request callback; update_user_info
	 * returns early while it is null.
	 */
	private BeanUserInfoOneItem userInfoMain;
	private BeanUserInfoOneItem userInfoReply1;
	private BeanUserInfoOneItem userInfoReply2;

	/**
	 * Fills the name, admin badge and head image from the userInfoMain field, so callers set that
	 * field first; the map, flag and info arguments are not read here.
	 */
	private void showMainMsgUserInfo(Map<String, String> map, String idFlag,
			BeanUserInfoOneItem userInfo) {

		holder.mainUserNameTv.setText(userInfoMain.get_nickname().trim());
		if (userInfoMain != null) {
			if (UserHelper.isAdmin(userInfoMain.get_userid())) {
				holder.mainUserManageIcon.setVisibility(View.VISIBLE);
			}else{
				holder.mainUserManageIcon.setVisibility(View.GONE);
			}
		}

		// headUrl turns the stored avatar value into the URL that is then loaded with the rounded
		// head options.
		url = CharHelper.headUrl(
				mContext,
				userInfoMain.get_pic_for_user_avatar());
		
		m_iamge_loader.displayImage(url, holder.mainUserHeadImg,
				options_head, m_simple_lisener);
	}

	/**
	 * 展示回复和赞的窗口
	 */
	private PopupWindow popupWindow;

	/**
	 * Builds a new popup on every call and stores it in popupWindow; the caller shows it. The like
	 * item reads cancel when the user has already liked and support otherwise.
	 */
	private void showPopuP() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.weme_topic_msg_zan_reply_popup_item, null);
		TextView zanTv = (TextView) view.findViewById(R.id.weme_tv_topic_menu_zan_txt);
		if (mainMsgItem.getmMessageContent().isB_me_had_goo()) {
			zanTv.setText(R.string.weme_str_main_topic_tips_cancel);
		} else {
			zanTv.setText(R.string.weme_support);
		}
		view.findViewById(R.id.weme_ll_topic_zan_menu_item)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						// Dismissed and cleared before the like is sent, so the next menu tap
						// builds a fresh popup.
						popupWindow.dismiss();
						popupWindow = null;
						// The operation is logged as like or cancel according to the state before
						// postGooBooSvr toggles it.
						if (mainMsgItem.getmMessageContent().isB_me_had_goo()) {
							UserOperationDao.save2DBEX(mContext, UserOperationComm.onClickMainTopicMenuCancelZanItem);
						} else {
							UserOperationDao.save2DBEX(mContext, UserOperationComm.onClickMainTopicMenuZanItem);
						}
						postGooBooSvr();
					}
				});

		view.findViewById(R.id.weme_ll_topic_reply_menu_item)
				.setOnClickListener(showInputItemClickListener);

		popupWindow = new PopupWindow(mContext);
		popupWindow.setContentView(view);
		popupWindow.setWidth(PhoneHelper.screenDpToPx(mContext, 177));
		popupWindow.setHeight(PhoneHelper.screenDpToPx(mContext, 35));
		// A background drawable is set, which PopupWindow needs for touches outside to dismiss it,
		// and the transparent colour keeps it invisible.
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(R.style.weme_style_menu_popupwindow_dialog);
		ColorDrawable dw = new ColorDrawable(0);
		popupWindow.setBackgroundDrawable(dw);
		// A release above the top edge of the menu row dismisses the popup. Returning true
		// consumes every touch that reaches the root, while the two item views still handle their
		// own clicks.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = view.findViewById(R.id.weme_ll_topic_zan_reply_menu).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						popupWindow.dismiss();
						popupWindow = null;
					}
				}
				return true;
			}
		});
	}

	/**
	 * 处理点赞操作
	 */
	private void postGooBooSvr(){
		// Runs only with a network and when no like request is pending. The view changes first,
		// cancelling if already liked and liking otherwise, then the request is sent; on failure
		// the current state is toggled back. Example: a liked post with 5 likes drops to 4 at
		// once, and a failed call brings it back to 5 and liked.
		if (PhoneHelper.checkNetworkAndPrompts(mContext)) {
			if (clickable) {
				clickable = false;
	
				// 点赞
				if (mainMsgItem.getmMessageContent().isB_me_had_goo()) {
					// false: the request is sent below instead of by cancelZan.
					cancelZan(false, mainMsgItem);
				} else {
					giveZan(mainMsgItem);
				}
	
				ConversationHttpHelper.goo_boo_upload_svr(
						mContext,
						1,
						mainMsgItem
								.getMessage_sn_ex(),
								mainMsgItem,
						new i_goo_boo_post() {
							@Override
							public void goo_boo_post_success(
									Object resutl_obj) {
								clickable = true;
							}
							@Override
							public void goo_boo_post_failed() {
								// The gate reopens before the rollback, so the user can tap again
								// right away.
								clickable = true;
								// The state was already toggled before sending, so this toggle
								// restores the state from before the tap.
								if (mainMsgItem.getmMessageContent().isB_me_had_goo()) {
									cancelZan(false, mainMsgItem);
								} else {
									giveZan(mainMsgItem);
								}
							}
						});
			}
		}
	}
	
	/**
	 * Set by fill_data and passed to the adapter listener when the reply item is tapped.
	 */
	private	int	position;
	
	/**
	 * 回复按钮点击事件
	 */
	private View.OnClickListener showInputItemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Closes the menu if it is still open before the reply starts.
			if(popupWindow != null) {
				popupWindow.dismiss();
				popupWindow = null;
			}
			// A callback bean with the message id and the receiver id is posted on the default
			// EventBus for any subscriber; afterwards the row position goes to the adapter
			// listener if one is set.
			BeanBottomInputItemCallback	callback	=	new BeanBottomInputItemCallback();
			callback.setMsgId(mainMsgItem.getId() + "");
			callback.setRecivedId(mainMsgItem.getUser_receive_id());
			EventBus.getDefault().post(
					callback);
			
			if(listener != null) {
				listener.onReviewClick(position);
			}
		}

	};

	/**
	 * 点击用户头像，进入用户详情
	 */
	private View.OnClickListener user_head_click_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			UserOperationDao.save2DBEX(mContext, UserOperationComm.onClickMainTopicHeadImg);
			String user_id = mainMsgItem
					.getUser_send_id();
			// The context is cast to Activity, so the row must be built with an Activity context
			// or this throws ClassCastException.
			EnterActivityHelper.enter_space_info(
					(Activity) mContext,
					false,user_id);

		}
	};
	
	/**
	 * 聊天回复窗口，点击回复的内容
	 */
	private View.OnClickListener enterReplyActivityClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A link release sets this flag in the movement method before the view click fires;
			// here it is cleared and the click is dropped, so tapping a link does not also open
			// the reply window.
			if (CommDefine.isClickLink) {
				CommDefine.isClickLink = false;
				return;
			}
			UserOperationDao.save2DBEX(mContext, 2211);
			// Opens the reply window for the main message of the bound bean.
			EnterActivityHelper.startReplyWindow((Activity)mContext,
					message_one.getMainMsgItem().getId(), false);
		}
	};
	/**
	 * 长按图片事件
	 */
	private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			// Consumes long presses on pictures, so they do nothing and no click follows the
			// release.
			return true;
		}
	};
	/**
	 * Shared static movement method for all rows. On down or up it maps the touch to a character
	 * offset: subtract the widget's total padding, add its scroll, then ask the layout for the
	 * line at y and the offset at x. If a clickable span covers that offset, down selects the
	 * span's text and up runs its click; touches off a span clear the selection and use the
	 * default behaviour.
	 */
	public static  LinkMovementMethod link = new LinkMovementMethod(){
        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer,
                MotionEvent event) {
            int action = event.getAction();
            if ((action == MotionEvent.ACTION_UP|| action == MotionEvent.ACTION_DOWN)) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();
                x += widget.getScrollX();
                y += widget.getScrollY();
                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);
                ClickableSpan[] link = buffer.getSpans(off, off,
                        ClickableSpan.class);
                if (link.length != 0) {
                	if (action == MotionEvent.ACTION_UP) {
                		// Set before the span's click so that the content click handler, which may
                		// fire next, sees it and skips the reply window.
                		CommDefine.isClickLink = true;
                		try {
                			link[0].onClick(widget);
                		} catch (ActivityNotFoundException e) {
							WindowHelper.showTips(widget.getContext(), widget.getContext().getString(R.string.weme_url_click_app_not_found));
						}
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        Selection.setSelection(buffer,
                                buffer.getSpanStart(link[0]),
                                buffer.getSpanEnd(link[0]));
                    }
                    // Touches on a span are consumed so the default link handling does not also
                    // act on them.
                    return true;
                } else {
                    Selection.removeSelection(buffer);
                    return super.onTouchEvent(widget, buffer, event);
                }
            }
            return super.onTouchEvent(widget, buffer, event);
        }
    };
    /**
     * 单击图片跳转到预览图片
     */
	private View.OnClickListener view_picture_click_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			UserOperationDao.save2DBEX(mContext, UserOperationComm.onClickMainTopicCheckOutBigImg);
			// The index comes from the view id set in fill_data; the full list is split again so
			// that the preview can page through every picture, starting at that index. The raw
			// paths are passed, not the resized URLs.
			int index = v.getId();
			ArrayList<String> pathes = new ArrayList<String>();
			String[] mlist_pic = mainMsgItem
					.getmMessageContent()
					.getMlist_message_pic().split(",");
			for(String s : mlist_pic){
				pathes.add(s);
			}
			// The preview scales up from the bounds of the tapped picture.
			ActivityOptionsCompat opt = ActivityOptionsCompat.makeScaleUpAnimation(v, 0, 0, v.getWidth(), v.getHeight());
			EnterActivityHelper
					.enter_scan_picture(
							(Activity) mContext,
							false,
							"", false, pathes, index,"scan_picture",opt);


		}
	};

}
