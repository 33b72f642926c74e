/*
 * Reacts to connectivity changes. When either the Wi-Fi or the mobile network reports CONNECTED,
 * it does three things: asks ServerTimeHelper to check the server time, re-broadcasts every failed
 * message found by MessageDao.queryMsgError through c_comm_broadcast on a new thread, and uploads
 * any stored crash text on the TaskManager work pool. The two background jobs run independently of
 * each other and of onReceive, which returns right after starting them. When no network is
 * connected, only a log line is written.
 */
package com.oblalio.sdk.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.oblalio.sdk.bean.BeanTopicMsgError;
import com.oblalio.sdk.crash.CrashHandler;
import com.oblalio.sdk.db.dao.MessageDao;
import com.oblalio.sdk.helper.CharHelper;
import com.oblalio.sdk.helper.ServerTimeHelper;
import com.oblalio.sdk.task.TaskManager;
import com.oblalio.sdk.utils.LLog;
import com.oblalio.sdk.utils.PreferencesUtils;

import java.util.List;

/**
 * <p>监听网络变化的广播</p>
 */
public class NetworkStatusNotifyReceiver extends BroadcastReceiver {
  
  @Override
  public void onReceive(final Context context, Intent intent) {
    if(get_is_network_ok(context)){
      LLog.d("NetworkStatusNotifyReceiver", "ConnectivityManager.network.connected");
      // 请求服务器时间
      ServerTimeHelper.getInstance(context).checkServerTimeEffective();
      // 重发未发送成功的消息
      new Thread(new Runnable() {
        @Override
        public void run() {
          // 去检查当前是否有未发送成功的消息，如果有，需要再次发送一下
          List<BeanTopicMsgError> msgErrors = MessageDao.queryMsgError(context, "-2");
          if (msgErrors != null && msgErrors.size() > 0) {
            for (BeanTopicMsgError msg : msgErrors) {
              // Each failed message is re-broadcast with its own send-error id, reply user and
              // group, always with message type "1"; a null or empty list sends nothing.
              c_comm_broadcast.send_broadcast_svr_send_message(context, msg.getMsgSendErrorId(), msg.getReplyUserId(), msg.getGroupId(), "1");
            }
          }
        }
      }).start();
      
      // 上传崩溃信息
      TaskManager.getInstance().getworkThreadPool().execute(new Runnable() {
        @Override
        public void run() {
          uploadCrashInfo(context);
        }
      });
      
    }else{
      Log.d("NetworkStatusNotifyReceiver", "ConnectivityManager.network.disconnected");
    }
  }
  
  /**
   * @description 网络是否OK
   */
  private boolean get_is_network_ok(Context context){
    boolean is_network_ok = false;

    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo_mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    NetworkInfo networkInfo_wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

    // The four branches together amount to "Wi-Fi or mobile is CONNECTED". For example, Wi-Fi
    // present but DISCONNECTED and mobile CONNECTED gives true via the last branch, while both
    // types null falls into this empty branch and returns false.
    if (null == networkInfo_wifi && null == networkInfo_mobile) {
    } else if (null == networkInfo_wifi && null != networkInfo_mobile) { //wifi关，使用GPRS
      if (networkInfo_mobile.getState().equals(NetworkInfo.State.CONNECTED)) {
        is_network_ok = true;
      }
    } else if (null != networkInfo_wifi && null == networkInfo_mobile) { //wifi打开，GPRS不能用
      if (networkInfo_wifi.getState().equals(NetworkInfo.State.CONNECTED)) {
        is_network_ok = true;
      }
    } else if (null != networkInfo_wifi && null != networkInfo_mobile) { //wifi和GPRS都存在，任一已连接即可
      if (networkInfo_wifi.getState().equals(NetworkInfo.State.CONNECTED) || networkInfo_mobile.getState().equals(NetworkInfo.State.CONNECTED)) {
        is_network_ok = true;
      }
    }
    return is_network_ok;
  }
  
  /**
   * 上传崩溃信息
   * @param mContext
   */
  private void uploadCrashInfo(Context mContext){
    String error_message = PreferencesUtils.getStringValue(mContext, 
        "crashs", "");
    // Nothing is uploaded when no crash text has been stored.
    if(!CharHelper.isEmpty(error_message)){
      String error = CrashHandler.getInstance().convertErrorMessage(error_message); 
      // Because the stored text is cleared before uploading, a failed upload does not leave it
      // behind to be sent again on the next connection.
      PreferencesUtils.setString(mContext, "crashs", "");// 先删除，再上传
      CrashHandler.getInstance().uploadExceptionToServer(mContext, error);
    }
  }
  
}
