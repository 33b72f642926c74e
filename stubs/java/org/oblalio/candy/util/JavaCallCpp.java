// Stand-in for the game's door into its native engine (cocos2d-x with Lua levels), which is not
// here. It keeps what the game told the engine, so a test can read it.
package org.oblalio.candy.util;

public class JavaCallCpp {
	public static int lastShareFlag = -1;
	public static int lastUploadFlag = -1;
	public static String lastHornMessage;
	public static String deviceId;
	public static String userId;
	public static String versionName;

	public static void shareFlag(int flag) {
		lastShareFlag = flag;
	}

	public static void uploadFlag(int flag) {
		lastUploadFlag = flag;
	}

	public static void HornMessage(String message) {
		lastHornMessage = message;
	}

	public static void passIDs(String deviceId, String userId, String versionName, String signature) {
		JavaCallCpp.deviceId = deviceId;
		JavaCallCpp.userId = userId;
		JavaCallCpp.versionName = versionName;
	}
}
