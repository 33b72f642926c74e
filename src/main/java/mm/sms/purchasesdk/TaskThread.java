/*
 * Runs purchase steps on a background looper and reports each outcome as a Message to a callback
 * Handler supplied from outside; getTaskHandler hands out a TaskHandler bound to this thread's
 * looper. Each step posts a message with the PurchaseTask in obj and a code in arg1. The
 * AuthManager is a static shared by all instances: authenticate creates it and placeOrder reuses
 * it, so authentication must come before ordering. setCallbackHandler must be called before any
 * step, and start() before getTaskHandler.
 */
package mm.sms.purchasesdk;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.chinaMobile.MobileAgent;

import mm.sms.purchasesdk.config.SdkConfig;
import mm.sms.purchasesdk.core.AuthManager;
import mm.sms.purchasesdk.core.OrderSender;
import mm.sms.purchasesdk.util.Logger;
import mm.sms.purchasesdk.util.SdkHelper;
import mm.sms.purchasesdk.verify.AuthChecker;

public class TaskThread extends HandlerThread {
	Handler taskHandler;
	Handler callbackHandler;
	static boolean ready = false;
	/**
	 * Static, so it outlives any one TaskThread; it stays null until authenticate runs.
	 */
	private static AuthManager authManager ;
	
	
	public static AuthManager getAuthManager(){
		return authManager;
	}
	
	public TaskThread(String name) {
		super(name);
	}
	
	void initSdk(PurchaseTask task) {
		Logger.debug("TaskThread", "init() called");
		// initialize agent
		MobileAgent.init(SdkHelper.getContext(), SdkHelper.getAppKey(), SdkHelper.getChannel());
		// Records state 1 and persists it before the what=0 callback is posted with arg1 fixed at
		// 1000.
		SdkConfig.state = 1;
		SdkConfig.save();
		SdkHelper.setStatus(-1);
		
		Message callback = callbackHandler.obtainMessage();
		callback.what = 0;
		callback.obj = task;
		callback.arg1 = 1000;
		callback.sendToTarget();
	}

	final void sendTask(PurchaseTask task, int ret) {
		Message callback = callbackHandler.obtainMessage();
		callback.what = 0;
		callback.arg1 = ret;
		callback.obj = task;
		callback.sendToTarget();
	}

	public static boolean isReady() {
		return ready ;
	}

	final void authenticate(PurchaseTask task) {
		Logger.debug("TaskThread", " enter auth  ");
		if(authManager == null){
			authManager = new AuthManager();
		}
		SdkConfig.state = 2;
		SdkConfig.save();
		

		// Both outcomes post what=2 with the current status code, but only a passing check first
		// overwrites that code with 1202; on failure, arg1 carries whatever PurchaseCode held
		// after the check.
		if (AuthChecker.check(authManager)) {
			PurchaseCode.setStatusCode(1202);
			Message callback = callbackHandler.obtainMessage();
			callback.what = 2;
			callback.arg1 = PurchaseCode.getStatusCode();
			callback.obj = task;
			callback.sendToTarget();
		}else {
			Logger.error("TaskThread", "AuthManager checkAuth ret = null."
					+ "code=" + PurchaseCode.getStatusCode());
			Message callback = callbackHandler.obtainMessage();
			callback.what = 2;
			callback.arg1 = PurchaseCode.getStatusCode();
			callback.obj = task;
			callback.sendToTarget();
		}
	}

	final void placeOrder(PurchaseTask task) {
		Logger.debug("TaskThread", " enter order  ");
		SdkHelper.setFlag(Boolean.valueOf(false));
		// The message is built here but not sent; OrderSender.send receives it with the shared
		// authManager, which is still null unless authenticate ran earlier. arg1 takes the status
		// code at this moment.
		Message callback = callbackHandler.obtainMessage();
		callback.what = 2;
		callback.arg1 = PurchaseCode.getStatusCode();
		callback.obj = task;
		OrderSender.send(authManager, callback);
	}

	public Handler getTaskHandler() {
		// getLooper() returns null until the thread is started, and after that it blocks until the
		// looper exists, so start() must come before the first call.
		if (taskHandler == null) {
			init();
		}
		return taskHandler;
	}
	
	public void setCallbackHandler(Handler handler) {
		callbackHandler = handler;
	}
	
	public void init() {
		taskHandler = new TaskHandler(this, getLooper());
	}
}
