/*
 * Reply handler for the friend POST requests; both callbacks are empty, so the server's answer and
 * any error are dropped.
 */
package org.oblalio.candy.activity;

import com.oblalio.library.interface_ex.i_http_client_post_ok;

class EmptyPostCallback implements i_http_client_post_ok {

    private final FriendPostTask owner;

    EmptyPostCallback(FriendPostTask owner) {
        this.owner = owner;
    }

    @Override
    public void hcpo_ok(String str_ok) {

    }

    @Override
    public void hcpo_error() {

    }

}
