/*
 * Holds a process-wide screen wake lock in static state. screen_on acquires a new full wake lock
 * on a background thread after releasing the one it held before, and close releases that lock if
 * it is still held. open and wifi_open_power_aways do nothing.
 */
package com.oblalio.library.helper;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

public class c_power_ex 
{
	public static class c_wake_lock_for_wifi
	{
		private static WifiManager.WifiLock m_o_wifi_lock = null;
		private static PowerManager.WakeLock m_o_power_manager_wake_lock = null;
		
		
		public static void screen_on(final Context context) 
		{
			new Thread()
			{
				public void run() 
				{
					super.run();
					// Every path through the body returns, so it runs once, and a null
					// PowerManager ends the thread without acquiring anything.
					while(true)
					{
						PowerManager manager = (PowerManager) context
								.getSystemService(Context.POWER_SERVICE);
						if (manager == null) 
						{
							return;
						}
						PowerManager.WakeLock wake = manager.newWakeLock(
								PowerManager.FULL_WAKE_LOCK
										| PowerManager.ACQUIRE_CAUSES_WAKEUP,
								"SCREEN_DIM_WAKE_LOCK");
						if (m_o_power_manager_wake_lock != null && m_o_power_manager_wake_lock.isHeld())
							m_o_power_manager_wake_lock.release();
						m_o_power_manager_wake_lock = wake;
						wake.acquire();
						return;
					}
				};

			}.start();


		}

		public static void open(Context context) 
		{
		}

		public static void close() 
		{
			if (m_o_wifi_lock != null)
				m_o_wifi_lock.release();
			if (m_o_power_manager_wake_lock != null && m_o_power_manager_wake_lock.isHeld())
				m_o_power_manager_wake_lock.release();
		}
		
		public static void wifi_open_power_aways(Context context) 
		{
		}
	}
	
}
