/*
 * Implements every Weme_Callback method with an empty body, so a subclass overrides only the
 * events it handles. The boolean login and exit hooks, current and deprecated alike, all return
 * false.
 */
package com.oblalio.sdk.external;

import java.util.List;

/**
 * <p>
 * 进行了接口的简单填充,避免游戏方需要重写一堆接口
 * 
 */

public class Weme_SimpleCallback implements Weme_Callback {

	@Override
	public void onKicked() {
	}

	@Override
	public void onModifyHead(String localUrl, String headUrl) {
	}

	@Override
	@Deprecated
	public void onInfoChanged(Weme_LoginBean loginbean) {
	}

	@Override
	@Deprecated
	public boolean onWemeAccountLogin(String gameid) {
		return false;
	}

	@Override
	@Deprecated
	public boolean onWemeAccountExit() {
		return false;
	}

	@Override
	@Deprecated
	public void onReciverNewMessage() {
	}

	@Override
	@Deprecated
	public void onAddFriend(String user) {
	}

	@Override
	@Deprecated
	public void onDelFriend(String user) {
	}

	@Override
	@Deprecated
	public void onPushFriends(List<String> users) {
	}

	/**
	 * Returns false whatever gameid, openid and index are; a subclass that needs a different
	 * answer must override it.
	 */
	@Override
	public boolean onWemeAccountLoginUI(String gameid, String openid,
			boolean index) {
		return false;
	}

	@Override
	public boolean onWemeAccountExitUI() {
		return false;
	}

	@Override
	@Deprecated
	public void onInfoChangedUI(Weme_LoginBean loginbean) {
	}

	@Override
	public void onReciverNewMessageUI() {
	}

	@Override
	public void onAddFriendUI(String user) {
	}

	@Override
	public void onDelFriendUI(String user) {
	}

	@Override
	@Deprecated
	public void onPushFriendsUI(List<String> users) {
	}
}
