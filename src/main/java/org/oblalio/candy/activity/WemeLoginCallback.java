/*
 * SDK login callback that sets isSDKLogin on the running game activity when login succeeds,
 * provided an instance exists; a failed login changes nothing.
 */
package org.oblalio.candy.activity;

import com.oblalio.sdk.external.Weme_Interface;

class WemeLoginCallback implements Weme_Interface.Weme_LoginCallback {

    private final c_game_candy.CandyHandler handler;

    WemeLoginCallback(c_game_candy.CandyHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onSucceed() {
        if (c_game_candy.instance != null) {
            c_game_candy.instance.isSDKLogin = true;
        }
    }

    @Override
    public void onFailed() {

    }

}
