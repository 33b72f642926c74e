/*
 * Runs in the background and polls a server for short broadcast messages, then either feeds them
 * one at a time to native game code or posts them as system notifications. Each start reads the
 * user id and flags, and barrageThread checks the daytime window. If the shared messages map is
 * empty, it runs the fetch on the game activity's UI thread when that activity instance exists, or
 * else on a new thread through handler message 3. The fetch fills the map under keys 0..n-1 and
 * sends message 1 or 2, and the handler then drains the map through show_run every 5 s or push_run
 * every 1 s, using message_index as the cursor.
 */
package org.oblalio.candy.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.widget.RemoteViews;

import com.oblalio.library.helper.c_http_client_ex;
import com.oblalio.library.helper.c_preference;
import com.oblalio.library.interface_ex.i_http_client_post_ok;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.oblalio.candy.activity.c_game_candy;
import org.oblalio.candy.comm.c_weme_http_candy;
import org.oblalio.candy.util.JavaCallCpp;
import org.oblalio.pudding.R;

public class c_service_barrage extends Service {
	/**
	 * 弹幕Handler
	 */
	barrageHandler bHandler;

	/**
	 * 开启Notification显示管理
	 */
	static NotificationManager mNotificationManager;

	/**
	 * Notification角标管理
	 */
	static Notification notification;

	/**
	 * 用户ID
	 */
	private static String userId;

	/** 
	 * 是否Login
	 */
	int loginFlag = 0;
	/**
	 * 是否push
	 */
	int barrageFlag = 1;

