/*
 * Shows the settings screen for one chat session, found by the id passed in the intent. It first
 * draws the session cached in the local database: its title, the notify switch and the member
 * avatar grid. It then fetches the session from the server and redraws. Rename, notify toggle,
 * exit and clear history each log a user operation code and post a request. When the reply
 * contains "status":0, each updates the local tables through the DAOs and sends a broadcast so
 * other screens refresh. The handlers share mSessionBean, session_title, session_is_notify and
 * mSessionMember, and a null is appended to the member list as the grid's last cell. onCreate's
 * order matters: initView reads the intent and finds the views before listeners are attached and
 * data is bound.
 */
package com.oblalio.sdk.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.oblalio.sdk.R;
import com.oblalio.sdk.adapter.Weme_Session_Chat_User_Head_Adapter;
import com.oblalio.sdk.bean.BeanUserInfoOneItem;
import com.oblalio.sdk.bean.SessionBean;
import com.oblalio.sdk.comm.AppDefine;
import com.oblalio.sdk.comm.UserOperationComm;
import com.oblalio.sdk.db.dao.SessionDao;
import com.oblalio.sdk.db.dao.SessionMessageDao;
import com.oblalio.sdk.db.dao.UserOperationDao;
import com.oblalio.sdk.db.helper.WemeDbHelper;
import com.oblalio.sdk.dialog.CustomDialog;
import com.oblalio.sdk.dialog.c_my_dialog;
import com.oblalio.sdk.helper.CharHelper;
import com.oblalio.sdk.helper.EnterActivityHelper;
import com.oblalio.sdk.helper.PhoneHelper;
import com.oblalio.sdk.helper.UserHelper;
import com.oblalio.sdk.helper.WindowHelper;
import com.oblalio.sdk.helper.http.HttpClientEx;
import com.oblalio.sdk.helper.http.HttpWrapper;
import com.oblalio.sdk.interfaces.IHttpClientPost;
import com.oblalio.sdk.utils.DisplayImageOptionsUtil;
import com.oblalio.sdk.utils.HttpClientPostWrapper;
import com.oblalio.sdk.utils.LLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//聊天设置界面
@SuppressWarnings("deprecation")
public class Weme_SessionChatSetActivity extends BaseFragmentActivity {

	/**
	 * Log tag used by the request callbacks and showDialogEx.
	 */
	protected static final String TAG = Weme_SessionChatSetActivity.class
			.getSimpleName();
	private View weme_back_view;// 返回键
	private View weme_session_name_view;// 讨论组名父布局
	private View weme_session_is_notify_view;// 消息提示是否接受
	private GridView mGridView;// 成员头像显示懒加载部件
	private ImageView weme_session_iv_is_notify;// 消息提示是否接受状态的图标显示
	private TextView weme_session_tv_exit;// 退出群组按钮
	private TextView weme_session_tv_name;// 讨论组名称显示

	/**
	 * Filled from the "session_chat_id" extra in initView; it keys every DAO lookup and every
	 * request body on this screen.
	 */
	private String chatID = "";// 传进来的讨论组id
	private String userID = "";// 登陆用户id
	/**
	 * Read from the "session_group_type" extra with default 1; a value of 2 is handled like a
	 * world session, so the member area and exit button are hidden and renaming is refused.
	 */
	private int groupType = 1;// 群类型

	/**
	 * Drawable id assigned in onCreate before initView, which already uses it to draw the notify
	 * icon.
	 */
	private int notify_true;// 是否接受消息通知为接受时，显示的图标
	private int notify_false;// 是否接受消息通知为不接受时，显示的图标
	/**
	 * Set from the server's member count and raised by one when a member list arrives, so it also
	 * counts the trailing null cell; 5 members gives 6.
	 */
	private int total = 0;// 消息成员的总数
	private SessionBean mSessionBean = null;// 讨论组的bean
	/**
	 * Mirrors whether the session receives notifications; the toggle handler reloads it from the
	 * database before deciding which way to flip it.
	 */
	private boolean session_is_notify = true;// 当前讨论组是否接收消息通知实体布尔变量

	/**
	 * Once loaded, a null is appended as the last element, and grid clicks treat that null cell as
	 * the add entry rather than a member.
	 */
	private List<BeanUserInfoOneItem> mSessionMember = null;// 消息成员，包括头像,以及点更多的图标的成员集合
	private Weme_Session_Chat_User_Head_Adapter mSessionChatUserHeadAdapter;
	// 消息成员，包括头像,以及点更多的图标的成员适配器
	private String session_title = "";

