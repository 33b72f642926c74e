/*
 * Shows one topic (the main message) with its second-level replies, the topic as the list header
 * and a reply-input fragment at the bottom. On create it reads the intent extras and looks the
 * topic up in the local database by id, or else by serial. If the topic is found, its replies are
 * loaded and the views built, and a quiet server sync follows when its send state is 0. If it is
 * not found, the screen fetches from the server behind a spinner and builds the views afterwards.
 * Later changes come from two broadcast receivers and several EventBus onEvent handlers; each
 * changes mainMsgInfo or the shared listData and then calls refreshListView. On leaving, the
 * screen compares the like, dislike and reply counts recorded at start with the current ones and
 * broadcasts any change, and exit passes the caller a result type when the topic or the reply has
 * vanished.
 */
package com.oblalio.sdk.activity.tworeply;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblalio.sdk.R;
import com.oblalio.sdk.activity.BaseFragmentActivity;
import com.oblalio.sdk.activity.group.Weme_MainTopicPublishInputWindowActivity;
import com.oblalio.sdk.adapter.tworeply.TopicTwoReplyListViewAdapter;
import com.oblalio.sdk.adapter.tworeply.TwoReplyMainTopicListViewViewHolder;
import com.oblalio.sdk.at.util.CallOtherUtil;
import com.oblalio.sdk.bean.BeanZanCaiReply;
import com.oblalio.sdk.bean.MessageItem;
import com.oblalio.sdk.bean.c_broadcast_message_svr_data;
import com.oblalio.sdk.bean.callback.BeanDeleteMessageCallback;
import com.oblalio.sdk.bean.callback.BeanReplayButtomHeightChangeCallback;
import com.oblalio.sdk.bean.callback.BeanResendMsgCallback;
import com.oblalio.sdk.bean.callback.BeanSelectEmotionCallback;
import com.oblalio.sdk.bean.callback.BeanSendMsgErrorCallback;
import com.oblalio.sdk.comm.AppDefine;
import com.oblalio.sdk.comm.UserOperationComm;
import com.oblalio.sdk.db.dao.MessageDao;
import com.oblalio.sdk.db.dao.UserOperationDao;
import com.oblalio.sdk.dialog.TwoReplyThrrePopupWindowDialog;
import com.oblalio.sdk.dialog.c_my_dialog;
import com.oblalio.sdk.fragment.BaseFragment.IViewCreateListener;
import com.oblalio.sdk.group.c_group_dialogs;
import com.oblalio.sdk.helper.CacheUserInfoListHelper;
import com.oblalio.sdk.helper.ConversationHttpHelper;
import com.oblalio.sdk.helper.PhoneHelper;
import com.oblalio.sdk.helper.WindowHelper;
import com.oblalio.sdk.helper.http.HttpSimpleAsyncCallback;
import com.oblalio.sdk.helper.http.group.GroupHttp;
import com.oblalio.sdk.interfaces.IHttpClientGetString;
import com.oblalio.sdk.interfaces.i_get_off_message;
import com.oblalio.sdk.interfaces.i_goo_boo_post;
import com.oblalio.sdk.utils.LLog;
import com.oblalio.sdk.utils.PreferencesUtils;
import com.oblalio.sdk.view.AndroidFullScreenKeyboardBug;
import com.oblalio.sdk.view.Weme_ExpressionView.OnExpressionStatusChangeListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @category 二级回帖详情
 */
public class Weme_TopicTwoReplyActivity extends BaseFragmentActivity {

	// 活动
	private Context mContext;

	// 消息id
	private int message_id = 0;
	/**
	 * Set from the intent extra in init and used once in onResume, which clears it, so the
	 * keyboard is raised only on the first resume.
	 */
	private boolean b_show_input_method;// 是否显示输入法键盘
	/**
	 * Created only in initView, so it stays null until the topic has been found locally or loaded
	 * from the server.
	 */
	private TopicTwoReplyBottomInput m_fragment_bottom;

	private TextView title_textV;
	private RelativeLayout cententArae;
	private c_my_dialog dialog;
	private c_my_dialog progressDialog;

	// 控件
	private ListView listView;// 列表：若干回帖消息

	// 数据
	private List<MessageItem> listData;// 回帖消息数组
	/**
	 * Both are created in initView together with the header; refreshListView and the handlers that
	 * use them need initView to have run.
	 */
	private TopicTwoReplyListViewAdapter adapter;
	private TwoReplyMainTopicListViewViewHolder headerViewHolder;

