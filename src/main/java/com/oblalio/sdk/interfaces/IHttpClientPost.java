/*
 * Callback for an HTTP post, with a response string on success and a message string on error.
 */
package com.oblalio.sdk.interfaces;

public interface IHttpClientPost
{
    void hcpoOk(String response);
    void hcpoError(String msg);
}
