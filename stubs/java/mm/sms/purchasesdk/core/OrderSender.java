// Stand-in for the China Mobile MM SMS billing SDK (not here; only TaskThread.java is the project's own):
// it sends no order anywhere and answers unpaid, unless a test's own call sets paid.
package mm.sms.purchasesdk.core;

import android.os.Message;

public class OrderSender {
	/** The stand-in's own result codes, reported in arg1. */
	public static final int ORDER_OK = 1001;
	public static final int NOT_PAID = 1002;
	/** Only a test sets this. */
	public static boolean paid = false;

	public static void send(AuthManager authManager, Message callback) {
		callback.arg1 = paid ? ORDER_OK : NOT_PAID;
		callback.sendToTarget();
	}
}
