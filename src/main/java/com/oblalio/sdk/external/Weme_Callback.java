package com.oblalio.sdk.external;

import java.util.List;

/**
 * <p>
 * SDK回调接口
 * 
 */

public interface Weme_Callback {

	/** 被踢下线 */
	public void onKicked();

	/** 已经成功增加了某个好友 */
	public void onAddFriendUI(String userid);

	/** 已经成功删除了某个好友 */
	public void onDelFriendUI(String userid);

	/**
	 * 推送好友列表
	 * 
	 * @deprecated
	 */
	@Deprecated
	public void onPushFriendsUI(List<String> ids);

	/**
	 * 用户信息修改成功回调接口
	 * 
	 * @deprecated
	 */
	@Deprecated
	public void onInfoChangedUI(Weme_LoginBean user);

	/**
	 * 登陆监听接口
	 */
	public boolean onWemeAccountLoginUI(String gameid, String openid,
			boolean index);

	/**
	 * 登出监听接口
	 */
	public boolean onWemeAccountExitUI();

	/** 修改头像处理 */
	public void onModifyHead(String localUrl, String headUrl);

	/**
	 * 收到新消息
	 */
	public void onReciverNewMessageUI();

	/**
	 * 已经成功增加了某个好友
	 * 
	 * @deprecated 请使用 onAddFriendUI
	 */
	@Deprecated
	public void onAddFriend(String user);

	/**
	 * 已经成功删除了某个好友
	 * 
	 * @deprecated 请使用 onDelFriendUI
	 */
	@Deprecated
	public void onDelFriend(String user);

	/**
	 * 推送好友列表
	 * 
	 * @deprecated
	 */
	@Deprecated
	public void onPushFriends(List<String> users);

	/**
	 * 用户信息修改成功回调接口
	 * 
	 * @deprecated
	 */
	@Deprecated
	public void onInfoChanged(Weme_LoginBean loginbean);

	/**
	 * 登陆监听接口
	 * 
	 * @deprecated 请使用 onWemeAccountLoginUI
	 */
	@Deprecated
	public boolean onWemeAccountLogin(String gameid);

	/**
	 * 登出监听接口
	 * 
	 * @deprecated 请使用 onWemeAccountExitUI
	 */
	@Deprecated
	public boolean onWemeAccountExit();

	/**
	 * 收到新消息
	 * 
	 * @deprecated 请使用 onReciverNewMessageUI
	 */
	@Deprecated
	public void onReciverNewMessage();

}
