package com.oblalio.sdk.weme_message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.oblalio.sdk.comm.AppDefine;
import com.oblalio.sdk.helper.DisableHelper;
import com.oblalio.sdk.utils.PreferencesUtils;

import java.util.Timer;
import java.util.TimerTask;

public class Weme_WakeUpHeartBeat extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(AppDefine.addPrefix(context, "com.oblalio.sdk.define_app_broadcast_wakeup_cpu"))
                && !PreferencesUtils.getStringValue(context, "weme_app_screen_status", "yes").equals("yes")) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (pm != null) {
                final PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                        AppDefine.addPrefix(context, "weme_sdk_wake_up_cpu"));
                if (wakeLock != null) {
                    wakeLock.acquire();
                    if(!DisableHelper.isDisabled(context, "DISABLE_CHAT")){
                        Intent i = new Intent(context, Weme_MessageService.class);
                        i.putExtra("type",Weme_MessageService.TYPE_WEKA_UP);
                        context.startService(i);
                    }
                    // 5 秒释放
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            wakeLock.release();
                        }
                    }, 5000);
                }
            }
        }
    }
}
