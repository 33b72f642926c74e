// Stand-in for the China Mobile MM SMS billing SDK (not here; only TaskThread.java is the project's own):
// the session that authentication sets up and ordering uses.
package mm.sms.purchasesdk.core;

public class AuthManager {
}
