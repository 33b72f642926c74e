/*
 * Callback with a single method, for a successful friend add.
 */
package com.oblalio.sdk.interfaces;

public interface IFriendOperateCallBack
{
	void addSuccess();
}
