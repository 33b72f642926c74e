/*
 * Drives the billing SDK's TaskThread from outside: steps 0, 1 and 2 for one PurchaseTask are sent
 * to its task handler, and the replies the thread posts to a main-looper callback are collected in
 * order. The test checks each reply's what and arg1, the SDK's state after step 1, and that the
 * last reply reports the order as not paid and carries the same task.
 */
package org.oblalio.candy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.oblalio.candy.Waits.waitFor;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import mm.sms.purchasesdk.PurchaseTask;
import mm.sms.purchasesdk.TaskThread;
import mm.sms.purchasesdk.config.SdkConfig;
import mm.sms.purchasesdk.core.OrderSender;

/** The billing SDK's step thread, against its stand-in, which answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class BillingTaskThreadTest {

    @Test
    public void billingStepsRunOnTheThreadAndTheOrderIsNotPaid() throws Exception {
        TaskThread thread = new TaskThread("billing");
        thread.start();
        List<Message> replies = new ArrayList<>();
        // The callback runs on the main looper, which is the thread waitFor polls from.
        thread.setCallbackHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The message is copied because the looper recycles a handled Message, which would
                // wipe what, arg1 and obj before the asserts.
                replies.add(Message.obtain(msg));
            }
        });
        PurchaseTask task = new PurchaseTask();
        Handler steps = thread.getTaskHandler();

        // Steps are queued in order on the thread's own handler, so they run one after another on
        // it.
        steps.obtainMessage(0, task).sendToTarget();
        steps.obtainMessage(1, task).sendToTarget();
        steps.obtainMessage(2, task).sendToTarget();

        waitFor(() -> replies.size() == 3);
        assertEquals(0, replies.get(0).what);
        assertEquals(1000, replies.get(0).arg1);
        assertEquals(2, replies.get(1).what);
        assertNotEquals(1202, replies.get(1).arg1);
        assertEquals(2, SdkConfig.state);
        assertEquals(2, replies.get(2).what);
        assertEquals(OrderSender.NOT_PAID, replies.get(2).arg1);
        assertSame(task, replies.get(2).obj);
        // Quitting stops the thread's looper so it does not outlive the test.
        thread.quit();
    }
}