	/**
	 * 弹幕消息集合
	 */
	static HashMap<Integer, Object> messages = new HashMap<Integer, Object>();

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		// When the game activity is not the top activity, appRunFlag is set to "1", which makes
		// message_run request type 2 (notifications).
		if (!isActivityRunning(c_service_barrage.this,
				"org.oblalio.candy.activity.c_game_candy")) {
			c_preference.set(c_service_barrage.this, "appRunFlag", "1");
		}
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		bHandler.removeCallbacks(recheck_run);
		if (push_run != null)
			bHandler.removeCallbacks(push_run);
		if (show_run != null)
			bHandler.removeCallbacks(show_run);
		super.onDestroy();
	}

	static Intent Cintent;

	@Override
	public void onStart(Intent intent, int startId) {
		Cintent = intent;
		userId = c_preference.get(c_service_barrage.this, "guest_user_id");

		// Missing extras default to login 0 and type 1; a null intent keeps the values from the
		// last start.
		if (intent != null) {
			loginFlag = intent.getIntExtra("login", 0);
			barrageFlag = intent.getIntExtra("type", 1);
		}

		// Created once and reused, so removeCallbacks in barrageThread and onDestroy target the
		// same queue.
		if (bHandler == null)
			bHandler = new barrageHandler();
		barrageThread();
		super.onStart(intent, startId);
	}

	class barrageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				show_barrage();
			} else if (msg.what == 2) {
				push_message();
			} else if (msg.what == 3) {
				new Thread(message_run).start();
			}
		}
	}

	Runnable recheck_run = new Runnable() {
		public void run() {
			barrageThread();
		}
	};

	void barrageThread() {
		// Clears any pending recheck first, so repeated starts leave at most one recheck queued.
		bHandler.removeCallbacks(recheck_run);
		boolean timeFlag = timeFlag();
		if (timeFlag) {
			// A batch is still draining, so the check is retried in 10 s instead of fetching
			// again.
			if (messages.size() != 0) {
				bHandler.postDelayed(recheck_run, 10000);
			} else {
				if (c_game_candy.getintance() != null) {
					c_game_candy.getintance().runOnUiThread(message_run);
				} else {
					bHandler.sendEmptyMessage(3);
				}
			}
		}
	}

	Runnable message_run = new Runnable() {
		@Override
		@SuppressWarnings("unused")
		public void run() {
			// Request type follows appRunFlag: "0" gives type 1 (in-game messages) and any other
			// value gives type 2 (notifications); barrageFlag is set to match so the response is
			// routed the same way.
			HashMap<String, Object> hashparame = new HashMap<String, Object>();

			hashparame.put("user_id", userId);
			String appFlag = c_preference.get(c_service_barrage.this,
					"appRunFlag");
			if (appFlag.equals("0")) {
				barrageFlag = 1;
				hashparame.put("type", 1);
			} else {
				barrageFlag = 2;
				hashparame.put("type", 2);
			}
			hashparame.put("login", loginFlag);

			c_http_client_ex.hc_post(c_weme_http_candy.get_wh_url(c_weme_http_candy.barrage_mssage_url), hashparame,
					new i_http_client_post_ok() {
						@Override
						public void hcpo_ok(String str_ok) {
							try {
								if (!str_ok.isEmpty()) {
									// The response is parsed only when its raw text contains a
									// status of 0.
									if (str_ok
											.contains("{\"status\":0")) {
										JSONObject result = new JSONObject(str_ok);
										JSONArray jsArrary = result
												.getJSONArray("content");
										if (jsArrary.toString().length() != 0) {
											if (barrageFlag == 1) {
												for (int i = 0; i < jsArrary
														.length(); i++) {
													JSONObject jsobj = jsArrary
															.getJSONObject(i);
													// Keys are array positions, so each batch refills
													// indices from 0, which matches message_index being
													// reset to 0 when the map empties.
													messages.put(i, jsobj.get(
															"content").toString());
												}
												bHandler.sendEmptyMessage(1);
											} else {
												// While the chat screen flag is set, the batch is
												// dropped and nothing is pushed.
												if (!c_game_candy.chat_activity) {
													for (int i = 0; i < jsArrary
															.length(); i++) {
														JSONObject jsobj = jsArrary
																.getJSONObject(i);
														// Each entry is stored as "type_content"; for
														// example type 3 with content "hi" becomes "3_hi".
														messages.put(
																i,
																jsobj.get(
																		"type")
																		.toString()
																		+ "_"
																		+ jsobj.get(
																				"content")
																				.toString());
													}
													bHandler.sendEmptyMessage(2);
												}
											}
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void hcpo_error() {
						};
					});
		}
	};

	/**
	 * Cursor into messages shared by both drain loops; reset to 0 whenever the map is found empty.
	 */
	int message_index = 0;

	/**
	 * 显示弹幕 Runnable
	 */
	Runnable show_run = new Runnable() {
		public void run() {
			try {
				// Empty strings are removed without being shown; when no entry exists at the
				// index, nothing further is scheduled.
				String sdf = (String) messages.get(message_index);
				if (sdf != null) {
					if (!"".equals(sdf))
						JavaCallCpp.HornMessage(sdf);
					messages.remove(message_index);
					message_index = message_index + 1;
					show_barrage();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 内置弹幕
	 */
	private void show_barrage() {
		if (messages.size() > 0) {
			// Each message is shown 5 s after the previous one.
			bHandler.postDelayed(show_run, 5000);
		} else
			message_index = 0;
	}

	/**
	 * Push弹幕 Runnable
	 */
	Runnable push_run = new Runnable() {
		public void run() {
			try {
				String sdf = (String) messages.get(message_index);

				if (sdf != null && !sdf.equals("") && sdf.contains("_")) {
					// With limit -1, "3_hi" splits to ["3","hi"]; only the part after the first
					// underscore is shown, so "2_a_b" shows "a". The type is both the icon choice
					// and the notification id, so a newer message of the same type replaces the
					// older notification.
					String[] msg = sdf.split("_", -1);
					initNotifi(Integer.parseInt(msg[0]), msg[1],
							Integer.parseInt(msg[0]));
					messages.remove(message_index);
					message_index = message_index + 1;
					push_message();
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
				messages.remove(message_index);
				message_index = message_index + 1;
				push_message();
			}
		}
	};

	/**
	 * Push弹幕
	 */
	private void push_message() {
		// Notifications are spaced 1 s apart; an empty map resets the cursor and stops the
		// service.
		if (messages.size() > 0) {
			bHandler.postDelayed(push_run, 1000);
		} else {
			message_index = 0;
			stopSelf();
		}
	}

	/**
	 * 是否存在该Activity
	 * 
	 * @param mContext
	 * @param activityClassName
	 * @return
	 */
	public boolean isActivityRunning(Context mContext,
			String activityClassName) {

		ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);

		// Only the top task is fetched, so this is true only when the named activity is in front.
		List<ActivityManager.RunningTaskInfo> info = activityManager.getRunningTasks(1);

		if (info != null && info.size() > 0) {

			ComponentName component = info.get(0).topActivity;

			if (activityClassName.equals(component.getClassName())) {
				return true;

			}

		}
		return false;
	}

	/**
	 * 显示通知
	 * 
	 * @param num
	 * @param contentMessage
	 */
	@SuppressWarnings("deprecation")
	private void initNotifi(int num, String contentMessage, int nid) {
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		int icon = R.drawable.push;
		CharSequence tickerText = "干掉布丁";
		long when = System.currentTimeMillis();
		notification = new Notification(icon, tickerText, when);
		final CharSequence contentText = contentMessage;
		RemoteViews contentView = new RemoteViews(getPackageName(),
				R.layout.notify);

		// Icon by type: 3 shows bottle, 2 shows life, any other value shows push.
		if (nid == 3)
			contentView.setImageViewResource(R.id.id_notify_user_picture,
					R.drawable.bottle);
		else if (nid == 2)
			contentView.setImageViewResource(R.id.id_notify_user_picture,
					R.drawable.life);
		else
			contentView.setImageViewResource(R.id.id_notify_user_picture,
					R.drawable.push);

		// The "hh" pattern is 12-hour with no AM/PM marker, so 14:05 shows as "02:05".
		SimpleDateFormat formatter = new SimpleDateFormat("hh:mm");
		contentView.setTextViewText(R.id.id_notify_user_content, contentText);
		contentView.setTextViewText(R.id.id_nofify_time, formatter.format(new java.util.Date()));

		// Adds sound and vibration, and the notification is dismissed when tapped, which opens the
		// game activity.
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		intent = new Intent(this, c_game_candy.class);

		// Request code 0 and flags 0 are used for every notification, so all of them share one
		// PendingIntent.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				intent, 0);
		notification.contentView = contentView;
		notification.contentIntent = contentIntent;
		mNotificationManager.notify(nid, notification);
	}

	int run_flag = 0;
	Intent intent = null;

	/**
	 * 判断时间是否在早8晚11
	 * 
	 * @return
	 */
	private boolean timeFlag() {
		// With the 24-hour setting or no setting, the hour from "HH" must be 8 to 22, so 22:30
		// passes and 23:10 does not. With the 12-hour setting, it passes for an AM hour of 8 or
		// later, or for a PM where the 12-hour field is below 11; that field is 0 at 12 PM, so
		// 12:30 PM and 10:59 PM pass and 11:15 PM does not. Any other setting value returns false.
		String strTimeFormat = Settings.System.getString(
				getContentResolver(), Settings.System.TIME_12_24);
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		String[] dates = str.split(":");
		GregorianCalendar ca = new GregorianCalendar();
		if (strTimeFormat != null) {
			if (strTimeFormat.equals("24")) {
				if (Integer.parseInt(dates[0]) >= 8
						&& Integer.parseInt(dates[0]) < 23) {
					return true;
				} else
					return false;
			} else if (strTimeFormat.equals("12")) {
				// 下午按12小时制的钟点判断
				if ((Integer.parseInt(dates[0]) >= 8 && ca
						.get(GregorianCalendar.AM_PM) == 0)
						|| (ca.get(GregorianCalendar.HOUR) < 11 && ca
								.get(GregorianCalendar.AM_PM) == 1))
					return true;
				else
					return false;
			}
		} else {
			if (Integer.parseInt(dates[0]) >= 8
					&& Integer.parseInt(dates[0]) < 23) {
				return true;
			} else
				return false;
		}
		return false;
	}

	/**
	 * 程序退出角标消除
	 */
	public static void cancelFlag() {
		// The manager is set only in initNotifi, so this clears notifications only after at least
		// one was posted in this process.
		if (mNotificationManager != null) {
			mNotificationManager.cancelAll();
		}

	}
}
