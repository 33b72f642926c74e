/*
 * Delivers messages to handleMessageEx together with the target, which it holds only through a
 * weak reference so the handler does not keep it alive; once the target is collected,
 * objMayRecycled runs instead, and that does nothing unless overridden.
 */
package com.oblalio.sdk.utils;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 通过弱引用持有对象，避免Handler导致内存泄漏
 * @param <T> 
 */
public abstract class AvoidLeakHandler<T> extends Handler
{
	private WeakReference<T> objRef;
	
	public AvoidLeakHandler(T obj)
	{
		objRef = new WeakReference<T>(obj);
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (objRef.get() != null) 
		{
			handleMessageEx(msg, objRef.get());
		}
		else 
		{
			objMayRecycled();
		}
	}
	
	protected abstract void handleMessageEx(Message msg, T obj);
	
	protected void objMayRecycled()
	{
	}
}
