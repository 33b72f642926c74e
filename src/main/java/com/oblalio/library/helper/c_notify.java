/*
 * Shows or removes this class's status-bar notification. Both methods use the fixed id
 * s_notify_id, so each show replaces the notification shown before and close cancels it. Tapping
 * the notification opens the given activity class and dismisses it.
 */
package com.oblalio.library.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

public class c_notify
{
	/**
	 * Shared by show and close, so this class keeps at most one notification on screen.
	 */
	final static int s_notify_id = 4133;
	
	
	public static void show(Context context,Class<?> classname,
							int resid,
							String str_title,String str_notify_content)
	{
        Intent notificationIntent = new Intent(context.getApplicationContext(), classname);               
        // Request code 0 and flags 0 mean a repeated show for the same class gets back a matching
        // existing PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, notificationIntent, 0);       
        Notification notification = new Notification(resid, "", System.currentTimeMillis());
        notification.defaults |= android.app.Notification.DEFAULT_SOUND;
        notification.defaults |=android.app.Notification.DEFAULT_LIGHTS;  
        notification.flags |= android.app.Notification.FLAG_SHOW_LIGHTS;
        notification.flags|=android.app.Notification.FLAG_AUTO_CANCEL;
        notification.ledARGB=Color.BLUE;
        notification.ledOnMS =1; //闪光时间，毫秒 
        notification.ledOffMS =0;//LED灯熄灭时间，毫秒
         // Builds on the notification configured above (icon, defaults, flags, LED) and adds the
         // title, text and tap intent.
         notification = Notification.Builder.recoverBuilder(context.getApplicationContext(), notification).setContentTitle(str_title).setContentText(str_notify_content).setContentIntent(contentIntent).build();
        NotificationManager manager =(NotificationManager)context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify( s_notify_id , notification);
	}
	
	public static void close(Context context)
	{
		NotificationManager manager =(NotificationManager)context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(s_notify_id);
	}

}
