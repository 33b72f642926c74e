/*
 * Runs a long-lived background service that pulls notifications from the server and applies them
 * on the device. onCreate sets up the SDK, the broadcast receivers and a polling thread. The
 * thread calls getNotifyMsgs1000S whenever the shared toGetNotify flag is raised, either by the
 * notify receiver or by a six-hour timer. It then routes each returned item by its type to the
 * database, the user settings or NotifyDispatch. onStartCommand carries restart and stop commands
 * through a "flag" extra, and onDestroy releases the receivers and the thread and then starts the
 * service again.
 */
package com.oblalio.sdk.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;

import com.oblalio.sdk.InitialWemeSdk;
import com.oblalio.sdk.bean.SessionMessageBean;
import com.oblalio.sdk.broadcast.NetworkStatusNotifyReceiver;
import com.oblalio.sdk.broadcast.TimeChangedReceiver;
import com.oblalio.sdk.broadcast.c_broadcast_for_jni_network_data_incoming;
import com.oblalio.sdk.broadcast.c_broadcast_for_screen_on_or_off;
import com.oblalio.sdk.comm.AppDefine;
import com.oblalio.sdk.comm.SmallEmotionUtils;
import com.oblalio.sdk.db.dao.MessageDao;
import com.oblalio.sdk.db.dao.NotifyDao;
import com.oblalio.sdk.db.dao.SessionDao;
import com.oblalio.sdk.external.CallbackManager;
import com.oblalio.sdk.helper.DisableHelper;
import com.oblalio.sdk.helper.PhoneHelper;
import com.oblalio.sdk.helper.UserHelper;
import com.oblalio.sdk.helper.http.HttpClientEx;
import com.oblalio.sdk.helper.http.HttpWrapper;
import com.oblalio.sdk.helper.http.JsonParseHelper;
import com.oblalio.sdk.helper.http.account.AccountHttp;
import com.oblalio.sdk.notify.NotifyBean;
import com.oblalio.sdk.notify.NotifyParseHelper;
import com.oblalio.sdk.notify.dispatch.NotifyDispatch;
import com.oblalio.sdk.task.TaskManager;
import com.oblalio.sdk.utils.LLog;
import com.oblalio.sdk.weme_message.Weme_MessageService;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Weme_PullNotifyCenterService extends Service{
	/**
	 * Values read from the "flag" extra in onStartCommand; any other value, including the default
	 * 0 when the extra is missing, leaves the connection alone.
	 */
	public static final int FLAG_RESTART = 1 ;
	public static final int FLAG_STOP = 2 ;

	// weme 广播接收器
	private BroadcastReceiver pullNotifyReceiver;
	// jni 数据广播接收器
	private c_broadcast_for_jni_network_data_incoming m_o_broadcast_for_jni_network_data_incoming;
	private Context context;

	/**
	 * Raised by the notify receiver and by the six-hour timer, and cleared by the polling thread
	 * once a response has been parsed; the thread only requests while it is true.
	 */
	private boolean toGetNotify = false;
	private NetworkStatusNotifyReceiver mNetworkStatusNotifyReceiver;
	private TimeChangedReceiver mTimeChangedReceiver;
	// 息屏/亮屏
	private c_broadcast_for_screen_on_or_off m_o_broadcast_screen_on_or_off;
	private Thread pullNotifyMsgThread;
	/**
	 * Start of the current six-hour window; the polling thread resets it whenever a pass falls
	 * through the sleep check.
	 */
	private long startTime;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void resetPushSvr() {
		// Asks the server for a push host on the worker pool and applies it only when both of the
		// first two entries are non-empty. The context check matters because the task can run
		// before onCreate assigns context, and in that case the result is dropped.
		TaskManager.getInstance().getworkThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				String[] host = AccountHttp.requestPushSvr(getApplicationContext());
				if (host != null && !TextUtils.isEmpty(host[0]) && !TextUtils.isEmpty(host[1]) && context != null) {
					InitialWemeSdk.getinstance(context.getApplicationContext()).changedPushHost(context, host[0], host[1]);
				}
			}
		});
	}
	
	@Override
	public void onCreate() {
		LLog.d("oncreate", "pullNotifyservice oncreate");
		super.onCreate();
		InitialWemeSdk.getinstance(getApplicationContext());
		resetPushSvr();

		ConnectionHelper.getInstance().register(getApplicationContext());
		context = this;
		registerReceiver();
		startTime = System.currentTimeMillis();

		// Each pass pulls if the flag is up. It then either sleeps 500 ms while idle inside the
		// window, or, once 6 * 3600 * 1000 = 21,600,000 ms have passed since startTime, opens a
		// new window and raises the flag so the next pass pulls.
		pullNotifyMsgThread = new Thread(
				new Runnable() {

					@Override
					public void run() {
						while (!Thread.currentThread().isInterrupted()) {
							if (toGetNotify) {
								String pullResult = getNotifyMsgs1000S(context,UserHelper.getUserid(context));
								LLog.w("jsonObject", "pullResult:" + pullResult);
								if (!TextUtils.isEmpty(pullResult)) {
									Object[] objs = new Object[2];
									try {
										// parseHead fills objs[0] with the response body when the
										// head reports success; a failed head skips the items but
										// still clears the flag below.
										boolean isSucceed = JsonParseHelper.parseHead(objs, pullResult);
										if (isSucceed) {
											JSONObject json = (JSONObject) objs[0];
											String userid = json.optString("userid");
											// An empty userid in the body falls back to the
											// locally stored one, so each bean gets an owner id.
											if (TextUtils.isEmpty(userid)){
												userid = UserHelper.getUserid(Weme_PullNotifyCenterService.this);
											}
											JSONArray jsonArray = json.optJSONArray("message_notify_info");
											List<NotifyBean> notifys = new ArrayList<NotifyBean>();
											if (jsonArray != null && jsonArray.length() > 0) {
												for (int i = 0 ; i < jsonArray.length() ; i ++) {
													JSONObject itemJson = jsonArray.getJSONObject(i);
													// The bean subclass is chosen from the type string,
													// and the optString defaults keep a missing id or
													// type as an empty string rather than null.
													NotifyBean bean = NotifyParseHelper.createNotifyBean(itemJson.optString("message_notify_type", ""));
													bean.setNotifyUserId(userid);
													bean.setNotifyId(itemJson.optString("id", ""));
													bean.setNotifyType(itemJson.optString("message_notify_type", ""));
													// Html.fromHtml strips markup, so content such as
													// "<b>hi</b>" is stored as "hi".
													bean.setNotifyContent(Html.fromHtml(itemJson.optString("message_notify_content")).toString());

													// 默认为新消息
													bean.setNotifyStatus(1);

													// Type 11111 only sends a broadcast named after the
													// package and is neither stored nor added to the
													// dispatch list.
													if (bean.getNotifyType().equals("11111")){
														NotifyDispatch.getInstance(getApplicationContext()).sendExternalBroadCast(context, context.getPackageName() + "_service_notify_start");
													}else if ("10005".equals(bean.getNotifyType())){
														// Types 10005 and 10006 act on an existing message
														// through the index parsed from the content,
														// deleting it or updating its topic status; neither
														// reaches the dispatch list.
														NotifyParseHelper.parseNotifyContent(bean);
														MessageDao.messageDeleteMessage(getApplicationContext(), bean.getNotifyIdx());
													}else if ("10006".equals(bean.getNotifyType())){
														NotifyParseHelper.parseNotifyContent(bean);
														bean.getNotifyIdx();
														MessageDao.messageUpdateTopicStatus(getApplicationContext(), bean.getNotifyIdx());
													}else if ("10004".equals(bean.getNotifyType())){
														// Type 10004 is stored and dispatched without the
														// duplicate check used by the default branch.
														NotifyParseHelper.parseNotifyContent(bean);
														notifys.add(bean);
														NotifyDao.saveToDB(getApplicationContext(), bean);
													}else if ("10007".equals(bean.getNotifyType())) {
														// 绑定邮箱验证通知
														String email = bean.getNotifyContent();
														// An empty email skips the profile updates, but the
														// local broadcast below still goes out carrying that
														// empty value.
														if (!TextUtils.isEmpty(email)) {
															UserHelper.setWemeEmail(context, email);
															// 应用内邮箱验证成功
															UserHelper.setVerifiedEmail(context, true);
															// 清除未验证邮箱
															UserHelper.setNoVerifiyEmail(context, "");
														}
														LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("WEME_ACC_EMAIL_VERIFIED").putExtra("email", email));

													}else {
														NotifyParseHelper.parseNotifyContent(bean);
														// All other types are saved and dispatched only when
														// NotifyDao reports no matching bean already stored.
														if (!NotifyDao.checkRepeat(context, bean)){
															notifys.add(bean);
															NotifyDao.saveToDB(getApplicationContext(), bean);
														}
													}
												}
												// Runs once per non-empty item array, even if every
												// item went to a branch that adds nothing to the
												// list.
												NotifyDispatch.getInstance(getApplicationContext()).dispatchNotification(getApplicationContext(), notifys);
											}
								       }
										// Clearing the flag ends this pull. The encoding catch
										// does not clear it, and neither does an empty response,
										// so the next pass skips the sleep, resets startTime and
										// requests again.
										toGetNotify = false;
									} catch (JSONException e) {
										e.printStackTrace();
										toGetNotify = false;
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
								}
							}

							// 展示的时长控制为 6小时一次，0.5s循环更改时间戳
							if (!toGetNotify && System.currentTimeMillis() - startTime <= 6 * 3600 * 1000L) {
								try {
									Thread.sleep(500);
									continue;
								} catch (Exception e) {
									return;
								}
							}
							// 定时循环
							startTime = System.currentTimeMillis();
							toGetNotify = true;
						}
					}
				}
		);
		pullNotifyMsgThread.start();

		IntentFilter mFilter = new IntentFilter();
		// Only the new-session-message action has a branch in sessionMessageReceiver; the
		// new-notification action is received but matches nothing there.
		mFilter.addAction(AppDefine.addPrefix(getApplicationContext(),"define_broadcast_new_session_message"));
		mFilter.addAction(AppDefine.addPrefix(getApplicationContext(), "define_new_message_notification"));
		registerReceiver(sessionMessageReceiver,mFilter);

		mNetworkStatusNotifyReceiver = new NetworkStatusNotifyReceiver();
		IntentFilter mIntentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mNetworkStatusNotifyReceiver, mIntentFilter);

		mTimeChangedReceiver = new TimeChangedReceiver();
		IntentFilter nIntentFilter = new IntentFilter(Intent.ACTION_TIME_CHANGED);
		registerReceiver(mTimeChangedReceiver, nIntentFilter);

		InitialWemeSdk.getinstance(this);

		// 重启其他服务
		restartOtherService();
	}

	private void restartOtherService(){
		// Starts the chat and group services unless DisableHelper reports the matching
		// DISABLE_CHAT or DISABLE_GROUP switch as set.
		if (!DisableHelper.isDisabled(context, "DISABLE_CHAT")) {
			Intent i = new Intent(context , Weme_MessageService.class);
			startService(i);
		}

		if (!DisableHelper.isDisabled(context, "DISABLE_GROUP")) {
			Intent ser = new Intent(context , Weme_MessageGetPostService.class);
			startService(ser);
		}
	}

	// new message service for new message  
	private BroadcastReceiver sessionMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, Intent intent) {
			// The action is compared after AppDefine.addPrefix, so it matches the same prefixed
			// names the filter was built with.
			if (intent.getAction().equals(AppDefine.addPrefix(context, "define_broadcast_new_session_message"))) {
				final SessionMessageBean bean = (SessionMessageBean) intent.getSerializableExtra("key_chat_window_new_message");
				// A null bean, or a session with notification enabled, leads to the callback; a
				// session with notification off stays silent. The top-activity lookup runs on the
				// worker pool, not in onReceive.
				if (bean == null || SessionDao.getSessionIsNotity(context, bean.getMessage_session_id())) {
					TaskManager.getInstance().getworkThreadPool().execute(new Runnable() {
						@Override
						public void run() {
							// The callback fires only when the top activity is outside the
							// com.oblalio.sdk package.
							if(!PhoneHelper.getTopActivtyName(context).startsWith("com.oblalio.sdk")){
								CallbackManager.getInstance().onNewMessage();
							}
						}
					});
				}
			}
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 下载表情
		TaskManager.getInstance().getSingleThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				SmallEmotionUtils.downloadSmallEmotion(getApplicationContext());
			}
		});

		// START_STICKY lets the system restart the service with a null intent, which is why the
		// flag is read only when an intent exists.
		if (intent != null) {
			final int flag = intent.getIntExtra("flag", 0);
			switch (flag){
				case FLAG_RESTART:
					InitialWemeSdk.getinstance(context).changedAccount(context);
					break;
				case FLAG_STOP:
					InitialWemeSdk.getinstance(context).stopSocket(context);
					break;
			}
		}
		return Service.START_STICKY;
	}


	private void registerReceiver(){
		// 封装了通知类广播接收器
		pullNotifyReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String jni_action = intent.getAction() ;

				LLog.w("notify","jni_action:"+jni_action);
				
				toGetNotify = true;
			}
		};
		// The two incoming-data receivers go through Weme_MessageService under prefixed actions,
		// while the screen receiver below is registered directly on this service.
		Weme_MessageService.registerAppReceiver(this, pullNotifyReceiver, new IntentFilter(AppDefine.addPrefix(getApplicationContext(),"define_app_broadcast_jni_network_data_incoming_for_notify_message")));

		m_o_broadcast_for_jni_network_data_incoming = new c_broadcast_for_jni_network_data_incoming();
		Weme_MessageService.registerAppReceiver(this, m_o_broadcast_for_jni_network_data_incoming,
				new IntentFilter(AppDefine.addPrefix(getApplicationContext(),"define_app_broadcast_jni_network_data_incoming")));

		m_o_broadcast_screen_on_or_off = new c_broadcast_for_screen_on_or_off();
		IntentFilter o_intent_filterx = new IntentFilter();   
        // Screen on and off broadcasts reach only receivers registered at runtime, not ones
        // declared in the manifest.
        o_intent_filterx.addAction(Intent.ACTION_SCREEN_ON);
        o_intent_filterx.addAction(Intent.ACTION_SCREEN_OFF);  
        registerReceiver(m_o_broadcast_screen_on_or_off, o_intent_filterx);
	}
	private void unRegisterReceiver(){
		// sessionMessageReceiver is set by a field initializer and never cleared, so its null
		// check always passes; the others are assigned in onCreate and registerReceiver.
		if (pullNotifyReceiver != null){
			unregisterReceiver(pullNotifyReceiver);
		}
		
		if(m_o_broadcast_for_jni_network_data_incoming!=null){
			unregisterReceiver(m_o_broadcast_for_jni_network_data_incoming);
		}
		
		if(sessionMessageReceiver!=null){
			unregisterReceiver(sessionMessageReceiver);
		}
		
		if(mNetworkStatusNotifyReceiver!=null){
			unregisterReceiver(mNetworkStatusNotifyReceiver);
		}
		
		if(mTimeChangedReceiver!=null){
			unregisterReceiver(mTimeChangedReceiver);
		}
		if(m_o_broadcast_screen_on_or_off!=null)
		{
			unregisterReceiver(m_o_broadcast_screen_on_or_off);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		unRegisterReceiver();
		pullNotifyReceiver = null;

		// The thread exits through the sleep catch, or at the loop's check when a pass skips the
		// sleep.
		pullNotifyMsgThread.interrupt();
		pullNotifyMsgThread = null;

		// Starts a new instance right after teardown, so the service comes back whenever it is
		// destroyed; receivers and the thread are released first so the new instance registers its
		// own.
		restartService();

		ConnectionHelper.getInstance().unRegister();
	}

	private void restartService() {
		Intent i = new Intent();
		i.setClass(this, Weme_PullNotifyCenterService.class);
		startService(i);
	}

	/**
	 * 1000 接口
	 * 
	 * @param userId 指定用户
	 */
	public String getNotifyMsgs1000S(Context context, String userId){
		// Returns an empty string when context is null or the POST gives an empty response, so
		// callers test the result with TextUtils.isEmpty. An empty userId falls back to the stored
		// one, and the body is a single userid entry posted to the URL HttpWrapper builds for code
		// 1000.
		String result = "";
		if(null != context){
			HashMap<String, Object> map = new HashMap<String, Object>();
			if (TextUtils.isEmpty(userId)) {
				userId = UserHelper.getUserid(context);
			}
			map.put("userid", userId);
			String url = HttpWrapper.getWhUrl(1000);
			LLog.i("notify", "userId:" + userId + ",url:" + url);
			result = HttpClientEx.hcPost(url, map);
			if (TextUtils.isEmpty(result))result = "";
		}
		return result;
	}
}
