/*
 * Static entry points that a host app calls to log a device or game user into the SDK, open its
 * chat screens, and keep the server's friend list in step. login sends the account through
 * AccountHttp. On success it allows socket reconnection, starts the message and notification
 * services, queues background setup, resends failed group messages and then calls the caller's
 * Weme_LoginCallback. The screen-opening methods first check UserHelper.isLogin and show a tip
 * instead when no one is logged in. The friend methods run on TaskManager pools and store each id
 * the server did not confirm as a SynchBean through SynchDao.
 */
package com.oblalio.sdk.external;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.oblalio.sdk.R;
import com.oblalio.sdk.activity.Weme_SessionChatActivity;
import com.oblalio.sdk.activity.user.Weme_EditingUserInfoActivity;
import com.oblalio.sdk.bean.BeanHttpError;
import com.oblalio.sdk.bean.BeanSimpleUser;
import com.oblalio.sdk.bean.BeanTopicMsgError;
import com.oblalio.sdk.bean.SessionBean;
import com.oblalio.sdk.broadcast.c_comm_broadcast;
import com.oblalio.sdk.db.dao.MessageDao;
import com.oblalio.sdk.db.dao.SessionDao;
import com.oblalio.sdk.db.dao.SynchDao;
import com.oblalio.sdk.db.dao.UserOperationDao;
import com.oblalio.sdk.dialog.CustomDialog;
import com.oblalio.sdk.dialog.c_my_dialog;
import com.oblalio.sdk.helper.CharHelper;
import com.oblalio.sdk.helper.DisableHelper;
import com.oblalio.sdk.helper.EnterActivityHelper;
import com.oblalio.sdk.helper.ImageLoaderHelper;
import com.oblalio.sdk.helper.PhoneHelper;
import com.oblalio.sdk.helper.ServerTimeHelper;
import com.oblalio.sdk.helper.UserHelper;
import com.oblalio.sdk.helper.WindowHelper;
import com.oblalio.sdk.helper.http.HttpClientEx;
import com.oblalio.sdk.helper.http.HttpSimpleAsyncCallback;
import com.oblalio.sdk.helper.http.HttpWrapper;
import com.oblalio.sdk.helper.http.account.AccountHttp;
import com.oblalio.sdk.home.HomeNewActivity;
import com.oblalio.sdk.interfaces.IHttpClientPost;
import com.oblalio.sdk.service.Weme_PullNotifyCenterService;
import com.oblalio.sdk.statistics.EssentialInformation;
import com.oblalio.sdk.task.TaskManager;
import com.oblalio.sdk.utils.LLog;
import com.oblalio.sdk.utils.PreferencesUtils;
import com.oblalio.sdk.weme_message.Weme_MessageService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Weme_Interface {

	/**
	 * Log tag passed to every LLog call in this class.
	 */
	private static final String tag = "Weme_Interface";

	/**
	 * Fallback tip that login's failure handler shows when the error id is not the one it handles
	 * on its own.
	 */
	public static final String description = "SDK登录失败";

	public static final class Define {

		// 要接收的广播，新信息到来广播
		public static final String RECEIVER_NEW_MESSAGE = "_external_receiver_message";

		// 开始获取会话广播
		public static final String RECEIVER_START_NOTIFY = "_service_notify_start";

	}

	/**
	 * login answers through onFailed at once when there is no network or the context is null;
	 * otherwise it answers from the HTTP result handlers.
	 */
	public interface Weme_LoginCallback {
		public void onSucceed();

		public void onFailed();
	}

	/**
	 * Passing no bean makes login build one whose userId is the device id.
	 */
	public static final void loginSDK(Context context,
			final Weme_LoginCallback callback) {
		login(context, null, callback);

	}

	public static final void loginSDK(Context context, Weme_LoginBean params,
			final Weme_LoginCallback callback) {
		login(context, params, callback);
	}

	/**
	 * The optional dialog is shown before the request, and each result handler dismisses it first.
	 * Callbacks may be null.
	 */
	public static final void openPublicSession(final Activity activity,
			final Dialog dialog, final WemeOpenPublicSessionInterface callbacks) {

		if (!UserHelper.isLogin(activity)) {
			WindowHelper.showTips(activity, "请登录后再使用");
			return;
		}

		if(dialog != null){
			dialog.show();
		}

		// The request body carries only the user id, posted to the URL that
		// HttpWrapper.getWhUrl(1219) returns.
		HashMap<String, Object> o_map = new HashMap<String, Object>();
		o_map.put("userid", UserHelper.getUserid(activity));
		HttpClientEx.hcPost(HttpWrapper.getWhUrl(1219), o_map, new IHttpClientPost() {

			@Override
			public void hcpoOk(String strOk) {

				dismissDialog(dialog);

				try {
					JSONObject obj = new JSONObject(strOk);
					// optInt returns 0 when "status" is missing, so a reply without a status takes
					// the success branch.
					int status = obj.optInt("status");

					if (status == 0) {

						String json = obj.optString("content");

						// An empty content string shows a tip and returns without calling either
						// callback.
						if (TextUtils.isEmpty(json)) {
							WindowHelper.showTips(activity, "未指定公众号");
							return;
						}

						// The success callback fires before the session is parsed and stored, so
						// it runs even if those later steps fail.
						if (callbacks != null) {
							callbacks.onOpenDefaultPublicSessionSuccess();
						}

						SessionBean session = new SessionBean(json);
						// Deleting first and then saving replaces any stored copy of this session
						// with the server's version.
						SessionDao.deleteSession(activity, String.valueOf(session.getSession_id()));
						SessionDao.saveSesion2DBEX(activity, session);

						String groupId = new StringBuilder(String.valueOf(session.getSession_id())).toString();

						String chatName = session.getSession_name();
						// A missing name falls back to a fixed group-chat label for multi-member
						// sessions, and to the session title otherwise.
						if (CharHelper.isEmpty(chatName)) {
							if (session.isSession_is_multi()) {
								chatName = "群聊";
							} else {
								chatName = session.getSession_title();
							}
						}
						// Only a world session changes the value to 3001; every other session
						// records 3002 through UserOperationDao.
						int statConst = 3002;

						if (session.isWorldSession()) {
							statConst = 3001;
						} else if (!session.isPublicSession() && session.isSession_is_multi()) {
						}
						UserOperationDao.save2DBEX(activity, statConst);

						// The extras keys must match what Weme_SessionChatActivity reads. The last
						// extra asks it to show the keyboard.
						Intent mIntent = new Intent(activity, Weme_SessionChatActivity.class);
						mIntent.putExtra("session_chat_id", groupId);
						mIntent.putExtra("session_chat_name", chatName);
						mIntent.putExtra("session_session_status",
								session.getSession_status());
						mIntent.putExtra("session_group_type", session.getGroup_type());
						mIntent.putExtra("session_session_leader",
								session.getSession_leader());
						mIntent.putExtra("session_member_numbers",
								session.getSession_member_count());
						mIntent.putExtra("com.oblalio.sdk.KEY_SHOW_KEYBOARD", true);
						WindowHelper.enterNextActivity(activity, mIntent);

					} else {
						// A nonzero status shows the server's description and then calls the
						// failure callback.
						WindowHelper.showTips(activity, obj.optString("description"));
						if (callbacks != null) {
							callbacks.onOpenDefaultPublicSessionFailed();
						}
					}

				} catch (JSONException e) {
					// A reply that is not valid JSON is only logged. The dialog is already
					// dismissed, and no callback fires.
					e.printStackTrace();
				}
			}

			// The isShowing check avoids dismissing a dialog that is already closed, and a null
			// dialog is skipped.
			private void dismissDialog(Dialog dialog) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}

			@Override
			public void hcpoError(String errorStr) {

				dismissDialog(dialog);

				// On a transport error the raw error string is shown as the tip before
				// onHttpError.
				WindowHelper.showTips(activity, errorStr);
				if (callbacks != null) {
					callbacks.onHttpError();
				}
			}

		});
	}

	public static final void openPublicSession(final Activity activity) {
		// Convenience form that uses the SDK spinner dialog and no callbacks.
		openPublicSession(activity, c_my_dialog.getWeakSpinnerDialog(activity), null);

	}

	private static final void login(final Context context, Weme_LoginBean params, final Weme_LoginCallback callback) {

		// With no network the login ends here with onFailed and sends no request.
		if (!PhoneHelper.isNetworkOk(context)) {
			if (callback != null)
				callback.onFailed();
			return;
		}

		if (context == null) {
			LLog.e(tag,
					"login(Context context,  Weme_LoginBean params, final Weme_LoginCallback callback)  param context is null");
			if (callback != null)
				callback.onFailed();
			return;

		}

		// A null bean is replaced by one whose only field set is userId, the device id.
		if (params == null) {

			params = new Weme_LoginBean();
			params.userId = PhoneHelper.getDeviceId(context);
		}

		// The nickname flag is always on. The head and gender flags are on only when the caller
		// left that field empty: headUrl "x" with an empty gender turns the head flag off and the
		// gender flag on.
		UserHelper.setNicknameEnable(context, true);
		UserHelper.setHeadUrlEnable(context, TextUtils.isEmpty(params.headUrl));
		UserHelper.setGenderEnable(context, TextUtils.isEmpty(params.gender));


		// A game id already stored by UserHelper takes precedence; params.userId is used only when
		// none is stored.
		String account = UserHelper.getGameId(context);

		if (TextUtils.isEmpty(account)) {
			account = params.userId;
		}

		AccountHttp.loginOrRegister(context, account, params.nickName, params.gender, params.headUrl,
				params.getExParamsJson(), new HttpSimpleAsyncCallback(context, false) {
					@Override
					public void onSuccess(Object... objects) {
						super.onSuccess(objects);

						// 设置socket 可以重连
						PreferencesUtils.setBoolean(context, "socket_reconnectable", true);

						// The message service starts unless the DISABLE_CHAT switch is set.
						if (!DisableHelper.isDisabled(context, "DISABLE_CHAT")) {
							Intent i = new Intent(context, Weme_MessageService.class);
							context.startService(i);
						}

						// 启动通知获取服务
						Weme_Interface.startService(context);

						// Shortcut creation, the server-time request and EssentialInformation run
						// on the work pool, off the callback's thread.
						TaskManager.getInstance().getworkThreadPool().execute(new Runnable() {
							@Override
							public void run() {
								PhoneHelper.addShortCut(context);
								ServerTimeHelper.getInstance(context).sendGetServerTimeRequest();
								new EssentialInformation(context);
							}
						});

						// Under the group feature, messages that MessageDao lists for state "-2"
						// are each sent again by broadcast with "1" as the last argument.
						if (!DisableHelper.isDisabled(context, "DISABLE_GROUP")) {
							UserHelper.getReoprtInfo(context);

							List<BeanTopicMsgError> msgErrors = MessageDao.queryMsgError(context,
									"-2");
							if (msgErrors != null && msgErrors.size() > 0) {
								for (BeanTopicMsgError msg : msgErrors) {
									c_comm_broadcast.send_broadcast_svr_send_message(context,
											msg.getMsgSendErrorId(), msg.getReplyUserId(), msg.getGroupId(), "1");
								}
							}
						}

						// onSucceed runs after the services are started, but the admin request is
						// queued after it and may finish later.
						if (callback != null)
							callback.onSucceed();

						TaskManager.getInstance().getworkThreadPool().execute(new Runnable() {

							@Override
							public void run() {
								AccountHttp.requestAdmin(context);
							}
						});

					}

					@Override
					public void onFailure(Object... objects) {
						super.onFailure(objects);
						// The first argument is cast to BeanHttpError. Only error id 200.4 clears
						// the login flag and shows the server's own description; any other id
						// shows the generic tip.
						if (objects != null && objects.length > 0) {
							BeanHttpError error = (BeanHttpError) objects[0];
							if (error.id == 200.4) {
								UserHelper.setIsLogin(context, false);
								WindowHelper.showTips(context, error.description);
							} else {
								WindowHelper.showTips(context, description);
							}
						}

						// onFailed is called even when no error object was passed.
						if (callback != null)
							callback.onFailed();
					}
				});

	}

	/**
	 * The home screen opens only for a logged-in user. The tip is shown only on a thread named
	 * "main", the name Android gives its UI thread.
	 */
	public static final void openSDK(Activity act) {

		if (UserHelper.isLogin(act)) {

			WindowHelper.showActivity(act, HomeNewActivity.class, false);
		} else {
			if (Thread.currentThread().getName().equals("main")) {
				WindowHelper.showTips(act, "没有登录");
			}

		}
	}

	public static final void openSDKRegisterAccount(Activity act) {

		// When the DISABLE_ACCOUNT switch is set, the call does nothing.
		if (DisableHelper.isDisabled(act, "DISABLE_ACCOUNT")) {
			return;
		}

		if (UserHelper.isLogin(act)) {

			// A user who already has an account bound gets the switch-account dialog instead of
			// the register screen.
			if (!TextUtils.isEmpty(UserHelper.getWemeAccount(act))) {
				// 弹一个框 切换帐号
				showSwitchAccountDialog(act);
				return;
			}

			// The home activity opens first, and the register screen in mode 0 then opens on top
			// of it.
			openSDK(act);
			EnterActivityHelper.openRegisterAndLginActivity(act, 0, false);

		} else {
			if (Thread.currentThread().getName().equals("main")) {
				WindowHelper.showTips(act, "没有登录");
			}

		}
	}

	private static final void showSwitchAccountDialog(Activity context) {

		createSwitchAccountDialog(context).show();

	}

	/**
	 * Builds a CustomDialog and replaces its default content with the inflated switch-account
	 * view.
	 */
	private static final Dialog createSwitchAccountDialog(final Activity context) {
		final Dialog dialog = new CustomDialog.Builder(context).setTitle(R.string.weme_account_switch_title).create();
		View view = LayoutInflater.from(context).inflate(R.layout.weme_accout_swtich_dialog, null);

		ImageView avatar = (ImageView) view.findViewById(R.id.weme_account_switch_dialog_avatar);
		TextView nickname = (TextView) view.findViewById(R.id.weme_account_switch_dialog_nickname);
		TextView account = (TextView) view.findViewById(R.id.weme_account_switch_dialog_weme_account);

		BeanSimpleUser user = UserHelper.getUser(context);
		// With no stored user, the avatar and text views keep their layout defaults.
		if (user != null) {
			ImageLoader.getInstance().displayImage(CharHelper.headUrl(context, UserHelper.getUser(context).getHeadUrl()), avatar,
					ImageLoaderHelper.getInstance().getOptions(ImageLoaderHelper.TYPE_USER_MALE));
			nickname.setText(user.getNickname());
			account.setText(context.getString(R.string.weme_account_switch_current_account,
					UserHelper.getWemeAccount(context)));
		}
		
		final Button switchBtn = (Button) view.findViewById(R.id.weme_account_switch_btn);
		final Button okBtn = (Button) view.findViewById(R.id.weme_account_switch_ok);

		switchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

				// The switch button closes the dialog and opens the register/login screen in mode
				// 2. The other button only closes it.
				EnterActivityHelper.openRegisterAndLginActivity(context, 2, false);
			}
		});

		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// The default content panel is hidden, and the FrameLayout is emptied before the custom
		// view goes in at full width and wrapped height.
		dialog.findViewById(R.id.weme_content_panel).setVisibility(View.GONE);
		((FrameLayout) dialog.findViewById(R.id.weme_content)).removeAllViews();
		((FrameLayout) dialog.findViewById(R.id.weme_content)).addView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		dialog.findViewById(R.id.weme_content_panel).requestLayout();

		return dialog;
	}

	/**
	 * A null context or bean returns silently. Success sends a local WEME_UPDATE_USER_INFO
	 * broadcast, and failure shows the error only on the main thread.
	 */
	public static final void updateUserInfo(final Context context, Weme_LoginBean params) {

		if (context == null || params == null)
			return;

		AccountHttp.updateUserInfo(context, null, params.nickName, params.headUrl, params.gender,
				params.getExParamsJson(), new HttpSimpleAsyncCallback(context, false) {
					@Override
					public void onSuccess(Object... objects) {
						super.onSuccess(objects);

						Intent intent = new Intent("WEME_UPDATE_USER_INFO");
						LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

					}

					@Override
					public void onFailure(Object... objects) {
						super.onFailure(objects);

						if (Thread.currentThread().getName().equals("main")) {
							WindowHelper.showTips(context, ((BeanHttpError) objects[0]).description);
						}


					}
				});

	}

	/**
	 * SDK 业务结果回调监听器
	 * 
	 * @param context
	 * @param callback
	 *            回调
	 */
	public static final void addCallback(Context context, Weme_Callback callback) {

		// Registration is delegated to the CallbackManager singleton.
		CallbackManager.getInstance().addListener(context, callback);

	}

	/**
	 * Runs on the single-thread pool, so successive sync calls run one at a time in the order they
	 * were submitted.
	 */
	public static final void synchFriends(final Context context, final List<String> ids) {

		TaskManager.getInstance().getSingleThreadPool().execute(new Runnable() {

			@Override
			public void run() {

				// 同步时间
				SynchHttpHelper.requestSynchTime(context, UserHelper.getGameId(context),
						new HttpSimpleAsyncCallback(context, false) {
							@Override
							public void onFailure(Object... objects) {
								super.onFailure(objects);
							}

							@Override
							public void onSuccess(Object... objects) {
								super.onSuccess(objects);
							}
						});

				// Local friend records are cleared before the upload result is known. Unconfirmed
				// ids are written back by the handlers below.
				SynchDao.clearFriends(context);

				// 同步好友
				SynchHttpHelper.synchFriends(context, UserHelper.getGameId(context), ids,
						new HttpSimpleAsyncCallback(context, false) {

							@Override
							public void onFailure(Object... objects) {
								super.onFailure(objects);

								LLog.i(tag, "synchFriends err:" + objects[0]);

								if (Thread.currentThread().getName().equals("main")) {
									WindowHelper.showTips(context, ((BeanHttpError) objects[0]).description);
								}

								// On failure every requested id is stored as a type 8 SynchBean.
								for (String item : ids) {
									SynchBean synchBean = SynchBean.createSynchBean(8, item, null);
									SynchDao.saveToDB(context, synchBean);
								}

							}

							@Override
							public void onSuccess(Object... objects) {
								super.onSuccess(objects);

								// A reply with a null list stores nothing, so no id is marked
								// unconfirmed.
								if (objects == null || objects[0] == null) {
									LLog.w(tag, "onSuccess err");
									return;
								}

								@SuppressWarnings("unchecked")
								List<String> synch_suc_ids = (List<String>) objects[0];

								LLog.i(tag, "synch_suc_ids:" + synch_suc_ids);

								// The confirmed ids are taken out of a copy, so the caller's list
								// stays as it was. For example, with ids [a, b, c] and a server
								// reply of [a, c], only b is left and saved with type 8.
								List<String> failed_ids = new ArrayList<String>(ids);
								failed_ids.removeAll(synch_suc_ids);

								if (!failed_ids.isEmpty()) {
									for (String item : failed_ids) {
										SynchBean synchBean = SynchBean.createSynchBean(8, item,
												null);
										SynchDao.saveToDB(context, synchBean);
									}
								}

							}

						});

			}
		});

	}

	/**
	 * Clears the local record for this one id and then sends it to the server as a one-element
	 * list. On failure the id is stored as a type 8 SynchBean.
	 */
	public static final void addFriends(final Context context, final String gameId) {

		TaskManager.getInstance().getworkThreadPool().execute(new Runnable() {

			@Override
			public void run() {

				SynchDao.clearFriends(context, gameId);

				ArrayList<String> friends = new ArrayList<String>();
				friends.add(gameId);

				SynchHttpHelper.addFriends(context, UserHelper.getGameId(context), friends,
						new HttpSimpleAsyncCallback(context, false) {
							@Override
							public void onFailure(Object... objects) {
								super.onFailure(objects);
								LLog.i(tag, "addFriends err:" + objects[0]);

								SynchBean synchBean = SynchBean.createSynchBean(8, gameId, null);
								SynchDao.saveToDB(context, synchBean);

								if (Thread.currentThread().getName().equals("main")) {
									WindowHelper.showTips(context, ((BeanHttpError) objects[0]).description);
								}

							}

							@Override
							public void onSuccess(Object... objects) {
								super.onSuccess(objects);
								LLog.i(tag, "add_friends:" + objects[0]);

							}

						});

			}
		});

	}

	/**
	 * Works like addFriends, but a failed delete is stored as type 16 instead of 8.
	 */
	public static void delFriends(final Context context, final String gameId) {

		TaskManager.getInstance().getworkThreadPool().execute(new Runnable() {

			@Override
			public void run() {

				SynchDao.clearFriends(context, gameId);

				ArrayList<String> friends = new ArrayList<String>();
				friends.add(gameId);

				SynchHttpHelper.delFriends(context, UserHelper.getGameId(context), friends,
						new HttpSimpleAsyncCallback(context, false) {
							@Override
							public void onFailure(Object... objects) {
								super.onFailure(objects);

								LLog.i(tag, "delFriends err:" + objects[0]);

								SynchBean synchBean = SynchBean.createSynchBean(16, gameId, null);
								SynchDao.saveToDB(context, synchBean);

								if (Thread.currentThread().getName().equals("main")) {
									WindowHelper.showTips(context, ((BeanHttpError) objects[0]).description);
								}

							}

							@Override
							public void onSuccess(Object... objects) {
								super.onSuccess(objects);
								LLog.i(tag, "delFriends:" + objects[0]);

							}

						});

			}
		});

	}

	/**
	 * Opens the profile editor in game mode with the given image path, using startActivity
	 * directly rather than WindowHelper.
	 */
	public static void modifyHead(final Activity act, final String targetPath) {
		if (UserHelper.isLogin(act)) {

			Intent i = new Intent(act, Weme_EditingUserInfoActivity.class);
			i.putExtra("is_game", true);
			i.putExtra("game_head_path", targetPath);
			act.startActivity(i);

		} else {
			if (Thread.currentThread().getName().equals("main")) {
				WindowHelper.showTips(act, "没有登录");
			}

		}
	}

	/**
	 * Package-private. In the code shown, login calls it after a successful login, passing flag 1
	 * to the notification service.
	 */
	static void startService(Context mContext) {

		Intent iIntent = new Intent(mContext, Weme_PullNotifyCenterService.class);

		iIntent.putExtra("flag", 1);

		mContext.startService(iIntent);

	}

}
