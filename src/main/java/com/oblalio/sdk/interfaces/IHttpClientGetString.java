/*
 * Callback for an HTTP request that returns the response string on success.
 */
package com.oblalio.sdk.interfaces;

public interface IHttpClientGetString
{
	void hcgsoOk(String response);
	void hcgsoError();
}
