// Stand-in for the China Mobile MM SMS billing SDK (not here; only TaskThread.java is the project's own):
// the status code of the current purchase step.
package mm.sms.purchasesdk;

public class PurchaseCode {
	private static int statusCode;

	public static int getStatusCode() {
		return statusCode;
	}

	public static void setStatusCode(int code) {
		statusCode = code;
	}
}
