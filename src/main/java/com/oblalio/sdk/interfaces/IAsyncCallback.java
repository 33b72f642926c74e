/*
 * Callback for asynchronous work; success and failure both pass untyped varargs.
 */
package com.oblalio.sdk.interfaces;

public interface IAsyncCallback
{
    void onSuccess(Object... obj);

    void onFailure(Object... obj);
}
