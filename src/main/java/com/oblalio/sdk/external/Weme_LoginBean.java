package com.oblalio.sdk.external;

import android.text.TextUtils;

import java.util.List;

/**
 * <p>
 * 与第三方交互用的实体类
 * 
 */

public class Weme_LoginBean {

	public static final String GENDER_M = "0";// 男
	public static final String GENDER_W = "1";// 女

	public List<Weme_ExParams> exParams;// 手动创建存放玩家辅助信息
	public String exParamsJson;// 玩家辅助信息jsonArray内容

	public String userId;// 游戏方用户账号

	public String nickName;// 昵称

	public String gender;// 性别 0男 1女

	public String headUrl;// 头像URL

	/**
	 * 空参构造方法
	 * 
	 */
	public Weme_LoginBean() {
	}

	/**
	 * 返回辅助信息 如果存在内存中的辅助信息则返回之，否则解析json内容
	 * 
	 */
	public List<Weme_ExParams> getExParams() {
		List<Weme_ExParams> exp = null;
		// 优先使用手动创建的辅助信息
		if (exParams != null) {
			exp = this.exParams;
		} else {
			exp = Weme_ExParams.parseExParams(this.exParamsJson);
		}
		return exp;
	}

	/**
	 * 返回辅助信息的json字符串 如果存在json内容则返回之，否则由内存中的辅助信息生成
	 * 
	 */
	public String getExParamsJson() {
		String str = null;
		// 优先判断是否是jsonstring直接填充的对象
		if (!TextUtils.isEmpty(exParamsJson)) {
			str = exParamsJson;
		} else {
			str = Weme_ExParams.unParseExParams(exParams);
		}
		return str;
	}

	/**
	 * 该构造方法请不要被游戏方调用
	 * 
	 * @param userId
	 * @param nickName
	 * @param gender
	 * @param headUrl
	 */
	public Weme_LoginBean(String userId, String nickName, String gender,
			String headUrl) {
		super();
		this.userId = userId;
		this.nickName = nickName;
		this.gender = gender;
		this.headUrl = headUrl;
	}
}
