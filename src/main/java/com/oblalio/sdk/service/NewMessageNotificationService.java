package com.oblalio.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.oblalio.sdk.comm.AppDefine;

/**
 * Started by OutsideNewMessageReceiver with a new chat message's extras
 * ("key_chat_window_new_message"). It hands them on as the define_new_message_notification
 * broadcast, which OutsideNewMessageReceiver turns into the system notification, then stops.
 */
public class NewMessageNotificationService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Intent notification = new Intent(AppDefine.addPrefix(this, "define_new_message_notification"));
		notification.putExtras(intent);
		sendBroadcast(notification);
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
