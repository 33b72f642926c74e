// Stand-in for the China Mobile MM SMS billing SDK (not here; only TaskThread.java is the project's own):
// it sends no order anywhere and answers unpaid.
package mm.sms.purchasesdk.core;

import android.os.Message;

public class OrderSender {
	/** The stand-in's own result code, reported in arg1. */
	public static final int NOT_PAID = 1002;

	public static void send(AuthManager authManager, Message callback) {
		callback.arg1 = NOT_PAID;
		callback.sendToTarget();
	}
}
