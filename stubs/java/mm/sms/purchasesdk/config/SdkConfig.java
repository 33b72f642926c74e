// Stand-in for the China Mobile MM SMS billing SDK (not here; only TaskThread.java is the project's own):
// the SDK's saved step state.
package mm.sms.purchasesdk.config;

public class SdkConfig {
	public static int state;

	/** The stand-in keeps its config in memory only, so state is already saved. */
	public static void save() {
	}
}
