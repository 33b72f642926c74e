package com.oblalio.sdk.service;

import android.content.Context;

import com.oblalio.sdk.helper.PhoneHelper;

/**
 * Answers whether the phone has a network connection before a request goes out. It needs a
 * context, which the notification pull service registers for its lifetime; until then every check
 * passes and the request itself finds out.
 */
public class ConnectionHelper {

	private static ConnectionHelper instance;
	private Context context;

	private ConnectionHelper() {
	}

	public static synchronized ConnectionHelper getInstance() {
		if (instance == null) {
			instance = new ConnectionHelper();
		}
		return instance;
	}

	public synchronized void register(Context context) {
		this.context = context.getApplicationContext();
	}

	public synchronized void unRegister() {
		context = null;
	}

	/**
	 * With prompt, a missing connection is also shown as a tip.
	 */
	public synchronized boolean checkNetwork(boolean prompt) {
		if (context == null) {
			return true;
		}
		return prompt ? PhoneHelper.checkNetworkAndPrompts(context) : PhoneHelper.isNetworkOk(context);
	}
}
