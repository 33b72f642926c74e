// Stand-in for the China Mobile MM SMS billing SDK (not here; only TaskThread.java is the project's own):
// it always refuses.
package mm.sms.purchasesdk.verify;

import mm.sms.purchasesdk.core.AuthManager;

public class AuthChecker {
	public static boolean check(AuthManager authManager) {
		return false;
	}
}
