/*
 * Records the screen state in preferences under "weme_app_screen_status": "no" on screen off and
 * "yes" on screen on; other actions leave it unchanged.
 */
package com.oblalio.sdk.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.oblalio.sdk.utils.PreferencesUtils;

/**
 * <p>屏幕开关广播，记录当前屏幕状态</p>
 */
public class c_broadcast_for_screen_on_or_off extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
      PreferencesUtils.setString(context, "weme_app_screen_status", "no");
    } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
      PreferencesUtils.setString(context, "weme_app_screen_status", "yes");
    }
  }

}
