/*
 * Handles two app-prefixed broadcast actions that both carry a SessionMessageBean under
 * "key_chat_window_new_message". The new-session-message action hands the extras to
 * NewMessageNotificationService, unless an earlier ordered receiver set the result data to "true".
 * The notification action shows a group or one-to-one notification itself. Both paths ignore
 * messages sent by the current user and sessions whose notify flag is off, and the notification
 * path also skips the world session.
 */
package com.oblalio.sdk.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.oblalio.sdk.bean.SessionBean;
import com.oblalio.sdk.bean.SessionMessageBean;
import com.oblalio.sdk.comm.AppDefine;
import com.oblalio.sdk.db.dao.SessionDao;
import com.oblalio.sdk.helper.UserHelper;
import com.oblalio.sdk.service.NewMessageNotificationService;
import com.oblalio.sdk.utils.LLog;
import com.oblalio.sdk.utils.NotificationUtils;

/**
 * @description 接受新消息的广播(不论是群聊还是私聊)
 */
public class OutsideNewMessageReceiver extends BroadcastReceiver {
  
  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    
    if (AppDefine.addPrefix(context, "define_broadcast_new_session_message").equals(action)) {
      // The result data comes from receivers earlier in an ordered broadcast; null or anything
      // other than "true" parses to false, so the notification flow continues.
      boolean is_mine_chat = Boolean.parseBoolean(getResultData());
      if(is_mine_chat){ 
        return;
      }
      
      Bundle bundleExtras = intent.getExtras();
      SessionMessageBean newMessage = (SessionMessageBean) bundleExtras.getSerializable("key_chat_window_new_message");
      if (newMessage != null) {
        String message_sender_id = newMessage.getMessage_sender_id();
        String message_session_id = newMessage.getMessage_session_id();
        
        if (!UserHelper.getUserid(context).equals(message_sender_id)) { // 其他人的消息才提示通知
          if (SessionDao.getSessionIsNotity(context, message_session_id)) {
            Intent intent_ = new Intent(context, NewMessageNotificationService.class);
            // The whole original extras bundle is forwarded so the service gets the same message
            // bean.
            intent_.putExtras(intent.getExtras());
            context.startService(intent_);
          } else {
            Log.d(OutsideNewMessageReceiver.class.getSimpleName(), "DONT NOTIFY ME");
          }
        }
      } else {
        LLog.e(OutsideNewMessageReceiver.class.getSimpleName(), "NEW MESSAGE IS NULL");
      }
      
    } else if (AppDefine.addPrefix(context, "define_new_message_notification").equals(action)) { // 展示新消息通知用的广播
      Bundle bundleExtras = intent.getExtras();
      SessionMessageBean newMessage = (SessionMessageBean) bundleExtras.getSerializable("key_chat_window_new_message");
      if (newMessage != null) {
        String message_sender_id = newMessage.getMessage_sender_id();
        String message_session_id = newMessage.getMessage_session_id();
        if (!UserHelper.getUserid(context).equals(message_sender_id)) { // 其他人的消息才提示通知
          // World-session messages are checked first, so they never produce a notification even
          // when the session's notify flag is on.
          if (SessionBean.isWorldSessionById(context, message_session_id)) { // 世界聊天
            Log.d(OutsideNewMessageReceiver.class.getSimpleName(), "WORLD CHAT");
          } else { 
            if (SessionDao.getSessionIsNotity(context, message_session_id)) {
              // Public sessions get the group-style notification and others the one-to-one style;
              // both receive the full extras bundle.
              if (SessionDao.sessionIsPublic(context, message_session_id)) { // 多人聊天
                NotificationUtils.showSessionTypeGroupNotification(context, bundleExtras);
              } else { // 单人聊天
                NotificationUtils.showSessionTypeNormal(context, bundleExtras);
              }
            } else {
              Log.d(OutsideNewMessageReceiver.class.getSimpleName(), "DONT NOTIFY ME");
            }
          }
        }
      } else {
        Log.e(OutsideNewMessageReceiver.class.getSimpleName(), "NEW MESSAGE IS NULL");
      }
    }
    
  }
  
}