	/**
	 * Ids handled by onCreateDialog; DIALOG_CHANGE_NAME builds the spinner dialog that
	 * showDialogEx reuses for every request, not only renames.
	 */
	private static final int DIALOG_CLEAR = 2;// 清空群聊记录
	private static final int DIALOG_EXIT = 3;// 退出群聊
	private static final int DIALOG_CHANGE_NAME = 4;
	private ViewStub stub;
	/**
	 * Set by the inflate listener so initSettingView inflates the stub only once; a ViewStub that
	 * has already replaced itself cannot be inflated again.
	 */
	private boolean stubInflated = false;

	/**
	 * Icons must be set before initView draws the switch, and listeners are attached before
	 * initData starts the server request whose reply redraws the views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weme_session_chat_set_activity);
		Weme_SessionChatSetActivity.this.notify_true = R.drawable.weme_chat_set_btn_on;
		Weme_SessionChatSetActivity.this.notify_false = R.drawable.weme_chat_set_btn_off;
		initView();
		initEvent();
		initData();
		intViewData();
	}

	/**
	 * Logs CLICK_BACK_KEY for the hardware back key, while the title-bar back view logs
	 * CLICK_SESSION_BACK; both leave through WindowHelper.exitActivity.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		UserOperationDao.save2DBEX(this,
				SessionBean.wrapUserOperationCode(mSessionBean, UserOperationComm.SessionSetting.CLICK_BACK_KEY));
		WindowHelper.exitActivity(this);
	}

	/** 获取基本信息 */
	private void initView() {
		weme_back_view = findViewById(R.id.weme_id_session_chat_set_activity_back_rl);
		weme_session_name_view = findViewById(R.id.weme_id_session_chat_set_activity_ll_session_name);
		weme_session_is_notify_view = findViewById(R.id.weme_id_session_chat_set_activity_ll_session_is_notify);
		mGridView = (GridView) findViewById(R.id.weme_id_session_chat_set_activity_user_head_gridview);
		weme_session_iv_is_notify = (ImageView) findViewById(R.id.weme_id_session_chat_set_activity_iv_session_is_notify);
		weme_session_tv_exit = (TextView) findViewById(R.id.weme_id_session_chat_set_activity_tv_session_exit);
		weme_session_tv_name = (TextView) findViewById(R.id.weme_id_session_chat_set_activity_tv_session_name);
		stub = (ViewStub) findViewById(R.id.weme_id_world_session_stub);
		// Records the inflation so a later initSettingView call skips inflate().
		stub.setOnInflateListener(new ViewStub.OnInflateListener() {
			@Override
			public void onInflate(ViewStub stub, View inflated) {
				stubInflated = true;
			}
		});

		userID = UserHelper.getUserid(this);
		chatID = getIntent().getStringExtra("session_chat_id");
		groupType = getIntent().getIntExtra("session_group_type", 1);
		// Inline progress view beside the notify row, toggled by showLoadingDialog and
		// displayLoadingDialog.
		spinnerImage = findViewById(R.id.weme_id_session_chat_set_spinner);
		// Cached copy of the session; when nothing is cached it is null, the grid stays without an
		// adapter and session_title stays "" until the server reply.
		mSessionBean = SessionDao.getSessionById(this, chatID);
		setTitleBySession();
		weme_session_tv_name.setText(session_title);
		if (mSessionBean != null) {
			mSessionMember = mSessionBean.getSession_member();
			session_is_notify = mSessionBean.isSession_is_need_notify();
			weme_session_iv_is_notify
					.setImageResource(session_is_notify ? notify_true
							: notify_false);
			// 设置讨论组名Title的值
			setTitleBySession();
			// A missing list is replaced by an empty one so the null add cell can still be
			// appended.
			if (mSessionMember == null) {
				mSessionMember = new ArrayList<BeanUserInfoOneItem>();
			}
			mSessionMember.add(null);
			// 加载成员头像到懒加载部件上来显示
			mSessionChatUserHeadAdapter = new Weme_Session_Chat_User_Head_Adapter(
					this, mSessionMember, chatID);
			mGridView.setAdapter(mSessionChatUserHeadAdapter);
			// 实现多头像显示
			initGridView();
		}
		// Runs even without a cached session, so the stub is hidden for ordinary groups and
		// unknown sessions alike.
		initSettingView();
	}

