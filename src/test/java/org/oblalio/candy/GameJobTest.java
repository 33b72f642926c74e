package org.oblalio.candy;

import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.oblalio.candy.activity.c_game_candy;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

/** A game job's test: the stand-in server, then the game started as the launcher starts it. */
public abstract class GameJobTest {

    protected StandInServer server;
    protected ActivityController<c_game_candy> controller;
    protected c_game_candy game;

    @Before
    public void startServerAndGame() throws Exception {
        server = StandInServer.start();
        controller = Robolectric.buildActivity(c_game_candy.class).setup();
        game = controller.get();
        // Discards the activity the game starts for a result during setup, so a test's next read
        // sees only what its own job started.
        shadowOf(game).getNextStartedActivityForResult();
    }

    @After
    public void closeServer() {
        server.close();
    }
}
