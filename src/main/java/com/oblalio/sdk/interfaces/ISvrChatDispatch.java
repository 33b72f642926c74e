/*
 * Dispatch hook that receives only a type string.
 */
package com.oblalio.sdk.interfaces;

public interface ISvrChatDispatch
{
    void dispatch(String type);
}
