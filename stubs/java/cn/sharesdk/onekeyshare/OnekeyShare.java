// Stand-in for ShareSDK's OnekeyShare (the outside sharing SDK is not here): the one-key share
// dialog. It keeps only its two callbacks; show() runs them as the SDK does with no network.
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.net.UnknownHostException;

public class OnekeyShare {
	PlatformActionListener callback;
	ShareContentCustomizeCallback customizeCallback;

	public void setNotification(int icon, String title) {
	}

	public void setTitle(String title) {
	}

	public void setTitleUrl(String titleUrl) {
	}

	public void setText(String text) {
	}

	public void setImagePath(String imagePath) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void setUrl(String url) {
	}

	public void setSilent(boolean silent) {
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback customizeCallback) {
		this.customizeCallback = customizeCallback;
	}

	/**
	 * Silent or not, the stand-in goes straight to its one platform: the content callback prepares
	 * the share, then the platform, having no network, reports an error to the action listener.
	 */
	public void show(Context context) {
		Platform platform = new Platform();
		if (customizeCallback != null) {
			customizeCallback.onShare(platform, new Platform.ShareParams());
		}
		if (callback != null) {
			callback.onError(platform, 0, new UnknownHostException("no network"));
		}
	}
}
