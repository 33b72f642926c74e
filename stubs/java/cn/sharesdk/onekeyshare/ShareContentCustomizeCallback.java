// Stand-in for ShareSDK's ShareContentCustomizeCallback (the outside sharing SDK is not here).
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

/** Lets the caller change the content just before it goes to a platform. */
public interface ShareContentCustomizeCallback {
	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
