/*
 * Builds and binds the header row of a topic's reply list: the poster's avatar, name and admin
 * badge, the send time, the like button, the read and reply counts, the topic text with inline
 * emotion images, and one large or up to nine small pictures. A caller constructs it with the
 * message and then calls getView. getView inflates a fresh layout, finds the child views, fills
 * them from the MessageItem and attaches listeners, in that order. The public update methods write
 * to those views, so they work only after getView. Likes change the shared MessageItem at once and
 * then go to the server, and the clickable flag blocks a second request until the first answers.
 */
package com.oblalio.sdk.adapter.tworeply;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.ActivityOptionsCompat;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.oblalio.sdk.R;
import com.oblalio.sdk.at.util.CallOtherUtil;
import com.oblalio.sdk.bean.BeanUserInfoOneItem;
import com.oblalio.sdk.bean.MessageItem;
import com.oblalio.sdk.bean.callback.BeanDetailWindowReplyCallback;
import com.oblalio.sdk.bean.callback.BeanResendMsgCallback;
import com.oblalio.sdk.comm.MsgConstant;
import com.oblalio.sdk.comm.SmallEmotionDefine;
import com.oblalio.sdk.comm.UserOperationComm;
import com.oblalio.sdk.db.dao.UserOperationDao;
import com.oblalio.sdk.helper.CacheUserInfoListHelper;
import com.oblalio.sdk.helper.CharHelper;
import com.oblalio.sdk.helper.ConversationHttpHelper;
import com.oblalio.sdk.helper.EnterActivityHelper;
import com.oblalio.sdk.helper.PhoneHelper;
import com.oblalio.sdk.helper.SendTopicMsgHelper;
import com.oblalio.sdk.helper.ServerTimeHelper;
import com.oblalio.sdk.helper.UserHelper;
import com.oblalio.sdk.helper.WindowHelper;
import com.oblalio.sdk.helper.c_comm_helper;
import com.oblalio.sdk.interfaces.i_goo_boo_post;
import com.oblalio.sdk.listener.ChatHolderImageLoadingListener;
import com.oblalio.sdk.listener.post_commit_interface;
import com.oblalio.sdk.utils.StringUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class TwoReplyMainTopicListViewViewHolder {
	private Context mContext;
	private View view;
	private MessageItem mainMsgItem;
	/**
	 * Shared loader singleton; the two option sets below are passed to it on each call.
	 */
	private ImageLoader m_iamge_loader;
	private DisplayImageOptions options_head;
	private DisplayImageOptions options_image;
	
	private ImageView topicUserHeadImg;
	private TextView topicUserName;
	private ImageView topicUserManageIcon;
	private TextView topicTime;
	private LinearLayout contentTxtArae;
	private TextView topicMainMsgCentent;
	private TextView topicZanTv;
	private TextView topicReadNumber;
	private TextView replyNumber;
	private ImageView threeMenuIcon;
	private PopupWindow popupWindow;
	private LinearLayout replyNumberArea;
	private LinearLayout msgSendErrorArea,msgSendErrorItem;
	public View mainImageLayout;
	public ImageView mainTopicOneImage;
	public LinearLayout mainTopicImgOuterView;
	/**
	 * Nine grid slots filled by findViewsById; a picture's position in the message does not always
	 * match its slot (see the four-picture case in initViews).
	 */
	public ImageView[] mainTopicImgs = new ImageView[9];
	
	private ChatHolderImageLoadingListener m_simple_lisener = new ChatHolderImageLoadingListener();
	
	/**
	 * Cleared when a like request starts and set again only in that request's success or failure
	 * callback, so taps in between do nothing.
	 */
	private boolean clickable = true;
	/**
	 * Poster's profile from the user cache; while it is null the avatar and name keep their layout
	 * defaults.
	 */
	private BeanUserInfoOneItem user_one_main;
	private int single_pic_width = 0;
	private int mul_pic_width = 0;
	
	/**
	 * Scratch copies of the last URLs handed to the loader; nothing reads them back.
	 */
	private String url = "";
	private String picUrl = "";

	/**
	 * Only prepares options and sizes; no view exists until getView runs. The avatar options
	 * stretch to the view and round it with a radius of 100, and the picture options show a grey
	 * color while loading, for an empty URI and on failure. The two widths are 288 dp and 92 dp
	 * converted by PhoneHelper.screenDpToPx, and CharHelper.convertUrl later uses them to request
	 * pictures sized for display.
	 */
	public TwoReplyMainTopicListViewViewHolder(Context context,MessageItem mainMsgItem,int screen_width) {
		this.mContext = context;
		this.mainMsgItem = mainMsgItem;
		this.m_iamge_loader = ImageLoader.getInstance();
		/*头像*/
		options_head = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.weme_comm_default_head)
				.showImageForEmptyUri(R.drawable.weme_comm_default_head).showImageOnFail(R.drawable.weme_comm_default_head)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).cacheInMemory(true).cacheOnDisk(true)
				.resetViewBeforeLoading(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(100)).build();
		/* 下载的图片选项 */
		options_image = new DisplayImageOptions.Builder().showImageOnLoading(R.color.weme_color_8d8d8d)
				.showImageForEmptyUri(R.color.weme_color_8d8d8d).showImageOnFail(R.color.weme_color_8d8d8d)
				.cacheInMemory(true).cacheOnDisk(true).resetViewBeforeLoading(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		
		/*大图*/
		this.single_pic_width = PhoneHelper.screenDpToPx(this.mContext, 288.0F);
		/*小图*/
		this.mul_pic_width = PhoneHelper.screenDpToPx(this.mContext, 92.0F);
	}
	
	/**
	 * 更新评论数目
	 */
	public void updateReplyNums(int nums){
		// The count is stored in the shared MessageItem before it is shown, so getCurrentReplyNums
		// returns the new value; replyNumber is only assigned in findViewsById, so this must run
		// after getView.
		this.mainMsgItem.getmMessageContent().setM_nums_reply(nums);
		this.replyNumber.setText("评论("+this.mainMsgItem.getmMessageContent().getM_nums_reply()+")");
	}
	/**
	 * 更新赞踩数目
	 */
	public void updateZanCaiNums(int zanNums,int caiNums){
		// Both counts go into the message, but the refresh below only rewrites the like text (0
		// likes shows "+1", 7 shows "+7"); the liked or default colors stay as they were.
		this.mainMsgItem.getmMessageContent().setM_nums_goo(zanNums);
		this.mainMsgItem.getmMessageContent().setM_nums_boo(caiNums);
		this.updateZanCaiNums();
	}
	/**
	 * 获取当前Item的评论个数
	 */
	public int getCurrentReplyNums(){
		return this.mainMsgItem.getmMessageContent().getM_nums_reply();
	}
	
	private void setView() {
		// Inflating with a null parent means each call builds a separate tree and replaces the
		// previous one in the view field.
		view = LayoutInflater.from(mContext).inflate(R.layout.weme_two_reply_listview_main_topic_item, null);
	}
	private void findViewsById() {
		topicUserHeadImg = (ImageView) view.findViewById(R.id.weme_iv_tow_reply_user_head_img);
		topicZanTv = (TextView) view.findViewById(R.id.weme_tv_tow_reply_topic_zan_txt);
		topicUserName = (TextView) view.findViewById(R.id.weme_tv_tow_reply_user_name);
		topicUserManageIcon = (ImageView) view.findViewById(R.id.weme_iv_tow_reply_user_manage_icon);
		topicTime = (TextView) view.findViewById(R.id.weme_id_tow_reply_topic_time);
		contentTxtArae = (LinearLayout) view.findViewById(R.id.weme_ll_tow_reply_content_area);
		topicMainMsgCentent = (TextView) view.findViewById(R.id.weme_id_tow_reply_topic_msg_text);
		topicReadNumber = (TextView) view.findViewById(R.id.weme_tv_tow_reply_topic_read_number);
		threeMenuIcon = (ImageView) view.findViewById(R.id.weme_iv_tow_reply_three_icon);
		replyNumber = (TextView) view.findViewById(R.id.weme_tv_tow_reply_topic_number);
		replyNumberArea = (LinearLayout) view.findViewById(R.id.weme_ll_tow_reply_number_area);
		msgSendErrorArea = (LinearLayout) view.findViewById(R.id.weme_ll_tow_reply_send_error_area);
		msgSendErrorItem = (LinearLayout) view.findViewById(R.id.weme_ll_tow_reply_send_error_item);
		
		mainImageLayout = view.findViewById(R.id.weme_rl_tow_topic_main_msg_img_area);
		mainTopicOneImage = (ImageView) view.findViewById(R.id.weme_iv_tow_topic_main_msg_one_image);
		mainTopicImgOuterView = (LinearLayout) view.findViewById(R.id.weme_ll_tow_topic_main_msg_multi_area);
		// Slots 0 to 8 are three groups of three ids in order; initViews indexes them by picture
		// position.
		mainTopicImgs[0] = (ImageView) view.findViewById(R.id.weme_iv_tow_topic_main_msg_one_img_1);
		mainTopicImgs[1] = (ImageView) view.findViewById(R.id.weme_iv_tow_topic_main_msg_one_img_2);
		mainTopicImgs[2] = (ImageView) view.findViewById(R.id.weme_iv_tow_topic_main_msg_one_img_3);
		mainTopicImgs[3] = (ImageView) view.findViewById(R.id.weme_iv_tow_topic_main_msg_tow_img_1);
		mainTopicImgs[4] = (ImageView) view.findViewById(R.id.weme_iv_tow_topic_main_msg_tow_img_2);
		mainTopicImgs[5] = (ImageView) view.findViewById(R.id.weme_iv_tow_topic_main_msg_tow_img_3);
		mainTopicImgs[6] = (ImageView) view.findViewById(R.id.weme_iv_tow_topic_main_msg_three_img_1);
		mainTopicImgs[7] = (ImageView) view.findViewById(R.id.weme_iv_tow_topic_main_msg_three_img_2);
		mainTopicImgs[8] = (ImageView) view.findViewById(R.id.weme_iv_tow_topic_main_msg_three_img_3);
		
		// Both areas start hidden. initViews shows the picture area only when the message has
		// pictures, and isViewShow decides the error area.
		this.mainImageLayout.setVisibility(View.GONE);
		this.msgSendErrorArea.setVisibility(View.GONE);
	}
	@SuppressWarnings("static-access")
	private void initViews() {
		// Cache first. On a miss the user info is requested, and on success the cache is read
		// again rather than parsing str_ok. An error, or a cache that is still empty, leaves the
		// avatar and name untouched.
		user_one_main = CacheUserInfoListHelper.get_instance().get_user_info(mContext, mainMsgItem.getUser_send_id());
		if(user_one_main != null){
			dealWithUserInfo();
		}else{
			c_comm_helper.c_fun.request_get_user_info(mContext, mainMsgItem.getUser_send_id(), new post_commit_interface() {
				@Override
				public void success(String str_ok) {
					user_one_main = CacheUserInfoListHelper.get_instance().get_user_info(mContext, mainMsgItem.getUser_send_id());
					if(user_one_main != null){
						dealWithUserInfo();
					}
				}

				@Override
				public void error() {
				}
			});
		}
		
		String str_time = ServerTimeHelper.changeChatTime(mainMsgItem.getmMessageContent().getMessage_svr_send_time_long());
		topicTime.setText(str_time);
		
		// Three looks: liked by me with a count, not liked with a count, and no likes, which shows
		// "+1" in the default style whatever isB_me_had_goo says.
		if(mainMsgItem.getmMessageContent().getM_nums_goo() > 0){
			if(mainMsgItem.getmMessageContent().isB_me_had_goo()){
				topicZanTv.setBackgroundResource(R.drawable.weme_topic_my_zan_bg);
				topicZanTv.setTextColor(mContext.getResources().getColor(R.color.weme_white));
			}else{
				topicZanTv.setBackgroundResource(R.drawable.weme_topic_default_zan_bg);
				topicZanTv.setTextColor(mContext.getResources().getColor(R.color.weme_color_282e3c));
			}
			topicZanTv.setText("+"+mainMsgItem.getmMessageContent().getM_nums_goo());
		}else{
			topicZanTv.setBackgroundResource(R.drawable.weme_topic_default_zan_bg);
			topicZanTv.setText("+1");
			topicZanTv.setTextColor(mContext.getResources().getColor(R.color.weme_color_282e3c));
		}
		
		topicReadNumber.setText(mainMsgItem.getmMessageContent().getReadNumber()+" 次浏览");
		replyNumber.setText("评论("+mainMsgItem.getmMessageContent().getM_nums_reply()+")");
		
		// Runs before the content is bound, so a failed send hides the counts for every message
		// type.
		isViewShow();
		
		/*处理消息的类型*/
		int msgType = Integer.parseInt(mainMsgItem.getMessage_type());
		
		// Integer.parseInt throws NumberFormatException on a non-numeric type string. Only the
		// text-or-image type gets content; any other type shows just the header, time and counts.
		switch (msgType) {
		case MsgConstant.msgTypetxtORImg:
			
			// 处理显示内容
			if (mainMsgItem.getmMessageContent().getMessage_text() != null) {
				String str_message = mainMsgItem.getmMessageContent().getMessage_text();
				// The cleaned text is written back into the message, so later reads, such as the
				// copy on long press, see the cleaned version.
				str_message = StringUtil.replaceAllSTR___SPLITET(str_message);
				mainMsgItem.getmMessageContent().setMessage_text(str_message);
				
				// An empty string hides the text area; a null text skips this whole block and
				// leaves the area as the layout sets it.
				if(TextUtils.isEmpty(mainMsgItem.getmMessageContent().getMessage_text())){
					contentTxtArae.setVisibility(View.GONE);
				}else{
					contentTxtArae.setVisibility(View.VISIBLE);
				}
				
				// The pattern matches the shortest run of non-space characters inside square
				// brackets, e.g. in "hi[ab] x[c d]" it matches "[ab]" but not "[c d]";
				// SmallEmotionDefine.getExpressionString builds the spannable from those matches.
				SpannableString spannableString = SmallEmotionDefine.getExpressionString(mContext, mainMsgItem.getmMessageContent().getMessage_text(), "\\[\\S*?\\]");
				topicMainMsgCentent.setText(spannableString);
			}
			
			// 处理显示图片
			String mlist_pic[] = null;
			// A comma-separated list. String.split drops trailing empty items, so "a.jpg,b.jpg,"
			// gives two pictures; a null or empty list gives none.
			if (mainMsgItem.getmMessageContent().getMlist_message_pic() != null && mainMsgItem.getmMessageContent().getMlist_message_pic().length() > 0) {
				mlist_pic = mainMsgItem.getmMessageContent().getMlist_message_pic().split(",");
			}
			
			if (mlist_pic != null && mlist_pic.length > 0) { // 图片消息
				mainImageLayout.setVisibility(View.VISIBLE);
				if(mlist_pic.length == 1){
					mainTopicOneImage.setVisibility(View.VISIBLE);
					mainTopicImgOuterView.setVisibility(View.GONE);
					String path = mlist_pic[0];
					// 加载大图片
					if (path != null && path.contains("http")) {
						picUrl = CharHelper.convertUrl(path, single_pic_width, 0);
						m_iamge_loader.displayImage(picUrl, mainTopicOneImage, options_image, m_simple_lisener);
					} else {
						m_iamge_loader.displayImage("file:///" + path, mainTopicOneImage, options_image,m_simple_lisener);
					}
					// The view id is overwritten with the picture index, which
					// view_picture_click_listener reads back to open the viewer at that picture.
					mainTopicOneImage.setId(0);
					mainTopicOneImage.setOnClickListener(view_picture_click_listener);
					mainTopicOneImage.setOnLongClickListener(longClickListener);
					
				}else{
					mainTopicOneImage.setVisibility(View.GONE);
					mainTopicImgOuterView.setVisibility(View.VISIBLE);
					ImageView mImageView;
					String path;
					// Stops at nine slots, so pictures after the ninth are not shown here.
					for(int i=0;i<mlist_pic.length && i<mainTopicImgs.length;i++){
						mImageView = mainTopicImgs[i];
						
						// 四张图时排成两行两列，跳过第一行的第三格
						if(mlist_pic.length == 4 && (i == 2 || i == 3)){
							// Trace for four pictures: i=0 and 1 use slots 0 and 1, i=2 uses slot
							// 3 and i=3 uses slot 4; slots not reached keep their layout
							// visibility.
							mImageView = mainTopicImgs[i+1];
						}
						mImageView.setVisibility(View.VISIBLE);
						// The id is the picture index i, not the slot, so tapping slot 3 in the
						// four-picture case opens picture 2.
						mImageView.setId(i);
						mImageView.setOnClickListener(view_picture_click_listener);
						mImageView.setOnLongClickListener(longClickListener);
						path = mlist_pic[i];
						if (path != null && path.contains("http")) {
							picUrl = CharHelper.convertUrl(path, mul_pic_width, mul_pic_width);
							m_iamge_loader.displayImage(picUrl, mImageView, options_image,m_simple_lisener);
						} else {
							m_iamge_loader.displayImage("file:///" + path, mImageView, options_image,m_simple_lisener);
						}
					}
				}
			}
			
			break;
		}
	}
	
	/**
	 * Public so it can be run again when isB_send_data_ok changes. A failed message shows the
	 * error area and hides the reply and read counts.
	 */
	public void isViewShow(){
		if(mainMsgItem.getmMessageContent().isB_send_data_ok()){
			msgSendErrorArea.setVisibility(View.GONE);
			replyNumberArea.setVisibility(View.VISIBLE);
			topicReadNumber.setVisibility(View.VISIBLE);
		}else{
			msgSendErrorArea.setVisibility(View.VISIBLE);
			replyNumberArea.setVisibility(View.GONE);
			topicReadNumber.setVisibility(View.GONE);
		}
	}
	
	private void addListeners() {
		threeMenuIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same guard as the like button: a failed message, or one whose send state is 2,
				// gets a tip instead of the menu.
				if(!mainMsgItem.getmMessageContent().isB_send_data_ok()){
					WindowHelper.showTips(mContext, "发送失败，请重新发送");
				}else if(mainMsgItem.getSendState() == 2){
					WindowHelper.showTips(mContext, "发送中不可操作");
				}else{
					UserOperationDao.save2DBEX(mContext, UserOperationComm.TopicdetailReplyMenu);
					// showPopuP builds a new window sized 177 dp wide, so getWidth returns that
					// width. The offsets put the popup's right edge 15 px left of the icon and its
					// top level with the icon's top.
					showPopuP();
					popupWindow.showAsDropDown(threeMenuIcon, -popupWindow.getWidth()-15, -threeMenuIcon.getHeight());
				}
			}
		});
		
		topicUserHeadImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cast below needs the constructor's Context to be an Activity; any other
				// Context throws ClassCastException on tap.
				UserOperationDao.save2DBEX(mContext, UserOperationComm.TopicdetailUserHeadImg);
				String user_id = mainMsgItem.getUser_send_id();
				// 进入详情的时候当作别人
				EnterActivityHelper.enter_space_info((Activity) mContext, false, user_id);
			}
		});
		topicUserName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserOperationDao.save2DBEX(mContext, UserOperationComm.TopicdetailUserName);
				String user_id = mainMsgItem.getUser_send_id();
				// 进入详情的时候当作别人
				EnterActivityHelper.enter_space_info((Activity) mContext, false, user_id);
			}
		});
		// The text is copied after CallOtherUtil.filterCallOther, and returning true consumes the
		// long press so no click follows it.
		topicMainMsgCentent.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				UserOperationDao.save2DBEX(mContext, UserOperationComm.TopicdetailMainTextCopy);
				
				PhoneHelper.copyText2Clipboard(mContext, CallOtherUtil.filterCallOther(mainMsgItem.getmMessageContent().getMessage_text()));
				WindowHelper.showTips(mContext, "复制成功");
				/* 振动 */
				PhoneHelper.startShaking(mContext, 100, 200);
				return true;
			}
		});
		topicZanTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same two guards as the menu icon before the like request.
				if(!mainMsgItem.getmMessageContent().isB_send_data_ok()){
					WindowHelper.showTips(mContext, "发送失败，请重新发送");
				}else if(mainMsgItem.getSendState() == 2){
					WindowHelper.showTips(mContext, "发送中不可操作");
				}else{
					UserOperationDao.save2DBEX(mContext, UserOperationComm.TopicdetailZanNumber);
					postGooBooSvr();
				}
			}
		});
		
		// The tap goes straight to msgReSend, with no network check and no clickable gate.
		msgSendErrorItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				msgReSend();
			}
		});
	}
	
	/**
	 * 重新发送消息
	 */
	private void msgReSend(){
		// After SendTopicMsgHelper is asked to resend, the message id is posted on EventBus as a
		// BeanResendMsgCallback; this holder leaves its own error area as it is here.
		SendTopicMsgHelper.resend_message_to_svr(mContext, mainMsgItem.getId(), mainMsgItem.getUser_send_id(), mainMsgItem.getUser_receive_id(), "0");
		EventBus.getDefault().post(new BeanResendMsgCallback(mainMsgItem.getId()));
		WindowHelper.showTips(mContext, "正在重发");
	}

	/**
	 * Each call inflates and binds a new view. The four steps must stay in this order:
	 * findViewsById needs the inflated view, initViews needs the found views, and addListeners
	 * attaches to them.
	 */
	public View getView() {

		/*第一步设置view*/
		setView();
		/* 第二步 */
		findViewsById();
		/* 第三步 */
		initViews();
		/* 第四步 */
		addListeners();
		return view;
	}
	
	private void updateZanCaiNums(){
		// Changes only the text, never the background or text color.
		if(this.mainMsgItem.getmMessageContent().getM_nums_goo() > 0){
			this.topicZanTv.setText("+"+this.mainMsgItem.getmMessageContent().getM_nums_goo());
		}else{
			this.topicZanTv.setText("+1");
		}
	}

	/*处理用户需要的内容*/
	private void dealWithUserInfo() {
		// Covers a cache miss in updateUserInfo; in that case the display stays as it was.
		if(this.user_one_main == null){
			return;
		}
		// The avatar URL comes from CharHelper.headUrl and loads with the rounded avatar options;
		// the nickname is trimmed before display.
		this.url = CharHelper.headUrl(this.mContext, this.user_one_main.get_pic_for_user_avatar());
		ImageLoader.getInstance().displayImage(this.url, topicUserHeadImg,this.options_head, this.m_simple_lisener);
		/*用户的昵称*/
		topicUserName.setText(this.user_one_main.get_nickname().trim());
		/*理处理是否是管理员身份*/
		if(this.user_one_main != null && UserHelper.isAdmin(this.user_one_main.get_userid())){
			this.topicUserManageIcon.setVisibility(View.VISIBLE);
		}else{
			this.topicUserManageIcon.setVisibility(View.GONE);
		}
	}
	public MessageItem getMessage_detail() {
		return mainMsgItem;
	}
	
	/**
	 * 更新用户的信息
	 */
	public void updateUserInfo(){
		// Reads the cache again and redraws the avatar, name and badge; it must follow getView
		// because dealWithUserInfo writes to the views.
		user_one_main = CacheUserInfoListHelper.get_instance().get_user_info(mContext, mainMsgItem.getUser_send_id());
		this.dealWithUserInfo();
	}
	
	/**
	 * 踩一次
	 */
	private void giveCai(){
		// Changes only the message's dislike flag and count; it updates no view and sends no
		// request.
		this.mainMsgItem.getmMessageContent().setB_me_had_boo(true);
		this.mainMsgItem.getmMessageContent().setM_nums_boo(this.mainMsgItem.getmMessageContent().getM_nums_boo()+1);
	}
	
	/**
	 * 取消踩
	 */
	private void cancelCai(boolean needSendRequest){
		this.mainMsgItem.getmMessageContent().setB_me_had_boo(false);
		// Clamped at zero: a count of 0 becomes -1 and is stored as 0.
		int i_mums_boo = this.mainMsgItem.getmMessageContent().getM_nums_boo()-1;
		this.mainMsgItem.getmMessageContent().setM_nums_boo((i_mums_boo < 0 ) ? 0:i_mums_boo);
		if(needSendRequest){
			// Sends 0 as the second argument and ignores both results, so the local change stays
			// either way.
			ConversationHttpHelper.goo_boo_upload_svr(this.mContext, 0, this.mainMsgItem.getMessage_sn_ex(), this.mainMsgItem, new i_goo_boo_post() {
				@Override
				public void goo_boo_post_success(Object response) {
				}

				@Override
				public void goo_boo_post_failed() {
				}
			});
		}
	}
	
	/**
	 * 点赞一次
	 */
	private void giveZan(){
		this.mainMsgItem.getmMessageContent().setB_me_had_goo(true);
		// Raises the count, then switches to the liked style and plays the scale animation, e.g. 4
		// becomes "+5" with white text on the liked background.
		this.mainMsgItem.getmMessageContent().setM_nums_goo(this.mainMsgItem.getmMessageContent().getM_nums_goo()+1);
		if(this.mainMsgItem.getmMessageContent().getM_nums_goo() > 0){
			topicZanTv.setText("+"+this.mainMsgItem.getmMessageContent().getM_nums_goo());
		}else{
			topicZanTv.setText("+1");
		}
		topicZanTv.setBackgroundResource(R.drawable.weme_topic_my_zan_bg);
		topicZanTv.setTextColor(this.mContext.getResources().getColor(R.color.weme_white));
		Animation animation = AnimationUtils.loadAnimation(this.mContext, R.anim.weme_anim_zan_scale);
		topicZanTv.startAnimation(animation);
	}
	
	/**
	 * 取消赞
	 */
	private void cancelZan(boolean needSendRequest){
		this.mainMsgItem.getmMessageContent().setB_me_had_goo(false);
		int nums = this.mainMsgItem.getmMessageContent().getM_nums_goo()-1;
		// Clamped at zero like cancelCai. At zero the button reads "+1" in the default style, e.g.
		// a count of 1 drops to 0 and shows "+1".
		this.mainMsgItem.getmMessageContent().setM_nums_goo((nums < 0) ? 0 : nums);
		topicZanTv.setBackgroundResource(R.drawable.weme_topic_default_zan_bg);
		topicZanTv.setTextColor(this.mContext.getResources().getColor(R.color.weme_color_282e3c));
		if(this.mainMsgItem.getmMessageContent().getM_nums_goo() > 0){
			topicZanTv.setText("+"+this.mainMsgItem.getmMessageContent().getM_nums_goo());
		}else{
			topicZanTv.setText("+1");
		}
		if(needSendRequest){
			// Sends 1 as the second argument, the same value postGooBooSvr uses, and ignores the
			// result.
			ConversationHttpHelper.goo_boo_upload_svr(this.mContext, 1, this.mainMsgItem.getMessage_sn_ex(), this.mainMsgItem, new i_goo_boo_post() {
				@Override
				public void goo_boo_post_success(Object response) {
				}

				@Override
				public void goo_boo_post_failed() {
				}
			});
		}
	}
	
	private void showPopuP() {
		// Rebuilt on each menu tap; the like item's label is chosen from the like flag at that
		// moment.
		View view = LayoutInflater.from(mContext).inflate(R.layout.weme_topic_msg_zan_reply_popup_item, null);
		
		TextView zanTv = (TextView) view.findViewById(R.id.weme_tv_topic_menu_zan_txt);
		if(mainMsgItem.getmMessageContent().isB_me_had_goo()){
			zanTv.setText(R.string.weme_str_main_topic_tips_cancel);
		}else{
			zanTv.setText(R.string.weme_support);
		}
		
		// 点击“赞”
		view.findViewById(R.id.weme_ll_topic_zan_menu_item).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each menu action dismisses the popup and clears the field first. postGooBooSvr
				// then reads the like flag again, so the action follows the current state, not the
				// label.
				popupWindow.dismiss();
				popupWindow = null;
				if(mainMsgItem.getmMessageContent().isB_me_had_goo()){
					UserOperationDao.save2DBEX(mContext, UserOperationComm.TopicdetailMenuCancelZanItem);
				}else{
					UserOperationDao.save2DBEX(mContext, UserOperationComm.TopicdetailMenuZanItem);
				}
				postGooBooSvr();
			}
		});

		// 点击“回复”
		view.findViewById(R.id.weme_ll_topic_reply_menu_item).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				popupWindow = null;
				UserOperationDao.save2DBEX(mContext, UserOperationComm.TopicdetailMenuReplyItem);
				BeanDetailWindowReplyCallback callback = new BeanDetailWindowReplyCallback();
				// Posts an empty BeanDetailWindowReplyCallback; whatever subscribes to it on
				// EventBus handles the reply.
				EventBus.getDefault().post(callback);
			}
		});
		// A new window each time, sized 177 by 35 dp; the menu-icon tap reads that width back
		// through getWidth for its offset.
		popupWindow = new PopupWindow(mContext);
		PhoneHelper.getScreenWidth(mContext);
		/* 设置内容 */
		popupWindow.setContentView(view);
		/* 设置宽度 */
		popupWindow.setWidth(PhoneHelper.screenDpToPx(mContext, 177.0F));
		/* 设置高度 */
		popupWindow.setHeight(PhoneHelper.screenDpToPx(mContext, 35.0F));
		/* 设置可以获取焦点 */
		popupWindow.setFocusable(true);
		
		// 指定弹窗的动画类型
		popupWindow.setAnimationStyle(R.style.weme_style_menu_popupwindow_dialog);
		/* 设置背景图片 */
		ColorDrawable dw = new ColorDrawable(0);
		// A ColorDrawable of 0 is fully transparent, so only the inflated layout shows.
		popupWindow.setBackgroundDrawable(dw);
		
		//点击其他地方的时候
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View touchedView, MotionEvent event) {
				// A touch that reaches the root and ends above the top of the menu container
				// closes the popup. With the menu top at 20 px, a release at y=10 closes it and
				// one at y=25 does not. Returning true consumes every touch the root receives.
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
	 * 赞和踩的请求服务器
	 */
	private void postGooBooSvr(){
		// Nothing happens when the network check fails or a request is already in flight.
		if(PhoneHelper.checkNetworkAndPrompts(mContext) && clickable){
			clickable = false;
			// The local count and the button change before the request is sent, so the UI updates
			// at once; a failed request turns them back.
			if(mainMsgItem.getmMessageContent().isB_me_had_goo()){
				cancelZan(false);
			}else{
				giveZan();
			}
			// The same value, 1, is sent for both liking and unliking.
			ConversationHttpHelper.goo_boo_upload_svr(mContext, 1, mainMsgItem.getMessage_sn_ex(), mainMsgItem, new i_goo_boo_post() {
				@Override
				public void goo_boo_post_success(Object response) {
					clickable = true;
				}

				@Override
				public void goo_boo_post_failed() {
					// The failure path undoes the optimistic change by reading the flag's current
					// value. After liking 5 to 6 the flag is set, so cancelZan returns the count
					// to 5; after an unlike, giveZan restores the count and style and replays the
					// animation.
					clickable = true;
					if(mainMsgItem.getmMessageContent().isB_me_had_goo()){
						cancelZan(false);
					}else{
						giveZan();
					}
				}
			});
		}
	}

	/* 设置查看图片的点击相应时间 */
	private View.OnClickListener view_picture_click_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			UserOperationDao.save2DBEX(mContext, UserOperationComm.TopicdetailCheckOutBigImg);
			
			// The id set in initViews is the picture index, not a layout id.
			int index = v.getId();
			
			ArrayList<String> pathes = new ArrayList<String>();
			// The whole list is split again, so the viewer receives every picture, including any
			// after the nine shown.
			String mlist_pic[] = mainMsgItem.getmMessageContent().getMlist_message_pic().split(",");
			for (String s : mlist_pic) {
				pathes.add(s);
			}
			// The viewer opens with a scale-up animation from the tapped view's own bounds.
			ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(v, 0, 0, v.getWidth(), v.getHeight());
			// Like the profile taps, this needs mContext to be an Activity.
			EnterActivityHelper.enter_scan_picture((Activity) TwoReplyMainTopicListViewViewHolder.this.mContext, false, "", false, pathes, index, "scan_picture",options);
		}
	};
	
	/**
	 * Consumes long presses on pictures without doing anything, so a long press is not also
	 * handled as a click.
	 */
	private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			return true;
		}
	};
}
