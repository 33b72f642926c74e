/*
 * Adds to c_bean_message_main a new-message count and the sender's head image URL, plus an action
 * that opens the message manager.
 */
package com.oblalio.sdk.bean;

import android.app.Activity;

import com.oblalio.sdk.db.dao.UserOperationDao;
import com.oblalio.sdk.helper.EnterActivityHelper;

/**
 * 新消息
 * 
 */
public class BeanNewMessage extends c_bean_message_main {
	/** 新消息数量(用户新消息个数，小圈消息个数) */
	private int newMessageCount;
	/** 消息发送人头像链接地址 */
	private String headUrl;

	public int getNewMessageCount() {
		return newMessageCount;
	}

	public void setNewMessageCount(int newMessageCount) {
		this.newMessageCount = newMessageCount;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	/**
	 * 跳转到消息管理，并记录用户操作
	 * @param context
	 */
	public void toNotify(Activity context) {
		// The screen is started first, then UserOperationDao records operation code 2101 for this
		// context.
		EnterActivityHelper.startMessageManagerNew(context, false);
		UserOperationDao.save2DBEX(context, 2101);
	}

}
