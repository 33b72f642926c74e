package com.oblalio.sdk.helper;

import android.content.Context;
import android.text.TextUtils;

import com.oblalio.sdk.helper.http.HttpWrapper;
import com.oblalio.sdk.task.TaskManager;
import com.oblalio.sdk.utils.LLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The server's clock, so that times the SDK stamps agree with the server's. It is read from the
 * Date header of the server's reply and kept as an offset from the phone's clock.
 */
public class ServerTimeHelper {

	private static final String TAG = "ServerTimeHelper";
	private static ServerTimeHelper instance;

	/** Server clock minus phone clock, in ms. */
	private volatile long offset = 0;
	/** Whether offset comes from a reply. */
	private volatile boolean effective = false;

	private ServerTimeHelper() {
	}

	public static synchronized ServerTimeHelper getInstance(Context context) {
		if (instance == null) {
			instance = new ServerTimeHelper();
		}
		return instance;
	}

	public long getServerTimeInMillis() {
		return System.currentTimeMillis() + offset;
	}

	/**
	 * Asks the server and takes its clock from the reply's Date header. Blocks, so it runs off the
	 * main thread. A failed request keeps the previous offset.
	 */
	public void sendGetServerTimeRequest() {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(HttpWrapper.baseUrl).openConnection();
			connection.setRequestMethod("HEAD");
			connection.setConnectTimeout(11000);
			connection.setReadTimeout(11000);
			connection.getResponseCode();
			long serverTime = connection.getDate();
			if (serverTime > 0) {
				offset = serverTime - System.currentTimeMillis();
				effective = true;
			}
		} catch (IOException e) {
			LLog.w(TAG, "server time: " + e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Reads the server's clock on a worker thread if it has not been read yet.
	 */
	public void checkServerTimeEffective() {
		if (!effective) {
			TaskManager.getInstance().getworkThreadPool().execute(new Runnable() {
				@Override
				public void run() {
					sendGetServerTimeRequest();
				}
			});
		}
	}

	/**
	 * A time for display: "HH:mm" today, "昨天 HH:mm" yesterday, "MM-dd HH:mm" earlier this year,
	 * else "yyyy-MM-dd HH:mm".
	 */
	public static String changeChatTime(long time) {
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(time);
		Calendar day = Calendar.getInstance();
		String pattern;
		if (isSameDay(then, day)) {
			pattern = "HH:mm";
		} else {
			day.add(Calendar.DAY_OF_YEAR, -1);
			if (isSameDay(then, day)) {
				pattern = "昨天 HH:mm";
			} else if (then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
				pattern = "MM-dd HH:mm";
			} else {
				pattern = "yyyy-MM-dd HH:mm";
			}
		}
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
	}

	private static boolean isSameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * The same for a time given as text in ms; other text is returned as it is.
	 */
	public static String changeChatTime(String time) {
		if (TextUtils.isEmpty(time) || !TextUtils.isDigitsOnly(time)) {
			return time;
		}
		return changeChatTime(Long.parseLong(time));
	}
}
