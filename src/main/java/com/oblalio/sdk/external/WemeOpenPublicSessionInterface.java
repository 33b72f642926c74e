package com.oblalio.sdk.external;

/**
 * <p>
 * 打开公共频道界面的交互接口
 * 
 */

public interface WemeOpenPublicSessionInterface {

	/**
	 * 打开公共频道的操作成功
	 * 
	 */
	public void onOpenDefaultPublicSessionSuccess();

	/**
	 * 打开公共频道的操作失败
	 * 
	 */
	public void onOpenDefaultPublicSessionFailed();
	
	/**
	 * http错误
	 * 
	 */
	public void onHttpError();

}
