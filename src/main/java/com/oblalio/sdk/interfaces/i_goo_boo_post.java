/*
 * Callback with an untyped success result and a failure that carries no arguments.
 */
package com.oblalio.sdk.interfaces;

public interface i_goo_boo_post
{
    public void goo_boo_post_success(Object obj);
    public void goo_boo_post_failed();
}
