/*
 * Holds two integer message-type codes, the emotion one marked deprecated.
 */
package com.oblalio.sdk.comm;

public class MsgConstant {
	@Deprecated
	public static final int msgTypeEmotion = 2002;
	/**
	 * 文字和图片
	 */
	public static final int msgTypetxtORImg = 2001;
}
