/*
 * Forwards each HTTP result to hcpOkEx or hcpErrorEx together with a target held through a weak
 * reference. Once the target is collected, systemGC is called instead, with true on success and
 * false on error. All three hooks are empty until a subclass overrides them.
 */
package com.oblalio.sdk.utils;

import com.oblalio.sdk.interfaces.IHttpClientPost;

import java.lang.ref.WeakReference;

public class HttpClientPostWrapper<T> implements IHttpClientPost
{
	private WeakReference<T> ref;
	
	public HttpClientPostWrapper(T t)
	{
		ref = new WeakReference<T>(t);
	}
	
	@Override
	public void hcpoOk(String strOk)
	{
		if (ref.get() != null) 
		{
			hcpOkEx(strOk, ref.get());
		}
		else 
		{
			systemGC(true);
		}
	}
	
	public void hcpOkEx(String strOk, T t)
	{
		
	}

	@Override
	public void hcpoError(String errorStr) 
	{
		if (ref.get() != null) 
		{
			hcpErrorEx(errorStr, ref.get());
		}
		else 
		{
			systemGC(false);
		}
	}
	
	public void hcpErrorEx(String errorStr, T t)
	{
		
	}
	
	public void systemGC(boolean success)
	{
		
	}
}