	/**
	 * receiveId and msgSn start from the extras and are replaced with the loaded topic's group id
	 * and serial; the server fetch uses them as keys.
	 */
	private String receiveId; // 群id
	private String msgSn;
	/**
	 * When present, the server's reply list must contain a reply with this serial, or the screen
	 * shows a tip and exits with EXIT_TYPE_REPLAY_NOT_EXSIT.
	 */
	private String replySn;

	public MessageItem mainMsgInfo;

	private View footView;

	/**
	 * Stays -1 until a BeanSelectEmotionCallback event sets it.
	 */
	public int reply_emotion_id = -1;
	/**
	 * Recorded only when message_id is non-zero; while it is null, notifyMainListRefresh never
	 * broadcasts.
	 */
	private BeanZanCaiReply c_bean_zan_cai_reply; // 主消息的赞、踩、回帖数。 以便返回时比较
	private TwoReplyThrrePopupWindowDialog popupDialog;

	/**
	 * Exit types 1 and 2 are returned to the caller with RESULT_OK as the "type" extra; type 0
	 * leaves the result unset.
	 */
	public static final int EXIT_TYPE_NORMAL = 0;
	public static final int EXIT_TYPE_MAIN_NOT_EXSIT = 1;
	public static final int EXIT_TYPE_REPLAY_NOT_EXSIT = 2;

	@Override
	protected void onCreate(Bundle savedInstance) {
		// Views are looked up before the keyboard helper and the listeners use listView, and init
		// runs before the receivers and EventBus registration.
		super.onCreate(savedInstance);
		mContext = this;
		setContentView(R.layout.weme_topic_two_reply_layout);
		findViewsById();
		AndroidFullScreenKeyboardBug.assistActivity(Weme_TopicTwoReplyActivity.this, findViewById(R.id.weme_id_topic_two_reply_title_rl1), listView);
		setListeners();
		init();
		initBroadcast();
		EventBus.getDefault().register(Weme_TopicTwoReplyActivity.this);
	}

