/*
 * Callback that delivers fetched user info, or the id of a user to delete.
 */
package com.oblalio.sdk.interfaces;

import com.oblalio.sdk.bean.BeanUserInfoOneItem;

public interface IGetUserInfo
{
	public void user_info_notify(BeanUserInfoOneItem oUserInfo);
	
	//用户不存在了,删除此用户,不用再去获取..
	public void user_no_exist_delete(String userid);
}
