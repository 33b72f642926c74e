/*
 * Splits the incoming network data extra on the "1_2_3_4" separator, parses each piece as JSON and
 * dispatches it by its integer "cmd". Cmd 1 is only logged, and cmd 200 with content "true"
 * triggers an in-package broadcast.
 */
package com.oblalio.sdk.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.oblalio.sdk.comm.AppDefine;
import com.oblalio.sdk.utils.JSONUtils;
import com.oblalio.sdk.utils.LLog;

import org.json.JSONObject;

/**
 * <p>网络数据到来广播</p>
 */
public class c_broadcast_for_jni_network_data_incoming extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {

    String[] ar_s = intent.getStringExtra("key_receive_network_data").split("1_2_3_4");
    for (String s : ar_s) {
      // Empty pieces are skipped, such as the leading one split yields when the data starts with
      // the separator; pieces that are not JSON are skipped too.
      if (s.isEmpty()) {
        continue;
      }
      JSONObject json = JSONUtils.getJSONByString(s);
      if (null == json) {
        continue;
      }
      Integer n_cmd = -1;
      String str_content = null;
      try {
        // A missing or non-numeric "cmd" makes Integer.valueOf throw NumberFormatException, so
        // that piece is dropped without dispatch.
        n_cmd = Integer.valueOf(json.optString("cmd"));
        str_content = json.optString("content");
        message_dispatch(context, n_cmd, str_content);
      } catch (NumberFormatException e) {
      }

    }

  }

  private void message_dispatch(Context context, Integer n_cmd, String content) {
    switch (n_cmd) {
    case 1:
      LLog.d("sdk_c_broadcast_for_jni_network_data_incoming_heart", content);
      // nothing to do with it
      break;
    case 200:
      // 推送消息
      Log.d("sdk_c_broadcast_for_jni_network_data_incoming_notify_message", content);
      // content -> true    有消息	content -> false    无消息
      if (Boolean.valueOf(content)) {
        // 有消息来了，通知业务处理
    	context.sendBroadcast(new Intent(AppDefine.addPrefix(context, "define_app_broadcast_jni_network_data_incoming_for_notify_message")).setPackage(context.getPackageName()));
      }
      break;
    default:
      break;
    }
  }

}
