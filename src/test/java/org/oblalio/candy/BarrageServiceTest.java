/*
 * Tests the barrage service, which fetches friends' messages only within set hours, and passes
 * them to the engine while the game is on top or shows a notification otherwise. Each test fixes
 * the time of day in UTC with at() before the service runs. startForU2 posts a life from u1, has
 * the game ask for u2's service, and runs it with the intent that was recorded. The first two
 * tests differ only in whether the game is on top, which changes the fetch's type and the result.
 * The third test starts one service four times across the hour limits and checks which starts made
 * a fetch.
 */
package org.oblalio.candy;

import static com.oblalio.sdk.GameStartedTest.startedService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.oblalio.candy.Waits.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.oblalio.library.helper.c_preference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.oblalio.candy.activity.c_game_candy;
import org.oblalio.candy.comm.c_weme_http_candy;
import org.oblalio.candy.service.c_service_barrage;
import org.oblalio.candy.util.JavaCallCpp;
import org.oblalio.pudding.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import standin.StandInServer;

/**
 * The barrage service. Its hours are read from the clock, which here is Robolectric's (the
 * service's package is instrumented, so its System.currentTimeMillis is that clock's): each test
 * sets the time of day (in UTC) itself.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "org.oblalio.candy.service")
public class BarrageServiceTest extends GameJobTest {

    /**
     * The default time zone before the test, put back by restoreZone so other tests keep their
     * zone.
     */
    private TimeZone zone;

    @Before
    public void setUp() {
        zone = TimeZone.getDefault();
        // With UTC as the default, the millis set by at() read as exactly that hour and minute of
        // the day.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // A horn message left by an earlier test would satisfy the wait in the first test, so it
        // is cleared.
        JavaCallCpp.lastHornMessage = null;
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Moves the clock on to this hour and minute of the day, counted from the epoch's first day. */
    private static void at(int hour, int minute) {
        // For example, at(22, 59) sets 22 × 3,600,000 + 59 × 60,000 = 82,740,000 ms, which is
        // 22:59 on the epoch's first day.
        SystemClock.setCurrentTimeMillis(Duration.ofHours(hour).plusMinutes(minute).toMillis());
    }

    /** u1 sends u2 a life, then the engine starts u2's barrage service and the system runs it. */
    private ServiceController<c_service_barrage> startForU2() throws Exception {
        c_game_candy.postToFriend("u1", "u2", 403); // the engine's type for a life
        // The post has reached the server before the service starts, so u2 has the life to fetch.
        waitFor(() -> server.requests(403).size() == 1);
        c_game_candy.startBarrageService("u2", 1);
        // The game stores the user it started the service for under guest_user_id.
        assertEquals("u2", c_preference.get(game, "guest_user_id"));
        // the SDK's login has started its own services before
        return Robolectric.buildService(c_service_barrage.class, startedService(c_service_barrage.class)).create().startCommand(0, 1);
    }

    @Test
    public void barrageInGameShowsFriendsMessagesThroughTheEngine() throws Exception {
        // 10:00 falls inside the fetching hours.
        at(10, 0);
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(game, c_game_candy.class);
        ActivityManager am = (ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE);
        // With c_game_candy as the top task of the only running task, the service counts the game
        // as on screen.
        shadowOf(am).setTasks(Collections.singletonList(top));

        startForU2();

        waitFor(() -> server.requests(c_weme_http_candy.barrage_mssage_url).size() == 1);
        StandInServer.Request fetch = server.requests(c_weme_http_candy.barrage_mssage_url).get(0);
        assertEquals("u2", fetch.get("user_id"));
        // type 1 is the in-game case; the test below sees 2 once the game is paused.
        assertEquals("1", fetch.get("type"));
        assertEquals("1", fetch.get("login"));
        waitFor(() -> {
            // Each poll moves the main looper on by a second, so delayed posts of the message to
            // the engine run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return "u1送给你一颗生命".equals(JavaCallCpp.lastHornMessage);
        });
    }

    @Test
    public void barrageOutsideTheGameNotifiesAndStops() throws Exception {
        at(10, 0);
        // Pausing the game is what makes the service treat the user as outside it.
        controller.pause();

        ServiceController<c_service_barrage> service = startForU2();

        waitFor(() -> server.requests(c_weme_http_candy.barrage_mssage_url).size() == 1);
        assertEquals("2", server.requests(c_weme_http_candy.barrage_mssage_url).get(0).get("type"));
        NotificationManager nm = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Notification id 2 is the one the service posts; each poll idles the looper a second,
            // as in the test above.
            return shadowOf(nm).getNotification(2) != null;
        });
        Notification notification = shadowOf(nm).getNotification(2);
        assertEquals(R.layout.notify, notification.contentView.getLayoutId());
        assertEquals(c_game_candy.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // After the notification the service stops itself rather than waiting to be stopped.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void barrageFetchesOnlyFromEightToTwentyTwoFiftyNine() throws Exception {
        // Created without a start, so each loop pass below is a separate start command on the same
        // instance.
        ServiceController<c_service_barrage> service = Robolectric.buildService(c_service_barrage.class).create();
        int[][] times = {{7, 59}, {8, 0}, {22, 59}, {23, 0}};
        for (int login = 1; login <= times.length; login++) {
            at(times[login - 1][0], times[login - 1][1]);
            // The login extra equals the pass number, so each fetch request shows which start made
            // it; the start id is that number too.
            service.withIntent(new Intent().putExtra("login", login)).startCommand(0, login);
        }

        waitFor(() -> server.requests(c_weme_http_candy.barrage_mssage_url).size() >= 2);
        List<String> logins = new ArrayList<>();
        for (StandInServer.Request r : server.requests(c_weme_http_candy.barrage_mssage_url))
            logins.add(r.get("login"));
        // 7:59 and 23:00 are outside the hours and 8:00 and 22:59 inside, so only starts 2 and 3
        // fetch, and in that order.
        assertEquals(List.of("2", "3"), logins);
    }
}
