/*
 * Static helpers that wrap a c_broadcast_message_svr_data in an Intent extra named "content" and
 * broadcast it within the app's own package. The first three send on the myself-to-server action
 * and the last two on the server-to-myself action, so receivers of each action tell requests apart
 * by the numeric type.
 */
package com.oblalio.sdk.broadcast;

import android.content.Context;
import android.content.Intent;

import com.oblalio.sdk.bean.c_broadcast_message_svr_data;
import com.oblalio.sdk.comm.AppDefine;

/**
 * <p>通用广播代理</p>
 */
public class c_comm_broadcast {
  
  /**
   * @description 发送给服务器发送消息的广播
   * @param context
   * @param messageid 消息id
   */
  public static void send_broadcast_svr_send_message(Context context, String messageid, String userId, String groupId, String msgType) {
    c_broadcast_message_svr_data svrData = new c_broadcast_message_svr_data();
    // Type 1280 separates this send request from the 1281 user-info download request, which goes
    // out on the same action.
    svrData.set_type(1280);
    svrData.set_message_id(messageid);
    svrData.set_user_id(userId);
    svrData.setGroup_id(groupId);
    svrData.setMsgType(msgType);
    // setPackage restricts delivery to receivers in this app's package.
    context.sendBroadcast(new Intent(AppDefine.addPrefix(context, "define_activity_broadcast_action_myself_send_2_svr")).setPackage(context.getPackageName()).putExtra("content", svrData));
  }
  
  /**
   * @description 发送给服务器下载用户信息的广播
   * @param context
   */
  public static void send_broadcast_svr_download_user_info(Context context, String user_id) {
    // Called with an empty string where send_broadcast_2_client_add_new_message passes its message
    // id, and with the user id in the place that method leaves empty.
    c_broadcast_message_svr_data svrData = new c_broadcast_message_svr_data(1281, "", user_id);
    context.sendBroadcast(new Intent(AppDefine.addPrefix(context, "define_activity_broadcast_action_myself_send_2_svr")).setPackage(context.getPackageName()).putExtra("content", svrData));
  }
  
  /**
   * @description 发送给服务器重新发送文件的广播
   * @param context
   */
  public static void send_broadcast_svr_re_send_file(Context context, String message_id, String userId, String groupId, String msgType) {
    // Unlike send_broadcast_svr_send_message, no type is set here, so the data carries whatever
    // type the no-argument constructor gives it.
    c_broadcast_message_svr_data svrData = new c_broadcast_message_svr_data();
    svrData.set_message_id(message_id);
    svrData.set_user_id(userId);
    svrData.setGroup_id(groupId);
    svrData.setMsgType(msgType);
    context.sendBroadcast(new Intent(AppDefine.addPrefix(context, "define_activity_broadcast_action_myself_send_2_svr")).setPackage(context.getPackageName()).putExtra("content", svrData));
  }
  
  /**
   * @description 发送给用户接受到新消息的广播
   * @param context
   */
  public static void send_broadcast_2_client_add_new_message(Context context, String message_id) {
    c_broadcast_message_svr_data svrData = new c_broadcast_message_svr_data(1536, message_id, "");
    // Uses the server-to-myself action, where 1536 and 1538 distinguish the new-message notice
    // from the user-info-done notice.
    context.sendBroadcast(new Intent(AppDefine.addPrefix(context, "define_activity_broadcast_action_svr_2_myself")).setPackage(context.getPackageName()).putExtra("content", svrData));
  }
  
  /**
   * @description 发送给用户下载用户信息完毕的广播
   * @param context
   */
  public static void send_broadcast_2_client_download_user_info_ok(Context context, String user_id) {
    c_broadcast_message_svr_data svrData = new c_broadcast_message_svr_data(1538, "", user_id);
    context.sendBroadcast(new Intent(AppDefine.addPrefix(context, "define_activity_broadcast_action_svr_2_myself")).setPackage(context.getPackageName()).putExtra("content", svrData));
  }
  
}
