/*
 * Same method shape as IHttpClientPost, declared as a separate type for message posts.
 */
package com.oblalio.sdk.interfaces;

public interface IHttpClientSendMessagePost
{
    void hcpoOk(String response);
    void hcpoError(String msg);
}
