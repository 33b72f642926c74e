/*
 * Sends one friend-related POST carrying the current user id and a given friend id. The request
 * URL is chosen from the type code through c_weme_http_candy.get_wh_url, and the reply goes to a
 * callback that ignores it.
 */
package org.oblalio.candy.activity;

import com.oblalio.library.helper.c_http_client_ex;

import java.util.HashMap;

import org.oblalio.candy.comm.c_weme_http_candy;

class FriendPostTask implements Runnable {

    /**
     * Code handed to get_wh_url to choose the endpoint; this class passes it on without checking
     * it.
     */
    private final int type;
    private final String FriendsUserId;

    FriendPostTask(String FriendsUserId, int type) {
        this.FriendsUserId = FriendsUserId;
        this.type = type;
    }

    @Override
    public void run() {
        HashMap<String, Object> followParams = new HashMap<String, Object>();
        followParams.put("userid_myself", c_game_candy.userId);
        followParams.put("userid_friend", FriendsUserId);
        c_http_client_ex.hc_post(c_weme_http_candy.get_wh_url(type), followParams, new EmptyPostCallback(
                FriendPostTask.this));
    }

}
