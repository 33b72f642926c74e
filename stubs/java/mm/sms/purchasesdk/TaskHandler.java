// Stand-in for the China Mobile MM SMS billing SDK (not here; only TaskThread.java is the project's own):
// runs the step a message asks for on the TaskThread's looper.
package mm.sms.purchasesdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * what 0 initialises the SDK, 1 authenticates and 2 places the order. The message's obj is the
 * PurchaseTask.
 */
public class TaskHandler extends Handler {
	private final TaskThread thread;

	public TaskHandler(TaskThread thread, Looper looper) {
		super(looper);
		this.thread = thread;
	}

	@Override
	public void handleMessage(Message msg) {
		PurchaseTask task = (PurchaseTask) msg.obj;
		switch (msg.what) {
		case 0:
			thread.initSdk(task);
			break;
		case 1:
			thread.authenticate(task);
			break;
		case 2:
			thread.placeOrder(task);
		}
	}
}