	/** 世界频道，公共群显示样式有特殊性 * */
	private void initSettingView() {
		// World and public sessions get the inflated stub layout in place of the name row, with a
		// crown only for world sessions and the first entry of the comma-separated picture list as
		// avatar; "a.jpg,b.jpg" shows "a.jpg" through CharHelper.headUrl.
		if (mSessionBean != null
				&& (mSessionBean.isWorldSession() || mSessionBean
						.isPublicSession())) {
			if (!stubInflated) {
				stub.inflate();
			}
			weme_session_name_view.setVisibility(View.GONE);
			TextView title = (TextView) findViewById(R.id.weme_id_setting_world_title);
			TextView description = (TextView) findViewById(R.id.weme_id_setting_world_description);
			title.setText(session_title);
			findViewById(R.id.weme_id_setting_world_crown).setVisibility(
					mSessionBean.isWorldSession() ? View.VISIBLE : View.GONE);
			description.setText(mSessionBean.getGroupDescription());
			ImageLoader.getInstance().displayImage(
					CharHelper.headUrl(this, mSessionBean
							.getSession_member_pictures().split(",")[0]),
					(ImageView) findViewById(R.id.weme_id_setting_world_avatar),
					DisplayImageOptionsUtil
							.getSessionSettingWorldAvatarOptions());
		} else {
			// Ordinary sessions keep the editable name row and hide the stub area.
			weme_session_name_view.setVisibility(View.VISIBLE);
			if (stub != null) {
				stub.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Multi-user sessions without a name show "未命名"; other sessions fall back to the session title
	 * when the name is empty; with no bean, session_title is left as it was.
	 */
	private void setTitleBySession() {
		// 会话界面头部显示标题时的设置
		if (mSessionBean != null && mSessionBean.isSession_is_multi()) {
			session_title = CharHelper.isEmpty(mSessionBean.getSession_name()) ? "未命名"
					: mSessionBean.getSession_name();
		} else if (mSessionBean != null) {
			session_title = CharHelper.isEmpty(mSessionBean.getSession_name()) ? mSessionBean
					.getSession_title() : mSessionBean.getSession_name();
		}
	}

	/**
	 * Gives the base activity the id of this layout's title-bar app icon.
	 */
	@Override
	protected int getIconImageViewId() {
		return R.id.weme_id_session_chat_set_activity_title_left_app_icon_img;
	}

	/**
	 * Answers true to the base activity's network-check hook.
	 */
	@Override
	protected boolean isCheckNetwork() {
		return true;
	}

	private void initEvent() {
		// Title-bar back: logs CLICK_SESSION_BACK and leaves through WindowHelper.exitActivity.
		weme_back_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserOperationDao.save2DBEX(
						Weme_SessionChatSetActivity.this,
						SessionBean.wrapUserOperationCode(mSessionBean, UserOperationComm.SessionSetting.CLICK_SESSION_BACK));
				WindowHelper.exitActivity(Weme_SessionChatSetActivity.this);
			}
		});
		weme_session_name_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The click is logged before the checks, so refused rename attempts on world or
				// type-2 sessions are logged too.
				UserOperationDao.save2DBEX(v.getContext(),
						SessionBean.wrapUserOperationCode(mSessionBean, UserOperationComm.SessionSetting.CLICK_CHANGE_NAME));
				if (mSessionBean != null && !mSessionBean.isWorldSession()
						&& groupType != 2) {
					View view = LayoutInflater.from(
							Weme_SessionChatSetActivity.this).inflate(
							R.layout.weme_session_chat_set_update_session_name_dialog,
							null);
					final EditText mEditText = (EditText) view
							.findViewById(R.id.weme_id_dialog_et_content);
					// Prefills the current name and puts the cursor after its last character, or
					// at 0 when the name is empty.
					mEditText.setText(mSessionBean.getSession_name());
					mEditText
							.setSelection(TextUtils.isEmpty(mSessionBean
									.getSession_name()) ? 0 : mSessionBean
									.getSession_name().length());
					Dialog dialog = new CustomDialog.Builder(
							Weme_SessionChatSetActivity.this)
							.setTitle("群组名称")
							.setView(view)
							.setNegativeButton(android.R.string.cancel,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									})
							.setPositiveButton(android.R.string.ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Trimmed so that surrounding spaces neither count
											// toward validation nor make an unchanged name look
											// new.
											final String content = mEditText
													.getText().toString()
													.trim();
											PhoneHelper
													.inputMethodHide(
															Weme_SessionChatSetActivity.this,
															mEditText);
											// No request is sent for blank input or an unchanged
											// name; with title "Team", the input " Team " trims to
											// "Team" and only closes the dialog.
											if (TextUtils.isEmpty(content)
													|| content
															.equals(session_title)) {
												dialog.dismiss();
											} else {
												if (CharHelper
														.nicknameValidation(content)) {
													dialog.dismiss();
													// The rename request starts 300 ms after the dialog
													// is dismissed and the keyboard hide is requested,
													// so the spinner from updateSessionName opens after
													// them; posted on this page's view, as the dismissed
													// dialog's field is detached and would not run it.
													weme_session_tv_name
															.postDelayed(
																	new Runnable() {
																		@Override
																		public void run() {
																			updateSessionName(content);
																		}
																	}, 300);
												} else {
													// On failed validation the dialog is not dismissed
													// here; a tip is shown and focus returns to the
													// field for correction.
													WindowHelper
															.showTips(
																	Weme_SessionChatSetActivity.this,
																	"群名称最长为12位");
													mEditText.requestFocus();
												}
											}
										}
									}).create();
					// The keyboard is requested only once the dialog is showing, so it attaches to
					// the visible field.
					dialog.setOnShowListener(new DialogInterface.OnShowListener() {
						@Override
						public void onShow(DialogInterface dialog) {
							PhoneHelper.inputMethodShow(
									Weme_SessionChatSetActivity.this, mEditText);
						}
					});
					dialog.show();
				}
			}
		});
		weme_session_is_notify_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Every tap is logged as CHANGE_NOTIFY before the request, whatever its outcome.
				UserOperationDao.save2DBEX(v.getContext(),
						SessionBean.wrapUserOperationCode(mSessionBean, UserOperationComm.SessionSetting.CHANGE_NOTIFY));
				// Reads the stored flag rather than the field, so the request flips what the
				// database holds; true sends notify 0, false sends notify 1.
				session_is_notify = SessionDao.getSessionIsNotity(v.getContext(),
						chatID);
				if (session_is_notify) {
					// 设置不接收消息通知
					HashMap<String, Object> o_map = new HashMap<String, Object>();
					o_map.put("session_id", chatID);
					o_map.put("userid",
							UserHelper
									.getUserid(Weme_SessionChatSetActivity.this));
					o_map.put("notify", 0);
					// Shows the inline spinner and makes the row unclickable, so a second toggle
					// cannot start until a callback calls displayLoadingDialog.
					showLoadingDialog("修改群组是否接收新消息通知");
					HttpClientEx.hcPost(
							HttpWrapper.getWhUrl(1209),
							o_map, new IHttpClientPost() {
								@Override
								public void hcpoOk(String strOk) {
									// Callbacks may arrive after the screen closes; views and the
									// database are touched only while isActivityNull() is false.
									if (!isActivityNull()) {
										displayLoadingDialog();
										// Success is detected by searching the raw response for
										// the text "status":0 instead of parsing it, e.g.
										// {"status":0,...} matches.
										if (strOk.contains("\"status\":0")) {
											session_is_notify = false;
											// 不接收通知更新成功 更新本地数据库
											SessionDao
													.sessionUpdateValus(
															Weme_SessionChatSetActivity.this,
															chatID,
															"session_is_need_notify",
															"0");
											// Redraws the switch icon from the updated field and
											// refreshes the title and label.
											intViewData();
											// One-to-one sessions without a name broadcast their
											// title; multi-user sessions broadcast the stored name
											// even when empty.
											String session_name = mSessionBean
													.getSession_name();
											if (CharHelper.isEmpty(session_name)
													&& !mSessionBean
															.isSession_is_multi()) {
												session_name = mSessionBean
														.getSession_title();
											}
											sendBroadCastToSessionFragment(session_name);
										} else {
											WindowHelper.showTips(
													Weme_SessionChatSetActivity.this,
													"修改群组接收新消息通知失败");
										}
									}
								}
							
								@Override
								public void hcpoError(String errorStr) {
									if (!isActivityNull()) {
										displayLoadingDialog();
										WindowHelper.showTips(
												Weme_SessionChatSetActivity.this,
												"修改群组接收新消息通知失败");
									}
								}
							});
				} else {
					// 设置接收消息通知
					HashMap<String, Object> o_map = new HashMap<String, Object>();
					o_map.put("session_id", chatID);
					o_map.put("userid",
							UserHelper
									.getUserid(Weme_SessionChatSetActivity.this));
					o_map.put("notify", 1);
					showLoadingDialog("修改群组是否接收新消息通知");
					HttpClientEx.hcPost(
							HttpWrapper.getWhUrl(1209),
							o_map, new IHttpClientPost() {
								@Override
								public void hcpoOk(String strOk) {
									if (!isActivityNull()) {
										displayLoadingDialog();
										if (strOk.contains("\"status\":0")) {
											session_is_notify = true;
											// 接收通知更新成功 更新本地数据库
											SessionDao
													.sessionUpdateValus(
															Weme_SessionChatSetActivity.this,
															chatID,
															"session_is_need_notify",
															"1");
											intViewData();
											String session_name = mSessionBean
													.getSession_name();
											if (CharHelper.isEmpty(session_name)
													&& !mSessionBean
															.isSession_is_multi()) {
												session_name = mSessionBean
														.getSession_title();
											}
											sendBroadCastToSessionFragment(session_name);
										} else {
											WindowHelper.showTips(
													Weme_SessionChatSetActivity.this,
													"修改群组接收新消息通知失败");
										}
									}
								}

								@Override
								public void hcpoError(String errorStr) {
									if (!isActivityNull()) {
										displayLoadingDialog();
										WindowHelper.showTips(
												Weme_SessionChatSetActivity.this,
												"修改群组接收新消息通知失败");
									}
								}
							});
				}
			}
		});
		// The click is logged as CLICK_EXIT before the confirmation dialog; the EXIT code is
		// logged only if the user confirms.
		weme_session_tv_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserOperationDao.save2DBEX(v.getContext(),
						SessionBean.wrapUserOperationCode(mSessionBean, UserOperationComm.SessionSetting.CLICK_EXIT));
				showDialog(DIALOG_EXIT);
			}
		});
		// The clear row only asks for confirmation; clearHistory runs after the positive button.
		findViewById(R.id.weme_id_session_chat_set_session_clear_worldgroup_ll)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showDialog(DIALOG_CLEAR);
					}
				});
	}

	/**
	 * Visibility is set from the id and type first, so it is right even when the network check
	 * fails and no request is sent.
	 */
	private void initData() {
		initViewBySessionType();
		if (PhoneHelper.checkNetworkAndPrompts(this)) {
			getServerData(); // 主动向服务器获取本地讨论组数据
		}
	}

	private void initViewBySessionType() {
		// A session counts as world or public when SessionBean recognises its id as a world
		// session or the intent passed type 2.
		boolean worldOrPublic = SessionBean.isWorldSessionById(this, chatID)
				|| this.groupType == 2;
		findViewById(R.id.weme_session_chat_set_member_ll).setVisibility(
				worldOrPublic ? View.GONE : View.VISIBLE);
		weme_session_tv_exit.setVisibility(worldOrPublic ? View.GONE
				: View.VISIBLE);
	}

	/**
	 * Builds the dialog for each id; showDialog supplies the clear and exit ids, and showDialogEx
	 * calls it directly with DIALOG_CHANGE_NAME for the spinner.
	 */
	@Override
	@Deprecated
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_CLEAR:
			dialog = new CustomDialog.Builder(this)
					.setMessage("清空本群聊天记录？")
					.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							})
					.setPositiveButton("清空",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The confirmation is dismissed before clearHistory, which may
									// show the spinner dialog in its place.
									dialog.dismiss();
									clearHistory();
								}
							}).create();
			break;
		case DIALOG_EXIT:
			dialog = new CustomDialog.Builder(this)
					.setMessage("确定退出群组吗？")
					.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							})
					.setPositiveButton("退出",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									UserOperationDao
											.save2DBEX(
													Weme_SessionChatSetActivity.this,
													SessionBean
															.wrapUserOperationCode(
																	mSessionBean,
																	UserOperationComm.SessionSetting.EXIT));
									dialog.dismiss();
									// Leaving the group posts the user id and the session id as
									// group_id; the spinner stays up until a callback hides it.
									HashMap<String, Object> o_map = new HashMap<String, Object>();
									o_map.put("userid", UserHelper
											.getUserid(Weme_SessionChatSetActivity.this));
									o_map.put("group_id", chatID);
									showDialogEx(true);
									HttpClientEx
											.hcPost(
													HttpWrapper
															.getWhUrl(1203),
													o_map,
													new IHttpClientPost() {
														@Override
														public void hcpoOk(
																String strOk) {
															if (!isActivityNull()) {
																showDialogEx(false);
																// On success the local session row and its messages
																// are deleted, the list screen gets a broadcast with
																// an empty name, and RESULT_OK is set before
																// finishing.
																if (strOk.contains("\"status\":0")) {
																	SessionDao
																			.deleteSession(
																					Weme_SessionChatSetActivity.this,
																					chatID);
																	SessionMessageDao
																			.deleteSessionMessage(
																					Weme_SessionChatSetActivity.this,
																					chatID);
																	sendBroadCastToSessionFragment("");
																	setResult(RESULT_OK);
																	finish();
																} else {
																	WindowHelper
																			.showTips(
																					Weme_SessionChatSetActivity.this,
																					"退出群组失败");
																}
															}
														}

														@Override
														public void hcpoError(
																String errorStr) {
															if (!isActivityNull()) {
																showDialogEx(false);
																WindowHelper
																		.showTips(
																				Weme_SessionChatSetActivity.this,
																				"退出群组失败");
															}
														}
													});
								}
							}).create();
			break;
		// 获取数据并显示等待请求的视图
		case DIALOG_CHANGE_NAME:
			// Spinner dialog built through c_my_dialog and reused by showDialogEx, which keeps it
			// in the dialog field.
			dialog = c_my_dialog
					.getWeakSpinnerDialog(Weme_SessionChatSetActivity.this);
			WindowManager.LayoutParams layoutParams = dialog.getWindow()
					.getAttributes();
			dialog.getWindow().setAttributes(layoutParams);
			break;
		}
		return dialog;
	}

	/**
	 * Lazily creates the spinner once and keeps it in the dialog field; showing is skipped when it
	 * is already visible, and hiding does nothing before it exists.
	 */
	protected void showDialogEx(boolean show) {
		if (show) {
			if (dialog == null) {
				dialog = onCreateDialog(DIALOG_CHANGE_NAME, null);
			}
			if (!dialog.isShowing()) {
				dialog.show();
			}
		} else if (dialog != null) {
			dialog.dismiss();
			LLog.i(TAG, "dialog is showing : " + dialog.isShowing());
		}
	}

	// 等待对话框
	private Dialog dialog;
	private View spinnerImage;
	/**
	 * Created during construction on the main thread, so posted runnables such as delayedDialog
	 * run on the UI thread.
	 */
	private Handler handler = new Handler();// 主要用于主线程页面更新请求

	/** 获取操作讨论组信息的涵数 */
	private void getServerData() {
		// The spinner appears only if the reply takes longer than 300 ms; a reply after 100 ms
		// cancels the pending runnable and none is shown.
		handler.postDelayed(delayedDialog, 300);
		HashMap<String, Object> o_map = new HashMap<String, Object>();
		o_map.put("userid", userID);
		o_map.put("session_id", chatID);
		// Asks the server to include the member list, which feeds the avatar grid.
		o_map.put("need_members", true);
		HttpClientEx.hcPost(HttpWrapper.getWhUrl(1207),
				o_map, new HttpClientPostWrapper<Weme_SessionChatSetActivity>(
						this) {
					@Override
					public void hcpOkEx(String strOk,
							Weme_SessionChatSetActivity t) {
						super.hcpOkEx(strOk, t);
						LLog.i(TAG, "hcpok");
						handler.removeCallbacks(delayedDialog);
						showDialogEx(false);
						// The bean is rebuilt from the raw reply and saved to the database,
						// replacing the cached copy drawn in initView.
						mSessionBean = new SessionBean(strOk, true);
						SessionDao.saveSesion2DBEX(
								Weme_SessionChatSetActivity.this,
								mSessionBean);
						if (mSessionBean == null) {
							Weme_SessionChatSetActivity.this.finish();
						}
						session_is_notify = mSessionBean
								.isSession_is_need_notify();
						total = mSessionBean.getSession_member_count();
						if (total > 0) {
							// The grid is refreshed only when the count is positive and a list
							// arrived; the fresh list gets its own trailing null cell.
							if (mSessionBean.getSession_member() != null) {
								total++;
								mSessionMember = mSessionBean
										.getSession_member();
								LLog.i("SESSION_MEMBER",
										mSessionMember.toString());
								mSessionMember.add(null);
								initGridView();
							}
						}
						intViewData();
						String session_name = mSessionBean.getSession_name();
						if (CharHelper.isEmpty(session_name)
								&& !mSessionBean.isSession_is_multi()) {
							session_name = mSessionBean.getSession_title();
						}
						// Tells the session list to refresh with the name picked as in the notify
						// callbacks.
						sendBroadCastToSessionFragment(session_name);
					}

					// Error path cancels the delayed spinner, clears both spinners and shows a
					// tip; the cached data stays on screen.
					@Override
					public void hcpErrorEx(String errorStr,
							Weme_SessionChatSetActivity t) {
						LLog.i(TAG, "hcpError");
						handler.removeCallbacks(delayedDialog);
						if (!Weme_SessionChatSetActivity.this.isActivityNull()) {
							displayLoadingDialog();
							showDialogEx(false);
							WindowHelper.showTips(
									Weme_SessionChatSetActivity.this, "获取讨论组信息失败");
						}
					}
				});
	}

	/** 绑定页面内容 */
	private void intViewData() {
		if (mSessionBean != null) {
			setTitleBySession();
		}
		weme_session_tv_name.setText(session_title);
		weme_session_iv_is_notify.setImageResource(session_is_notify ? notify_true
				: notify_false);
		if (SessionBean.isWorldSessionById(this, chatID)) {
			((TextView) findViewById(R.id.weme_id_session_chat_set_notify_name))
					.setText("接收红点通知");
		} else {
			((TextView) findViewById(R.id.weme_id_session_chat_set_notify_name))
					.setText("接收群消息通知");
		}
	}

	/**
	 * Shows the inline spinner and makes the notify row unclickable; displayLoadingDialog reverses
	 * both steps.
	 */
	private void showLoadingDialog(final String content) {
		spinnerImage.setVisibility(View.VISIBLE);
		weme_session_is_notify_view.setClickable(false);
	}

	private void displayLoadingDialog() {
		spinnerImage.setVisibility(View.GONE);
		weme_session_is_notify_view.setClickable(true);
	}

	/** 加载成员头像到懒加载部件上来显示 */
	private void initGridView() {
		mGridView.setVisibility(View.VISIBLE);
		if (mSessionChatUserHeadAdapter == null) {
			mSessionChatUserHeadAdapter = new Weme_Session_Chat_User_Head_Adapter(
					this, mSessionMember, chatID);
			mGridView.setAdapter(mSessionChatUserHeadAdapter);
		} else {
			mSessionChatUserHeadAdapter.setDataSet(mSessionMember);
			mSessionChatUserHeadAdapter.notifyDataSetChanged();
		}
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// The null add cell is logged as CLICK_ADD and member avatars as CLICK_AVATAR, so
				// the two taps can be told apart.
				BeanUserInfoOneItem user = mSessionChatUserHeadAdapter
						.getItem(position);
				UserOperationDao.save2DBEX(view.getContext(),
						SessionBean.wrapUserOperationCode(mSessionBean,
								user != null ? UserOperationComm.SessionSetting.CLICK_AVATAR : UserOperationComm.SessionSetting.CLICK_ADD));
				// 最后一项为空占位，只有成员头像可进入个人空间
				if (user != null) {
					EnterActivityHelper.enter_space_info(
							Weme_SessionChatSetActivity.this, false,
							user.get_userid());
				}
			}
		});
	}

	/**
	 * Logs CHANGE_NAME and posts the new name. On success it writes the name column, reloads the
	 * bean so later title logic sees it, then updates the title text and broadcasts the name.
	 */
	private void updateSessionName(final String session_name) {
		UserOperationDao.save2DBEX(this,
				SessionBean.wrapUserOperationCode(mSessionBean, UserOperationComm.SessionSetting.CHANGE_NAME));
		showDialogEx(true);
		HashMap<String, Object> o_map = new HashMap<String, Object>();
		o_map.put("session_id", chatID);
		o_map.put("userid", UserHelper.getUserid(this));
		o_map.put("session_name", session_name);
		HttpClientEx.hcPost(HttpWrapper.getWhUrl(1208),
				o_map, new IHttpClientPost() {
					@Override
					public void hcpoOk(String strOk) {
						if (!isActivityNull()) {
							showDialogEx(false);
							if (strOk.contains("\"status\":0")) {
								SessionDao.sessionUpdateValus(
										Weme_SessionChatSetActivity.this,
										chatID, "session_name",
										session_name);
								// Reloading from the database keeps mSessionBean consistent with
								// the column just written, since setTitleBySession reads the bean.
								mSessionBean = SessionDao.getSessionById(
										Weme_SessionChatSetActivity.this,
										chatID);
								session_title = session_name;
								weme_session_tv_name.setText(session_name);
								sendBroadCastToSessionFragment(session_name);
							} else {
								WindowHelper.showTips(
										Weme_SessionChatSetActivity.this,
										"修改群组名称失败");
							}
						}
					}

					@Override
					public void hcpoError(String errorStr) {
						if (!isActivityNull()) {
							showDialogEx(false);
							WindowHelper.showTips(
									Weme_SessionChatSetActivity.this,
									"修改群组名称失败");
						}
					}
				});
	}

	/**
	 * Sends the list-refresh broadcast under an app-prefixed action, with the name as the
	 * "session_chat_name" extra; the exit path passes "".
	 */
	private void sendBroadCastToSessionFragment(String session_name) {
		Intent mIntent = new Intent();
		mIntent.setAction(AppDefine.addPrefix(getApplication(),
				"define_broadcast_session_fragment_update"));
		mIntent.putExtra("session_chat_name", session_name);
		sendBroadcast(mIntent);
	}

	/**
	 * Checks the network before showing the spinner, so with no connection only a tip appears and
	 * no request is made.
	 */
	private void clearHistory() {
		UserOperationDao.save2DBEX(this,
				SessionBean.wrapUserOperationCode(mSessionBean, UserOperationComm.SessionSetting.CLEAR));
		if (!PhoneHelper.isNetworkOk(this)) {
			WindowHelper
					.showTips(this, "网络连接不可用，请稍后重试");
			return;
		}
		showDialogEx(true);
		HashMap<String, Object> o_map = new HashMap<String, Object>();
		o_map.put("group_id", chatID);
		o_map.put("userid", UserHelper.getUserid(this));

		HttpClientEx.hcPost(
				HttpWrapper.getWhUrl(1214), o_map,
				new IHttpClientPost() {
					@Override
					public void hcpoOk(String strOk) {
						if (!isActivityNull()) {
							showDialogEx(false);
							if (strOk.contains("\"status\":0")) {
								SessionMessageDao.deleteSessionMessage(
										Weme_SessionChatSetActivity.this,
										chatID);
								// Besides deleting the messages, resets the session_list row's
								// last message and unread count so the list no longer shows old
								// content.
								WemeDbHelper
										.db_exec(
												Weme_SessionChatSetActivity.this,
												"update session_list set session_last_message =null, session_unread_count=0  where session_id=?",
												new Object[] { chatID });
								// 清空数据库里面的聊天记录
								WindowHelper.showTips(
										Weme_SessionChatSetActivity.this,
										"清空聊天记录成功");
								Intent mIntent = new Intent();
								mIntent.setAction(AppDefine
										.addPrefix(
												getApplicationContext(),
												"define_broadcast_chat_activity_clear_history"));
								mIntent.putExtra("session_chat_id",
										chatID);
								sendBroadcast(mIntent);
								// The same intent is sent again with only its action changed, so
								// the second broadcast also carries the session_chat_id extra.
								mIntent.setAction(AppDefine
										.addPrefix(
												getApplicationContext(),
												"define_broadcast_session_fragment_update_last_message"));
								sendBroadcast(mIntent);
								finish();
							} else {
								WindowHelper.showTips(
										Weme_SessionChatSetActivity.this,
										"清空聊天记录失败");
							}
						}
					}

					@Override
					public void hcpoError(String errorStr) {
						if (!isActivityNull()) {
							showDialogEx(false);
							WindowHelper.showTips(
									Weme_SessionChatSetActivity.this,
									"清空聊天记录失败");
						}
					}
				});
	}

	/**
	 * Runnable posted by getServerData to show the spinner late; it holds the activity weakly, so
	 * a pending post does not keep a closed screen alive.
	 */
	private Runnable delayedDialog = new AvoidLeakRunnable(this);

	public static class AvoidLeakRunnable implements Runnable {
		private WeakReference<Weme_SessionChatSetActivity> reference;

		public AvoidLeakRunnable(Weme_SessionChatSetActivity ref) {
			reference = new WeakReference<Weme_SessionChatSetActivity>(ref);
		}

		@Override
		public void run() {
			// Shows the spinner only if the activity has not been collected by the time the delay
			// expires.
			if (reference.get() != null) {
				reference.get().showDialogEx(true);
			}
		}
	}
}
