package com.oblalio.sdk.weme_message;

import java.net.Socket;

/**
 * Socket数据回调接口
 * 
 */
public interface ISessionSocketCallback {

	/**
	 * 连接成功；
	 * 
	 * @param paramSocket
	 */
	public void onConnection(Socket paramSocket);

	/**
	 * 接收到数据：
	 * 
	 * @param message
	 */
	public void onReciverMessage(String message);

	/**
	 * 断开连接；
	 * 
	 * @param paramSocket
	 */
	public void onDisconnection(Socket paramSocket);

}
