package com.oblalio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.oblalio.candy.Waits.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.oblalio.sdk.external.Weme_Interface;
import com.oblalio.sdk.external.Weme_LoginBean;
import com.oblalio.sdk.helper.UserHelper;
import com.oblalio.sdk.helper.http.HttpWrapper;
import com.oblalio.sdk.service.Weme_PullNotifyCenterService;
import com.oblalio.sdk.weme_message.Weme_MessageService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.oblalio.candy.activity.c_game_candy;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import standin.StandInServer;

/** The game logs in to the SDK on start (204), which starts the SDK's two services. */
@RunWith(RobolectricTestRunner.class)
public class SdkLoginTest {

    private StandInServer server;
    /**
     * Robolectric's application, shared by UserHelper and the service checks; a fresh one comes
     * with each test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        // SDK state is reset before the server starts, so nothing from an earlier test's login
        // carries into this one.
        GameStartedTest.resetSdk();
        server = StandInServer.start();
    }

    @After
    public void stopServer() {
        server.close();
    }

    @Test
    public void gameStartLogsInToSdkAndRunsItsServices() throws Exception {
        c_game_candy game = Robolectric.buildActivity(c_game_candy.class).setup().get();
        waitFor(() -> game.isSDKLogin);
        String userid = UserHelper.getUserid(app);
        assertEquals(server.accounts.users.keySet().iterator().next(), userid);
        assertTrue(UserHelper.isLogin(app));

        Intent messageIntent = GameStartedTest.startedService(Weme_MessageService.class);
        Intent pullIntent = GameStartedTest.startedService(Weme_PullNotifyCenterService.class);
        // Each service is built with the very intent the login started it with, then created and
        // given one start command (flags 0, start id 1), as the system would do.
        ServiceController<Weme_MessageService> message =
                Robolectric.buildService(Weme_MessageService.class, messageIntent).create().startCommand(0, 1);
        ServiceController<Weme_PullNotifyCenterService> pull =
                Robolectric.buildService(Weme_PullNotifyCenterService.class, pullIntent).create().startCommand(0, 1);
        // the chat socket from 1200 announces the user with its heartbeat; the push host comes from 1007
        waitFor(() -> server.socketConnected(userid) && !server.requests(1007).isEmpty());
        // Exactly one 1200 request shows that the chat connection was asked for once and not
        // retried.
        assertEquals(1, server.requests(1200).size());
        message.destroy();
        pull.destroy();
    }

    @Test
    public void loginFailureShowsTipAndCallsOnFailed() throws Exception {
        AtomicInteger failed = new AtomicInteger();
        Weme_Interface.Weme_LoginCallback callback = new Weme_Interface.Weme_LoginCallback() {
            @Override
            public void onSucceed() {
                throw new AssertionError("login should fail");
            }

            @Override
            public void onFailed() {
                failed.incrementAndGet();
            }
        };
        Weme_LoginBean player = new Weme_LoginBean();
        player.userId = "banned-player";
        server.accounts.banned.add(player.userId);
        // The flag is set beforehand so the test can tell that the server's refusal clears it and
        // the unreachable server leaves it as it was.
        UserHelper.setIsLogin(app, true);

        // the server's own refusal (200.4) shows its description and logs out
        Weme_Interface.loginSDK(app, player, callback);
        waitFor(() -> failed.get() == 1);
        assertEquals("该账号已被禁止登录", ShadowToast.getTextOfLatestToast());
        assertFalse(UserHelper.isLogin(app));

        // any other failure, here no server at all, shows the SDK's own tip
        UserHelper.setIsLogin(app, true);
        // Port 1 on the loopback address has no listener, so the request fails at connect time
        // rather than with a server answer.
        HttpWrapper.baseUrl = "http://127.0.0.1:1/";
        Weme_Interface.loginSDK(app, player, callback);
        waitFor(() -> failed.get() == 2);
        assertEquals(Weme_Interface.description, ShadowToast.getTextOfLatestToast());
        assertTrue(UserHelper.isLogin(app));
        // Neither failed login started a service, unlike the successful login in the test above.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
