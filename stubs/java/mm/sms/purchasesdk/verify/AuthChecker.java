// Stand-in for the China Mobile MM SMS billing SDK (not here; only TaskThread.java is the project's own):
// it refuses, unless a test's own call sets authorized.
package mm.sms.purchasesdk.verify;

import mm.sms.purchasesdk.core.AuthManager;

public class AuthChecker {
	/** Only a test sets this. */
	public static boolean authorized = false;

	public static boolean check(AuthManager authManager) {
		return authorized;
	}
}
