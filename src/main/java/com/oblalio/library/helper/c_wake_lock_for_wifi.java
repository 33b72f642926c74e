/*
 * Keeps the device and Wi-Fi awake through static locks. open releases any locks held from an
 * earlier call, then acquires a partial CPU wake lock and a full Wi-Fi lock that stay held until
 * close. screen_on is separate and briefly wakes the screen on its own thread.
 */
package com.oblalio.library.helper;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

public class c_wake_lock_for_wifi 
{
	private static WifiManager.WifiLock m_o_wifi_lock = null;
	private static PowerManager.WakeLock m_o_power_manager_wake_lock = null;
	

	public static void screen_on(final Context context) {

		new Thread(){
			public void run() {
				super.run();
				PowerManager manager;
				// Spins without delay until getSystemService returns a PowerManager.
				while((manager = (PowerManager) context
						.getSystemService(Context.POWER_SERVICE)) == null);

				PowerManager.WakeLock wake = manager.newWakeLock(
						PowerManager.FULL_WAKE_LOCK
								| PowerManager.ACQUIRE_CAUSES_WAKEUP,
						"SCREEN_DIM_WAKE_LOCK");
				if (wake != null) {
					// ACQUIRE_CAUSES_WAKEUP turns the screen on. The lock is held for about three
					// seconds, or less if the thread is interrupted, and is then released.
					wake.acquire();
					try {
						Thread.sleep(3 * 1000);
					} catch (InterruptedException e) {
					}
					wake.release();
				}
			};

		}.start();
	}

	public static void open(Context context) {
		// Calling close first means a second open does not leave the earlier locks held.
		close();
		PowerManager manager = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		if (manager != null) {
			m_o_power_manager_wake_lock = manager
					.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
							"PARTIAL_WAKE_LOCK");
			if (null != m_o_power_manager_wake_lock)
				m_o_power_manager_wake_lock.acquire();
		}
		WifiManager wm = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		if (wm != null) {
			m_o_wifi_lock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL,
					"wake_lock_for_wifi");
			if (null != m_o_wifi_lock)
				m_o_wifi_lock.acquire();
		}

	}

	public static void close() {
		// 只释放仍被持有的锁，避免重复释放时抛出异常
		if (m_o_wifi_lock != null && m_o_wifi_lock.isHeld())
			m_o_wifi_lock.release();
		if (m_o_power_manager_wake_lock != null && m_o_power_manager_wake_lock.isHeld())
			m_o_power_manager_wake_lock.release();
	}
}
