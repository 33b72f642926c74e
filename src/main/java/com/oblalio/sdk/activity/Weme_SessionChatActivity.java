/*
 * Runs one chat session's screen: it shows a page of locally stored messages, fetches the newest
 * page and older pages from server endpoint 1205, and posts outgoing messages to endpoint 1204.
 * Images and voice clips are uploaded as files first, and their returned URL is then sent the same
 * way as text. Work moves between the work thread pool, which does database and synchronous
 * network calls, and the main thread, which is reached through mHandler or runOnUiThread. The
 * shared `messages` list backs the adapter, and `newMessages` carries each fetched page from a
 * worker to mHandler. After each local change, broadcasts tell the session list to refresh, and an
 * ordered broadcast receiver keeps the visible list in step with incoming messages. On back or
 * exit, the typed text is saved as a draft before the screen closes, and initData restores it
 * later.
 */
package com.oblalio.sdk.activity;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.oblalio.sdk.R;
import com.oblalio.sdk.adapter.SessionChatAdapter;
import com.oblalio.sdk.at.view.CallOtherEditText;
import com.oblalio.sdk.audio.AudioPlayer;
import com.oblalio.sdk.bean.BeanUserInfoOneItem;
import com.oblalio.sdk.bean.SessionBean;
import com.oblalio.sdk.bean.SessionMessageBean;
import com.oblalio.sdk.bean.SessionMessageDraft;
import com.oblalio.sdk.bean.c_bean_event_select_pic;
import com.oblalio.sdk.comm.AppDefine;
import com.oblalio.sdk.comm.SmallEmotionDefine;
import com.oblalio.sdk.comm.UserOperationComm;
import com.oblalio.sdk.db.dao.SessionDao;
import com.oblalio.sdk.db.dao.SessionMessageDao;
import com.oblalio.sdk.db.dao.SessionMessageDraftDao;
import com.oblalio.sdk.db.dao.SessionMessageIsReadDao;
import com.oblalio.sdk.db.dao.UserOperationDao;
import com.oblalio.sdk.dialog.CustomDialog;
import com.oblalio.sdk.dialog.RecorderDialog;
import com.oblalio.sdk.helper.BitmapHelper;
import com.oblalio.sdk.helper.CharHelper;
import com.oblalio.sdk.helper.EnterActivityHelper;
import com.oblalio.sdk.helper.FileHelper;
import com.oblalio.sdk.helper.MessageFilterHelper;
import com.oblalio.sdk.helper.PhoneHelper;
import com.oblalio.sdk.helper.ServerTimeHelper;
import com.oblalio.sdk.helper.UserHelper;
import com.oblalio.sdk.helper.WindowHelper;
import com.oblalio.sdk.helper.http.HttpClientEx;
import com.oblalio.sdk.helper.http.HttpWrapper;
import com.oblalio.sdk.interfaces.IHttpClientDownloadFile;
import com.oblalio.sdk.interfaces.IHttpClientPost;
import com.oblalio.sdk.interfaces.IHttpClientSendMessagePost;
import com.oblalio.sdk.interfaces.IHttpClientUploadingStatus;
import com.oblalio.sdk.task.TaskManager;
import com.oblalio.sdk.utils.AvoidLeakHandler;
import com.oblalio.sdk.utils.LLog;
import com.oblalio.sdk.utils.NotificationUtils;
import com.oblalio.sdk.utils.PreferencesUtils;
import com.oblalio.sdk.utils.TextWatcherImpl;
import com.oblalio.sdk.utils.Utils;
import com.oblalio.sdk.view.AndroidFullScreenKeyboardBug;
import com.oblalio.sdk.view.Weme_ExpressionView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Weme_SessionChatActivity extends BaseFragmentActivity implements SessionChatAdapter.OnDisplayFailedClickListener, SensorEventListener {
	/**
	 * Page size used both for server requests ("totalnum") and for local paging. A returned page
	 * shorter than this marks that source as exhausted.
	 */
	private static int PAGECOUNT = 20;// 每次显示20条消息
	private static final String TAG = Weme_SessionChatActivity.class
			.getSimpleName();
	/**
	 * Key for every DAO call, draft row and broadcast filter here. MESSAGE_EXIT passes it to
	 * Integer.parseInt, so it must hold a decimal integer by the time the screen exits.
	 */
	private String chatID = "";
	private String chatName = "";
	private TextView weme_session_chat_top_name;
	private TextView voice_button;
	private ImageView weme_iv_send;
	private ImageView weme_iv_emotion, weme_iv_vocie_or_keyboard;// 表情和键盘
	private View weme_back_view, weme_setting_view;
	private ListView weme_listview;
	private View listViewHeader;
	private CallOtherEditText mCallOtherEditText;

	/**
	 * Sent as the "receiver" field by getStrMessage when a message's receiver_type is 2, in place
	 * of the session id.
	 */
	private String session_leader = "";
	private View weme_send_view, weme_edit_view, weme_emotion_view, weme_audio_view;
	/**
	 * Comes from the intent extra and defaults to 1. A value of 2 makes outgoing messages use
	 * receiver_type 2, and it makes setTitleByType show the bare name.
	 */
	private int group_type = 1;
	/**
	 * Member count shown in brackets after the title, except when it is exactly 2.
	 */
	private int memberNumbers = 0;
	private ImageView imgSessionNotify;
	private SensorManager mSensorManager = null;
	private Sensor mSensor = null;

	public static final int REQUEST_SETTING = 1;
	/**
	 * The same list object is handed to the adapter in initData. Code that adds rows here then
	 * calls notifyDataSetChanged or setData to make them visible.
	 */
	private List<SessionMessageBean> messages = null;
	/**
	 * Carries a fetched page from a worker thread to the mHandler cases MESSAGE_ADD_DATA_LAST and
	 * MESSAGE_ADD_DATA_FIRST. A null value tells those cases there is nothing to add.
	 */
	private List<SessionMessageBean> newMessages = null;
	private SessionChatAdapter mSessionChatAdapter = null;

	private boolean isScrolling = false;// listView 手势
	/**
	 * Becomes true only while the most recent message handled by mHandler was MESSAGE_SHOW_HEADER.
	 * Any other handled message sets it back to false, which lets the scroll listener ask for
	 * another page.
	 */
	private boolean isLoadingMore = false;

	private boolean isBanPic = false;// 是否禁止发送图片
	/**
	 * Set in onCreate to 150dp in pixels. It is one of the widths used to build the cache URLs for
	 * uploaded pictures.
	 */
	private int pic_width = 0;// 默认图片宽度

	/**
	 * True while the text box is shown and false while the hold-to-record voice button replaces
	 * it.
	 */
	private boolean isKeyBoard = true; // 是否为键盘输入
	private Handler mHandler;// 处理公共事件
	private static final int MESSAGE_SHOW_HEADER = 3;
	private static final int MESSAGE_ADD_DATA_LAST = 0;
	private static final int MESSAGE_ADD_DATA_FIRST = 1; // 添加数据到列表开头
	private static final int MESSAGE_UPDATE_LAST_MESSAGE = 2;
	private static final int MESSAGE_ERROR_TOAST = 4;
	private static final int MESSAGE_SHOW_DRAFT = 5;
	private static final int MESSAGE_EXIT = 6;
	private static final int SEND_MESSAGE = 7;

	/**
	 * Set once an offline DB page comes back shorter than PAGECOUNT. Offline paging is only tried
	 * while loadFromInternetFinished is still false.
	 */
	private boolean loadFromDatabaseFinished = false;
	/**
	 * Set when a server page returns fewer than PAGECOUNT rows or none at all. After that
	 * getDBDatas does nothing, because both of its branches require this flag to be false.
	 */
	private boolean loadFromInternetFinished = false;

	private SpannableString mSpannableString;

	private Weme_ExpressionView mExpressionView; // 表情View
	private RecorderDialog mRecorderView;

	/**
	 * Turns an audio URL into the local file name used by downloadAudio. The same URL always maps
	 * to the same ".amr" path, which is how an existing download is recognised.
	 */
	private HashCodeFileNameGenerator mHashCodeFileNameGenerator;

	/**
	 * Scratch timestamp reused by several methods to log how long each phase took.
	 */
	private long start;

	private SessionBean bean;
	private AudioPlayer mAudioPlayer;

	private static final int ACTION_SEND_MESSAGE = 1;
	private static final int ACTION_PICK_PICTURES = 2;

	/**
	 * JPEG quality passed to BitmapHelper.compressFileFromBmp before an image is uploaded.
	 */
	private final int compress = 50;

	/**
	 * Rebuilt by initData for each new adapter, so progress updates reach the adapter that is
	 * currently showing.
	 */
	private UpdateProgressHandler updateProgressHandler;

	/**
	 * Duration of the last recording, set just before sendImageMessage(path, 3). Every message
	 * that sendImageMessage builds copies this value, whatever its type.
	 */
	private int audio_time = 0;

	/**
	 * The steps run in this order because initData sets the adapter on views found by initView,
	 * and initEvent attaches listeners to the expression and recorder views that initView created.
	 * keyboardHandler is assigned after the listeners are set, but they only read it when a touch
	 * or click fires. Registering with EventBus lets onEvent receive picked-picture events.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weme_session_chat_activity);

		start = System.currentTimeMillis();
		selectedPictures = new ArrayList<String>();

		mHashCodeFileNameGenerator = new HashCodeFileNameGenerator();

		initView();
		LLog.i(TAG, "initView # " + (System.currentTimeMillis() - start));

		start = System.currentTimeMillis();
		initData(getIntent());
		LLog.i(TAG, "initData # " + (System.currentTimeMillis() - start));

		start = System.currentTimeMillis();
		initEvent();
		LLog.i(TAG, "initEvent # " + (System.currentTimeMillis() - start));

		start = System.currentTimeMillis();
		keyboardHandler = AndroidFullScreenKeyboardBug.assistActivity(this, findViewById(R.id.weme_id_session_chat_activity_top), weme_listview);
		initBroadcast();
		LLog.i(TAG, "initBroadcast # " + (System.currentTimeMillis() - start));

		pic_width = PhoneHelper.screenDpToPx(this, 150);

		EventBus.getDefault().register(this);
	}

	/**
	 * Re-runs initData for the new session, which replaces the audio player and adapter and
	 * registers the proximity listener again. No setIntent call is made, so getIntent in onResume
	 * still returns the intent that first started the activity.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		initData(intent);
		super.onNewIntent(intent);
	}

	/**
	 * Tells other screens to recount the unread messages for this chat, then releases the
	 * receiver, the expression panel, the audio player and the recorder. The release calls expect
	 * initView and initData to have run, because mAudioPlayer and mSessionChatAdapter are used
	 * without null checks.
	 */
	@Override
	protected void onDestroy() {
		Intent mIntent = new Intent();
		mIntent.putExtra("session_chat_id", chatID);
		mIntent.setAction(AppDefine.addPrefix(getApplicationContext(), "define_app_broadcast_update_unread_count"));
		sendBroadcast(mIntent);
		destroy_broadcast();
		if (mExpressionView != null) {
			mExpressionView.recycle();
			mExpressionView = null;
		}
		mAudioPlayer.release();
		mSessionChatAdapter.destoryAudioManager();
		mRecorderView.destoryAudioManager();
		mSensorManager.unregisterListener(this);
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Records the key press and then calls exit instead of super.onBackPressed. The screen closes
	 * only after exit has saved or cleared the draft.
	 */
	@Override
	public void onBackPressed() {
		UserOperationDao.save2DBEX(Weme_SessionChatActivity.this, SessionBean.wrapUserOperationCode(bean, UserOperationComm.Chat.CLICK_BACK_KEY));
		exit();
	}

	/**
	 * Runs on a worker thread and chooses the draft to keep. Non-blank text in the box is saved as
	 * typed; otherwise the text stashed in `draft` while in voice mode is saved; otherwise the
	 * stored draft is deleted. MESSAGE_EXIT, which closes the screen, is sent only when the insert
	 * returns something other than -1 or after the delete path, so a failed insert leaves the
	 * screen open.
	 */
	private void exit() {
		TaskManager.getInstance().getworkThreadPool().execute(new Runnable() {

			@Override
			public void run() {
				if (!TextUtils.isEmpty(mCallOtherEditText.getText().toString().trim())) {
					ContentValues cv = new ContentValues();
					cv.put("session_id", chatID);
					cv.put("draft", mCallOtherEditText.getText().toString());
					if (SessionMessageDraftDao.insertDraft(Weme_SessionChatActivity.this, cv) != -1) {
						mHandler.sendEmptyMessage(MESSAGE_EXIT);
					}
				} else {
					if (!TextUtils.isEmpty(draft)) {
						ContentValues cv = new ContentValues();
						cv.put("session_id", chatID);
						cv.put("draft", draft);
						if (SessionMessageDraftDao.insertDraft(Weme_SessionChatActivity.this, cv) != -1) {
							mHandler.sendEmptyMessage(MESSAGE_EXIT);
						}
					} else {
						SessionMessageDraftDao.deleteDraft(Weme_SessionChatActivity.this, chatID);
						mHandler.sendEmptyMessage(MESSAGE_EXIT);
					}
				}
			}
		});
	}

	/**
	 * Looks up the views and builds the load-more header, the expression panel and the recorder
	 * dialog. The header is added to the list here, before initData sets the adapter.
	 */
	private void initView() {
		weme_session_chat_top_name = (TextView) findViewById(R.id.weme_id_session_chat_activity_title_name_tv);
		weme_iv_send = (ImageView) findViewById(R.id.weme_img_reply_bottom_input_send_img);
		weme_iv_emotion = (ImageView) findViewById(R.id.weme_id_img_session_chat_activity_emotion);
		weme_back_view = findViewById(R.id.weme_id_session_chat_activity_back_rl);
		weme_setting_view = findViewById(R.id.weme_id_rl_session_chat_activity_title_tips);
		weme_listview = (ListView) findViewById(R.id.weme_id_session_chat_activity_list);
		listViewHeader = LayoutInflater.from(this).inflate(R.layout.weme_session_chat_load_more, null);
		// Only the inner load-more view is hidden. listViewHeader itself stays in the list for the
		// screen's lifetime, which is why MESSAGE_ADD_DATA_FIRST can measure its height.
		changeHeaderViewVisibility(false);
		listViewHeader.setBackgroundColor(Color.TRANSPARENT);
		weme_listview.addHeaderView(listViewHeader);

		mCallOtherEditText = (CallOtherEditText) findViewById(R.id.weme_id_session_chat_activity_chat_box);
		mCallOtherEditText.setFocusableInTouchMode(true);
		mCallOtherEditText.setFocusable(true);
		mCallOtherEditText.requestFocus();

		voice_button = (TextView) findViewById(R.id.weme_chat_message_voice_button);
		weme_send_view = findViewById(R.id.weme_id_session_chat_activity_layout_send);
		imgSessionNotify = (ImageView) findViewById(R.id.weme_id_session_is_notify);
		weme_edit_view = findViewById(R.id.weme_id_session_chat_activity_edit_rl);
		weme_emotion_view = findViewById(R.id.weme_id_img_session_chat_activity_emotion_ll);
		weme_emotion_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// There are three cases. If the panel is open it is closed and the keyboard comes
				// back after 300 ms. If the keyboard is open it is hidden and the panel opens
				// after 200 ms, so the two never share the screen. If neither is open, the panel
				// opens at once.
				if (mExpressionView != null && mExpressionView.isShow()) {
					mExpressionView.hide();
					// 弹出键盘
					weme_iv_emotion.postDelayed(new Runnable() {
						public void run() {
							PhoneHelper.inputMethodShow(Weme_SessionChatActivity.this, mCallOtherEditText);
						}
					}, 300);
				} else if (keyboardHandler.isShowKeyborad()) {
					PhoneHelper.inputMethodHide(Weme_SessionChatActivity.this);
					weme_iv_emotion.postDelayed(new Runnable() {
						public void run() {
							if (mExpressionView != null) {
								mExpressionView.show();
							}
						}
					}, 200);
				} else {
					if (mExpressionView != null)
						mExpressionView.show();
				}

			}
		});
		weme_iv_vocie_or_keyboard = (ImageView) findViewById(R.id.weme_id_img_session_chat_activity_audio);
		weme_audio_view = findViewById(R.id.weme_id_img_session_chat_activity_audio_ll);
		weme_audio_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switching to voice mode moves the trimmed text into `draft` and empties the box,
				// so exit still saves it. Switching back parses `draft` so that tokens matching
				// the bracket pattern, such as "[smile]", come back as emotion images, and then
				// clears `draft` so the text is not restored twice.
				if (isKeyBoard) {
					weme_iv_vocie_or_keyboard.setImageResource(R.drawable.weme_chat_message_keyboard);
					weme_edit_view.setVisibility(View.GONE);
					voice_button.setVisibility(View.VISIBLE);
					isKeyBoard = false;
					hideKeyBoardAndEmotion();
					draft = mCallOtherEditText.getText().toString().trim();
					mCallOtherEditText.setText("");
				} else {
					weme_iv_vocie_or_keyboard.setImageResource(R.drawable.weme_chat_message_voice);
					weme_edit_view.setVisibility(View.VISIBLE);
					voice_button.setVisibility(View.GONE);
					isKeyBoard = true;
					mSpannableString = SmallEmotionDefine.getExpressionString(Weme_SessionChatActivity.this, draft, "\\[\\S*?\\]");
					mCallOtherEditText.setText(mSpannableString);
					draft = "";
				}

			}
		});
		mExpressionView = new Weme_ExpressionView(this, mCallOtherEditText, findViewById(R.id.weme_id_session_chat_activity));
		mExpressionView.hide();
		mExpressionView.setOnExpressionStatusChangeListener(new Weme_ExpressionView.OnExpressionStatusChangeListener() {

			@Override
			public void onInputManagerChange(boolean isVisibility) {
			}

			// Called when the emotion panel opens or closes. It records which way the user
			// switched, keeps the newest message in view, and swaps the icon.
			@Override
			public void onChange(boolean isShow) {
				int operationCode = isShow ? UserOperationComm.Chat.KEYBOARD_TO_EMOJI : UserOperationComm.Chat.EMOJI_TO_KEYBOARD;
				UserOperationDao.save2DBEX(Weme_SessionChatActivity.this, SessionBean.wrapUserOperationCode(bean, operationCode));
				if (mSessionChatAdapter.getCount() > 0) {
					// The list position of the last message is count minus 1 plus the number of
					// header views. With 10 messages and one header, that gives 10.
					weme_listview.setSelection(mSessionChatAdapter.getCount() - 1 + weme_listview.getHeaderViewsCount());
				}
				int imgRes = R.drawable.weme_main_topic_smile_show;
				if (!isShow) {
					imgRes = R.drawable.weme_lobi_smaile_chat_window_disabled;
				}
				weme_iv_emotion.setImageResource(imgRes);
			}

		});

		mRecorderView = new RecorderDialog(this);
		mRecorderView.setWorkSpacePath(FileHelper.getAppDirForAudio());
		mRecorderView.setControlButton(voice_button);
	}

	/**
	 * Toggles the inner view with id weme_id_load_more, not listViewHeader itself. The header
	 * therefore keeps its slot at list position 0 whether the spinner shows or not.
	 */
	private void changeHeaderViewVisibility(boolean visibiable) {
		View header = listViewHeader.findViewById(R.id.weme_id_load_more);
		if (visibiable) {
			header.setVisibility(View.VISIBLE);
		} else {
			header.setVisibility(View.GONE);
		}
	}

	private void initEvent() {
		// A touch on the message list closes both the keyboard and the emotion panel. Returning
		// false leaves scrolling and item clicks working.
		weme_listview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					PhoneHelper.inputMethodHide(Weme_SessionChatActivity.this);
					if (mExpressionView.isShow()) {
						mExpressionView.hide();
					}
					break;
				default:
					break;
				}
				return false;
			}
		});
		weme_listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			// Last values reported by onScroll, kept so the idle callback knows whether the top of
			// the list was reached.
			private int firstVisibleItem = -1;
			private int visibleItemCount = 0;
			private int totalItemCount = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case SCROLL_STATE_IDLE:
					isScrolling = false;
					// 不在滑动或加载状态，且还有未加载的数据时加载更多
					if ((firstVisibleItem == 0 || visibleItemCount == 0 || totalItemCount == 0) && !isScrolling && !isLoadingMore) {
						// Asks for an older page when the list comes to rest with position 0
						// visible. Position 0 is the header, so this happens when the user has
						// scrolled to the very top or when the list is empty. The request is
						// skipped while a load is marked in progress.
						if (!loadFromInternetFinished || !loadFromDatabaseFinished) {
							getDBDatas();
						}
					}
					break;
				case SCROLL_STATE_TOUCH_SCROLL:
					isScrolling = true;
					break;
				case SCROLL_STATE_FLING:
					isScrolling = true;
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				this.firstVisibleItem = firstVisibleItem;
				this.visibleItemCount = visibleItemCount;
				this.totalItemCount = totalItemCount;
			}
		});
		// The back arrow logs its own operation code and then takes the same draft-saving exit
		// path as the hardware back key.
		weme_back_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserOperationDao.save2DBEX(Weme_SessionChatActivity.this, SessionBean.wrapUserOperationCode(bean, UserOperationComm.Chat.CLICK_SESSION_BACK));
				exit();
			}
		});
		// The settings screen is opened for a result. If it returns RESULT_OK, onActivityResult
		// finishes this chat.
		weme_setting_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserOperationDao.save2DBEX(Weme_SessionChatActivity.this, SessionBean.wrapUserOperationCode(bean, UserOperationComm.Chat.CLICK_SESSION_SETTING));
				Intent mIntent = new Intent(Weme_SessionChatActivity.this, Weme_SessionChatSetActivity.class);
				mIntent.putExtra("session_chat_id", chatID);
				mIntent.putExtra("session_group_type", group_type);
				WindowHelper.enterNextActivityForResult(Weme_SessionChatActivity.this, mIntent, REQUEST_SETTING);
			}
		});
		weme_send_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The stored draft is deleted on every tap of the send button, including the
				// picture branch, because whatever is in the box is either being sent now or will
				// be saved again by exit.
				TaskManager.getInstance().getworkThreadPool().execute(new Runnable() {
					@Override
					public void run() {
						SessionMessageDraftDao.deleteDraft(Weme_SessionChatActivity.this, chatID);// 删除原来的草稿
					}
				});
				// The tag is set by the text watcher to 1 when the box has text and to 2 when it
				// is empty. Before the first edit the tag is null, so the tap opens the picture
				// picker.
				if (Integer.valueOf(1).equals(v.getTag())) {
					// The text is escaped on the main thread and captured before the box is
					// cleared. The send itself runs on a worker because sendChatTextMessage does
					// database work and a synchronous post.
					final String content = CharHelper.stringEscape(mCallOtherEditText.getText().toString().trim());
					if (!CharHelper.isEmpty(content)) {
						TaskManager.getInstance().getworkThreadPool().execute(new Runnable() {
							@Override
							public void run() {
								sendChatTextMessage(0, "", content);
							}
						});
						mCallOtherEditText.setText("");
					}
				} else {
					// When pictures are banned for this session the tap does nothing. The picker
					// reports back through onActivityResult or onEvent.
					if (!isBanPic) {
						UserOperationDao.save2DBEX(Weme_SessionChatActivity.this, SessionBean.wrapUserOperationCode(bean, UserOperationComm.Chat.CLICK_PICTURE_SELECT));
						EnterActivityHelper.enterSelectGallery(Weme_SessionChatActivity.this, false, true, ACTION_PICK_PICTURES, false, "", "com.oblalio.sdk.ENTRY_SESSION");
					}
				}
			}
		});

		mCallOtherEditText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(final View v, final MotionEvent event) {
				// Touching the text box closes the emotion panel, jumps to the newest message, and
				// takes focus. Returning false lets the EditText go on to place the cursor and
				// open the keyboard.
				if (mExpressionView != null && mExpressionView.isShow()) {
					mExpressionView.hide();
				}
				if (mSessionChatAdapter.getCount() > 0) {
					weme_listview.setSelection(mSessionChatAdapter.getCount() - 1 + weme_listview.getHeaderViewsCount());
				}
				request_focus_edittetx();
				return false;
			}
		});
		mCallOtherEditText.addTextChangedListener(mTextWatcher = new TextWatcherImpl() {

			@Override
			public void afterTextChanged(Editable s) {
				// Whitespace-only text still shows the picture or disabled icon, because that
				// check trims the text. The tag below uses the untrimmed text, so spaces alone set
				// tag 1.
				int background = R.drawable.weme_comm_expression_btn_selector;
				if (TextUtils.isEmpty(s.toString().trim())) {
					weme_iv_send.setImageResource(isBanPic ? R.drawable.weme_sent_chat_disabled : R.drawable.weme_send_pictures);
					findViewById(R.id.weme_id_session_chat_activity_edit_ll).setBackgroundResource(R.drawable.weme_textfield_default_holo_light);
				} else {
					weme_iv_send.setImageResource(R.drawable.weme_sent_chat_white);
					findViewById(R.id.weme_id_session_chat_activity_edit_ll).setBackgroundResource(R.drawable.weme_textfield_activated_holo_light);
					background = R.drawable.weme_input_item_background_select;
				}
				weme_send_view.setTag(TextUtils.isEmpty(s) ? 2 : 1);
				weme_send_view.setBackgroundResource(background);
			}
		});
		mExpressionView.setDeleteOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PhoneHelper.deleteEmotion(mCallOtherEditText);
			}
		});
		mRecorderView.setOnRecorderListener(new RecorderDialog.OnRecorderListener() {

			@Override
			public void OnRecorderComplete(boolean result, String workspace, String filename, String filePath, float recodeTime) {
				// The duration reported by the recorder is kept unless the AMR file's own duration
				// can be read. That value goes into audio_time before the clip is sent as type 3.
				if (result) {
					long time = (long) recodeTime;
					try {
						time = FileHelper.getAmrDuration(new File(filePath));
					} catch (IOException e) {
						e.printStackTrace();
					}
					audio_time = (int) time;
					sendImageMessage(filePath, 3);

					LLog.v("OnRecorderComplete", time + "");
				}
			}

			@Override
			public void onRecorderStart() {
				mAudioPlayer.stopAndCallback();
			}
		});
	}

	// 初始化数据
	private void initData(Intent intent) {
		/**
		 * 检查是否登录
		 */
		checkLogin();
		// initData can run a second time from onNewIntent, so the old player is released before a
		// new one is made. Every step below rebuilds per-session state from the intent.
		if (mAudioPlayer != null) {
			mAudioPlayer.release();
		}
		mAudioPlayer = new AudioPlayer();

		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);

		// 获取会话ID 会话chatID，群聊名称
		chatID = intent.getStringExtra("session_chat_id");
		// Missing string extras come back as null, while group_type and memberNumbers fall back to
		// 1 and 0.
		chatName = intent.getStringExtra("session_chat_name");
		group_type = intent.getIntExtra("session_group_type", 1);
		session_leader = intent.getStringExtra("session_session_leader");
		memberNumbers = intent.getIntExtra("session_member_numbers", 0);

		// The ban flag is a bit mask test. A status that has STATUS_BAN_PICTURE set along with
		// other bits still counts as banned, and a status of 0 never does.
		int session_status = intent.getIntExtra("session_session_status", 0);
		// 与初始值比较,为真时代表状态位为 禁止上传图片
		isBanPic = ((session_status & SessionBean.STATUS_BAN_PICTURE) == SessionBean.STATUS_BAN_PICTURE);
		weme_iv_send.setImageResource(isBanPic ? R.drawable.weme_sent_chat_disabled : R.drawable.weme_send_pictures);

		setTitleByType();

		// Loads page 1 of the stored messages. An empty result shows the load-more spinner,
		// because getLatestMessage is about to fill the list from the server.
		messages = SessionMessageDao.getSessionMessagesByPage(this, chatID, PAGECOUNT, 1);
		if (messages == null) {
			messages = new ArrayList<SessionMessageBean>();
		}
		if (messages == null || messages.size() == 0) {
			changeHeaderViewVisibility(true);
		} else {
			changeHeaderViewVisibility(false);
		}

		mSessionChatAdapter = new SessionChatAdapter(this, messages, weme_listview);
		mSessionChatAdapter.setOnDisplayFailedClickListener(this);
		mSessionChatAdapter.setmAudioPlayer(mAudioPlayer);
		weme_listview.setAdapter(mSessionChatAdapter);
		// Progress updates are keyed by message SN and go to this adapter.
		updateProgressHandler = new UpdateProgressHandler(mSessionChatAdapter);
		if (mSessionChatAdapter.getCount() > 0) {
			weme_listview.setSelection(mSessionChatAdapter.getCount() - 1 + weme_listview.getHeaderViewsCount());
		}

		// bean must be loaded before getLatestMessage, which passes it to wrapUserOperationCode.
		bean = SessionDao.getSessionById(this, chatID);
		// An SN of "-1" with offset 0 asks the server for the newest page instead of a page next
		// to a known message.
		String last_message_sn = "-1";
		getLatestMessage(last_message_sn, 0);

		// The welcome overlay shows only once per install, and only in the world session. The
		// preference is cleared before the ViewStub is inflated, so inflate runs at most once.
		if (PreferencesUtils.getBooleanValue(this, "first_run", true) && SessionBean.isWorldSessionById(this, chatID)) {
			PreferencesUtils.setBoolean(this, "first_run", false);
			showHintView();
		}
		TaskManager.getInstance().getworkThreadPool().execute(new Runnable() {

			@Override
			public void run() {
				// A stored draft is read on a worker thread. Any non-empty draft is handed to
				// mHandler, which restores it with emotion images on the main thread.
				SessionMessageDraft draft = SessionMessageDraftDao.getDraftBySessionId(Weme_SessionChatActivity.this, chatID);
				if (draft != null && !TextUtils.isEmpty(draft.getDraft())) {
					mHandler.obtainMessage(MESSAGE_SHOW_DRAFT, draft).sendToTarget();
				}
			}
		});
	}

	/**
	 * Input stays disabled until the welcome button is pressed. Once a ViewStub has been inflated,
	 * setVisibility on the stub applies to the inflated layout, which is how the button hides it.
	 */
	private void showHintView() {
		disableInputLayout(true);
		stub = (ViewStub) findViewById(R.id.weme_world_session_welcome_stub);
		View stubView = stub.inflate();
		stubView.setClickable(true);
		stubView.findViewById(R.id.weme_world_session_welcome_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				stub.setVisibility(View.GONE);
				disableInputLayout(false);
			}
		});
	}

	/**
	 * Both clickable and enabled are cleared, so the audio, emotion and send controls and the text
	 * box ignore taps while the overlay is shown.
	 */
	private void disableInputLayout(boolean flag) {
		findViewById(R.id.weme_id_img_session_chat_activity_audio_ll).setClickable(!flag);
		findViewById(R.id.weme_id_img_session_chat_activity_audio_ll).setEnabled(!flag);
		findViewById(R.id.weme_id_img_session_chat_activity_emotion_ll).setClickable(!flag);
		findViewById(R.id.weme_id_img_session_chat_activity_emotion_ll).setEnabled(!flag);
		findViewById(R.id.weme_id_session_chat_activity_layout_send).setClickable(!flag);
		findViewById(R.id.weme_id_session_chat_activity_layout_send).setEnabled(!flag);
		findViewById(R.id.weme_id_session_chat_activity_chat_box).setClickable(!flag);
		findViewById(R.id.weme_id_session_chat_activity_chat_box).setEnabled(!flag);
	}

	/**
	 * Fetches the newest page. On success, a worker saves the rows, refreshes the session's last
	 * message and resets its unread count to 0. The list is then reloaded from the database on the
	 * main thread, so the stored and fetched rows appear once, in database order.
	 */
	private void getLatestMessage(String messageSN, int offset) {
		UserOperationDao.save2DBEX(Weme_SessionChatActivity.this, SessionBean.wrapUserOperationCode(bean, UserOperationComm.Chat.GET_LATEST_MESSGAE));
		HashMap<String, Object> o_map = new HashMap<String, Object>();
		o_map.put("group_id", chatID);
		o_map.put("userid", UserHelper.getUserid(this));
		o_map.put("first_msg_sn", messageSN);
		o_map.put("offset", offset);// offset
		o_map.put("totalnum", PAGECOUNT);// totalnum
		o_map.put("message_main", 1);
		HttpClientEx.hcPost(HttpWrapper.getWhUrl(1205), o_map, new IHttpClientPost() {
			public void hcpoOk(final String strOk) {
				TaskManager.getInstance().getworkThreadPool().execute(new Runnable() {
					public void run() {
						if (!isActivityNull()) {
							try {
								JSONObject json = new JSONObject(strOk);
								if (json != null && json.optInt("status") == 0) {
									JSONArray array = json.optJSONArray("content");
									if (array != null && array.length() > 0) {
										newMessages = SessionMessageBean.convertJsonList(array);
										SessionMessageDao.saveOrUpdateSession2DBTranslationEx(Weme_SessionChatActivity.this, newMessages);
										SessionMessageBean lastMessage = newMessages.get(newMessages.size() - 1);
										// Fewer rows than a full page means there is nothing older
										// on the server. For example, 12 rows against a page size
										// of 20 sets loadFromInternetFinished.
										if (PAGECOUNT > newMessages.size()) {
											loadFromInternetFinished = true;
										}
										if (lastMessage != null) {
											String strLastMessage = getStrMessage(newMessages.get(newMessages.size() - 1), "0", "");
											SessionDao.sessionUpdateValus(Weme_SessionChatActivity.this, lastMessage.getMessage_session_id(), "session_last_message", strLastMessage);// 刷新最后一条消息
											SessionDao.sessionUpdateValus(Weme_SessionChatActivity.this, chatID, "session_unread_count", String.valueOf("0"));// 刷新未读消息
											sendBroadcast(new Intent(AppDefine.addPrefix(getApplicationContext(), "define_broadcast_session_fragment_update")).putExtra("session_chat_name", chatName));
											mHandler.obtainMessage(MESSAGE_UPDATE_LAST_MESSAGE).sendToTarget();// 发送更新消息
										}
										runOnUiThread(new Runnable() {
											public void run() {
												messages = SessionMessageDao.getSessionMessagesByPage(Weme_SessionChatActivity.this, chatID, 20, 1);
												if (newMessages != null && newMessages.size() > 0) {
													downloadAudio(newMessages);
												}
												mSessionChatAdapter.setData(messages, true);
												mSessionChatAdapter.notifyDataSetChanged();
												if (mSessionChatAdapter.getCount() > 0) {
													weme_listview.setSelection(mSessionChatAdapter.getCount() - 1 + weme_listview.getHeaderViewsCount());
												}
											}
										});

									}
								}
								// This runs after any response that parsed, whatever its status,
								// so the spinner from initData is always removed.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (listViewHeader.getVisibility() == View.VISIBLE) {
											changeHeaderViewVisibility(false);
										}
									}
								});
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
			}

			@Override
			public void hcpoError(String errorStr) {
				if (!isActivityNull()) {
					if (listViewHeader.getVisibility() == View.VISIBLE) {
						changeHeaderViewVisibility(false);
					}
					JSONObject obj;
					try {
						obj = new JSONObject(errorStr);
						double id = obj.optDouble("id");
						// An error id of 1205.99 is handled as "this group no longer exists": the
						// session is deleted locally and the user is told.
						if (id == 1205.99) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									deleteInvalidSession();
								}
							});
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Removes the session from the local store, asks the session list to refresh, and shows the
	 * invalid-group tip. The chat screen itself stays open.
	 */
	private void deleteInvalidSession() {
		SessionDao.deleteSession(this, chatID);
		Intent intent = new Intent(AppDefine.addPrefix(getApplicationContext(), "define_broadcast_session_fragment_update"));
		intent.putExtra("session_chat_name", chatName);
		sendBroadcast(intent);
		WindowHelper.showTips(this, getString(R.string.weme_invalid_group));
	}

	// 获取消息
	private void getChatMessage(String message_sn, final int offset) {
		// Fetches a page next to message_sn. A negative offset, as passed by getDBDatas, asks for
		// older messages, which are then put at the top of the list. The response status is not
		// checked, and only the "content" array is used.
		HashMap<String, Object> o_map = new HashMap<String, Object>();
		o_map.put("userid", UserHelper.getUserid(this));
		o_map.put("group_id", chatID);
		o_map.put("first_msg_sn", message_sn);
		o_map.put("offset", offset);// offset
		o_map.put("totalnum", PAGECOUNT);// totalnum
		o_map.put("message_main", 1);
		HttpClientEx.hcPost(HttpWrapper.getWhUrl(1205), o_map, new IHttpClientPost() {
			public void hcpoOk(String strOk) {
				if (!isActivityNull()) {
					try {
						JSONObject json = new JSONObject(strOk);
						if (json != null) {
							final JSONArray array = json.optJSONArray("content");
							if (array != null && array.length() > 0) {
								TaskManager.getInstance().getworkThreadPool().execute(new Runnable() {
									public void run() {
										newMessages = SessionMessageBean.convertJsonList(array);
										if (PAGECOUNT > newMessages.size()) {
											loadFromInternetFinished = true;
										}
										SessionMessageDao.saveOrUpdateSession2DBTranslationEx(Weme_SessionChatActivity.this, newMessages);
										if (offset < 0) {
											mHandler.sendEmptyMessage(MESSAGE_ADD_DATA_FIRST);
										} else {
											mHandler.sendEmptyMessage(MESSAGE_ADD_DATA_LAST);
										}
									}
								});
							} else {
								newMessages = new ArrayList<SessionMessageBean>();
								loadFromInternetFinished = true;
								if (offset < 0) {
									mHandler.sendEmptyMessage(MESSAGE_ADD_DATA_FIRST);
								} else {
									mHandler.sendEmptyMessage(MESSAGE_ADD_DATA_LAST);
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// Parse and network errors set newMessages to null and send
						// MESSAGE_ADD_DATA_LAST. That only hides the spinner and leaves
						// loadFromInternetFinished false, so the next scroll to the top tries
						// again.
						newMessages = null;
						mHandler.sendEmptyMessage(MESSAGE_ADD_DATA_LAST);
					}
				}
			}

			@Override
			public void hcpoError(String errorStr) {
				newMessages = null;
				mHandler.sendEmptyMessage(MESSAGE_ADD_DATA_LAST);
			}

		});
	}

	/**
	 * 加载更多数据
	 */
	private void getDBDatas() {
		// Loads one older page, anchored at the SN of the first row in `messages`, or at "-1" when
		// the list is empty. The server is used when the network is up and it still has pages.
		// Otherwise the page comes from the database, but only while neither source is exhausted.
		TaskManager.getInstance().getworkThreadPool().execute(new Runnable() {

			@Override
			public void run() {
				String earliestMessageSn;
				if (messages != null && messages.size() > 0) {
					earliestMessageSn = messages.get(0).getMessage_sn_ex();
				} else {
					earliestMessageSn = "-1";
				}
				if (PhoneHelper.isNetworkOk(Weme_SessionChatActivity.this) && !loadFromInternetFinished) {
					mHandler.sendEmptyMessage(MESSAGE_SHOW_HEADER);
					getChatMessage(earliestMessageSn, -PAGECOUNT);
				} else if (!loadFromDatabaseFinished && !loadFromInternetFinished) {
					mHandler.sendEmptyMessage(MESSAGE_SHOW_HEADER);
					newMessages = SessionMessageDao.getSessionMessagesByPage(Weme_SessionChatActivity.this, chatID, PAGECOUNT, earliestMessageSn);
					// 使用loadFromDatabaseFinished标识记录没有更多的数据
					loadFromDatabaseFinished = (newMessages == null || newMessages.size() < PAGECOUNT);
					mHandler.sendEmptyMessage(MESSAGE_ADD_DATA_FIRST);
				}
			}
		});
	}

	// 发送文本消息
	private void sendChatTextMessage(final SessionMessageBean bean, final boolean scrollToBottom, final String url) {
		// Uses a synchronous post and must run on a worker thread. Callers are
		// sendChatTextMessage(int, ...) and the upload-completed path for images and voice. The
		// JSON is built with a null status, so no message_status field is sent.
		runOnUiThread(new Runnable() {
			public void run() {
				PhoneHelper.checkNetworkAndPrompts(Weme_SessionChatActivity.this);
			}
		});
		if (scrollToBottom) {
			weme_listview.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		}
		String strMessage = getStrMessage(bean, null, url);
		HashMap<String, Object> o_map = new HashMap<String, Object>();
		o_map.put("message", strMessage);
		HttpClientEx.hcSyncPost(HttpWrapper.getWhUrl(1204), o_map, new IHttpClientSendMessagePost() {
			@Override
			public void hcpoOk(String strOk) {
				try {
					JSONObject json = new JSONObject(strOk);
					if (json != null && json.optInt("status") == 0) {
						String message_sn = json.optString("content");
						// On status 0 the server's "content" is used as the message SN. The stored
						// row's send status is set to 0, and the session's last message and update
						// time are copied from the stored row.
						SessionMessageDao.sessionUpdateValusBySN(Weme_SessionChatActivity.this, message_sn, "message_send_status", "0");
						SessionMessageBean msg = SessionMessageDao.getSessionMessage(Weme_SessionChatActivity.this, message_sn);
						SessionDao.sessionUpdateValus(Weme_SessionChatActivity.this, msg.getMessage_session_id(), "session_last_message", getStrMessage(msg, "0", ""));
						SessionDao.sessionUpdateValus(Weme_SessionChatActivity.this, msg.getMessage_session_id(), "session_update_time", String.valueOf(msg.getMessage_send_time()));
						Utils.playSendMessageSound(Weme_SessionChatActivity.this);
						sendBroadcast2SessionList();
					} else {
						Message msg = Message.obtain();
						msg.what = MESSAGE_ERROR_TOAST;
						msg.obj = json.opt("description");
						mHandler.sendMessage(msg);
						// On a non-zero status, the server's description is shown as a tip through
						// mHandler, and the message is marked failed under its own SN.
						textMessageSendFailed(bean.getMessage_sn_ex());
						double id = json.optDouble("id");
						if (id == 1205.99) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									deleteInvalidSession();
								}
							});
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					textMessageSendFailed(bean.getMessage_sn_ex());
				}
			}

			@Override
			public void hcpoError(String id) {
				// The value this callback receives is used directly as the SN of the message to
				// mark failed.
				textMessageSendFailed(id);
			}
		}, bean.getMessage_sn_ex());
		if (scrollToBottom) {
			weme_listview.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
		}
	}

	/**
	 * Marks the message failed (status 2) in the database and in the session's last-message text.
	 * It then sends an ordered broadcast carrying the stored row, so this screen's receiver can
	 * replace the row with the same SN and other receivers see the failure.
	 */
	private void textMessageSendFailed(String messageSN) {
		// 会话发送失败
		SessionMessageDao.sessionUpdateValusBySN(Weme_SessionChatActivity.this, messageSN, "message_send_status", "2");
		SessionMessageBean msg = SessionMessageDao.getSessionMessage(Weme_SessionChatActivity.this, messageSN);
		SessionDao.sessionUpdateValus(Weme_SessionChatActivity.this, msg.getMessage_session_id(), "session_last_message", getStrMessage(msg, "2", ""));
		Intent mIntent = new Intent();
		mIntent.putExtra("key_chat_window_new_message", msg);
		mIntent.setAction(AppDefine.addPrefix(getApplicationContext(), "define_broadcast_new_session_message"));
		sendOrderedBroadcast(mIntent, null);
		sendBroadcast2SessionList();
	}

	/**
	 * Builds, stores and displays an outgoing text message, then posts it. The whole method runs
	 * on the calling worker thread except the list update, which goes to the main thread. When the
	 * network is up, text starts with status 1, not the 0 that images use. The final step is the
	 * synchronous post, so this method returns only after the server has answered.
	 */
	private void sendChatTextMessage(final int message_type, final String url, final String content) {
		// 1、对发送的内容进行过滤
		String filteredContent = MessageFilterHelper.message_filter(this, content);
		// 2、获取消息的Bean
		int failStatus = 2;
		int okStatus = 1;
		final SessionMessageBean msg = new SessionMessageBean();
		msg.setMessage_main(1);
		if (group_type == 2) {
			msg.setReceiver_type(2);
		} else {
			msg.setReceiver_type(1);
		}
		msg.setMessage_session_id(chatID);
		msg.setMessage_content(filteredContent);
		// A new UUID is the message's key from here on. DB status updates, the receiver's
		// de-duplication, progress updates and resend all look the row up by this SN.
		msg.setMessage_sn_ex(PhoneHelper.uuidCreate());
		msg.setMessage_pictures_url(url);
		msg.setMessage_sender_id(UserHelper.getUserid(this));
		msg.setIs_read(1);
		msg.setMessage_send_time(ServerTimeHelper.getInstance(getApplicationContext()).getServerTimeInMillis());
		msg.setMessage_status(PhoneHelper.isNetworkOk(this) ? okStatus : failStatus);
		BeanUserInfoOneItem sender = new BeanUserInfoOneItem();
		sender.set_nickname(UserHelper.getNickname(this));
		sender.set_userid(UserHelper.getUserid(this));
		sender.setGame_level(UserHelper.getExpandInfoFrist(this));
		sender.set_pic_for_user_avatar(UserHelper.getHeadUrl(this));
		msg.setMessage_sender(sender);
		String str_sender = getStrSender(sender);
		msg.setStr_message_sender(str_sender);
		// 3、保存到数据库中
		SessionMessageDao.saveSession2DBEX(this, msg);
		// 4、更新全局消息
		SessionDao.sessionUpdateValus(this, msg.getMessage_session_id(), "session_last_message", getStrMessage(msg, String.valueOf(msg.getMessage_status()), ""));
		SessionDao.sessionUpdateValus(this, msg.getMessage_session_id(), "session_update_time", String.valueOf(msg.getMessage_send_time()));
		// 5、通知UI刷新
		runOnUiThread(new Runnable() {
			public void run() {
				if (messages == null) {
					messages = new ArrayList<SessionMessageBean>();
				}
				messages.add(msg);
				if (mSessionChatAdapter != null) {
					mSessionChatAdapter.setData(messages);
					mSessionChatAdapter.notifyDataSetChanged();
					if (mSessionChatAdapter.getCount() > 0) {
						weme_listview.setSelection(mSessionChatAdapter.getCount() - 1 + weme_listview.getHeaderViewsCount());
					}
					// The 200 ms delay lets the list relayout with the new row before
					// keyboardHandler recalculates the content height.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							keyboardHandler.possiblyResizeChildOfContent(true);
						}
					}, 200);
				}
			}
		});
		// 6、发送broadcast
		sendBroadcast2SessionList();
		// 7、发送到服务器
		sendChatTextMessage(msg, true, "");
	}

	/**
	 * Builds the title. World sessions and group_type 2 show the bare name. Other sessions add the
	 * member count: "Team" with 5 members becomes "Team(5)", and with exactly 2 members stays
	 * "Team". With no name it shows "群聊(5)".
	 */
	private void setTitleByType() {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		if (SessionBean.isWorldSessionById(this, chatID) || group_type == 2) {
			if (!TextUtils.isEmpty(chatName)) {
				builder.append(chatName);
			}
		} else {
			if (!CharHelper.isEmpty(chatName)) {
				if (memberNumbers == 2) {
					builder.append(chatName);
				} else {
					builder.append(chatName + String.format("(%d)", memberNumbers));
				}
			} else
				builder.append(String.format("群聊(%d)", memberNumbers));

		}
		weme_session_chat_top_name.setText(builder);
		LLog.i(TAG, "update name is notifyed : " + SessionDao.getSessionIsNotity(this, chatID));
		// The small notify icon is shown when the session reports that notifications are off and
		// hidden when they are on.
		imgSessionNotify.setVisibility(SessionDao.getSessionIsNotity(this, chatID) ? View.GONE : View.VISIBLE);

	}

	/**
	 * Handles three broadcast actions: a new message, a renamed or updated session, and cleared
	 * history. The first two may arrive for other sessions, so each one is matched against chatID
	 * or used only for the title.
	 */
	private BroadcastReceiver updateViewBroadCast = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (AppDefine.addPrefix(getApplicationContext(), "define_broadcast_new_session_message").equals(intent.getAction())) {
				start = System.currentTimeMillis();
				SessionMessageBean newMessage = (SessionMessageBean) intent.getSerializableExtra("key_chat_window_new_message");
				if (newMessage != null && newMessage.getMessage_session_id().equals(chatID)) {
					if (messages == null) {
						messages = new ArrayList<SessionMessageBean>();
					}
					// Other people's messages are always shown. The user's own messages are only
					// taken here when their type is 0, because images and voice clips sent from
					// this screen are already in the list and are updated through `msg` and the
					// progress handler.
					boolean isMyMessage = UserHelper.getUserid(context).equals(newMessage.getMessage_sender_id());
					if (!isMyMessage || newMessage.getMessage_type() == 0) {
						// 移除相同SN的旧消息后再添加
						Iterator<SessionMessageBean> iter = messages.iterator();
						// Any row with the same SN is dropped before the new one is added. A
						// failed-send broadcast for a text message therefore replaces its row
						// instead of duplicating it.
						while (iter.hasNext()) {
							SessionMessageBean bean = iter.next();
							if (bean.getMessage_sn_ex().equals(newMessage.getMessage_sn_ex())) {
								iter.remove();
							}
						}
						messages.add(newMessage);
						mSessionChatAdapter.setData(messages);
						mSessionChatAdapter.notifyDataSetChanged();
						if (mSessionChatAdapter.getCount() > 0) {
							weme_listview.setSelection(mSessionChatAdapter.getCount() - 1 + weme_listview.getHeaderViewsCount());
						}
						// Only messages from other people can vibrate the phone, and only when the
						// per-session setting allows it.
						if (!isMyMessage && PhoneHelper.isNeedVibrateBySession(Weme_SessionChatActivity.this)) {
							Vibrator vb = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
							vb.vibrate(NotificationUtils.VIBRATE_PATTERN[0]);
						}
					}
					// Puts "true" or "false" into the ordered broadcast's result, so receivers
					// with a lower priority can tell whether this chat is currently on screen.
					setResultData(String.valueOf(hideNotification));
				}
				LLog.i(TAG, "onReceive # " + (System.currentTimeMillis() - start));
			} else if (intent.getAction().equals(AppDefine.addPrefix(context, "define_broadcast_session_fragment_update"))) {
				chatName = intent.getStringExtra("session_chat_name");
				setTitleByType();
			} else if (intent.getAction().equals(AppDefine.addPrefix(getApplicationContext(), "define_broadcast_chat_activity_clear_history"))) {
				String session_id = intent.getStringExtra("session_chat_id");
				if (chatID.equals(session_id) && messages != null && messages.size() > 0) {
					// The list is cleared only when the id matches this chat and it has rows. The
					// adapter is then given the now-empty list.
					messages.clear();
					mSessionChatAdapter.setData(messages);
					mSessionChatAdapter.notifyDataSetChanged();
				}
			}
		}
	};

	/**
	 * Text stashed while the voice button replaces the text box. exit saves it as the draft, and
	 * switching back to the keyboard restores it.
	 */
	private String draft = "";
	private TextWatcher mTextWatcher;
	private ViewStub stub;
	private AndroidFullScreenKeyboardBug keyboardHandler;
	/**
	 * True from onStart or onResume until onPause. It is reported through setResultData on
	 * new-message broadcasts.
	 */
	private boolean hideNotification = false;

	/**
	 * Priority 999 puts this receiver ahead of lower-priority receivers of the same ordered
	 * broadcasts, so its result data reaches them.
	 */
	private void initBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(AppDefine.addPrefix(getApplicationContext(), "define_broadcast_new_session_message"));
		filter.addAction(AppDefine.addPrefix(getApplication(), "define_broadcast_session_fragment_update"));
		filter.addAction(AppDefine.addPrefix(getApplicationContext(), "define_broadcast_chat_activity_clear_history"));
		filter.setPriority(999);
		registerReceiver(updateViewBroadCast, filter);
	}

	private void destroy_broadcast() {
		unregisterReceiver(updateViewBroadCast);
		// The field is set to null after unregistering, so this method can run only once per
		// instance.
		updateViewBroadCast = null;
	}

	public Weme_SessionChatActivity() {
		// The handler is created in the constructor so that it exists before any worker started in
		// onCreate or initData posts to it. It runs the UI steps that follow background work.
		mHandler = new AvoidLeakHandler<Weme_SessionChatActivity>(this) {
			@Override
			protected void handleMessageEx(Message msg, Weme_SessionChatActivity obj) {
				// Every handled message except MESSAGE_SHOW_HEADER ends a load, so the scroll
				// listener may start the next one.
				isLoadingMore = (msg.what == MESSAGE_SHOW_HEADER);
				switch (msg.what) {
				case MESSAGE_ADD_DATA_LAST:
					if (newMessages != null) {
						downloadAudio(newMessages);
						// Appends the fetched rows to the end of the shared list, starts downloads
						// for any voice clips among them, and keeps the newest row in view.
						messages.addAll(newMessages);
						mSessionChatAdapter.notifyDataSetChanged();
						if (mSessionChatAdapter.getCount() > 0) {
							weme_listview.setSelection(mSessionChatAdapter.getCount() - 1 + weme_listview.getHeaderViewsCount());
						}
					}
					changeHeaderViewVisibility(false);// 取消加载中标识
					break;
				case MESSAGE_ADD_DATA_FIRST:
					if (newMessages != null) {
						downloadAudio(newMessages);
						// Older rows are inserted at the top through the adapter. The view then
						// stays on the row that was first before the load: position size + 1 skips
						// the header at position 0, so after 20 older rows it lands on position
						// 21.
						mSessionChatAdapter.addAll(true, newMessages);
						weme_listview.setSelectionFromTop(newMessages.size() + 1, listViewHeader.getHeight());
					} else {
						// With no rows to add, the list returns to the top, where the header is.
						weme_listview.setSelection(0);
					}
					changeHeaderViewVisibility(false);// 取消加载中标识
					break;
				case MESSAGE_UPDATE_LAST_MESSAGE:
					sendBroadcast2SessionList();
					break;
				case MESSAGE_SHOW_HEADER:
					changeHeaderViewVisibility(true);
					break;
				case MESSAGE_ERROR_TOAST:
					String error = (String) msg.obj;
					WindowHelper.showTips(Weme_SessionChatActivity.this, error);
					sendBroadcast2SessionList();
					break;
				case MESSAGE_SHOW_DRAFT:
					SessionMessageDraft draft = (SessionMessageDraft) msg.obj;
					mSpannableString = SmallEmotionDefine.getExpressionString(Weme_SessionChatActivity.this, draft.getDraft(), "\\[\\S*?\\]");
					mCallOtherEditText.setText(mSpannableString);
					// The cursor goes to the end of the restored draft so typing continues after
					// it.
					mCallOtherEditText.setSelection(mCallOtherEditText.getText().length());
					break;
				case MESSAGE_EXIT:
					Intent intent = new Intent(AppDefine.addPrefix(getApplicationContext(), "define_session_draft"));
					// The draft broadcast carries the session id as an int. A chatID that is not a
					// decimal integer makes parseInt throw here, before the screen closes.
					intent.putExtra(SessionBean.class.getSimpleName(), Integer.parseInt(chatID));
					intent.putExtra(SessionMessageDraft.class.getSimpleName(), mCallOtherEditText.getText().toString());
					sendBroadcast(intent);
					WindowHelper.exitActivity(Weme_SessionChatActivity.this);
					break;
				case SEND_MESSAGE:
					SessionMessageBean bean = (SessionMessageBean) msg.obj;
					// Runs on the main thread with the bean built by sendImageMessage(path, type),
					// because the following steps touch the list and adapter.
					sendImageMessage(bean);
					break;
				}
			}
		};
	}

	/**
	 * 获取消息对象的字符串
	 * 
	 * @param bean
	 *            原始消息对象
	 * @param message_status
	 *            为空时不写入message_status
	 * @param url
	 *            发送消息时插入上传的路径地址
	 * @return 消息的JSON字符串
	 */
	private String getStrMessage(SessionMessageBean bean, String message_status, String url) {
		// Builds the message JSON by hand. For receiver_type 2 the receiver is session_leader;
		// otherwise it is the session id. A null bean or a bean with no sender yields "". When url
		// is empty, the bean's own pictures URL is used.
		StringBuffer sb = new StringBuffer("");
		if (CharHelper.isEmpty(url)) {
			url = bean.getMessage_pictures_url();
		}
		if (bean != null && bean.getMessage_sender() != null) {
			sb.append("{\"message_sn\":");
			sb.append("\"" + bean.getMessage_sn_ex() + "\",");
			sb.append("\"sender\":");
			sb.append("\"" + bean.getMessage_sender_id() + "\",");
			sb.append("\"receiver\":");
			if (bean.getReceiver_type() == 2) {
				sb.append("\"" + session_leader + "\",");
			} else {
				sb.append("\"" + bean.getMessage_session_id() + "\",");
			}
			sb.append("\"receiver_type\":");
			sb.append(bean.getReceiver_type() + ",");
			sb.append("\"message_main\":");
			sb.append(bean.getMessage_main() + ",");
			if (message_status != null) {
				sb.append("\"message_status\":");
				sb.append(message_status + ",");
			}
			sb.append("\"message_type\":");
			sb.append(bean.getMessage_type() + ",");
			sb.append("\"audio_time\":");
			sb.append(bean.getAudio_time() + ",");
			sb.append("\"picture_url\":");
			sb.append("\"" + url + "\",");
			sb.append("\"message_content\":");
			// Backslashes become the literal text "&#040;" first, then double quotes get a
			// backslash. For example, a"b\c becomes a\"b&#040;c. The other free-text fields use
			// JSONObject.quote, which adds the surrounding quotes itself.
			String content = bean.getMessage_content().replaceAll("\\\\", "&#040;").replaceAll("\"", "\\\\\"");
			sb.append("\"" + content + "\",");
			sb.append("\"message_sender\":{");
			sb.append("\"userid\":");
			sb.append("\"" + bean.getMessage_sender().get_userid() + "\",");
			sb.append("\"nickname\":");
			sb.append(JSONObject.quote(bean.getMessage_sender().get_nickname()) + ",");
			sb.append("\"game_level\":");
			// game_level always comes from the signed-in user's info, not from the bean's sender.
			sb.append("\"" + UserHelper.getExpandInfoFrist(this) + "\",");
			sb.append("\"pic_for_user_avatar\":");
			sb.append(JSONObject.quote(bean.getMessage_sender().get_pic_for_user_avatar()));
			sb.append("}}");
		}
		return sb.toString();
	}

	/**
	 * Builds the same sender object as getStrMessage's "message_sender" field, as a standalone
	 * JSON string. A null user yields "".
	 */
	private String getStrSender(BeanUserInfoOneItem user) {
		StringBuffer sb = new StringBuffer("");
		if (user != null) {
			sb.append("{");
			sb.append("\"userid\":");
			sb.append("\"" + user.get_userid() + "\",");
			sb.append("\"nickname\":");
			sb.append(JSONObject.quote(user.get_nickname()) + ",");
			sb.append("\"game_level\":");
			sb.append("\"" + UserHelper.getExpandInfoFrist(this) + "\",");
			sb.append("\"pic_for_user_avatar\":");
			sb.append(JSONObject.quote(user.get_pic_for_user_avatar()));
			sb.append("}");
		}
		return sb.toString();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		case REQUEST_SETTING:
			if (resultCode == RESULT_OK) {
				finish();
			}
			break;
		// The picker fills the static selectedPictures list. Each path is sent as its own image
		// message, and the list is replaced with an empty one whatever the result code.
		case ACTION_PICK_PICTURES:
			if (resultCode == RESULT_OK) {
				if (selectedPictures != null && selectedPictures.size() > 0) {
					for (String path : selectedPictures) {
						sendImageMessage(path);
					}
				}
				selectedPictures = new ArrayList<String>();
			} else {
				selectedPictures = new ArrayList<String>();
			}
			break;

		}
	}

	/**
	 * Public and static, so it is shared by every instance of this screen and can be filled from
	 * outside it. Both onActivityResult and onEvent replace it after use.
	 */
	public static ArrayList<String> selectedPictures = new ArrayList<String>();

	/**
	 * Type 1 marks an image. Voice clips call the two-argument form with type 3.
	 */
	private void sendImageMessage(final String path) {
		sendImageMessage(path, 1);
	}

	private void sendImageMessage(final String path, final int message_type) {
		// Builds the outgoing bean on a worker thread, because image compression and DB reads can
		// be slow. Saving, displaying and uploading happen afterwards on the main thread through
		// SEND_MESSAGE.
		TaskManager.getInstance().getworkThreadPool().execute(new Runnable() {

			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						PhoneHelper.checkNetworkAndPrompts(Weme_SessionChatActivity.this);
					}
				});
				String messageSN = PhoneHelper.uuidCreate();
				final SessionMessageBean msg = new SessionMessageBean();
				msg.setMessage_main(1);
				msg.setReceiver_type(group_type == 2 ? 2 : 1);
				msg.setMessage_type(message_type);
				msg.setMessage_content("");
				msg.setMessage_sn_ex(messageSN);
				msg.setMessage_session_id(chatID);
				msg.setAudio_time(audio_time);
				msg.setIs_read(1);
				msg.setMessage_sender_id(UserHelper.getUserid(Weme_SessionChatActivity.this));
				msg.setMessage_send_time(ServerTimeHelper.getInstance(getApplicationContext()).getServerTimeInMillis());
				int failStatus = 2;
				int okStatus = 0;
				// Images and voice start at status 0 when the network is up, while text starts at
				// 1. Status 2 always means failed.
				msg.setMessage_status(PhoneHelper.isNetworkOk(Weme_SessionChatActivity.this) ? okStatus : failStatus);
				BeanUserInfoOneItem sender = new BeanUserInfoOneItem();
				sender.set_nickname(UserHelper.getNickname(Weme_SessionChatActivity.this));
				sender.set_userid(UserHelper.getUserid(Weme_SessionChatActivity.this));
				sender.setGame_level(UserHelper.getExpandInfoFrist(Weme_SessionChatActivity.this));
				sender.set_pic_for_user_avatar(UserHelper.getHeadUrl(Weme_SessionChatActivity.this));
				msg.setMessage_sender(sender);
				String str_sender = getStrSender(sender);
				msg.setStr_message_sender(str_sender);
				if (message_type == 1) {
					File file = new File(BitmapHelper.compressFileFromBmp(path, compress));
					msg.setMessage_pictures_url(Uri.fromFile(file).toString());
				} else {
					msg.setMessage_pictures_url(path);
				}
				Message message = Message.obtain();
				message.what = SEND_MESSAGE;
				message.obj = msg;
				mHandler.sendMessage(message);
			}
		});

	}

	/**
	 * Stores the message, adds it to the list with progress 0, and uploads the file. Upload
	 * callbacks update the progress by SN, and on success the server URL is posted as a message
	 * through sendChatTextMessage. The list scrolls to the end while a row is added, then returns
	 * to normal transcript mode. The method is also called directly when a message is resent.
	 */
	private synchronized void sendImageMessage(final SessionMessageBean msg) {
		weme_listview.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		SessionMessageDao.saveSession2DBEX(Weme_SessionChatActivity.this, msg);
		final String path = Uri.parse(msg.getMessage_pictures_url()).getPath();
		final String messageSN = msg.getMessage_sn_ex();
		if (messages == null)
			messages = new ArrayList<SessionMessageBean>();
		messages.add(msg);
		mSessionChatAdapter.notifyDataSetChanged();
		ProgressInfo info = new ProgressInfo();
		info.messageSN = msg.getMessage_sn_ex();
		info.progress = 0;
		// Position is recorded, but the progress handler only uses the SN and the percentage.
		info.position = messages.indexOf(msg);
		updateProgressHandler.obtainMessage(0, info).sendToTarget();
		if (mSessionChatAdapter.getCount() > 0) {
			weme_listview.setSelection(mSessionChatAdapter.getCount() - 1 + weme_listview.getHeaderViewsCount());
		}
		weme_listview.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
		HttpClientEx.hc_post_file(path, new IHttpClientUploadingStatus() {

			@Override
			public void hcusUploadingError(Object object) {
				msg.setMessage_status(2);// the row in the list; the msg below is the stored one
				SessionMessageDao.sessionUpdateValusBySN(Weme_SessionChatActivity.this, messageSN, "message_send_status", "2");
				SessionMessageBean msg = SessionMessageDao.getSessionMessage(Weme_SessionChatActivity.this, messageSN);
				Intent mIntent = new Intent();
				mIntent.putExtra("key_chat_window_new_message", msg);
				mIntent.setAction(AppDefine.addPrefix(getApplicationContext(), "define_broadcast_new_session_message"));
				ProgressInfo info = new ProgressInfo();
				info.messageSN = messageSN;
				// A progress of -1 still passes the handler's ≤ 100 check, so the adapter receives
				// it for this SN.
				info.progress = -1;
				updateProgressHandler.obtainMessage(0, info).sendToTarget();
				// The ordered broadcast reaches this screen's receiver, which skips the user's own
				// non-text messages. The visible row shows the failure through the status set on
				// `msg` above.
				sendOrderedBroadcast(mIntent, null);
				SessionDao.sessionUpdateValus(Weme_SessionChatActivity.this, msg.getMessage_session_id(), "session_last_message", getStrMessage(msg, String.valueOf(msg.getMessage_status()), ""));
				SessionDao.sessionUpdateValus(Weme_SessionChatActivity.this, msg.getMessage_session_id(), "session_update_time", String.valueOf(msg.getMessage_send_time()));
				Intent mIntent1 = new Intent(AppDefine.addPrefix(getApplicationContext(), "define_broadcast_session_fragment_update_last_message"));
				sendBroadcast(mIntent1);
			}

			@Override
			public void hcusUploadingCompleted(final String StrOk, Object object) {
				try {
					// The upload response's "content" field is itself a JSON string and is parsed
					// a second time to read "url".
					String content = new JSONObject(StrOk).optString("content");
					final JSONObject json = new JSONObject(content);
					ProgressInfo info = new ProgressInfo();
					info.messageSN = messageSN;
					info.progress = 100;
					updateProgressHandler.obtainMessage(0, info).sendToTarget();
					final String url = json.optString("url");
					TaskManager.getInstance().getworkThreadPool().execute(new Runnable() {
						@Override
						public void run() {
							try {
								// An image is copied into the disk cache under the URLs built from
								// the server URL for width pic_width and for width 0, so the local
								// file can be shown without downloading it again. A voice clip
								// takes the server URL and its file is moved into the cache with
								// an .amr extension.
								if (msg.getMessage_type() == 1) {
									Utils.copyToDiskCache(path, CharHelper.convertUrl(url, pic_width, 0));
									Utils.copyToDiskCache(path, CharHelper.convertUrl(url, 0, 0));
								} else if (msg.getMessage_type() == 3) {
									String basePath = FileHelper.getAppDirForAudio();
									msg.setMessage_pictures_url(url);
									Utils.copyFileToDiskCacheAndDelete(basePath, path, url, ".amr");
								}
								// sendChatTextMessage is synchronous, so this worker waits for the
								// server's answer. An IOException while caching goes to the same
								// error path as a failed upload.
								sendChatTextMessage(msg, false, url);
							} catch (IOException e) {
								e.printStackTrace();
								hcusUploadingError(null);
							}

						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
					hcusUploadingError(null);
				}
			}

			@Override
			public void hcusUploading(Long longCurrentUploaedBytes, Long longTotalBytes, Object object) {
				// Computed in long arithmetic before the int cast. For example, 512 of 2048 bytes
				// gives 25. A total of 0 would make the division throw ArithmeticException.
				int progress = (int) ((longCurrentUploaedBytes * 100) / longTotalBytes);
				ProgressInfo info = new ProgressInfo();
				info.progress = progress;
				info.messageSN = messageSN;
				updateProgressHandler.obtainMessage(0, info).sendToTarget();
			}
		}, null);
	}

	public void request_focus_edittetx() {
		mCallOtherEditText.setFocusableInTouchMode(true);
		mCallOtherEditText.setFocusable(true);
		mCallOtherEditText.requestFocus();
	}

	/**
	 * Asks the user to confirm, then removes the failed row and its stored copy, and gives the
	 * reloaded message a new send time. Images and voice go back through sendImageMessage(bean)
	 * with the same SN and the file path stored in the row. Text is sent again from its stored
	 * content as a brand-new message with a fresh SN.
	 */
	@Override
	public void onDisplayFailedClick(View v, final SessionMessageBean bean) {
		new CustomDialog.Builder(Weme_SessionChatActivity.this).setMessage("确认重发该消息？").setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setPositiveButton("重发", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				mSessionChatAdapter.getMessages().remove(bean);
				final SessionMessageBean msg = SessionMessageDao.getSessionMessage(Weme_SessionChatActivity.this, bean.getMessage_sn_ex());
				SessionMessageDao.deleteSessionMessageByMessage_sn(Weme_SessionChatActivity.this, bean.getMessage_sn_ex());
				msg.setMessage_send_time(ServerTimeHelper.getInstance(getApplicationContext()).getServerTimeInMillis());
				if (bean.getMessage_type() == 1) { // 重发成功或失败在sendImageMessage里处理
					int okStatus = 0;
					int failStatus = 2;
					msg.setMessage_status(PhoneHelper.isNetworkOk(Weme_SessionChatActivity.this) ? okStatus : failStatus);
					sendImageMessage(msg);
				} else if (bean.getMessage_type() == 0) {
					int okStatus = 1;
					int failStatus = 2;
					msg.setMessage_status(PhoneHelper.isNetworkOk(Weme_SessionChatActivity.this) ? okStatus : failStatus);
					TaskManager.getInstance().getworkThreadPool().execute(new Runnable() {

						@Override
						public void run() {
							sendChatTextMessage(0, "", msg.getMessage_content());
						}
					});
				} else if (bean.getMessage_type() == 3) {
					int okStatus = 0;
					int failStatus = 2;
					msg.setMessage_status(PhoneHelper.isNetworkOk(Weme_SessionChatActivity.this) ? okStatus : failStatus);
					sendImageMessage(msg);
				}
			}
		}).create().show();
	}

	/**
	 * Asks the session list to refresh its last-message text. It carries no extras, so the
	 * receiver rereads the store.
	 */
	private void sendBroadcast2SessionList() {
		Intent nIntent = new Intent();
		nIntent.setAction(AppDefine.addPrefix(getApplicationContext(), "define_broadcast_session_fragment_update_last_message"));
		sendBroadcast(nIntent);
	}

	@Override
	protected int getIconImageViewId() {
		return R.id.weme_id_session_chat_activity_title_left_app_icon_img;
	}

	@Override
	protected boolean isCheckNetwork() {
		return true;
	}

	/**
	 * Marks the chat as visible for setResultData in the new-message receiver.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		hideNotification = true;
	}

	/**
	 * Pauses playback and runs the player's completion handling, and reports read message SNs to
	 * the server. A recording still in progress is completed.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		hideNotification = false;
		if (mAudioPlayer.isPlaying()) {
			mAudioPlayer.pause();
			mAudioPlayer.onCompletion();
		}
		mSessionChatAdapter.pauseAudioManager();
		// 这里执行刷新状态逻辑
		sendReadMessageSnToServer();
		if (mRecorderView.isShowing()) {
			mRecorderView.completeRecording();
		}
	}

	/**
	 * Turns on the earpiece audio route when the headphone preference is set. The keyboard opens
	 * only when the starting intent asks for it and the session is public; in every other case it
	 * is hidden.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		hideNotification = true;
		start = System.currentTimeMillis();
		if (PreferencesUtils.getBooleanValue(this, "is_headphone_sound", false)) {
			mSessionChatAdapter.resumeAudioManager();
		}
		if (getIntent().getBooleanExtra("com.oblalio.sdk.KEY_SHOW_KEYBOARD", false) && SessionBean.isPublicSession(this, chatID)) {
			getWindow().getDecorView().postDelayed(new Runnable() {

				@Override
				public void run() {
					PhoneHelper.inputMethodShow(Weme_SessionChatActivity.this, mCallOtherEditText, true);
				}
			}, 300);
		} else {
			PhoneHelper.inputMethodHide(this, mCallOtherEditText);
		}
		LLog.i(TAG, "onResume # " + (System.currentTimeMillis() - start));
	}

	/**
	 * The keyboard is hidden at once, and the emotion panel 200 ms later, the same gap the emotion
	 * button uses.
	 */
	private void hideKeyBoardAndEmotion() {
		PhoneHelper.inputMethodHide(this);
		weme_iv_emotion.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (mExpressionView != null) {
					mExpressionView.hide();
				}
			}
		}, 200);
	}

	/**
	 * For each voice message, the local file path is the audio dir, "/", the URL's hashCode as
	 * decimal text (which can be negative), and ".amr". The clip is downloaded only when that file
	 * does not exist yet. Both download callbacks are empty, so a failed download is simply tried
	 * again the next time.
	 */
	private synchronized void downloadAudio(List<SessionMessageBean> msgs) {
		for (SessionMessageBean temp : msgs) {
			if (temp.getMessage_type() == 3) {
				final String url = temp.getMessage_pictures_url();
				String localPath = FileHelper.getAppDirForAudio() + "/" + mHashCodeFileNameGenerator.generate(url) + ".amr";
				File file = new File(localPath);
				if (file == null || !file.exists()) {
					HttpClientEx.hcDownFile(url, localPath, new IHttpClientDownloadFile() {
						@Override
						public void downloadOK() {

						}

						@Override
						public void donwloadError() {

						}
					});
				}
			}
		}
	}

	/**
	 * 发送已读消息SN到服务器
	 */
	private void sendReadMessageSnToServer() {
		// Runs on a worker thread and does nothing when offline or when nothing is unread. The
		// unread SNs come from getAllUnreadSessionMessageSN, which takes no session id, as one
		// string. They are posted to endpoint 1217 in a single request.
		TaskManager.getInstance().getworkThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				if (PhoneHelper.isNetworkOk(Weme_SessionChatActivity.this)) {
					HashMap<String, Object> o_map = new HashMap<String, Object>();
					String message_sns = SessionMessageIsReadDao.getAllUnreadSessionMessageSN(Weme_SessionChatActivity.this);
					String userId = UserHelper.getUserid(Weme_SessionChatActivity.this);
					if (!CharHelper.isEmpty(message_sns)) {
						o_map.put("userid", userId);
						o_map.put("msg_sn_list", message_sns);
						HttpClientEx.hcPost(HttpWrapper.getWhUrl(1217), o_map, new IHttpClientPost() {

							@Override
							public void hcpoOk(String strOk) {
								// Success is detected by the exact text "\"status\":0", with no
								// space after the colon. After it, every stored unread record is
								// deleted, not just those for this chat.
								if (strOk.contains("\"status\":0")) {
									SessionMessageIsReadDao.deleteAllUnReadMessage(Weme_SessionChatActivity.this);
								}
							}

							@Override
							public void hcpoError(String errorStr) {
							}
						});
					}
				}
			}
		});
	}

	/**
	 * Proximity readings only matter while a clip is playing. A reading at or beyond the sensor's
	 * maximum range means nothing is near, so playback uses the speaker; anything closer switches
	 * to the earpiece. Either way the clip restarts from 0 and a tip names the new mode.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		if (mAudioPlayer != null && mAudioPlayer.isPlaying()) {
			float locationFromSensor = event.values[0];
			String tip;
			if (locationFromSensor >= mSensor.getMaximumRange()) {
				mSessionChatAdapter.setAudioNormal();
				mAudioPlayer.seek(0);
				tip = "已切换到扬声器播放模式 ";
			} else {
				mSessionChatAdapter.setAudioInCall();
				mAudioPlayer.seek(0);
				tip = "已切换到听筒播放模式";
			}
			WindowHelper.showTips(this, tip);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Carries one progress update for the row with messageSN. Progress 0 to 100 is a percentage,
	 * and -1 marks a failed upload.
	 */
	class ProgressInfo {
		public String messageSN;
		public int progress;
		public int position;
	}

	/**
	 * Static, and holds the adapter rather than the activity. It forwards each update whose
	 * progress is 100 or less to the row with that SN.
	 */
	static class UpdateProgressHandler extends AvoidLeakHandler<SessionChatAdapter> {

		public UpdateProgressHandler(SessionChatAdapter obj) {
			super(obj);
		}

		@Override
		protected void handleMessageEx(Message msg, SessionChatAdapter object) {
			if (object instanceof SessionChatAdapter) {
				ProgressInfo info = (ProgressInfo) msg.obj;
				if (info.progress <= 100) {
					object.updateProgress(info.messageSN, info.progress);
				}
			}
		}

	}

	/**
	 * Receives picked-picture events from EventBus and ignores any that name another activity.
	 * Each path is sent as an image, and the shared selectedPictures list is then replaced with an
	 * empty one.
	 */
	public void onEvent(c_bean_event_select_pic bean) {
		// the photo picker also answers the group's publish window, under its own name
		if (!Weme_SessionChatActivity.class.getSimpleName().equals(bean.activity_name)) {
			return;
		}
		if (bean.lits_pic != null && bean.lits_pic.size() > 0) {
			for (String path : bean.lits_pic) {
				sendImageMessage(path);
			}
		}
		selectedPictures = new ArrayList<String>();
	}
}
