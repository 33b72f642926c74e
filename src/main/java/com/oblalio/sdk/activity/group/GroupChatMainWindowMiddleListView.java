/*
 * Shows a group's topic list, where each main message carries up to two reply previews. Rows come
 * from pages of the local message database and from server pulls, and are kept in mListMessage,
 * the list the adapter draws. onActivityCreated reads the group id and a base index, then
 * onActivityInIt sets up the data, the view and the receivers, loads one local page and starts the
 * first server pull (type 1). Pull-to-refresh (type 2) and load-more (type 3) also go through
 * get_svr_off_message. On success, the next database page is staged in mListMessage_temp and then
 * merged into the list. EventBus events and broadcasts change send state, reply previews, counters
 * and user info in place. A new-message banner is kept at index 0.
 */
package com.oblalio.sdk.activity.group;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.oblalio.sdk.R;
import com.oblalio.sdk.adapter.group.GroupChatMainWindowMiddleListViewAdapter;
import com.oblalio.sdk.adapter.group.GroupChatMainWindowMiddleListViewCentreItem;
import com.oblalio.sdk.bean.BeanNewMessage;
import com.oblalio.sdk.bean.BeanZanCaiReply;
import com.oblalio.sdk.bean.MessageItem;
import com.oblalio.sdk.bean.c_bean_message_main;
import com.oblalio.sdk.bean.c_broadcast_message_svr_data;
import com.oblalio.sdk.bean.callback.BeanDeleteMessageCallback;
import com.oblalio.sdk.bean.callback.BeanIsShowImputCallback;
import com.oblalio.sdk.bean.callback.BeanResendMsgCallback;
import com.oblalio.sdk.bean.callback.BeanSendMsgErrorCallback;
import com.oblalio.sdk.bean.callback.BeanUpdateUserInfoCallback;
import com.oblalio.sdk.comm.AppDefine;
import com.oblalio.sdk.comm.UserOperationComm;
import com.oblalio.sdk.db.dao.MessageDao;
import com.oblalio.sdk.db.dao.UserOperationDao;
import com.oblalio.sdk.dialog.c_my_dialog;
import com.oblalio.sdk.fragment.BaseFragment;
import com.oblalio.sdk.helper.CacheUserInfoListHelper;
import com.oblalio.sdk.helper.ConversationHttpHelper;
import com.oblalio.sdk.helper.PhoneHelper;
import com.oblalio.sdk.helper.ServerTimeHelper;
import com.oblalio.sdk.helper.WindowHelper;
import com.oblalio.sdk.interfaces.i_get_off_message;
import com.oblalio.sdk.utils.LLog;
import com.oblalio.sdk.utils.PreferencesUtils;
import com.oblalio.sdk.view.Weme_CustomDropDownRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GroupChatMainWindowMiddleListView extends BaseFragment {

	public static long recordMilisecond = 0;
	private Context mContext;
	private Weme_CustomDropDownRefreshListView mlistview;
	private RelativeLayout noMsgTips;
	private GroupChatMainWindowMiddleListViewAdapter chatWindowAdapter;
	/**
	 * Counts the local database pages loaded since the last reset. While it is 0, the next local
	 * load also puts the getMsgErrorList rows in front, and the first request shows the spinner.
	 */
	private int current_page_num = 0; // 当前页面

	/**
	 * The adapter gets this same list in initView, so each change must be followed by
	 * notifyDataSetChanged. It can hold the BeanNewMessage banner, so loops that read
	 * getMainMsgItem skip that entry.
	 */
	private ArrayList<c_bean_message_main> mListMessage;
	/**
	 * Staging buffer. getLocalMainMsg fills it, and either get_db_message_list_add_to_adapter or
	 * add_db_to_adapter moves its rows into mListMessage.
	 */
	private ArrayList<c_bean_message_main> mListMessage_temp;

	/**
	 * Created lazily by refreshHead and reused, so remove() and add(0, …) always act on the same
	 * object.
	 */
	private BeanNewMessage newMessage;

	private c_my_dialog dialog;

	// ~当前圈子id
	private String chat_window_user_receive_id = "0";

	/**
	 * Self reference set in initData and passed to the adapter in initView, so initData must run
	 * first.
	 */
	private GroupChatMainWindowMiddleListView middleListView;
	/**
	 * Insert position chosen by onEvent(MessageItem). onResume reads it to scroll to the new
	 * topic.
	 */
	private int index;
	/**
	 * Highest stored idx_ex for this group plus one, used as the start point for database page
	 * reads. A value of 1 means the lookup returned 0, and the code treats that as no base (0).
	 */
	private long last_message_idx_ex;

	/**
	 * While true, get_svr_off_message returns at once. stop_top_and_botton(true) sets it, and a
	 * refresh or stop_top_and_botton(false) clears it.
	 */
	private boolean b_add_botton_listview_group_creat_info = false; // 列表底部是否添加了 已经没有讨论了
															// 标志
	private boolean b_is_geting_off_message = false; // 是否在获取消息
	/**
	 * Makes sure the spinner dialog can appear only for the very first request.
	 */
	private boolean b_first_get_off_message = false; // 是否获取消息

	private boolean b_firtt_get_group_memery_list_ok = true;

	/**
	 * When true, the next non-empty server reply clears the list and the page counter before
	 * reloading from the database. It starts true, is set again on refresh and is cleared after
	 * such a reply.
	 */
	private boolean b_init_svr_data = true; // 重新从服务器获取消息

	/**
	 * Cursor returned by the server and sent back with the next request. Types 1 and 2 reset it to
	 * "0" so they start from the newest data.
	 */
	private String FinallyMsgSvrId = "0";

	/**
	 * Created in initData during onActivityCreated, so a what=1 merge runs on the main looper and
	 * can touch the adapter.
	 */
	private MyHandler mMyHandler = null; // 主线程的handler

	// 线程池
	private ExecutorService mExecutorService;

	// 点击响应属性
	public boolean b_click_enable = false;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The argument is read here, and onActivityInIt maps a null or "null" id to "0".
		super.onActivityCreated(savedInstanceState);
		if (getArguments() != null) {
			this.chat_window_user_receive_id = getArguments().getString(
					"group_id");
		}

		// 先取得之前最后一条消息的idx_ex
		last_message_idx_ex = MessageDao.message_get_max_idx_ex(getActivity(),
				String.valueOf(chat_window_user_receive_id)) + 1;
		// Runs after the base index is read, so the first local page starts from that base.
		onActivityInIt();

	}

	/**
	 * Caches the application context, which the database, network and preference helpers use.
	 * Views are looked up later in initView through getView(), which works because
	 * onActivityCreated comes after this method.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity().getApplicationContext();
		return inflater.inflate(
				R.layout.weme_group_chat_main_window_middle_item, container,
				false);
	}

	/**
	 * Set when a newly sent topic is inserted. onResume uses it once, then clears it.
	 */
	private boolean scroll_to_top = false;

	@Override
	public void onPause(){
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (chatWindowAdapter != null) {
			chatWindowAdapter.notifyDataSetChanged();
			if (scroll_to_top) {
				if (index != 0) {
					mlistview.setSelection(index + 1);
				} else {
					mlistview.setSelection(chatWindowAdapter.getCount());
				}
				scroll_to_top = false;
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			last_message_idx_ex = 0;
			getActivity()
					.unregisterReceiver(m_broadcast_update_reply_number);
			m_broadcast_update_reply_number = null;
			getActivity().unregisterReceiver(m_broadcast_download_userinfo);
			m_broadcast_download_userinfo = null;

			getActivity().unregisterReceiver(msgSendOk);
			msgSendOk = null;
			CacheUserInfoListHelper.get_instance().clear_all();
			// 注销事件总线
			EventBus.getDefault().unregister(this);
			// 关闭线程池
			mExecutorService.shutdown();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mListMessage.clear();
		mListMessage = null;
	}

	/**
	 * The adapter gets the group id through Integer.valueOf, so the id must be numeric;
	 * onActivityInIt already maps a null or "null" id to "0".
	 */
	private void initView() {

		final View view = this.getView();

		mlistview = (Weme_CustomDropDownRefreshListView) view
				.findViewById(R.id.weme_id_group_chat_main_window_middle_ll);
		
		noMsgTips = (RelativeLayout) view
				.findViewById(R.id.weme_rl_group_main_no_msg_tips_item);
		noMsgTips.setVisibility(View.GONE);

		int mDensity = (int) PhoneHelper.getDeviceTargetDensity(getActivity());
		chatWindowAdapter = new GroupChatMainWindowMiddleListViewAdapter(
				getActivity(), Integer.valueOf(chat_window_user_receive_id),
				mListMessage, mDensity, mlistview, true,
				Integer.valueOf(chat_window_user_receive_id), middleListView);
		mlistview.setAdapter(chatWindowAdapter);

		// 点击事件
		chatWindowAdapter
				.setOnItemOptionalClickListener(new GroupChatMainWindowMiddleListViewAdapter.OnItemOptionalClicklistener() {

					@Override
					public void onReviewClick(int position) {
						// Adds the header count because adapter positions do not include the
						// list's header views.
						mlistview.setSelectionFromTop(
								mlistview.getHeaderViewsCount() + position, 0);
					}
				});

		mlistview.setOnRefreshListener(new Weme_CustomDropDownRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Clears both guard flags so the request gets through, and sets b_init_svr_data so
				// a successful reply rebuilds the list from the start.
				if (PhoneHelper.checkNetworkAndPrompts(mContext)) {

					    UserOperationDao.save2DBEX(mContext, UserOperationComm.onClickMainTopicDropDownRefresh);

					b_init_svr_data = true;
					b_is_geting_off_message = false;
					b_add_botton_listview_group_creat_info = false;
					mlistview.setCanLoadMore(true);
					mlistview.setShowFooter(false);
					get_svr_off_message(2);
				} else {
					// With no network, this only ends the refresh animation.
					mlistview.onRefreshComplete();
				}
			}
		});
		mlistview.setOnLoadListener(new Weme_CustomDropDownRefreshListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// The flags are left as they are, so once the end has been reached the guard in
				// get_svr_off_message turns off load-more.
				if (PhoneHelper.checkNetworkAndPrompts(mContext)) {
					   UserOperationDao.save2DBEX(mContext, UserOperationComm.onClickMainTopicPullUpLoad);

					get_svr_off_message(3);
				} else {
					mlistview.onLoadMoreComplete();
				}
				
			}
		});
		mlistview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Each move event posts a BeanIsShowImputCallback with id 1000. Returning false
				// lets the list still scroll.
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					final BeanIsShowImputCallback callback = new BeanIsShowImputCallback();
					callback.setId(1000);
					EventBus.getDefault().post(callback);
					break;
				}
				return false;
			}
		});
		

	}

	/**
	 * Must run before initView, because the adapter needs mListMessage and middleListView. It also
	 * registers for EventBus, which brings in the onEvent handlers below.
	 */
	private void initData() {

		// 注册事件总线
		EventBus.getDefault().register(this);
		middleListView = this;

		// 线程池
		mExecutorService = Executors.newFixedThreadPool(3);

		// 创建一个集合，用于存放从数据库中取出来的数据
		mListMessage = new ArrayList<c_bean_message_main>();
		mListMessage_temp = new ArrayList<c_bean_message_main>();

		mMyHandler = new MyHandler();
	}

	/**
	 * Registers the three receivers that onDestroy unregisters. Each action name is built with
	 * AppDefine.addPrefix.
	 */
	private void initBroadcast() {
		getActivity().registerReceiver(
				msgSendOk,
				new IntentFilter(AppDefine.addPrefix(getActivity(),
						"define_app_broadcast_message_send_ok")));

		getActivity().registerReceiver(
				m_broadcast_download_userinfo,
				new IntentFilter(AppDefine.addPrefix(getActivity(),
						"define_activity_broadcast_action_svr_2_myself")));

		getActivity().registerReceiver(
				m_broadcast_update_reply_number,
				new IntentFilter(AppDefine.addPrefix(getActivity(),
						"define_activity_broadcast_action_update_reply_number")));
	}

	/**
	 * The order matters. Data and the handler come first, then the adapter binding, then the
	 * receivers, then one local page (merged through MyHandler what=1), and finally the first
	 * server pull.
	 */
	private void onActivityInIt() {
		if ((chat_window_user_receive_id != null && chat_window_user_receive_id
				.equals("null")) || chat_window_user_receive_id == null) {
			chat_window_user_receive_id = "0";
		}

		initData();
		initView();
		initBroadcast();

		// 先从本地数据库取出消息
		if (chat_window_user_receive_id != null) {
			getLocalMainMsg(true);
		}

		get_svr_off_message(1);
	}

	/**
	 * what=0 only redraws. what=1 merges the staged rows into the shown list.
	 */
	class MyHandler extends Handler {

		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 0:
				chatWindowAdapter.notifyDataSetChanged();
				break;
			case 1:
				get_db_message_list_add_to_adapter();
				break;

			default:
				break;
			}

			super.dispatchMessage(msg);
		}

	}

	/**
	 * Type of the last request that was let through (1 initial, 2 refresh, 3 load-more). The merge
	 * code and the callbacks read it to choose between closing the refresh and closing load-more.
	 */
	private int loadType = 1; // 上拉下拉标示

	/**
	 * Reads one database page, reverses its order into mListMessage_temp and wraps each row with
	 * reply previews. Example: the database returns [a,b,c], so temp becomes [c,b,a]. On page 0,
	 * with getMsgErrorList returning [e1,e2], temp becomes [e1,e2,c,b,a]. With isUpdate true the
	 * merge is posted to MyHandler. With false, the caller merges the rows itself.
	 */
	private synchronized void getLocalMainMsg(boolean isUpdate) {
		ArrayList<MessageItem> msgList = getChatMsgFromData(true);
		if (msgList != null && msgList.size() > 0) {
			mListMessage_temp.clear();
			for (int i = (msgList.size() - 1); i >= 0; i--) {
				MessageItem msgItem = msgList.get(i);
				if (msgItem != null) {
					c_bean_message_main mainMsgItem = addReplyMsgList(msgItem);
					if (mainMsgItem != null){
						mListMessage_temp.add(mainMsgItem);
					}
				}
			}
			if (current_page_num == 0) {
				ArrayList<c_bean_message_main> mainMsgError = getMsgErrorList();
				if (mainMsgError.size() > 0){
					mListMessage_temp.addAll(0, mainMsgError);	
				}
			}

			// The page counter moves forward only when rows came back.
			current_page_num++;
		} else {
			// An empty page just ends the load-more spinner.
			mlistview.onLoadMoreComplete();
		}
		if (isUpdate) {
			mMyHandler.sendEmptyMessage(1);
		}
	}

	/**
	 * Inserts the staged rows at index 1 when the list already has rows, so the first item stays
	 * on top. Otherwise it inserts at index 0. Example: [x,y] plus [p,q] gives [x,p,q,y].
	 */
	private void get_db_message_list_add_to_adapter() {
		if (mListMessage_temp == null || mListMessage_temp.size() == 0) {
			return;
		}

		int index = 0;
		if (mListMessage != null && mListMessage.size() > 0) {
			index = 1;
		}
		if (mListMessage != null && mListMessage_temp != null)
			mListMessage.addAll(index, mListMessage_temp);
		if (chatWindowAdapter != null) {
			chatWindowAdapter.notifyDataSetChanged();
		}

		hide_frist_progress();

		// Only types 1 and 2 clear the staging buffer here, and they hide the footer when fewer
		// than 10 rows are shown.
		if (1 == loadType || 2 == loadType) {
			mListMessage_temp.clear();
			if (mListMessage != null && mListMessage.size() < 10) {
				mlistview.hideFooterMore();
			}
		} else {
			mlistview.onLoadMoreComplete();
		}

		// A new Handler tied to the current thread's looper runs start_get_group_meemery_list one
		// second later.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				start_get_group_meemery_list();
			}
		}, 1000);

	}

	/**
	 * 从服务器拉取消息
	 * 
	 * @param type
	 *            1 初始加载 2 下拉刷新 3 上拉加载
	 */
	private void get_svr_off_message(final int type) {

		// Types 1 and 2 reset the cursor and save the current server time under
		// "topic_drop_down_refresh_time". This happens even when the guard below then skips the
		// request.
		if (1 == type || 2 == type) {
			FinallyMsgSvrId = "0";
			long timeLong = ServerTimeHelper.getInstance(mContext)
					.getServerTimeInMillis();
			PreferencesUtils.setLong(mContext,
					"topic_drop_down_refresh_time",
					timeLong);
		}

		// No activity, a request already running, or the end already reached all mean no request
		// is made. Only the matching spinner is closed, and for load-more the feature is also
		// turned off.
		if (getActivity() == null || b_is_geting_off_message
				|| b_add_botton_listview_group_creat_info) {
			if (1 == type || 2 == type) {
				mlistview.onRefreshComplete();
			} else {
				mlistview.setCanLoadMore(false);
				mlistview.onLoadMoreComplete();
			}
			return;
		}

		// Set before the call. The callbacks clear it, apart from the end-of-data cases.
		b_is_geting_off_message = true;
		loadType = type;

		// The spinner is shown only when nothing has loaded locally and no request has been made
		// before.
		if (current_page_num == 0 && !b_first_get_off_message) {
			show_first_progress();
		}

		b_first_get_off_message = true;

		// Sends the group id and the current cursor. Both callbacks below change fields shared
		// with the rest of this class.
		ConversationHttpHelper.getTopicListOrReplyListInfo(getActivity()
				.getApplicationContext(), chat_window_user_receive_id,
				FinallyMsgSvrId, new i_get_off_message() {

					@Override
					public void success(List<MessageItem> datas, int nums,
							String finallyMsgSvrId) {
						
						if (datas != null) {
							
							if(2 == type){
								WindowHelper.showTips(mContext, "刷新成功");
							}
							b_is_geting_off_message = false;
							hide_frist_progress();
							// Stored before the lifecycle check, so the next request goes on from
							// this cursor even if the activity is finishing.
							FinallyMsgSvrId = finallyMsgSvrId;
							if (GroupChatMainWindowMiddleListView.this != null
									&& GroupChatMainWindowMiddleListView.this
											.getActivity() != null
									&& !GroupChatMainWindowMiddleListView.this
											.getActivity().isFinishing()) {
								// A reply with a count of 0 sets both the in-flight and end flags,
								// so later load-more calls stop at the guard until a refresh
								// resets them.
								if (nums == 0) {
									b_is_geting_off_message = true;
									// 如果服务器传回为0长度消息，就不在拉取消息了
									stop_top_and_botton(true);
									if (1 == loadType
											|| 2 == loadType) {
										mlistview.onRefreshComplete();
									} else {
										mlistview.setCanLoadMore(false);
										mlistview.onLoadMoreComplete();
									}

								} else {

									// 查询数据库
									if (1 == last_message_idx_ex
											|| 0 == last_message_idx_ex) {
										last_message_idx_ex = MessageDao
												.message_get_max_idx_ex(
														getActivity(),
														String.valueOf(chat_window_user_receive_id)) + 1;
										if (1 == last_message_idx_ex)
											last_message_idx_ex = 0;
									}

									// 如果是要刷新，就要先重原始数据
									if (b_init_svr_data) {
										current_page_num = 0;
										mListMessage.clear();
									}

									if (b_init_svr_data) {
										last_message_idx_ex = MessageDao
												.message_get_max_idx_ex(
														getActivity(),
														String.valueOf(chat_window_user_receive_id)) + 1;
									}
									// Stages the rows without posting them. add_db_to_adapter
									// merges them right away on this path.
									getLocalMainMsg(false);

									int count = add_db_to_adapter();
									// If nothing was merged, the end of data is marked.
									if (count > 0) {
										chatWindowAdapter.notifyDataSetChanged();
									} else {
										stop_top_and_botton(true);
									}

									// 如果小于默认就不在拉取了
									if (nums < 10) {
										stop_top_and_botton(true);
									}
									updataViewShow();
									b_init_svr_data = false;
								}
							}

							new Handler().postDelayed(new Runnable() {
								public void run() {
									start_get_group_meemery_list();
								}
							}, 500);
						}

					}

					@Override
					public void failed(String errorStr) {
						LLog.d("GroupChat", "失败===" + errorStr);
						// Closes whichever spinner matches the type of the last request.
						if (1 == loadType || 2 == loadType) {
							mlistview.onRefreshComplete();
						} else {
							mlistview.onLoadMoreComplete();
						}

						if (getActivity() != null
								&& getActivity().isFinishing()) {
							return;
						}

						// When the device is offline the end flag is cleared so the user can try
						// again. A failure while online marks the end.
						if (!PhoneHelper.isNetworkOk(getActivity())) {
							stop_top_and_botton(false);

						} else {
							stop_top_and_botton(true);
						}

						// Error "1" during load-more keeps the in-flight flag set, which blocks
						// further load-more until a refresh. Any other failure clears it.
						if ("1".equals(errorStr)
								&& loadType == 3) { // 后面没有数据了
							b_is_geting_off_message = true;
						} else {
							b_is_geting_off_message = false;
						}
						hide_frist_progress();

						new Handler().postDelayed(new Runnable() {
							public void run() {
								start_get_group_meemery_list();
							}
						}, 500);

					}
				});
	}

	/**
	 * Returns null only for a null item. It first fills an empty display time from the item's long
	 * timestamp. Then it wraps the item and puts the first two replies the database returns into
	 * preview slots 1 and 2. Example: replies [r0,r1,r2] give slot1=r0 and slot2=r1, and r2 is
	 * dropped.
	 */
	private c_bean_message_main addReplyMsgList(MessageItem msgItem) {
		c_bean_message_main mainMsgItem = null;
		if (msgItem == null) {
			return null;
		}
		if (msgItem.getmMessageContent().getMessage_svr_send_time() == null
				|| msgItem.getmMessageContent().getMessage_svr_send_time()
						.isEmpty()) {
			msgItem.getmMessageContent().setMessage_svr_send_time(
					ServerTimeHelper.changeChatTime(msgItem
							.getmMessageContent().getMessage_svr_send_time_long()));
		}
		mainMsgItem = new c_bean_message_main();
		mainMsgItem.setMainMsgItem(msgItem);
		ArrayList<MessageItem> replyList = MessageDao.getReplyMessageList(
				mContext, msgItem.getMessage_sn_ex(), true,
				msgItem.getUser_receive_id(), false);

		if (replyList != null) {
			if (replyList.size() >= 2) {
				for (int i = 0; i < replyList.size(); i++) {
					if (i < 0)
						continue;
					MessageItem replyMsg = replyList.get(i);
					if (mainMsgItem.getReplyMainMsgItem1() == null) {
						mainMsgItem.setReplyMainMsgItem1(replyMsg);
					} else if (mainMsgItem.getReplyMainMsgItem2() == null) {
						mainMsgItem.setReplyMainMsgItem2(replyMsg);
					}
				}
			} else if (replyList.size() == 1) {
				MessageItem replyMsg = replyList.get(0);
				mainMsgItem.setReplyMainMsgItem1(replyMsg);
			}
		}

		return mainMsgItem;
	}

	/**
	 * The count of stored, sent rows already shown is passed as the offset, so each call reads the
	 * next page after them. A start value of 1 is turned into 0 after the first read.
	 */
	private ArrayList<MessageItem> getChatMsgFromData(boolean b_shun) {
		ArrayList<MessageItem> mList = MessageDao.getMainTopicMsgList(mContext,
				chat_window_user_receive_id + "", last_message_idx_ex, true,
				getLocalPageRowCount(), 1);
		if (1 == last_message_idx_ex)
			last_message_idx_ex = 0;
		return mList;
	}

	/**
	 * Counts shown rows whose main content is marked as sent, skipping the banner and wrappers
	 * with no main item. Example: [banner, failed f, sent a, sent b] gives 2.
	 */
	private int getLocalPageRowCount() {
		int count = 0;
		for (c_bean_message_main msgMain : mListMessage) {
			if (msgMain instanceof BeanNewMessage || msgMain.getMainMsgItem() == null) {
				continue;
			}
			if (msgMain.getMainMsgItem().getmMessageContent().isB_send_data_ok()) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Uses database mode 2 with a page size of 0. Unlike addReplyMsgList, it wraps these rows with
	 * no reply previews.
	 */
	private ArrayList<c_bean_message_main> getMsgErrorList() {
		ArrayList<MessageItem> mList = MessageDao.getMainTopicMsgList(mContext,
				chat_window_user_receive_id + "", last_message_idx_ex, false, 0,
				2);
		ArrayList<c_bean_message_main> mainMsgError = new ArrayList<c_bean_message_main>();
		for (MessageItem msgItem : mList) {
			c_bean_message_main mainMsgItem = new c_bean_message_main();
			mainMsgItem.setMainMsgItem(msgItem);
			mainMsgError.add(mainMsgItem);
		}
		return mainMsgError;
	}

	/**
	 * 把临时列表中的消息加入显示列表
	 * 
	 * @return 加入的消息条数
	 */
	private int add_db_to_adapter() {
		LLog.d("GroupChat", "页码="+current_page_num);
		int onLoadDataCount = 0;
		if (mListMessage_temp != null) {
			// When the last shown row is the bottom group-info marker, the new rows go in just
			// before it so the marker stays last. Example: [a,M] plus [b,c] gives [a,b,c,M].
			boolean b_add_botton = true;
			if (mListMessage.size() >= 1
					&& mListMessage
							.get(mListMessage.size() - 1).b_botton_create_group_info) {
				b_add_botton = false;
			}
			if (b_add_botton) {
				mListMessage.addAll(mListMessage_temp);
				// On the first page, the banner is moved back to index 0 if it has a positive
				// count.
				if (current_page_num == 1 && newMessage != null && newMessage.getNewMessageCount() > 0)  {
					mListMessage.remove(newMessage);
					mListMessage.add(0, newMessage);
				}
				
			} else {
				mListMessage.addAll(mListMessage.size() - 1, mListMessage_temp);
			}

			if (1 == loadType || 2 == loadType) {
				mlistview.onRefreshComplete();
				if(mListMessage.size() < 10){
					mlistview.hideFooterMore();
				}
			} else {
				mlistview.onLoadMoreComplete();
			}

			// The count is taken before the buffer is cleared, because the caller uses it to
			// decide whether the end was reached.
			onLoadDataCount = mListMessage_temp.size();
			mListMessage_temp.clear();

		}
		return onLoadDataCount;
	}

	/**
	 * Redraws the list unless its last row carries the b_botton_create_group_info marker. An empty
	 * list is also redrawn.
	 */
	public void check_botton_group_join() {
		if (mListMessage.size() > 0) {
			c_bean_message_main group_info_temp = mListMessage
					.get(mListMessage.size() - 1);
			if (!group_info_temp.b_botton_create_group_info) {
				chatWindowAdapter.notifyDataSetChanged();
			}
		} else {
			chatWindowAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Sets the end flag from b_flag and then redraws. It does nothing once the activity is gone or
	 * finishing. It locks the same monitor as getLocalMainMsg.
	 */
	private synchronized void stop_top_and_botton(boolean b_flag) {
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}

		if (b_flag) {
			b_add_botton_listview_group_creat_info = true;
		} else {
			b_add_botton_listview_group_creat_info = false;
		}
		check_botton_group_join();

	}

	private void start_get_group_meemery_list() {
		if (b_firtt_get_group_memery_list_ok) {
			b_firtt_get_group_memery_list_ok = false;
		}
	}

	/**
	 * Shows the list and dismisses the spinner when no request is running or rows already exist,
	 * and the view still exists. It always ends in updataViewShow, which hides the list again if
	 * it is empty.
	 */
	private void hide_frist_progress() {
		if ((!b_is_geting_off_message
				|| (mListMessage != null && mListMessage.size() > 0))
				&& getView() != null) {
			mlistview.setVisibility(View.VISIBLE);
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}

		}

		updataViewShow();
	}

	/**
	 * Calls hide_frist_progress first so an earlier dialog can be dismissed. It then hides both
	 * the list and the empty tip and keeps the new dialog so it can be dismissed later.
	 */
	private void show_first_progress() {
		hide_frist_progress();
		mlistview.setVisibility(View.GONE);
		noMsgTips.setVisibility(View.GONE);
		dialog = c_my_dialog.getWeakSpinnerDialog(getActivity());
		dialog.show();
	}

	private BroadcastReceiver msgSendOk = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				// A missing extra gives id 0. updateMsgState changes only the first row whose id
				// matches.
				int msgId = intent.getIntExtra("message_id", 0);
				updateMsgState(msgId);
			}
		}
	};

	// 下载用户信息完成的广播
	private BroadcastReceiver m_broadcast_download_userinfo = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only payloads of type 1538 are handled. Each one refreshes the cached user and then
			// the visible rows for that user.
			if (intent != null) {
				c_broadcast_message_svr_data data = intent
						.getParcelableExtra("content");
				if (data != null
						&& data.get_type() == 1538) {
					CacheUserInfoListHelper.get_instance().update(
							GroupChatMainWindowMiddleListView.this.mContext,
							data.get_user_id());
					update_listview_user_info(data.get_user_id());
				}
			}
		}
	};

	/**
	 * Copies the reply, zan and cai counts and the viewer's own zan/cai state into the first main
	 * item with a matching id. It redraws even when nothing matched. The serializable extra is
	 * read without a null check, so senders must include it.
	 */
	private BroadcastReceiver m_broadcast_update_reply_number = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (getActivity() != null && !getActivity().isFinishing()) {
				if (intent != null) {
					BeanZanCaiReply c_bean_zan_cai_reply = (BeanZanCaiReply) intent
							.getSerializableExtra("c_bean_zan_cai_reply");
					int main_msg_id = intent.getIntExtra("id", 0);
					int main_msg_reply_number = c_bean_zan_cai_reply
							.getReply_nums();
					int main_msg_zan_number = c_bean_zan_cai_reply.getZan_nums();
					int main_msg_cai_number = c_bean_zan_cai_reply.getCai_nums();

					c_bean_message_main temp_chat_message_main_class = null;
					for (int i = 0; i < mListMessage.size(); i++) {
						temp_chat_message_main_class = (c_bean_message_main) mListMessage
								.get(i);
						if (temp_chat_message_main_class instanceof BeanNewMessage)
							continue;
						if (temp_chat_message_main_class.getMainMsgItem()
								.getId() == main_msg_id) {
							((c_bean_message_main) mListMessage.get(i))
									.getMainMsgItem().getmMessageContent()
									.setM_nums_reply(main_msg_reply_number);
							((c_bean_message_main) mListMessage.get(i))
									.getMainMsgItem().getmMessageContent()
									.setM_nums_goo(main_msg_zan_number);
							((c_bean_message_main) mListMessage.get(i))
									.getMainMsgItem().getmMessageContent()
									.setM_nums_boo(main_msg_cai_number);
							((c_bean_message_main) mListMessage.get(i))
									.getMainMsgItem().getmMessageContent()
									.setB_me_had_boo(c_bean_zan_cai_reply.getMe_had_cai());
							((c_bean_message_main) mListMessage.get(i))
									.getMainMsgItem().getmMessageContent()
									.setB_me_had_goo(c_bean_zan_cai_reply.getMe_had_zan());
							break;
						}
					}
					chatWindowAdapter.notifyDataSetChanged();
				}
			}
		}
	};

	/**
	 * Removing and then adding at index 0 keeps exactly one banner at the top. A count of 0 or
	 * less removes it. Both paths redraw.
	 */
	public void refreshHead(int num, String headUrl) {
		if (newMessage == null) {
			newMessage = new BeanNewMessage();
		}
		newMessage.setHeadUrl(headUrl);
		newMessage.setNewMessageCount(num);
		if (num > 0) {
			mListMessage.remove(newMessage);
			mListMessage.add(0, newMessage);
			chatWindowAdapter.notifyDataSetChanged();
		} else {
			mListMessage.remove(newMessage);
			chatWindowAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Walks only the rows now on screen. Child index i-first maps an adapter position to its view.
	 * Only views tagged with a centre item are asked to refresh that user.
	 */
	private void update_listview_user_info(String user_id) {
		int first = 0;
		int visiblecounts = 0;
		if (mlistview != null) {
			first = mlistview.getFirstVisiblePosition();
			visiblecounts = mlistview.getChildCount();
			for (int i = first; i < (first + visiblecounts); i++) {
				// 子视图下标从第一个可见项开始计数
				View view = mlistview.getChildAt(i - first);
				if (view == null)
					continue;
				Object obj = view.getTag();

				if (obj instanceof GroupChatMainWindowMiddleListViewCentreItem) {
					GroupChatMainWindowMiddleListViewCentreItem obj_center_item = (GroupChatMainWindowMiddleListViewCentreItem) obj;
					if (obj_center_item != null)
						obj_center_item.update_user_info(user_id);
				}
			}
		}
	}

	/**
	 * 发送回复消息时，向主消息中插入回复消息
	 * 
	 * @param replyMsgItem
	 */
	private void addReplyMSgTOMain(MessageItem replyMsgItem, boolean is_svr) {
		//不是回复消息并且不是回复发送成功的消息，就抛弃
		if (!"-2".equals(replyMsgItem.getMessage_session_uuid())) {
			return;
		}
		// Finds the parent by comparing the parent's message_sn_ex with the reply's
		// message_md5_ex, and returns after the first match.
		for (c_bean_message_main mainMsg : mListMessage) {
			if (mainMsg instanceof BeanNewMessage) {
				continue;
			}

			// 说明是原文的所在地
			// 更新回复数
			if (!is_svr) {
				// For locally sent replies, the parent's reply count is read again from the
				// database.
				if (mainMsg.getMainMsgItem() != null
						&& mainMsg.getMainMsgItem().getMessage_sn_ex()
								.equals(replyMsgItem.getMessage_md5_ex())) {
					int replysNums = MessageDao.getReplyNum(mContext, mainMsg
							.getMainMsgItem().getMessage_sn_ex());
					mainMsg.getMainMsgItem().getmMessageContent()
							.setM_nums_reply(replysNums);
				}
			}
			// The newest reply moves into slot 1, the old slot 1 moves to slot 2 and the old slot
			// 2 is dropped. A reply whose sn already sits in either slot is ignored. Example:
			// [r1,r2] plus r3 gives [r3,r1].
			if (mainMsg.getMainMsgItem() != null
					&& mainMsg.getMainMsgItem().getMessage_sn_ex()
							.equals(replyMsgItem.getMessage_md5_ex())) {
				if (mainMsg.getReplyMainMsgItem1() != null
						&& mainMsg.getReplyMainMsgItem2() != null) {
					if (!replyMsgItem.getMessage_sn_ex().equals(
							mainMsg.getReplyMainMsgItem1().getMessage_sn_ex())
							&& !replyMsgItem.getMessage_sn_ex().equals(
									mainMsg.getReplyMainMsgItem2()
											.getMessage_sn_ex())) {
						mainMsg.setReplyMainMsgItem2(mainMsg
								.getReplyMainMsgItem1());
						mainMsg.setReplyMainMsgItem1(replyMsgItem);
					}
					return;
				}

				if (mainMsg.getReplyMainMsgItem1() != null) {
					if (!replyMsgItem.getMessage_sn_ex().equals(
							mainMsg.getReplyMainMsgItem1().getMessage_sn_ex())) {
						mainMsg.setReplyMainMsgItem2(mainMsg
								.getReplyMainMsgItem1());
						mainMsg.setReplyMainMsgItem1(replyMsgItem);
					}
					return;
				} else {
					mainMsg.setReplyMainMsgItem1(replyMsgItem);
					return;
				}
			}

		}
	}

	// 更新消息发送状态
	private void updateMsgState(int msgId) {
		c_bean_message_main msg_one = null;

		for (int i = 0; i < mListMessage.size(); i++) {
			msg_one = (c_bean_message_main) mListMessage.get(i);
			if (msg_one instanceof BeanNewMessage) {
				continue;
			}
			if (msg_one.getMainMsgItem().getId() == msgId) {
				msg_one.getMainMsgItem().setSendState(0);
				if (msg_one.getMainMsgItem().getmMessageContent()
						.isB_send_data_ok() == false) {

					final c_bean_message_main msg = msg_one;
					mListMessage.remove(msg_one);

					msg.getMainMsgItem().getmMessageContent()
							.setB_send_data_ok(true);
					int index = 0;
					if (mListMessage.size() >= 1) {
						// The slot is the number of entries anywhere in the list that are the
						// banner, have type "10" or "5", or are not yet sent. Example: [banner,
						// failed f, sent a, sent b] gives index 2, so the row goes in after f.
						for (c_bean_message_main msgMain : mListMessage) {
							if (msgMain instanceof BeanNewMessage) {
								index++;
							} else if (!"10".equals(msgMain.getMainMsgItem()
									.getTopicMsgType())
									&& !"5".equals(msgMain.getMainMsgItem()
											.getTopicMsgType())
									&& msgMain.getMainMsgItem()
											.getmMessageContent()
											.isB_send_data_ok()) {
								continue;
							} else {
								index++;
							}
						}
						mListMessage.add(index, msg);
					} else {
						mListMessage.add(index, msg);
					}

				} else {
					msg_one.getMainMsgItem().getmMessageContent()
							.setB_send_data_ok(true);

				}
				chatWindowAdapter.notifyDataSetChanged();
				break;

			} else if (msg_one.getReplyMainMsgItem1() != null
					&& msg_one.getReplyMainMsgItem1().getId() == msgId) {
				msg_one.getReplyMainMsgItem1().getmMessageContent()
						.setB_send_data_ok(true);
				msg_one.getReplyMainMsgItem1().setSendState(0);
				chatWindowAdapter.notifyDataSetChanged();
				break;
			} else if (msg_one.getReplyMainMsgItem2() != null
					&& msg_one.getReplyMainMsgItem2().getId() == msgId) {
				msg_one.getReplyMainMsgItem2().getmMessageContent()
						.setB_send_data_ok(true);
				msg_one.getReplyMainMsgItem2().setSendState(0);
				chatWindowAdapter.notifyDataSetChanged();
				break;
			}

		}

	}

	// 接收发送成功的消息
	public void onEvent(MessageItem msgItem) {
		msgItem.getmMessageContent().setB_send_data_ok(true);
		if ("-2".equals(msgItem.getMessage_session_uuid())) {// 是否是回复消息
			addReplyMSgTOMain(msgItem, false);
			chatWindowAdapter.notifyDataSetChanged();
			return;
		}
		
		c_bean_message_main mainMsgItem = addReplyMsgList(msgItem);

		index = 0;
		if (mainMsgItem != null) {
			mainMsgItem.getMainMsgItem().setSendState(2);
			if (mListMessage.size() >= 1) {
				for (c_bean_message_main msgMain : mListMessage) {
					if (msgMain instanceof BeanNewMessage) {
						index++;
					} else if (!"10".equals(msgMain.getMainMsgItem()
							.getTopicMsgType())
							&& !"5".equals(msgMain.getMainMsgItem()
									.getTopicMsgType())
							&& msgMain.getMainMsgItem()
									.getmMessageContent().isB_send_data_ok()) {
						continue;
					} else {
						index++;
					}
				}
				mListMessage.add(index, mainMsgItem);
			} else {
				mListMessage.add(index, mainMsgItem);
			}
			scroll_to_top = true;
			updataViewShow();
			chatWindowAdapter.notifyDataSetChanged();
		}
		
	}

	// 发送出错的回调
	public void onEvent(BeanSendMsgErrorCallback bean) {
		LLog.d("GroupChat", "发送失败回调=" + bean.message_n_id);
		c_bean_message_main msg_one = null;

		for (int i = 0; i < mListMessage.size(); i++) {
			msg_one = (c_bean_message_main) mListMessage.get(i);
			if (msg_one instanceof BeanNewMessage) {
				continue;
			}
			if (msg_one.getMainMsgItem().getId() == bean.message_n_id) {
				msg_one.getMainMsgItem().getmMessageContent()
						.setB_send_data_ok(false);

				final c_bean_message_main msg = msg_one;
				mListMessage.remove(msg_one);
				mListMessage.add(0, msg);
				// 新消息提示保持在最前
				if (newMessage != null && newMessage.getNewMessageCount() > 0) {
					mListMessage.remove(newMessage);
					mListMessage.add(0, newMessage);
				}
				chatWindowAdapter.notifyDataSetChanged();
				break;

			} else if (msg_one.getReplyMainMsgItem1() != null
					&& msg_one.getReplyMainMsgItem1().getId() == bean.message_n_id) {
				msg_one.getReplyMainMsgItem1().getmMessageContent()
						.setB_send_data_ok(false);
				chatWindowAdapter.notifyDataSetChanged();
				break;
			} else if (msg_one.getReplyMainMsgItem2() != null
					&& msg_one.getReplyMainMsgItem2().getId() == bean.message_n_id) {
				msg_one.getReplyMainMsgItem2().getmMessageContent()
						.setB_send_data_ok(false);
				chatWindowAdapter.notifyDataSetChanged();
				break;
			}
		}
	}

	// 重发
	public void onEvent(BeanResendMsgCallback bean) {
		c_bean_message_main msg_one = null;
		for (int i = 0; i < mListMessage.size(); i++) {
			msg_one = (c_bean_message_main) mListMessage.get(i);

			if (msg_one instanceof BeanNewMessage) {
				continue;
			}

			if (msg_one.getMainMsgItem().getId() == bean.message_n_id) {
				final c_bean_message_main msg = msg_one;
				mListMessage.remove(msg_one);
				msg.getMainMsgItem().getmMessageContent()
						.setB_send_data_ok(true);
				msg.getMainMsgItem().setSendState(2);
				if (mListMessage.size() >= 1) {
					int index = 0;
					for (c_bean_message_main msgMain : mListMessage) {
						if (msgMain instanceof BeanNewMessage) {
							index++;
						} else if (!"10".equals(msgMain.getMainMsgItem()
								.getTopicMsgType())
								&& !"5".equals(msgMain.getMainMsgItem()
										.getTopicMsgType())
								&& msgMain.getMainMsgItem()
										.getmMessageContent()
										.isB_send_data_ok()) {
							continue;
						} else {
							index++;
						}
					}
					mListMessage.add(index, msg);
				} else {
					mListMessage.add(0, msg);
				}
				chatWindowAdapter.notifyDataSetChanged();
				break;

			} else if (msg_one.getReplyMainMsgItem1() != null
					&& msg_one.getReplyMainMsgItem1().getId() == bean.message_n_id) {
				msg_one.getReplyMainMsgItem1().getmMessageContent()
						.setB_send_data_ok(true);
				chatWindowAdapter.notifyDataSetChanged();
				break;
			} else if (msg_one.getReplyMainMsgItem2() != null
					&& msg_one.getReplyMainMsgItem2().getId() == bean.message_n_id) {
				msg_one.getReplyMainMsgItem2().getmMessageContent()
						.setB_send_data_ok(true);
				chatWindowAdapter.notifyDataSetChanged();
				break;
			}

		}
	}

	/**
	 * Only the user cache is refreshed. The list is not redrawn here.
	 */
	public void onEvent(BeanUpdateUserInfoCallback bean) {
		if (bean != null) {
			CacheUserInfoListHelper.get_instance().update(getActivity(),
					bean._user_id);
		}
	}

	// 删除消息通知
	public void onEvent(BeanDeleteMessageCallback bean) {
		// Removing from mListMessage while the iterator is in use must be followed right away by
		// break, or the next call to next() would throw ConcurrentModificationException.
		c_bean_message_main mainMsg = null;
		Iterator<c_bean_message_main> iterator = mListMessage.iterator();
		if (iterator != null) {
			while (iterator.hasNext()) {
				mainMsg = iterator.next();
				if (mainMsg instanceof BeanNewMessage) {
					continue;
				}
				if (mainMsg.getMainMsgItem().getId() == bean.message_n_id) {
					mListMessage.remove(mainMsg);
					chatWindowAdapter.notifyDataSetChanged();
					updataViewShow();
					break;

				} else if (mainMsg.getReplyMainMsgItem1() != null
						&& mainMsg.getReplyMainMsgItem1().getId() == bean.message_n_id) {
					// After a reply is deleted, both slots are filled again from the database's
					// first two replies. If the database returns none, the other slot keeps its
					// earlier value.
					mainMsg.setReplyMainMsgItem1(null);
					ArrayList<MessageItem> replyList = MessageDao
							.getReplyMessageList(mContext, mainMsg
									.getMainMsgItem().getMessage_sn_ex(),
									true, mainMsg.getMainMsgItem()
											.getUser_receive_id(), false);
					if (replyList != null) {
						int conts = replyList.size();
						if (conts >= 2) {
							mainMsg.setReplyMainMsgItem2(replyList.get(1));
							mainMsg.setReplyMainMsgItem1(replyList.get(0));
						} else if (conts == 1) {
							mainMsg.setReplyMainMsgItem2(null);
							mainMsg.setReplyMainMsgItem1(replyList.get(0));
						}
					}

					// The reply count is read again from the database, and a negative value is
					// clamped to 0.
					int replyNums = MessageDao.getReplyNum(mContext, mainMsg
							.getMainMsgItem().getMessage_sn_ex());
					if (replyNums < 0) {
						replyNums = 0;
					}
					mainMsg.getMainMsgItem().getmMessageContent()
							.setM_nums_reply(replyNums);
					chatWindowAdapter.notifyDataSetChanged();
					updataViewShow();
					break;

				} else if (mainMsg.getReplyMainMsgItem2() != null
						&& mainMsg.getReplyMainMsgItem2().getId() == bean.message_n_id) {
					mainMsg.setReplyMainMsgItem2(null);
					ArrayList<MessageItem> replyList = MessageDao
							.getReplyMessageList(mContext, mainMsg
									.getMainMsgItem().getMessage_sn_ex(),
									true, mainMsg.getMainMsgItem()
											.getUser_receive_id(), false);
					if (replyList != null) {
						int conts = replyList.size();
						if (conts >= 2) {
							mainMsg.setReplyMainMsgItem1(replyList.get(0));
							mainMsg.setReplyMainMsgItem2(replyList.get(1));
						} else if (conts == 1) {
							mainMsg.setReplyMainMsgItem2(null);
							mainMsg.setReplyMainMsgItem1(replyList.get(0));
						}
					}
					int replyNums = MessageDao.getReplyNum(mContext, mainMsg
							.getMainMsgItem().getMessage_sn_ex());
					if (replyNums < 0) {
						replyNums = 0;
					}
					mainMsg.getMainMsgItem().getmMessageContent()
							.setM_nums_reply(replyNums);
					chatWindowAdapter.notifyDataSetChanged();
					break;
				}
			}
		}

		updataViewShow();
	}

	/**
	 * Shows either the list or the empty-message tip, depending on whether mListMessage has any
	 * rows. A null list counts as empty.
	 */
	private void updataViewShow() {
		if (mListMessage == null || mListMessage.size() == 0) {
			mlistview.setVisibility(View.GONE);
			noMsgTips.setVisibility(View.VISIBLE);
		} else {
			mlistview.setVisibility(View.VISIBLE);
			noMsgTips.setVisibility(View.GONE);
		}

	}
}
