/*
 * Base Activity that ties analytics session tracking, language selection and some housekeeping to
 * the Activity lifecycle. onCreate and onResume both reapply the language switch. onResume also
 * calls the Wi-Fi wake helper and clears all of this app's notifications, and onPause ends the
 * analytics session before the framework pause runs.
 */
package org.oblalio.candy.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;
import com.oblalio.library.helper.c_power_ex;

import org.oblalio.candy.langauge.c_language;

public class c_activity_base extends Activity
{

	@Override
	protected void onPause()
	{
		MobclickAgent.onPause(this);
		super.onPause();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ini_activity();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
        MobclickAgent.onResume(this);
		ini_activity();

		c_power_ex.c_wake_lock_for_wifi.wifi_open_power_aways(getApplicationContext());

		NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
	}

	private void ini_activity()
	{
		c_language.language_switch(getApplicationContext());
	}
}
