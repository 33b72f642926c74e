/*
 * Shows one user's profile page: a parallax header with the user's details, a paged list of that
 * user's main topic posts, and buttons that depend on the viewer's relation to that user (edit own
 * profile, add or delete a friend, open a chat). onCreate reads the user id from the intent and
 * loads the relation and user info from local tables. If the user is cached it shows local data at
 * once and then refreshes quietly from the server; otherwise it asks the server first, behind a
 * loading dialog. Each server reply stores posts and user info locally, and the visible list is
 * then read back from the local message table, five rows per read. List updates, loading-dialog
 * changes and chat launches all pass through MyHandler message codes, so they run in the order
 * they were queued.
 */
package com.oblalio.sdk.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.oblalio.sdk.R;
import com.oblalio.sdk.adapter.UserInfoSapceListViewHeadItem;
import com.oblalio.sdk.adapter.UsetInfoSpaceGroupListAdapter;
import com.oblalio.sdk.at.util.CallOtherUtil;
import com.oblalio.sdk.bean.BeanGroupInfoOrMsgInfo;
import com.oblalio.sdk.bean.BeanUserInfoOneItem;
import com.oblalio.sdk.bean.MessageItem;
import com.oblalio.sdk.bean.SessionBean;
import com.oblalio.sdk.bean.callback.BeanDeleteMessageCallback;
import com.oblalio.sdk.bean.group.c_group_bean;
import com.oblalio.sdk.broadcast.c_comm_broadcast;
import com.oblalio.sdk.comm.AppDefine;
import com.oblalio.sdk.comm.UserOperationComm;
import com.oblalio.sdk.db.dao.FriendDao;
import com.oblalio.sdk.db.dao.MessageDao;
import com.oblalio.sdk.db.dao.NotifyDao;
import com.oblalio.sdk.db.dao.SessionDao;
import com.oblalio.sdk.db.dao.UserOperationDao;
import com.oblalio.sdk.db.dao.c_db_help_user_info;
import com.oblalio.sdk.dialog.CustomDialog;
import com.oblalio.sdk.dialog.c_my_dialog;
import com.oblalio.sdk.external.CallbackManager;
import com.oblalio.sdk.helper.CharHelper;
import com.oblalio.sdk.helper.DisableHelper;
import com.oblalio.sdk.helper.EnterActivityHelper;
import com.oblalio.sdk.helper.GroupInfoListHelper;
import com.oblalio.sdk.helper.PhoneHelper;
import com.oblalio.sdk.helper.ServerTimeHelper;
import com.oblalio.sdk.helper.UserHelper;
import com.oblalio.sdk.helper.WindowHelper;
import com.oblalio.sdk.helper.c_comm_helper;
import com.oblalio.sdk.helper.http.HttpClientEx;
import com.oblalio.sdk.helper.http.HttpWrapper;
import com.oblalio.sdk.helper.http.JsonParseHelper;
import com.oblalio.sdk.interfaces.IHttpClientPost;
import com.oblalio.sdk.listener.post_commit_interface;
import com.oblalio.sdk.notify.NotifyBean;
import com.oblalio.sdk.notify.dispatch.NotifyDispatch;
import com.oblalio.sdk.task.TaskManager;
import com.oblalio.sdk.utils.Base64Utils;
import com.oblalio.sdk.utils.JSONUtils;
import com.oblalio.sdk.utils.LLog;
import com.oblalio.sdk.view.parallax.ParallaxListView;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered with EventBus from onCreate to onDestroy, so onEvent receives
 * BeanDeleteMessageCallback posts while the page exists.
 */
public class Weme_UserInfoSpaceActivity extends BaseFragmentActivity {

	private RelativeLayout titleBackRL, titleRightRL,addFriendRL,sendMsgRL ;
	private ParallaxListView topicListView;
	private LinearLayout btnArea,myBtnArea;
	private UserInfoSapceListViewHeadItem viewHeadItem;
	private PopupWindow popupWindow;
	private TextView titleNameTV;
	/**
	 * User id of the profile shown, taken from the show_user_id intent extra; it must be present,
	 * since getFriendType calls equals on it.
	 */
	private String checkOutUserId;
	private BeanUserInfoOneItem checkOutUserInfo;
	private c_my_dialog dialog;
	private Context mContext;
	/**
	 * List the adapter displays; MyHandler case 6 fills it from updateMessageItems, and onDestroy
	 * clears it and sets it to null.
	 */
	private List<BeanGroupInfoOrMsgInfo> messageItems;

	private UsetInfoSpaceGroupListAdapter adapter;
	private int getMsgIndex = 0;     //获取话题列表的索引
	private int  friendRelation ; //当前用户与被查看用户的 好友状态   0 为 自己    1 为陌生人   2 请求者  3  好友
	/**
	 * isInitAdapter is true until loadLocalDate has been called a second time and picks the
	 * replace or page logic in case 6; isRequest is false while a topic request is in flight;
	 * isLoad turns false once a local read yields fewer than 10 items and then stops scroll
	 * paging.
	 */
	private boolean isInitAdapter = true , isRequest = true , isLoad = true ;
	private View noMsgView;  // 用户下面没有发帖的时候的提示
	//接收广播收到的新的用户信息后更新界面
	private BroadcastReceiver receiver;
	//话题列表数据底层集合
	private  List<BeanGroupInfoOrMsgInfo> updateMessageItems;
	
