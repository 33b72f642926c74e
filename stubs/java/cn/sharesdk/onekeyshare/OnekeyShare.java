// Stand-in for ShareSDK's OnekeyShare (the outside sharing SDK is not here): the one-key share
// dialog. It keeps the content it is given; show() belongs to the stand-in's later work.
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.PlatformActionListener;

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

	public void show(Context context) {
		throw new UnsupportedOperationException();
	}
}
