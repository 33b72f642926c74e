// Stand-in for ShareSDK's Platform (the outside sharing SDK is not here): one share target.
package cn.sharesdk.framework;

public class Platform {
	/** What is handed to a platform for one share. */
	public static class ShareParams {
	}
}
