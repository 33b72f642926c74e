// Stand-in for the China Mobile MM SMS billing SDK (not here; only TaskThread.java is the project's own):
// one purchase request, passed through the steps as a message's obj.
package mm.sms.purchasesdk;

public class PurchaseTask {
}