	private void initBroadcast() {
		// The actions pass through AppDefine.addPrefix, so a sender must use the same prefixed
		// action for the filter to match.
		mContext.registerReceiver(msgSendOk, new IntentFilter(AppDefine.addPrefix(mContext, "define_app_broadcast_message_send_ok")));
		mContext.registerReceiver(m_broadcast_download_userinfo, new IntentFilter(AppDefine.addPrefix(mContext, "define_activity_broadcast_action_svr_2_myself")));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared before use so that later resumes do not pop the keyboard again.
		if (b_show_input_method) { // 是否要显示键盘
			b_show_input_method = false;
			show_input_method_scroll_listview();
		}
		// Like and dislike counts are re-synced on every resume, after a 300 ms delay on the main
		// thread.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				getZanCaiReplyFromSvr();

			}
		}, 300);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes exactly the two registrations made in initBroadcast and the EventBus registration
		// made in onCreate.
		mContext.unregisterReceiver(m_broadcast_download_userinfo);
		m_broadcast_download_userinfo = null;
		mContext.unregisterReceiver(msgSendOk);
		msgSendOk = null;
		EventBus.getDefault().unregister(Weme_TopicTwoReplyActivity.this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Records the operation code first, then broadcasts count changes to the list screen, then
		// leaves with the normal exit type.
		UserOperationDao.save2DBEX(mContext, 2352);
		notifyMainListRefresh();
		exit(EXIT_TYPE_NORMAL);
	}

	/** 发送消息广播 **/
	private BroadcastReceiver msgSendOk = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			LLog.d("ybd", "接收到话题发送成功的广播");
			if (intent != null) {
				// A missing extra gives 0, which matches only a message whose id is 0.
				int msgId = intent.getIntExtra("message_id", 0);
				updateMsgState(msgId);
			}
		}
	};

	/**
	 * 广播通知 更新用户信息
	 **/
	private BroadcastReceiver m_broadcast_download_userinfo = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent != null) {
				c_broadcast_message_svr_data data = intent.getParcelableExtra("content");
				if (data != null) {
					// Only broadcasts of type 1538 are handled: the user cache is refreshed for
					// that user id and the rows are redrawn.
					if (data.get_type() == 1538) {
						LLog.d("ybd", "用户Id=" + data.get_user_id());
						CacheUserInfoListHelper.get_instance().update(mContext, data.get_user_id());
						// 遍历listdata列表 是否有userid一样的，有则更新
						updateListviewUserInfo(data.get_user_id());
					}
				}
			}
		}
	};

	/**
	 * 找到Activity里的控件
	 */
	private void findViewsById() {
		cententArae = (RelativeLayout) findViewById(R.id.weme_rl_tow_reply_content_area);
		title_textV = (TextView) findViewById(R.id.weme_id_topic_two_reply_titile_name_tv);
		listView = (ListView) findViewById(R.id.weme_id_topic_two_reply_centre_lv);

	}

	/**
	 * 控件设置监听器
	 */
	private void setListeners() {
		findViewById(R.id.weme_id_topic_two_reply__title_back_rl).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The title back button does the same as the back key, except that no operation is
				// recorded.
				notifyMainListRefresh();
				exit(0);
			}
		});

		findViewById(R.id.weme_rl_topic_two_reply_title_tips).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupDialog = new TwoReplyThrrePopupWindowDialog(Weme_TopicTwoReplyActivity.this, mainMsgInfo);
				View view = findViewById(R.id.weme_rl_topic_two_reply_title_tips);
				// The x offset lines up the popup's right edge 10 px left of the anchor's right
				// edge; for example, with an anchor 100 px wide and a popup 300 px wide it is -300
				// - 10 + 100 = -210.
				popupDialog.showAsDropDown(view, -popupDialog.getWidth() - 10 + view.getWidth(), 0);
			}
		});

		listView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only when a finger starts dragging the list are the emotion panel and the
				// keyboard hidden.
				if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					m_fragment_bottom.hideEmotionArea();
					PhoneHelper.inputMethodHide(Weme_TopicTwoReplyActivity.this);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * 初始化
	 */
	private void init() {
		Bundle bundle = getIntent().getExtras();
		// Without extras nothing is loaded and no views are built.
		if (bundle != null) {
			message_id = bundle.getInt("n_id", 0);
			b_show_input_method = bundle.getBoolean("b_show_input_method", false);
			receiveId = bundle.getString("receive_id");
			msgSn = bundle.getString("msg_sn");

			replySn = bundle.getString("reply_sn");
			// Lookup by message_id comes first; msgSn is used only when the id extra is 0.
			mainMsgInfo = getLocalMainData();
			title_textV.setText("话题详情");
			if (mainMsgInfo != null) {
				getLocalReplyData();
				initView();
				receiveId = mainMsgInfo.getUser_receive_id();
				msgSn = mainMsgInfo.getMessage_sn_ex();

				// A topic with send state 0 is refreshed from the server without a spinner; the
				// views already exist, so the success callback does not rebuild them. For other
				// states only the local data is shown.
				if (mainMsgInfo.getSendState() == 0) {
					if (PhoneHelper.checkNetworkAndPrompts(mContext)) {
						getSvrOfflineData(false);
					}
				} else {
					refreshListView();
				}

				// Taken after the local load, so notifyMainListRefresh compares against the values
				// the screen opened with.
				recordMainMessageInfo();
			} else {
				// With no local topic, the screen closes without a network connection; otherwise
				// it fetches behind a spinner and builds the views in the success callback.
				if (!PhoneHelper.checkNetworkAndPrompts(mContext)) {
					exit(0);
					return;
				}
				getSvrOfflineData(true);
			}
		}
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		m_fragment_bottom = new TopicTwoReplyBottomInput();

		Bundle bundle = new Bundle();
		bundle.putString("group_id", mainMsgInfo.getUser_receive_id());
		// The fragment gets the topic id as "n_id" and the launch id as "message_id", both as
		// strings.
		bundle.putString("n_id", mainMsgInfo.getId() + "");
		bundle.putString("message_id", message_id + "");
		m_fragment_bottom.setArguments(bundle);

		ft.replace(R.id.weme_id_topic_two_reply_bottom_input_fl, m_fragment_bottom).commit();

		// 设置表情界面显示状态监听器
		m_fragment_bottom.setOnViewCureatedListener(new IViewCreateListener() {

			@Override
			public void onBarViewCreated() {
				// 设置表情界面显示状态监听器
				m_fragment_bottom.setOnExpressionStatusChangeListener(new OnExpressionStatusChangeListener() {

					@Override
					public void onInputManagerChange(boolean open) {
					}

					@Override
					public void onChange(boolean open) {
						if (adapter.getCount() > 0) {
							// Selects the last reply; the header shifts positions by one, so with
							// 5 replies and 1 header the selection is 5 - 1 + 1 = 5.
							listView.setSelection(adapter.getCount() - 1 + listView.getHeaderViewsCount());
						}
					}
				});
			}
		});

		if (mainMsgInfo != null) {
			int screen_width = PhoneHelper.getScreenWidth(Weme_TopicTwoReplyActivity.this);
			headerViewHolder = new TwoReplyMainTopicListViewViewHolder(this, mainMsgInfo, screen_width);
			// The header is added before setAdapter, which older ListView versions require.
			listView.addHeaderView(headerViewHolder.getView());
			changViewBackgoud();
			// The adapter holds the same listData instance, so the handlers change the list in
			// place and call notifyDataSetChanged instead of replacing it.
			adapter = new TopicTwoReplyListViewAdapter(this, listData,mainMsgInfo);
			listView.setAdapter(adapter);
		}
	}

	/* 从数据库获取主消息和二级回帖消息 */
	private MessageItem getLocalMainData() {
		MessageItem msgItem = null;
		if (message_id != 0) {
			msgItem = MessageDao.message_get_one_chat_message(mContext, String.valueOf(message_id), true);
		} else if (!TextUtils.isEmpty(msgSn)) {
			// A topic found by serial is marked as sent, both in memory and in the database, and
			// its id is stored in message_id so that later lookups, deletes and snapshots go by
			// id.
			msgItem = MessageDao.message_get_one_chat_message(mContext, msgSn);
			if (msgItem != null) {
				message_id = msgItem.getId();
				msgItem.getmMessageContent().setB_send_data_ok(true);
				msgItem.setSendState(0);
				MessageDao.message_set_send_success(mContext, msgItem.getId());
				MessageDao.messageUpdateValus(mContext, msgItem.getId() + "", "send_state", "0");

			}
		}
		return msgItem;
	}

	private void getLocalReplyData() {
		// The list is cleared and refilled rather than reassigned, because the adapter keeps a
		// reference to this instance.
		if (listData == null) {
			listData = new ArrayList<MessageItem>();
		}
		if (listData.size() > 0) {
			listData.clear();
		}
		// Replies are selected by the topic's serial and group id.
		ArrayList<MessageItem> msgList = MessageDao.getReplyMessageList(getApplicationContext(), mainMsgInfo.getMessage_sn_ex(), false, mainMsgInfo.getUser_receive_id(), false);
		listData.addAll(msgList);
	}

	/**
	 * 获取最新的话题 和回帖数据
	 */
	private void getSvrOfflineData(final boolean isShowDialog) {
		if (isShowDialog) {
			showDialog();
		}

		ConversationHttpHelper.getTopicListOrReplyListInfo(mContext, receiveId, msgSn, new i_get_off_message() {

			@Override
			public void success(List<MessageItem> datas, int nums, String FinallyMsgSvrId) {
				dimissDialog();
				// A count of 0 means the topic is gone: its local row is deleted by id (and a
				// delete event posted) or else by serial, and the screen exits with type 1.
				if (nums == 0) { // 说明主话题 被删除。 主话题也不存在，
					WindowHelper.showTips(mContext, "主话题不存在");
					if (message_id != 0) {
						MessageDao.messageDeleteMessage(mContext, message_id);
						EventBus.getDefault().post(new BeanDeleteMessageCallback(message_id));
					} else if (!TextUtils.isEmpty(msgSn)) {
						MessageDao.messageDeleteMessage(mContext, msgSn);
					}
					exit(EXIT_TYPE_MAIN_NOT_EXSIT);

				} else {
					if (!TextUtils.isEmpty(replySn)) {
						boolean isExsit = false;
						// A linear scan of the returned items for the requested reply serial; the
						// first match ends it.
						for (MessageItem item : datas) {
							if (item.getMessage_sn_ex().equals(replySn)) {
								isExsit = true;
								LLog.i("leary", "exsit_replay");
								break;
							}
						}
						if (!isExsit) {
							WindowHelper.showTips(mContext, "回帖已被删除");
							exit(EXIT_TYPE_REPLAY_NOT_EXSIT);
						}
					}

				}
				// Topic and replies are re-read from the database rather than taken from datas.
				mainMsgInfo = getLocalMainData();
				if (mainMsgInfo != null) {
					getLocalReplyData();
					// Views are built here only on the spinner path, the one case where init did
					// not build them.
					if (isShowDialog) {
						initView();
					}
					refreshListView();
					// The header's reply count follows the reloaded topic.
					headerViewHolder.updateReplyNums(mainMsgInfo.getmMessageContent().getM_nums_reply());
					LLog.d("leary", "加载数据完成");
				} else {
					LLog.e("err", "回话数据拉回来了， 数据库还没有。。。。");
				}
			}

			@Override
			public void failed(String errorStr) {
				dimissDialog();
				if (!TextUtils.isEmpty(errorStr)) {
					// An error string of "1" is an empty answer: the server has no such topic, as
					// for a count of 0. Otherwise the string is read as JSON, and status "-1" means
					// the topic is gone; text that does not parse leaves the screen open.
					if ("1".equals(errorStr)) {
						success(new ArrayList<MessageItem>(), 0, "0");
						return;
					}
					try {
						// A missing status or description key throws JSONException, which is
						// caught below and leaves the screen as it is.
						JSONObject json = new JSONObject(errorStr);
						String status = json.getString("status");
						if (status != null && status.equals("-1")) {
							String error = json.getString("description");
							WindowHelper.showTips(mContext, error);
							// The event carries message_id, which can be 0 when the topic never
							// existed locally.
							EventBus.getDefault().post(new BeanDeleteMessageCallback(message_id));

							// Local rows are deleted only when the topic had been loaded from the
							// database.
							if (mainMsgInfo != null) { // 数据库中存在
								if (message_id != 0) {
									MessageDao.messageDeleteMessage(mContext, message_id);
								} else if (!TextUtils.isEmpty(msgSn)) {
									MessageDao.messageDeleteMessage(mContext, msgSn);
								}
							}
							exit(EXIT_TYPE_MAIN_NOT_EXSIT);

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private void changViewBackgoud() {
		// The content area's background colour follows the topic's send-success flag.
		if (mainMsgInfo.getmMessageContent().isB_send_data_ok()) {
			cententArae.setBackgroundColor(mContext.getResources().getColor(R.color.weme_main_tab_bg));
		} else {
			cententArae.setBackgroundColor(mContext.getResources().getColor(R.color.weme_sdk_comm_back_color));
		}
	}

	private void updateMsgState(int msgId) {
		// The topic is checked first; otherwise only the first reply with a matching id is marked
		// as sent.
		if ((mainMsgInfo != null && mainMsgInfo.getId() == msgId)) {
			mainMsgInfo.getmMessageContent().setB_send_data_ok(true);
			mainMsgInfo.setSendState(0);
			headerViewHolder.isViewShow();
			refreshListView();

		} else {
			for (int i = 0; i < listData.size(); i++) {
				if (listData.get(i).getId() == msgId) {
					listData.get(i).getmMessageContent().setB_send_data_ok(true);
					listData.get(i).setSendState(0);
					refreshListView();
					break;
				}
			}
		}
	}

	/** 选择表情的消息回调 **/
	public void onEvent(BeanSelectEmotionCallback bean) {
		if (null != bean) {
			reply_emotion_id = bean.emotion_id;
			if (m_fragment_bottom != null) {
				// The layout is sized using the input bar's current height, and the fragment is
				// then switched to its send button.
				change_view_button(m_fragment_bottom.replyBottomInput.getHeight());
				m_fragment_bottom.isSendButton(true);
			}
		}
	}

	/** 与输入法交互的 消息回调 **/
	public void onEvent(BeanReplayButtomHeightChangeCallback bean) {
		// Height events from other screens are ignored; only those tagged "ReplyActivity" are
		// handled.
		if (null != bean && "ReplyActivity".equals(bean.activity_name)) {
			change_view_button(bean.i_height);
		}
	}

	/** 新回帖消息回调，加入列表并滚动到底部 **/
	public void onEvent(MessageItem msgItem) {
		// Every posted MessageItem is taken as a new reply: it is appended, the header count goes
		// up by one and the list scrolls to the end.
		listData.add(msgItem);
		refreshListView();
		headerViewHolder.updateReplyNums(headerViewHolder.getCurrentReplyNums() + 1);
		scroll_to_listView_bottom();
	}

	/* 接受删除消息的广播通知,更新ui */
	public void onEvent(BeanDeleteMessageCallback delete_message) {
		// Deleting the topic itself closes the screen. Otherwise the first reply with that id is
		// removed and the header count goes down by one; an unknown id changes nothing.
		if (delete_message.message_n_id != message_id) {
			for (int i = 0; i < listData.size(); i++) {
				if (listData.get(i).getId() == delete_message.message_n_id) {
					listData.remove(i);
					refreshListView();
					headerViewHolder.updateReplyNums(headerViewHolder.getCurrentReplyNums() - 1);
					break;
				}
			}
		} else {
			exit(EXIT_TYPE_MAIN_NOT_EXSIT);
			return;
		}
	}

	/** 公共类消息失败回调处理, 更新UI **/
	public void onEvent(BeanSendMsgErrorCallback bean) {
		if ((mainMsgInfo != null && mainMsgInfo.getId() == bean.message_n_id)) {
			mainMsgInfo.getmMessageContent().setB_send_data_ok(false);
			headerViewHolder.isViewShow();
			refreshListView();
		} else {
			for (int i = 0; i < listData.size(); i++) {
				if (listData.get(i).getId() == bean.message_n_id) {
					listData.get(i).getmMessageContent().setB_send_data_ok(false);
					refreshListView();
					// The +1 skips the header row, so the reply at index 2 is list position 3.
					listView.setSelection(i + 1);
					break;
				}
			}
		}
	}

	// 重发消息更新
	public void onEvent(BeanResendMsgCallback bean) {
		if ((mainMsgInfo != null && mainMsgInfo.getId() == bean.message_n_id)) {
			// A resend puts the message back into send state 2 with its success flag set.
			mainMsgInfo.setSendState(2);
			mainMsgInfo.getmMessageContent().setB_send_data_ok(true);
			refreshListView();
			headerViewHolder.isViewShow();
		} else {
			for (MessageItem msgItem : listData) {
				if (msgItem.getId() == bean.message_n_id) {
					msgItem.setSendState(2);
					msgItem.getmMessageContent().setB_send_data_ok(true);
					refreshListView();
					break;
				}
			}
		}
	}

	// 刷新列表
	private void refreshListView() {
		changViewBackgoud();
		// The "no reply" footer is shown only when there are no replies and the topic is marked
		// sent; in every other case it is removed. The footer is inflated once and reused.
		if (listData != null && listData.size() > 0) {
			listView.removeFooterView(footView);
		} else {
			if (mainMsgInfo.getmMessageContent().isB_send_data_ok()) {
				if (footView == null) {
					footView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.weme_topic_two_reply_no_reply_msg_item, listView, false);
				}
				if (footView != null) {
					// Removing the footer before adding it keeps it from being added twice on
					// repeated refreshes.
					listView.removeFooterView(footView);
					listView.addFooterView(footView);
				}
			} else {
				listView.removeFooterView(footView);
			}
		}

		// Needs adapter and mainMsgInfo to be set, so this may only be called after initView.
		adapter.notifyDataSetChanged();
	}

	// 记录主消息的数据，以便退出时比较
	private void recordMainMessageInfo() {
		if (message_id != 0) {
			c_bean_zan_cai_reply = new BeanZanCaiReply(mainMsgInfo.getmMessageContent().getM_nums_goo(), mainMsgInfo.getmMessageContent().getM_nums_boo(), mainMsgInfo
					.getmMessageContent().getM_nums_reply(), mainMsgInfo.getmMessageContent().isB_me_had_goo(), mainMsgInfo.getmMessageContent().isB_me_had_boo());
		}
	}

	// 退出时 ，如果该主消息的数目有异动，
	private void notifyMainListRefresh() {
		if (message_id != 0 && mainMsgInfo != null) {
			// 和 c_bean_zan_cai_reply 进行比较，如果有变动，就广播
			MessageItem msg_detail = headerViewHolder.getMessage_detail();
			// The reply count is read from the database, while likes, dislikes and the user's own
			// flags come from the header's message.
			int reply_nums = MessageDao.getReplyNum(mContext, mainMsgInfo.getMessage_sn_ex());

			// On a change the snapshot is replaced with the new values, so a second call without
			// further changes sends nothing.
			if (c_bean_zan_cai_reply != null
					&& c_bean_zan_cai_reply.hasChanged(msg_detail.getmMessageContent().getM_nums_goo(), msg_detail.getmMessageContent().getM_nums_boo(), reply_nums, msg_detail.getmMessageContent()
							.isB_me_had_goo(), msg_detail.getmMessageContent().isB_me_had_boo())) {

				// 回帖数
				c_bean_zan_cai_reply = new BeanZanCaiReply(msg_detail.getmMessageContent().getM_nums_goo(), msg_detail.getmMessageContent().getM_nums_boo(), reply_nums, msg_detail
						.getmMessageContent().isB_me_had_goo(), msg_detail.getmMessageContent().isB_me_had_boo());
				// Listeners receive the new counts together with the topic id under a prefixed
				// action.
				Intent in = new Intent(AppDefine.addPrefix(getApplicationContext(), "define_activity_broadcast_action_update_reply_number"));
				in.putExtra("c_bean_zan_cai_reply", c_bean_zan_cai_reply);
				in.putExtra("id", message_id);
				sendBroadcast(in);
			}
		}
	}

	/**
	 * listview滚动到底部，用于回复之后更新
	 */
	public void scroll_to_listView_bottom() {
		if (listView != null && adapter != null) {
			// Position count is the last reply because the header takes position 0; with 3 replies
			// they sit at 1 to 3, and the selection is 3.
			listView.setSelection(adapter.getCount());
		}
	}

	/**
	 * 
	 * 显示键盘后，下滚 listview控件
	 */
	public void show_input_method_scroll_listview() {
		// Posting with 0 delay runs the work after the current message on the list's queue; the
		// inner post again defers the scroll until after the keyboard toggle and the focus
		// request.
		listView.postDelayed(new Runnable() {

			@Override
			public void run() {
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// toggleSoftInput shows the keyboard if it is hidden, which is why onResume calls
				// this only once.
				inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				if (null != m_fragment_bottom) {
					m_fragment_bottom.request_focus_edittetx();
				}
				listView.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (null != adapter) {
							adapter.notifyDataSetChanged();
							listView.setSelection(adapter.getCount());
						}
					}
				}, 0);
			}
		}, 0);
	}

	/**
	 * @category 改变聊天内容相关布局
	 */
	private void change_view_button(int i_view_height) {
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, PhoneHelper.screenDpToPx(this, 100.0F));
		// The bottom margin equals the given input-bar height, so the area ends above the bar.
		rp.setMargins(0, 0, 0, i_view_height);
		rp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
	}

	/**
	 * 释放未释放内存，退出
	 * 
	 * int type 0：正常退出 1：主话题消失 2：回帖消失
	 */
	private void exit(int type) {
		// The publish screen's shared static picture-selection list is emptied and set to null
		// before this screen closes.
		if (null != Weme_MainTopicPublishInputWindowActivity.pic_select_path) {
			Weme_MainTopicPublishInputWindowActivity.pic_select_path.clear();
			Weme_MainTopicPublishInputWindowActivity.pic_select_path = null;
		}
		PhoneHelper.inputMethodHide(getApplicationContext(), getWindow().getDecorView());

		// Only the two "not exist" types set a result, with RESULT_OK and the type as an extra.
		switch (type) {
		case EXIT_TYPE_MAIN_NOT_EXSIT:
		case EXIT_TYPE_REPLAY_NOT_EXSIT:
			setResult(RESULT_OK, new Intent().putExtra("type", type));
			WindowHelper.exitActivity(this);
			break;

		default:
			WindowHelper.exitActivity(this);
			break;
		}

	}

	private void showDialog() {
		progressDialog = c_my_dialog.getWeakSpinnerDialog(mContext);
		progressDialog.show();
	}

	private void dimissDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Set to null so that a second dismiss call does nothing.
			progressDialog = null;
		}
	}

	/**
	 * 帖子顶 从服务器同步赞/踩数据，显示全局
	 */
	private void getZanCaiReplyFromSvr() {
		if (mainMsgInfo != null) {
			// The header's topic, which a like changes: after a server load mainMsgInfo is another
			// copy, and its like flag would be stored over the user's like.
			ConversationHttpHelper.get_ok_down_reply_number_from_svr(getApplicationContext(), mainMsgInfo.getMessage_sn_ex(), headerViewHolder.getMessage_detail(), new i_goo_boo_post() {

				@Override
				public void goo_boo_post_success(Object object) {
					mainMsgInfo = (MessageItem) object;
					headerViewHolder.updateZanCaiNums(mainMsgInfo.getmMessageContent().getM_nums_goo(), mainMsgInfo.getmMessageContent().getM_nums_boo());

				}

				@Override
				public void goo_boo_post_failed() {
				}
			});

		}
	}

	/** 长按回帖 出现dialog **/
	public void itemLongPressDialog(final MessageItem msgItem) {
		int layoutId = R.layout.weme_comm_item_long_press_dialog;
		// The dialog is reused until one of its items is chosen; the click listeners are set again
		// on every long press so they capture the current reply.
		if (null == dialog) {
			dialog = new c_my_dialog(mContext, layoutId);
			dialog.set_show_in_middle();
		}
		LinearLayout copyTxtItem = (LinearLayout) dialog.findViewById(R.id.weme_ll_comm_copy_txt_item);
		LinearLayout deleteItem = (LinearLayout) dialog.findViewById(R.id.weme_ll_comm_delete_reply_item);
		LinearLayout reportItem = (LinearLayout) dialog.findViewById(R.id.weme_ll_comm_report_reply_item);
		// The author sees delete and everyone else sees report.
		if (msgItem.getmMessageContent().isB_is_my_message()) {
			deleteItem.setVisibility(View.VISIBLE);
			reportItem.setVisibility(View.GONE);
		} else {
			reportItem.setVisibility(View.VISIBLE);
			deleteItem.setVisibility(View.GONE);
		}
		copyTxtItem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UserOperationDao.save2DBEX(mContext, UserOperationComm.TopicdetailLongReplyCopy);
				// The text passes through CallOtherUtil.filterCallOther before it is copied, and
				// the phone vibrates once the copy succeeds.
				PhoneHelper.copyText2Clipboard(mContext, CallOtherUtil.filterCallOther(msgItem.getmMessageContent().getMessage_text()));
				WindowHelper.showTips(mContext, "复制成功");
				PhoneHelper.startShaking(mContext, 100, 200);
				dialog.dismiss();
				dialog = null;
			}
		});

		deleteItem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UserOperationDao.save2DBEX(mContext, UserOperationComm.TopicdetailLongReplyDelete);
				deleteMsg(msgItem);
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
			}
		});

		reportItem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UserOperationDao.save2DBEX(mContext, UserOperationComm.TopicdetailLongReplyReport);
				resReport(msgItem);
				dialog.dismiss();
				dialog = null;
			}
		});

		if (null != dialog && !dialog.isShowing()) {
			dialog.show();
		}
	}

	private void deleteMsg(MessageItem msgItem) {
		if (!PhoneHelper.checkNetworkAndPrompts(mContext)) {
			return;
		}
		if (null != msgItem) {
			// The HTTP result is ignored; the delete event is posted straight away, so the row
			// disappears without waiting for the server.
			ConversationHttpHelper.message_delete_reply_message(mContext, msgItem.getMessage_sn_ex(), msgItem.getId(), true, new IHttpClientGetString() {

				@Override
				public void hcgsoOk(String str_ok) {
				}

				@Override
				public void hcgsoError() {
				}
			});
			EventBus.getDefault().post(new BeanDeleteMessageCallback(msgItem.getId()));
		}

	}

	private void resReport(final MessageItem msgItem) {
		String itemsJson = PreferencesUtils.getStringValue(mContext, "report_items_json", "");
		// Report reasons are cached in preferences; the first report fetches them and stores the
		// response, and later reports reuse the cached JSON.
		if (itemsJson.length() == 0) {
			GroupHttp.getReportItems551(mContext, new HttpSimpleAsyncCallback(mContext, true) {
				@Override
				public void onSuccess(Object... objects) {
					super.onSuccess(objects);
					String message_sn_ex = msgItem.getMessage_sn_ex();
					String send_user_id = msgItem.getUser_send_id();
					String groupId = msgItem.getUser_receive_id();

					// For a reply the user sent from another device, the group id is taken from
					// the local copy found by md5, when one exists.
					if ("-2".equals(msgItem.getMessage_session_uuid())) {// 自己在其他设备上发的消息
						MessageItem msg = MessageDao.message_get_one_chat_message(mContext, msgItem.getMessage_md5_ex());
						if (null != msg) {
							groupId = msg.getUser_receive_id();
						}
					}
					// Caches the first callback value as the report-item JSON for later reports.
					PreferencesUtils.setString(mContext, "report_items_json", objects[0].toString());
					c_group_dialogs.showReportListDialog(mContext, objects[0].toString(), groupId, message_sn_ex, send_user_id);
				}

				@Override
				public void onFailure(Object... objects) {
					super.onFailure(objects);
					WindowHelper.showTips(mContext, "更新失败");
				}
			});
		} else {
			String message_sn_ex = msgItem.getMessage_sn_ex();
			String send_user_id = msgItem.getUser_send_id();
			String groupId = msgItem.getUser_receive_id();

			if ("-2".equals(msgItem.getMessage_session_uuid())) {// 自己在其他设备上发的消息
				MessageItem msg = MessageDao.message_get_one_chat_message(mContext, msgItem.getMessage_md5_ex());
				if (null != msg) {
					groupId = msg.getUser_receive_id();
				}
			}
			c_group_dialogs.showReportListDialog(mContext, itemsJson.toString(), groupId, message_sn_ex, send_user_id);
		}

	}
	/**
	 * 更新listview的数据
	 */
	private void updateListviewUserInfo(String user_id) {
		if (mainMsgInfo == null) {
			return;
		}
		// The header is refreshed only when the updated user wrote the topic; the list is always
		// redrawn so the replies pick up the refreshed cache.
		if (mainMsgInfo.getUser_send_id().equals(user_id)) {
			headerViewHolder.updateUserInfo();
		}
		if (listView != null && adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected boolean isCheckNetwork() {
		// Returns true for the base activity's network-check hook.
		return true;
	}

	@Override
	protected int getIconImageViewId() {
		return R.id.weme_id_title_left_app_icon_img;
	}
}
