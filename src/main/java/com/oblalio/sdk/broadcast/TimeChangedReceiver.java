package com.oblalio.sdk.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.oblalio.sdk.helper.ServerTimeHelper;
import com.oblalio.sdk.task.TaskManager;

/**
 * <p>系统时间被修改的广播</p>
 * The server time is kept as an offset from the phone's clock, so a changed clock means reading
 * the server's clock again.
 */
public class TimeChangedReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(final Context context, Intent intent) {
    TaskManager.getInstance().getworkThreadPool().execute(new Runnable() {
      @Override
      public void run() {
        ServerTimeHelper.getInstance(context).sendGetServerTimeRequest();
      }
    });
  }
}