	/**
	 * Static, holding only a WeakReference to the activity, so queued messages do not keep the
	 * activity reachable; messages that arrive after it is collected or while it is finishing are
	 * dropped.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<Activity> mActivity;

		public MyHandler(Activity activity) {
			mActivity = new WeakReference<Activity>(activity);

		}

		@Override
		public void handleMessage(Message msg) {
			final Weme_UserInfoSpaceActivity activity = (Weme_UserInfoSpaceActivity) mActivity.get();
			if (activity != null) {
				if (activity.isFinishing()) {
					return;
				}
				// Codes: 0 opens an existing chat session, 1 opens a newly created one, 2 clears
				// the list before the first page, 3 and 4 show and hide the loading dialog, 6
				// merges the latest page into the list; other codes are ignored.
				switch (msg.what) {
				// Sent by the send-message button when SessionDao already holds a session with
				// this user; msg.obj must be that SessionBean. The chat name falls back to the
				// session title when the name is empty.
				case 0:
					activity.dimissPopwindowLoad();
					SessionBean mSessionBean = (SessionBean) msg.obj;
					Intent mIntent = new Intent(activity,Weme_SessionChatActivity.class);
					mIntent.putExtra("session_chat_id", String.valueOf(mSessionBean.getSession_id()));
					String name = mSessionBean.getSession_name();
					if (CharHelper.isEmpty(name))
						name = mSessionBean.getSession_title();
					mIntent.putExtra("session_chat_name", name);
					mIntent.putExtra("session_member_numbers", mSessionBean.getSession_member_count());
					WindowHelper.enterNextActivity(activity,mIntent);
					break;
				// Sent by createChatGroup once the new session is saved; before opening the chat
				// it broadcasts the prefixed session-list update action so the session list can
				// show the new last message.
				case 1:
					activity.dimissPopwindowLoad();
					Intent nIntent = new Intent();
					nIntent.setAction(AppDefine.addPrefix(activity,"define_broadcast_session_fragment_update_last_message"));
					activity.sendBroadcast(nIntent);
					SessionBean session = (SessionBean) msg.obj;
					Intent intent = new Intent(activity, Weme_SessionChatActivity.class);
					intent.putExtra("session_chat_id",String.valueOf(session.getSession_id()));
					String name1 = session.getSession_name();
					if (CharHelper.isEmpty(name1))
						name1 = session.getSession_title();
					intent.putExtra("session_chat_name", name1);
					intent.putExtra("session_member_numbers", session.getSession_member_count());
					WindowHelper.enterNextActivity(activity,intent);
					
					break;
				// Queued by loadLocalDate before its case 6 message, so on the first page the old
				// list is emptied before it is refilled; once getMsgIndex has moved past 0 it does
				// nothing.
				case 2:
					if (activity.getMsgIndex == 0 && activity.messageItems!=null && activity.messageItems.size()>0) activity.messageItems.clear();
					break;
				case 3:
					activity.showPopwindowLoad();
					break;
				case 4:
					activity.dimissPopwindowLoad();
					break;
				// Example: on the first reply loadLocalDate reads at offset 0 and hcpoOk then
				// raises getMsgIndex to 1, so when this case runs the list is replaced; on the
				// next reply it reads at offset messageItems.size(), getMsgIndex becomes 2 and the
				// page is appended.
				case 6:
					if(activity.isInitAdapter){
						if(activity.messageItems == null){
							activity.messageItems = new ArrayList<BeanGroupInfoOrMsgInfo>();
						}
						activity.messageItems.clear();
						activity.messageItems.addAll(activity.updateMessageItems);
					}else{
						// While only the first page has been read, the held list is replaced by the
						// newly read page. Later pages extend it.
						if ( activity.getMsgIndex <= 1) {
							activity.messageItems.clear();
							activity.messageItems.addAll(activity.updateMessageItems);
						} else {
							// Appends the new page after the last element.
							activity.messageItems.addAll(activity.updateMessageItems);
						}
					}
					
					// arg1 1 keeps the current adapter and only notifies it, creating one if none
					// exists; any other value, sent as 2 by send_mhandler_message(true), attaches
					// a new adapter.
					if(msg.arg1 == 1 ){
						activity.initAdapter(true);
					}else{
						activity.initAdapter(false);
					}
					break;
				default:
					break;
				}
			}
		}
	};
	/**
	 * Built with the no-argument Handler constructor during activity construction, so it uses the
	 * main thread's looper and its cases may touch views.
	 */
	private Handler mHandler = new MyHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.weme_user_info_space_activity);
		// initView and initData must both run before initHiddenShow and logicJudgment, which read
		// their views and fields; mContext is set first because every helper here takes it.
		initView();
		initData();
		initHiddenShow();   //初始化显示与隐藏
		logicJudgment();
		initEventListeners();
		if(CallOtherUtil.isClickingAt){
			CallOtherUtil.isClickingAt = false;
		}
		// Paired with unregister in onDestroy; required for onEvent to receive delete callbacks.
		EventBus.getDefault().register(this);
		// Only one's own profile listens for WEME_UPDATE_USER_INFO; the receiver rereads the user
		// from the local table and refreshes the title and header. onDestroy unregisters it.
		if(friendRelation == 0){
			receiver = new BroadcastReceiver() {
				
				@Override
				public void onReceive(Context context, Intent intent) {
					if("WEME_UPDATE_USER_INFO".equals(intent.getAction())){
						getCheckUserInfos();
						if(viewHeadItem !=null  && checkOutUserInfo!=null){
							titleNameTV.setText(checkOutUserInfo.get_nickname());
							viewHeadItem.updateDate(checkOutUserInfo);
						}
						
					}
					
				}
			};
			IntentFilter filter = new IntentFilter("WEME_UPDATE_USER_INFO");
			LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver, filter);
		}
		
	}
	@Override
	protected int getIconImageViewId() {
		return R.id.weme_iv_user_info_space_app_icon_img;
	}
	private void initView(){
		titleBackRL = (RelativeLayout) findViewById(R.id.weme_rl_user_info_space_title_back);
		titleNameTV = (TextView) findViewById(R.id.weme_tv_user_info_space_titile_name);
		titleRightRL = (RelativeLayout) findViewById(R.id.weme_rl_user_info_space_title_right_tips);
		topicListView = (ParallaxListView) findViewById(R.id.weme_lv_user_info_space_list);
		myBtnArea = (LinearLayout) findViewById(R.id.weme_ll_user_info_space_my_data);
		btnArea = (LinearLayout) findViewById(R.id.weme_ll_user_info_space_btn_area);
		addFriendRL = (RelativeLayout) findViewById(R.id.weme_rl_user_info_space_add_friend);
		sendMsgRL = (RelativeLayout) findViewById(R.id.weme_rl_user_info_space_send_msg);
		// The chat button is hidden when DISABLE_CHAT is set; initHiddenShow later reads this
		// visibility to decide whether the button bar shows at all.
		sendMsgRL.setVisibility(DisableHelper.isDisabled(mContext,"DISABLE_CHAT") ? View.GONE : View.VISIBLE);
		// noMsgView stays null when groups are disabled, and isAddFooTerView skips the footer in
		// that case.
		if (!DisableHelper.isDisabled(mContext,"DISABLE_GROUP")) {
			// Inflating against the list with attachToRoot false gives the view list layout params
			// without adding it; isAddFooTerView attaches it as a footer.
			noMsgView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.weme_user_space_no_msg_tips_item, topicListView, false);
		}
	}
	private void initData(){
		// friendRelation read here comes from FriendDao and may later be overwritten by the
		// server's relation_flag.
		checkOutUserId = getIntent().getStringExtra("show_user_id");
		getFriendType();   //  先获取 好友的状态   0 为 自己    1 为陌生人   2 请求者  3  好友
		getCheckUserInfos();
	}
	//显示数据
	private void setData(){
		// Does nothing until user info is known; logicJudgment and parseUserInfo call it only
		// after setting checkOutUserInfo.
		if(checkOutUserInfo == null){
			return;
		}
		titleNameTV.setText(checkOutUserInfo.get_nickname());
	// The header is built and attached once; the second view passed is the big image inside the
	// header that the parallax list moves. Later calls only reset the title, and header contents
	// are refreshed through updateDate instead.
	if (viewHeadItem == null) {
		viewHeadItem = new UserInfoSapceListViewHeadItem(mContext,checkOutUserInfo);
		topicListView.addParallaxedHeaderView(viewHeadItem.getView(),viewHeadItem.getView().findViewById(R.id.weme_id_user_space_head_big));
		topicListView.setFooterDividersEnabled(true);
	}
	//添加用户无话题的显示
	isAddFooTerView();
	
	}
	// 根据是否有数据决定底部是否显示当前用户无话题的提示
	private void isAddFooTerView(){
		// The footer is added only for an empty list while groups are enabled, isInitAdapter holds
		// and an adapter exists; removing before adding keeps at most one copy of it. A non-empty
		// list drops it whenever those views exist.
		if(messageItems == null  || messageItems.size()==0){
			//       如果集团屏蔽  去掉  noMsgItem显示
			if (!DisableHelper.isDisabled(mContext,"DISABLE_GROUP")) {
				if(isInitAdapter){
					if(noMsgView!=null && topicListView!= null && adapter !=null){
						topicListView.removeFooterView(noMsgView);
						topicListView.addFooterView(noMsgView);
					}
				}
			}
		}else {
			//如果有数据  判断底部是否显示当前用户无话题
			if(noMsgView!=null && topicListView!= null && adapter !=null){
				topicListView.removeFooterView(noMsgView);
			}
		}
		
	}
	
	private void getFriendType(){
		// Viewing oneself gives 0 without a table lookup; otherwise the stored relation code for
		// the pair comes from FriendDao.
		if (checkOutUserId.equals(UserHelper.getUserid(mContext))) {
			friendRelation = 0;
		} else {
			friendRelation = FriendDao.isMyFriendType(mContext, UserHelper.getUserid(mContext), String.valueOf(checkOutUserId));
		}
	}
		
	private void initHiddenShow(){
		// Own profile shows only the edit area and hides the title menu. For others, a friend (3)
		// gets the title menu, which holds delete, and no add button; any other code gets the add
		// button instead.
		if(friendRelation == 0){   //如果是自己就将底部操作按钮隐藏
			btnArea.setVisibility(View.GONE);
			myBtnArea.setVisibility(View.VISIBLE);
			titleRightRL.setVisibility(View.GONE);
			
		}else{
			btnArea.setVisibility(View.VISIBLE);
			myBtnArea.setVisibility(View.GONE);
			if(friendRelation == 3){
				addFriendRL.setVisibility(View.GONE);
				titleRightRL.setVisibility(View.VISIBLE);
			}else{
				titleRightRL.setVisibility(View.GONE);
				addFriendRL.setVisibility(View.VISIBLE);
			}
		}
		
		// DISABLE_FRIEND overrides the choices above and hides both friend controls.
		if(DisableHelper.isDisabled(mContext,"DISABLE_FRIEND")){
			titleRightRL.setVisibility(View.GONE);
			addFriendRL.setVisibility(View.GONE);
		}
		
		//如果屏蔽了关注与私聊，只显示没屏蔽的(如果私聊没屏蔽，关注屏蔽，就不需要将关注那部分的控件隐藏，底部按钮线条不需要隐藏)
		if(btnArea.getVisibility() == View.VISIBLE){
			btnArea.setVisibility(sendMsgRL.getVisibility() 
					==View.VISIBLE ||  addFriendRL.getVisibility()  ==View.VISIBLE ? View.VISIBLE : View.GONE);
		}
		View btnContentArea = findViewById(R.id.weme_ll_user_info_space_btn_content_area);
		btnContentArea.setVisibility(btnArea.getVisibility() == View.VISIBLE || myBtnArea.getVisibility() ==View.VISIBLE ?  View.VISIBLE: View.GONE);
	}
	
	private void initEventListeners() {
		titleBackRL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click handler records an operation code through UserOperationDao before
				// acting.
				UserOperationDao.save2DBEX(mContext,UserOperationComm.userInfoLeftBackBtn);
				exit();
			}
		});
		titleRightRL.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							UserOperationDao.save2DBEX(mContext, UserOperationComm.userInfoRightBtn);
							showPopupWindow();
							View  rlRight = findViewById(R.id.weme_rl_user_info_space_title_right_tips);
							// The popup is rebuilt on every click, then dropped below the
							// title-right view, moved left by the popup's reported width plus 10
							// pixels and right by the anchor's width.
							popupWindow.showAsDropDown(rlRight,-popupWindow.getWidth()-10+rlRight.getWidth(), 0);
						}
		});
		
		myBtnArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens profile editing for the viewed id; this area is visible only on one's own
				// profile.
				EnterActivityHelper.enterEditingUserinfo((Activity) mContext,false,checkOutUserId);
			}
		});
		
		addFriendRL.setEnabled(true);
		addFriendRL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserOperationDao.save2DBEX(mContext, UserOperationComm.userInfoAddFriends);
				// Only strangers (1) and requesters (2) send a request; the button stays disabled
				// until userAddFriend's network check, success or error enables it again, which
				// blocks repeated taps.
				if (friendRelation == 1 || friendRelation == 2) {
					addFriendRL.setEnabled(false);
					userAddFriend(101);
					
				} 
			}
		});
		sendMsgRL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty id shows a failure tip instead of trying to open a chat.
				if (CharHelper.isNull(checkOutUserId)) {
					WindowHelper.showTips(Weme_UserInfoSpaceActivity.this,"创建聊天失败");
				} else {
					UserOperationDao.save2DBEX(mContext, UserOperationComm.userInfoSendMsg);
					// This loading dialog is dismissed by handler case 0 or 1, or by case 4 when
					// createChatGroup fails.
					showPopwindowLoad();
					// Reuses a stored session with this user if one exists; otherwise a new one is
					// created on the server.
					SessionBean mSessionBean = SessionDao.getSessionByPartner(Weme_UserInfoSpaceActivity.this,checkOutUserId);
					Message msg = Message.obtain();
					if (mSessionBean == null) {
						createChatGroup();
					} else {
						msg.obj = mSessionBean;
						msg.what = 0;
						mHandler.sendMessage(msg);
					}
				}
			}
		});
		// Image loading pauses during scroll and fling; the inner listener starts the next page
		// request.
		topicListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),true, true,  new AbsListView.OnScrollListener() {

					private int mLastIndex;
					@Override
					public void onScrollStateChanged(AbsListView groupListView,int scrollState) {
						switch (scrollState) {
						case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
							if(messageItems == null || messageItems.size()==0){
								return ;
							}
							int count = groupListView.getCount();
							// mLastIndex equals getCount when the last row, headers and footers
							// included, is on screen. A request goes out only while paging is
							// still allowed (isLoad) and no request is in flight (isRequest).
							if (mLastIndex == count && isLoad && isRequest) {
								UserOperationDao.save2DBEX(mContext,UserOperationComm.userInfoLoadTopic);
								initRequest(true,false);
							}
							break;
						}
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
						mLastIndex = firstVisibleItem + visibleItemCount;
					}
				}));
		
	}
	//收到删除消息的回调后将adapter中数据移除  刷新adapter
	public void onEvent(BeanDeleteMessageCallback bean){
		// Removes every item whose message id matches the deleted one through the iterator, which
		// avoids ConcurrentModificationException, then refreshes the adapter. messageItems and
		// adapter must both exist when the event arrives.
		Iterator<BeanGroupInfoOrMsgInfo>	itr = messageItems.iterator();
		if(itr == null){
			return ;
		}
		 while(itr.hasNext()) {
			 	BeanGroupInfoOrMsgInfo mGroupInfoOrMsgInfo =itr.next();
			 if(mGroupInfoOrMsgInfo.getMsgBean().getId() == bean.message_n_id){
			    itr.remove();  
			 }
		 }
		 adapter.notifyDataSetChanged();
	}
	/**
	 * 获取对方用户的信息
	 */
	private void getCheckUserInfos() {
		// Reads only the local user table; logicJudgment treats a null result as an uncached user.
		checkOutUserInfo = c_db_help_user_info.user_get_info(getApplicationContext(),String.valueOf(checkOutUserId));
	}

	/**
	 * 判断对方用户是否在本地，如果在直接设置数据，如果不在请求服务器
	 */
	private void logicJudgment() {
		// Cached user: show local posts and the header at once, then refresh quietly. Uncached
		// user: request with the loading dialog.
		if (checkOutUserInfo != null) { //证明本地数据库中有对方用户的信息
			boolean isChangAdapter = false ;
			if(friendRelation == 0){
				 isChangAdapter = true ;
			}
			loadLocalDate(false);
			setData();
			initAdapter(isChangAdapter);   //如果打开自己的空间，先设置adater来切换用户（避免切换用户是先显示上个人的帖子数据）
			initRequest(true,false);
		} else {
			initRequest(true,true);
		}
	}
	/**
	 * bFlag true keeps the existing adapter and notifies it, creating one only when none exists;
	 * false always attaches a new adapter over messageItems. isAddFooTerView runs first but
	 * changes the footer only once an adapter exists.
	 */
	private void initAdapter(boolean bFlag){
		isAddFooTerView();
		if(bFlag){
			if(adapter !=null){
				adapter.notifyDataSetChanged();
			}else {
				adapter = new UsetInfoSpaceGroupListAdapter(this, messageItems);
				topicListView.setAdapter(adapter);
			}
		}else{
			adapter = new UsetInfoSpaceGroupListAdapter(this, messageItems);
			topicListView.setAdapter(adapter);
		}
	}
	/**
	 * 请求联网时不显示提示   看帖时显示提示
	 */
	private void initRequest(boolean isSeve , boolean isShowLoad) {
		// isShowLoad wraps the request in the loading dialog through handler codes 3 and 4.
		// Nothing is sent while another request is outstanding.
		if(isRequest){
			HashMap<String,Object> map = new HashMap<String,Object>();
			map.put("userid_myself", UserHelper.getUserid(getApplicationContext()));
			map.put("userid_other", checkOutUserId);
			// page is the number of replies fully processed so far, starting at 0.
			map.put("page", getMsgIndex+"");
			if(isShowLoad){
				mHandler.sendEmptyMessage(3);
			}
			// isRequest blocks a second request while one is outstanding. It is set back to true
			// in hcpoOk and hcpoError.
			isRequest = false;
			HttpClientEx.hcPost(HttpWrapper.getWhUrl(616),map, new IHttpClientPost() {
						@Override
						public void hcpoOk(String strOk) {
							if(isShowLoad){
								mHandler.sendEmptyMessage(4);
							}
							// Reset before parsing so a parse failure below still allows later
							// requests.
							isRequest = true;
							Object[] objs = new Object[2];
							try {
								boolean isSucceed = JsonParseHelper.parseHead(objs, strOk);
								if (isSucceed) {
									JSONObject content = (JSONObject) objs[0];
									if (content != null) {
										JSONObject jsonArgsInfo = content.getJSONObject("args_info");
										// Self always maps to 0; relation_flag values 1, 2 and 3
										// map directly, and any other value leaves friendRelation
										// as it was.
										String is_friedns_str = jsonArgsInfo.getString("relation_flag");
										if (checkOutUserId.equals(UserHelper.getUserid(getApplicationContext()))) {//当前查看的为自己用户
											friendRelation = 0;
										} else if("1".equals(is_friedns_str)){
											friendRelation = 1;
										}else if("2".equals(is_friedns_str)){
											friendRelation = 2;
										} else if("3".equals(is_friedns_str)){
											friendRelation = 3;
										}
										// Posts are stored first so loadLocalDate can read them
										// back from the message table; getMsgIndex still holds the
										// old page here, so the read uses the offset for that
										// page.
										parseMainTopicMsgInfo(content.getJSONArray("message"));
										loadLocalDate(isShowLoad);
										parseUserInfo((content).toString(),isSeve);
										if(!isShowLoad){
											viewHeadItem.updateDate(checkOutUserInfo);
										}
										//发送用户信息下载完成广播
										if (getMsgIndex==0) {
											c_comm_broadcast.send_broadcast_2_client_download_user_info_ok(mContext, checkOutUserId);
										}
										
										initHiddenShow();
										// Raised before the case 6 message is handled, which is
										// how case 6 tells the first page (getMsgIndex 1) from
										// later ones.
										getMsgIndex ++;
										// With the loading dialog (uncached user) a new adapter is
										// attached; otherwise the current one is notified.
										if(isShowLoad){
											send_mhandler_message(true);
										}else{
											send_mhandler_message(false);
										}
										
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								objs[0] = JsonParseHelper.getParseJsonError();
							}
						}

						@Override
						public void hcpoError(String errorStr) {
							// Requests are allowed again, but getMsgIndex is not advanced, so the
							// next request asks for the same page.
							isRequest = true;
							if(isShowLoad){
								mHandler.sendEmptyMessage(4);
							}
						}
					});
		}

	}
	
	/**
	 * Saves the user from the whole response text and, for other users, stores the relation code
	 * just resolved from relation_flag. An exception from saving leaves checkOutUserInfo
	 * unchanged.
	 */
	private void parseUserInfo(String strOk ,boolean isSave){
		try {
			BeanUserInfoOneItem item = c_comm_helper.c_fun.saveUserInfo(mContext, strOk);
			if(friendRelation != 0){
				FriendDao.friendAddOrUpdate(mContext, UserHelper.getUserid(mContext), checkOutUserId, friendRelation);
			}
			checkOutUserInfo = item ;
			
			setData();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 将返回到数据进行解析保存入库
	 */
	private void parseMainTopicMsgInfo(JSONArray jsonArray) {
		// Each element's one_message is Base64-decoded with decode_ex into a MessageItem, flagged
		// as sent with send state 0, and added to the message table. A JSONException stops the
		// loop, so elements before the failing one stay saved.
		try {
			MessageItem messageItem = null;
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject one_item = jsonArray.getJSONObject(i);
				String str_one_msg_ex = Base64Utils.decode_ex(one_item.getString("one_message"));
				messageItem = new MessageItem(str_one_msg_ex);
				if (messageItem != null && messageItem.getmMessageContent() != null) {
					messageItem.getmMessageContent().setB_send_data_ok(true);
					messageItem.setSendState(0);
					MessageDao.addMessage(mContext, messageItem);
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	/** 加载本地数据库话题列表
	 * @param isChangAdapter 是否切换adapter
	 */
	private void loadLocalDate(boolean isChangAdapter) {
		// The first call creates updateMessageItems and sets isInitAdapter; each later call clears
		// the list and clears the flag.
		if (messageItems == null) {
			messageItems = new ArrayList<BeanGroupInfoOrMsgInfo>();
		}
		if (updateMessageItems == null) {
			updateMessageItems = new ArrayList<BeanGroupInfoOrMsgInfo>();
			isInitAdapter = true;
		} else {
			updateMessageItems.clear();
			isInitAdapter = false;
		}
		BeanGroupInfoOrMsgInfo mGroupInfoOrMsgInfo = null;
		MessageItem messageItem= null;
		 long server_time_long = ServerTimeHelper.getInstance(mContext).getServerTimeInMillis();
		int msgOffset = 0;
		// Offset for the table read: 0 while getMsgIndex is 0, otherwise the number of items
		// already shown. Example: 5 items shown and getMsgIndex 1 give offset 5, so the read
		// starts after those 5.
		if(getMsgIndex !=0&&messageItems != null ){
			msgOffset = messageItems.size();
		}
		List<MessageItem> list =null;
		c_group_bean groupBean = null;
		//       如果集团屏蔽  去掉  noMsgItem显示
		if (!DisableHelper.isDisabled(mContext,"DISABLE_GROUP")) {
			list = MessageDao.getMainTopicMsgList(mContext, checkOutUserId,
					server_time_long, false,
					msgOffset,
					5);   //每次获取五条
			 // Walks the rows from last to first, so updateMessageItems holds them in reverse of
			 // the DAO's order. A row whose receiver group GroupInfoListHelper does not know is
			 // deleted from the message table and not shown.
			 for(int i=list.size()-1 ; i>=0 ;i--){
				 messageItem = list.get(i);
				 mGroupInfoOrMsgInfo = new BeanGroupInfoOrMsgInfo();
				 groupBean = GroupInfoListHelper.get_instance().getGroupInfo(mContext, messageItem.getUser_receive_id());
				 mGroupInfoOrMsgInfo.setGroupBean(groupBean);
				 mGroupInfoOrMsgInfo.setMsgBean(messageItem);
				 
				 if(groupBean == null){
					 MessageDao.messageDeleteMessage(mContext, messageItem.getMessage_sn_ex());
				 }else{
					 updateMessageItems.add(mGroupInfoOrMsgInfo);
				 }
			 }
			 LLog.d("dev","集合大小="+updateMessageItems.size()+"==="+(updateMessageItems.size()<10)+"---"+getMsgIndex);
			 // isLoad is never set back to true, so once a read yields fewer than 10 usable items,
			 // scrolling stops requesting pages for the life of this page.
			 if (updateMessageItems.size()< 10) {
				 isLoad = false ;
			 }
			 // Queued before the case 6 message below, so the clear in case 2 runs first.
			 mHandler.sendEmptyMessage(2);
			// Only the first call posts case 6 itself; later calls rely on hcpoOk to post it after
			// getMsgIndex is advanced.
			if(isInitAdapter){
				send_mhandler_message(false);
			}
		}
	}
	/**
	 * false posts arg1 1 (notify or create the adapter); true posts arg1 2 (always attach a new
	 * one).
	 */
	public void send_mhandler_message(boolean isChangAdapter){
		Message msg = new Message();
			if(!isChangAdapter){
				msg.what = 6;
				msg.arg1 = 1;
			}else{
				msg.what = 6;
				msg.arg1 = 2;
			}
		mHandler.sendMessage(msg);
	}
	

	/**
	 * urlId 101 adds or requests the user and 106 deletes the friend; the success handler tells
	 * them apart by friendRelation, not by urlId. Only 101 touches the add button's enabled state.
	 */
	private void userAddFriend(int urlId) {
		// Without network the call ends after the prompt, and the add button is enabled again.
		if (!PhoneHelper.checkNetworkAndPrompts(mContext)) {
			if (urlId == 101) {
				addFriendRL.setEnabled(true);
			}
		} else {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("userid_myself", UserHelper.getUserid(mContext));
			map.put("userid_other", checkOutUserId);
			final int FURL = urlId;
			c_comm_helper.c_fun.commit_date_server.post_commit(urlId, map,
					new post_commit_interface() {
						@Override
						public void success(String str_ok) {
							if (FURL == 101) {
								addFriendRL.setEnabled(true);
							}
							try {
								JSONObject json_obj = JSONUtils.getJSONByString(str_ok);
								if (json_obj != null) {
									String statue_str = json_obj.getString("status");
									// status "0" is success; any other status shows an error tip.
									if ("0".equals(statue_str)) {
										if(friendRelation == 1 || friendRelation == 2){
											JSONObject obj_json = json_obj.getJSONObject("content");
											String attention_flag_str = obj_json.getString("attention_flag");
											// attention_flag 0 leaves a pending request (2) and
											// broadcasts WEME_ADD_FRIEND locally; 1 makes the
											// users friends (3), dispatches notify code 128, and
											// on a worker thread sets this user's friend
											// notifications with status 1 to status 0 and calls
											// addGameFriend.
											if ("0".equals(attention_flag_str)) {
												friendRelation = 2;
												LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("WEME_ADD_FRIEND").putExtra("userid", checkOutUserId));
											} else if ("1".equals(attention_flag_str)) {
												friendRelation = 3;
												NotifyDispatch.getInstance(mContext).disptchNotifyCallback( 128,"");
												//修改数据库中状态 
												TaskManager.getInstance().getworkThreadPool().execute(new Runnable() {
													@Override
													public void run() {
														List<NotifyBean>	mNotifyBeans =  NotifyDao.queryFriendsNotifysByStatus(mContext,UserHelper.getUserid(mContext), 1);
														if(mNotifyBeans!=null){
															for(NotifyBean mBean:mNotifyBeans){
																if(mBean.getSendUserId().equals(checkOutUserId)){
																	mBean.setNotifyStatus(0);
																	NotifyDao.saveToDB(mContext, mBean);
																}
															}
														}
														CallbackManager.getInstance().addGameFriend(mContext, checkOutUserId);
													}
												});
											} 
											// Layout and stored relation are updated for any
											// attention_flag; a value other than 0 or 1 keeps the
											// old code.
											initHiddenShow();
											FriendDao.friendAddOrUpdate(mContext, UserHelper.getUserid(mContext), checkOutUserId, friendRelation);
											if(friendRelation == 2){
												showTips(R.string.weme_str_follow_user_req_success);
											}else if(friendRelation == 3){
												showTips(R.string.weme_str_follow_user_add_success);
											}
										} else if(friendRelation == 3){
											friendRelation = 1;
											initHiddenShow();
											FriendDao.deleteFriend(mContext, UserHelper.getUserid(mContext), checkOutUserId);
											WindowHelper.showTips(mContext,mContext.getResources().getString(R.string.weme_str_follow_delelte_user_other_success));
											TaskManager.getInstance().getworkThreadPool().execute(new Runnable() {
												@Override
												public void run() {
													CallbackManager.getInstance().delGameFriend(mContext, checkOutUserId);
												} 
											});
										}
									} else {
										addErrorTips();
									}
								}
							} catch (Exception e) {
								addErrorTips();
								e.printStackTrace();
							}
						}

						@Override
						public void error() {
							if (FURL == 101) {
								addFriendRL.setEnabled(true);
							}
							addErrorTips();
						}
					});
		}
		
	}
	private void showTips(int resId){
		WindowHelper.showTips(mContext,mContext.getResources().getString(resId));
	}
	private void addErrorTips(){
		// Picks the text by the current relation: 1 or 2 means an add failed, anything else a
		// delete failed.
		if (friendRelation == 1 || friendRelation == 2) {
			WindowHelper.showTips(getApplicationContext(),mContext.getResources().getString(R.string.weme_str_follow_add_user_other_error));
		} else {
			WindowHelper.showTips(getApplicationContext(),mContext.getResources().getString(R.string.weme_str_follow_delelte_user_other_error));
		}
	}
	/**
	 * 显示加载窗口
	 */
	private void showPopwindowLoad() {
		dialog = c_my_dialog.getWeakSpinnerDialog(mContext);
		dialog.show();
	}

	/**
	 * 取消加载窗口
	 */
	private void dimissPopwindowLoad() {
		// Nulling the field makes repeated calls, such as case 4 after case 0, do nothing.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
	

	private void showPopupWindow() {
		// A new popup is built on each title click; popupDismiss nulls the field afterwards.
		popupWindow = new PopupWindow(mContext);
		View mMenuView = LayoutInflater.from(mContext).inflate(R.layout.weme_user_info_space_three_popupwindow, null);
		mMenuView.findViewById(R.id.weme_tv_user_info_delete).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UserOperationDao.save2DBEX(mContext, UserOperationComm.userInfoRightDeleteFriends);
						popupDismiss();
						showDialog();
					}
				});
		// The report entry only closes the popup.
		mMenuView.findViewById(R.id.weme_tv_user_info_report).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popupDismiss();
					}
				});
		popupWindow.setContentView(mMenuView);
		popupWindow.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		// Gives the popup a fully transparent background.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		popupWindow.setBackgroundDrawable(dw);
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch released above the top of the inner menu layout closes the popup; every
				// touch on the menu view is consumed.
				int height = mMenuView.findViewById(R.id.weme_ll_user_info_three_dialog).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						popupDismiss();
					}
				}
				return true;
			}
		});
	}

	private void showDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
		builder.setMessage(R.string.weme_str_user_info_space_tips_content).setNegativeButton(android.R.string.cancel,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setPositiveButton(R.string.weme_str_two_reply_msg_delete,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Delete runs only while the user is still a friend; url id 106 reaches the delete
				// branch of userAddFriend's success handler.
				if(friendRelation == 3){
					userAddFriend(106);
				}
			}
		}).create().show();
	}

	private void popupDismiss() {
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		UserOperationDao.save2DBEX(mContext, UserOperationComm.userInfoSysBackKey);
		exit();
	}

	private void exit() {
		// Dismisses any loading dialog before WindowHelper finishes the page.
		dimissPopwindowLoad();
		WindowHelper.exitActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes onCreate's EventBus and local-receiver registration; receiver is non-null only on
		// one's own profile.
		EventBus.getDefault().unregister(this);
		if (messageItems != null) {
			messageItems.clear();
			messageItems = null;
		}
		checkOutUserInfo = null;
		if(receiver!=null){
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
		}
	}
	
	/**
	 * Creates a chat session with this user on the server (url 1201). Both callbacks return early
	 * when isActivityNull reports true. On success the session is saved and handler case 1 opens
	 * it; a JSONException or request error shows a failure tip, and case 4 closes the loading
	 * dialog.
	 */
	private void createChatGroup(){
		HashMap<String,Object> o_map = new HashMap<String,Object>();
		o_map.put("userid", UserHelper.getUserid(getApplicationContext()));
		o_map.put("members", checkOutUserId);
		HttpClientEx.hcPost(HttpWrapper.getWhUrl(1201),o_map,new IHttpClientPost() {
			@Override
			public void hcpoOk(String strOk) {
				if(isActivityNull()) return;
				try {
					JSONObject json = new JSONObject(strOk);
					if (json != null) {
						// The session fields come from the reply's content object.
						json = json.optJSONObject("content");
						SessionBean bean = new SessionBean(json);
						SessionDao.saveSesion2DBEX(Weme_UserInfoSpaceActivity.this, bean);
						mHandler.obtainMessage(1, bean).sendToTarget();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					WindowHelper.showTips(Weme_UserInfoSpaceActivity.this,
							"创建聊天失败");
					mHandler.obtainMessage(4).sendToTarget();
				}
			}

			@Override
			public void hcpoError(String errorStr) {
				if(isActivityNull()) return;
				WindowHelper.showTips(Weme_UserInfoSpaceActivity.this,	"创建聊天失败");
				mHandler.obtainMessage(4).sendToTarget();
			}
		});
	}
}
