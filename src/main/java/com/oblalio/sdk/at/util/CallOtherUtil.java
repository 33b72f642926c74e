/*
 * Holds the markup constants for @mentions and replies in message text, plus a static flag set by
 * CallOtherTextView clicks. CallOtherEditText writes a mention as BEGIN1 + userId + BEGIN2 + name
 * + space + END, and CallOtherTextView reads mentions back with AT_PATTERN and replies with REPLY.
 */
package com.oblalio.sdk.at.util;

public class CallOtherUtil {

	// @某人的标记格式
	public static final String BEGIN1 = "{[_";			// 开始序列
	public static final String BEGIN2 = "_^";			// 开始序列1
	public static final String END = "^]}";			// 结束序列
	
	public static final String BEGIN_REPLY_F = "\\{\\[\\^(.*?)_(.*?)_(.*?) ";
	public static final String BEGIN_F = "\\{\\[_(.*?)_\\^";
	
	public static final String END_F = "\\^\\]\\}";
	
	public static final String AT_PATTERN = BEGIN_F + "(.*?)" + END_F;
	
	public static final String REPLY = "\\{\\[\\^(.*?)_(.*?)_(.*?)\\^\\]\\}";
    public static final String REPLY_BEGIN = "{[^";	// 开始序列 
	public static final String REPLY_END = "^]}";	// 结束序列 
	public static final String REPLY_CONTENT_SPLIT = "_";
	
	public static final String REPLY_NAME = "\\{\\<\\^(.*?)\\^\\>\\}";
	public static final String REPLY_NAME_BEGIN = "{<^";	// 开始序列 
	public static final String REPLY_NAME_END = "^>}";	// 结束序列 
		
	// 入口是否由at 方法进入个人空间
	public static boolean isClickingAt = false; 
	// @功能输入
	public static final String CALL_KEY_B = "@";		// 开始
	public static final String CALL_KEY_B_CN = "＠";
	public static final String CALL_KEY_E = " "; 		// 结束分隔符
	
	/**
	 * 替换@字符串
	 * @param res
	 */
	public static String filterCallOther(String res){
		 // Keeps only the shown name: "{[_42_^@Ann ^]}" becomes "@Ann ", and a reply prefix is
		 // removed through the first space after its third field.
		 return res.replaceAll(BEGIN_F, "").replaceAll(BEGIN_REPLY_F, "").replaceAll(END_F, "");
	}

	
    public static class GroupMemeberMatch {
    	public String userId;
    	public String nickName;
    	public boolean isMatch;
    }
	
}
