/*
 * Carries one user's account, profile and group data as plain fields with getters and setters, and
 * can be serialized. toUserInfoOneItem builds a BeanUserInfoOneItem from a subset of these fields.
 * Only the fields it reads reach that item: cpId, cpName, deviceId, regditTime, fiveMao, bgUrl,
 * wemeLoginToken, group and wemeFilterKeywordsMd5 stay behind. The email is carried over only when
 * isVerifiedWemeEmail is true.
 */
package com.oblalio.sdk.bean;

import com.oblalio.sdk.bean.group.c_group_bean;

import java.io.Serializable;

public class BeanSimpleUser implements Serializable {

	private static final long serialVersionUID = 5691476358834005465L;

	/**
	 * Defaults to false, so an unset flag keeps wemeEmail out of toUserInfoOneItem.
	 */
	private boolean isVerifiedWemeEmail;	//威猫邮箱是否认证，true时才带出邮箱
	private String regditTime;			//注册时间
	private String fiveMao;
	private String deviceId;			//设备ID
	private String userId;				//用户ID
	private String nickname;			//用户昵称
	private String headUrl;				//头像URL
	private String gender;				//用户性别
	private String cpId;				//用户所属分区ID
	private String cpName;				//用户所属的分区名称
	private String sortKey;				//排序用的sortKey
	/**
	 * Starts as "0" rather than null and is copied as-is into the converted item, which has the
	 * same "0" default.
	 */
	private String userIsManage = "0";	//用户是否为管理帐号
	private String gameName;			//游戏昵称
	private String expandInfo;			//用户信息扩展字段
	private String bgUrl;
	private String wemeEmail;			//威猫邮箱
	private String wemeAccount;			//威猫账号
	private String wemePhone;			//威猫绑定的手机号
	private String wemeLoginToken;		//登录Token
	private c_group_bean group;			//圈子
	private String nickNameByGame;		//用户携带token的游戏昵称
	private String wemeFilterKeywordsMd5;	//敏感词库md5

	public String getNickNameByGame() {
		return nickNameByGame;
	}
	public void setNickNameByGame(String nickNameByGame) {
		this.nickNameByGame = nickNameByGame;
	}
	public String getWemePhone() {
		return wemePhone;
	}
	public void setWemePhone(String wemePhone) {
		this.wemePhone = wemePhone;
	}
	public String getWemeEmail() {
		return wemeEmail;
	}
	public void setWemeEmail(String wemeEmail) {
		this.wemeEmail = wemeEmail;
	}
	public String getWemeAccount() {
		return wemeAccount;
	}
	public void setWemeAccount(String wemeAccount) {
		this.wemeAccount = wemeAccount;
	}
	public String getSortKey() {
		return sortKey;
	}
	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getHeadUrl() {
		return headUrl;
	}
	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public String getCpId() {
		return cpId;
	}
	public void setCpId(String cpId) {
		this.cpId = cpId;
	}
	public String getUserIsManage() {
		return userIsManage;
	}
	public void setUserIsManage(String userIsManage) {
		this.userIsManage = userIsManage;
	}
	/**
	 * Lists only six fields, leaving out contact data, tokens and the group.
	 */
	@Override
	public String toString() {
		return "userId:" + userId + ", gender:" + gender + ", nickname:" + nickname + ", headUrl:" + headUrl + ",cpName:" + cpName + ", gameName:" + gameName;
	}
	public String getCpName() {
		return cpName;
	}
	public void setCpName(String cpName) {
		this.cpName = cpName;
	}
	public String getGameName() {
		return gameName;
	}
	public void setGameName(String gameName) {
		this.gameName = gameName;
	}
	
	/**
	 * Builds a new item on each call; later changes to this object do not reach an item that was
	 * already returned.
	 */
	public BeanUserInfoOneItem toUserInfoOneItem() {
		
		BeanUserInfoOneItem userInfoOneItem = new BeanUserInfoOneItem();
		userInfoOneItem.set_userid(userId);
		userInfoOneItem.set_nickname(nickname);
		// headUrl fills both avatar slots, so the small and big avatar of the result are always
		// the same URL.
		userInfoOneItem.set_pic_for_user_avatar(headUrl);
		userInfoOneItem.set_pic_for_user_avatar_big(headUrl);
		userInfoOneItem.set_gender(gender);
		userInfoOneItem.setExpandInfo(expandInfo);
		// The target setter uppercases with the default locale, e.g. "abc" becomes "ABC". A null
		// sortKey is ignored there, so the item keeps its "" default.
		userInfoOneItem.setSortKey(sortKey);
		userInfoOneItem.setUserIsManage(userIsManage);
		// When not verified, the target's wemeEmail is left at its initial null even if this
		// object holds an address.
		if (isVerifiedWemeEmail) {
			userInfoOneItem.setWemeEmail(wemeEmail);
		}
		userInfoOneItem.setWemeAccount(wemeAccount);
		// The item's gameName comes from nickNameByGame, not from this class's gameName field.
		userInfoOneItem.setGameName(nickNameByGame);
		userInfoOneItem.setWemePhone(wemePhone);
		return userInfoOneItem;
	}
	public String getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public String getRegditTime() {
		return regditTime;
	}
	public void setRegditTime(String regditTime) {
		this.regditTime = regditTime;
	}
	public String getFiveMao() {
		return fiveMao;
	}
	public void setFiveMao(String fiveMao) {
		this.fiveMao = fiveMao;
	}
	public String getExpandInfo() {
		return expandInfo;
	}
	public void setExpandInfo(String expandInfo) {
		this.expandInfo = expandInfo;
	}
	public String getBgUrl() {
		return bgUrl;
	}
	public void setBgUrl(String bgUrl) {
		this.bgUrl = bgUrl;
	}
	public String getWemeLoginToken() {
		return wemeLoginToken;
	}
	public void setWemeLoginToken(String wemeLoginToken) {
		this.wemeLoginToken = wemeLoginToken;
	}
	public boolean isVerifiedWemeEmail() {
		return isVerifiedWemeEmail;
	}
	public void setVerifiedWemeEmail(boolean isVerifiedWemeEmail) {
		this.isVerifiedWemeEmail = isVerifiedWemeEmail;
	}
	public String getWemeFilterKeywordsMd5() {
		return wemeFilterKeywordsMd5;
	}
	public void setWemeFilterKeywordsMd5(String wemeFilterKeywordsMd5) {
		this.wemeFilterKeywordsMd5 = wemeFilterKeywordsMd5;
	}
	public c_group_bean getGroup() {
		return group;
	}
	public void setGroup(c_group_bean group) {
		this.group = group;
	}
}
