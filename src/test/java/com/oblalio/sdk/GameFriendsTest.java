/*
 * Checks the game-facing friend calls of Weme_Interface against the test server, and the SynchDao
 * queue of events the game has not yet received. A friend change made while no callback is
 * registered, or a game call that failed, is stored as a SynchBean and replayed when addCallback
 * registers a listener. Game records what its callback is told, and queued waits until exactly one
 * stored entry exists.
 */
package com.oblalio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.oblalio.candy.Waits.waitFor;

import com.oblalio.sdk.db.dao.SynchDao;
import com.oblalio.sdk.external.CallbackManager;
import com.oblalio.sdk.external.SynchBean;
import com.oblalio.sdk.external.Weme_Interface;
import com.oblalio.sdk.external.Weme_SimpleCallback;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The game's friend calls by game id (1300-1304, 30000), failures queued in SynchDao and
 * replayed once the game registers its callback.
 */
public class GameFriendsTest extends GameStartedTest {

    /** What the game hears, on its UI thread. */
    private static class Game extends Weme_SimpleCallback {
        /**
         * Callbacks arrive on the UI thread while the test thread reads these fields, hence the
         * copy-on-write list and the volatile field.
         */
        final List<String> added = new CopyOnWriteArrayList<>();
        volatile List<String> pushed;

        @Override
        public void onAddFriendUI(String user) {
            added.add(user);
        }

        @Override
        public void onPushFriendsUI(List<String> users) {
            pushed = users;
        }
    }

    private SynchBean queued() throws Exception {
        // Polls until exactly one entry is queued, then returns it; a second entry would keep the
        // wait from succeeding.
        waitFor(() -> SynchDao.query(app).size() == 1);
        return SynchDao.query(app).get(0);
    }

    @Test
    public void addCallbackReplaysWhatTheGameMissedThenPushesFriends() throws Exception {
        String xiaohong = otherPlayer("player-2", "小红");
        server.contacts.ask(userid, xiaohong);
        server.contacts.ask(xiaohong, userid);
        // the user made a friend in the SDK while the game wasn't listening
        CallbackManager.getInstance().addGameFriend(app, xiaohong);
        assertEquals(SynchBean.TYPE_ADD_FRIEND, queued().type);

        Game listener = new Game();
        Weme_Interface.addCallback(game, listener);
        // Registering replays the queued add, recorded by game id rather than userid, then pushes
        // the friend list. After that the queue is empty.
        waitFor(() -> listener.pushed != null);
        assertEquals(Arrays.asList("player-2"), listener.added);
        assertEquals(Arrays.asList("player-2"), listener.pushed);
        assertTrue(SynchDao.query(app).isEmpty());
    }

    @Test
    public void synchFriendsMakesKnownPlayersFriendsAndQueuesTheOthers() throws Exception {
        String xiaohong = otherPlayer("player-2", "小红");
        // the game's own fixed-size list, which the sync leaves as it was
        List<String> ids = Arrays.asList("player-2", "player-9");
        // player-2 is known and becomes a friend; player-9 never logged in, so only it is queued
        // as TYPE_ADD_FRIEND_FAIL. The whole sync takes one 30000 request.
        Weme_Interface.synchFriends(game, ids);
        SynchBean left = queued();
        assertEquals(SynchBean.TYPE_ADD_FRIEND_FAIL, left.type);
        assertEquals("player-9", left.game_id);
        assertTrue(server.contacts.friends(userid, xiaohong));
        assertEquals(1, server.requests(30000).size());
    }

    @Test
    public void addFriendsAndDelFriendsFromTheGameAndAFailedDeleteQueued() throws Exception {
        String xiaohong = otherPlayer("player-2", "小红");
        Weme_Interface.addFriends(game, "player-2");
        waitFor(() -> server.contacts.friends(userid, xiaohong));
        Weme_Interface.delFriends(game, "player-2");
        waitFor(() -> !server.contacts.friends(userid, xiaohong));
        assertTrue(SynchDao.query(app).isEmpty());

        // no friendship left to end
        Weme_Interface.delFriends(game, "player-2");
        SynchBean failed = queued();
        assertEquals(SynchBean.TYPE_DEL_FRIEND_FAIL, failed.type);
        assertEquals("player-2", failed.game_id);
    }

    @Test
    public void failedAddFriendsIsQueuedAndReplayedByAddCallback() throws Exception {
        // the other player has not played yet
        Weme_Interface.addFriends(game, "player-3");
        assertEquals(SynchBean.TYPE_ADD_FRIEND_FAIL, queued().type);

        // Once player-3 exists, addCallback retries the queued add, so two 1301 requests are seen:
        // the failed one and the replay.
        String xiaoming = otherPlayer("player-3", "小明");
        Weme_Interface.addCallback(game, new Game());
        waitFor(() -> server.contacts.friends(userid, xiaoming));
        waitFor(() -> SynchDao.query(app).isEmpty());
        assertEquals(2, server.requests(1301).size());
    }
}
