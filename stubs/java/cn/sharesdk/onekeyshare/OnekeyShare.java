// Stand-in for ShareSDK's OnekeyShare (the outside sharing SDK is not here): the one-key share
// dialog. It keeps the content it is given; show() shares it as the SDK does with no network.
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.net.UnknownHostException;

public class OnekeyShare {
	int notificationIcon;
	String notificationTitle;
	String title;
	String titleUrl;
	String text;
	String imagePath;
	String site;
	String siteUrl;
	String url;
	boolean silent;
	PlatformActionListener callback;
	ShareContentCustomizeCallback customizeCallback;

	public void setNotification(int icon, String title) {
		notificationIcon = icon;
		notificationTitle = title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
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
			callback.onError(platform, Platform.ACTION_SHARE, new UnknownHostException("no network"));
		}
	}
}
