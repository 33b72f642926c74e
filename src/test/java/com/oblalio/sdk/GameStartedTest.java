package com.oblalio.sdk;

import static com.oblalio.sdk.SdkLoginTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import com.oblalio.sdk.db.helper.WemeDbHelper;
import com.oblalio.sdk.external.CallbackManager;
import com.oblalio.sdk.external.Weme_Interface;
import com.oblalio.sdk.helper.UserHelper;
import com.oblalio.sdk.home.HomeNewActivity;
import com.oblalio.sdk.notify.dispatch.NotifyDispatch;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.oblalio.candy.activity.c_game_candy;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/**
 * The game started against the stand-in and logged in to the SDK, for the tests of the SDK's
 * screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameStartedTest {

    protected StandInServer server;
    protected final Application app = RuntimeEnvironment.getApplication();
    protected c_game_candy game;
    protected String userid;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void startGame() throws Exception {
        // the SDK keeps its database helper, the game's callback and its event bus (which the
        // screens of earlier tests are still registered with) in static fields: each test starts
        // with a new database, no callback and a new event bus
        reset(WemeDbHelper.class, "m_o_db");
        reset(CallbackManager.class, "instance");
        reset(EventBus.class, "defaultInstance");
        // and its set-up, done once a process (the native side's context, the crash handler), and
        // the notifications' listeners: each test sets the SDK up again for its own application
        reset(InitialWemeSdk.class, "instance");
        reset(NotifyDispatch.class, "instance");
        Thread.setDefaultUncaughtExceptionHandler(null);
        server = StandInServer.start();
        server.accounts.games.put(app.getPackageName(), "干掉布丁");
        // a phone with room to spare, so the home screen doesn't warn about storage
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        PhoneGallery.install();
        game = Robolectric.buildActivity(c_game_candy.class).setup().get();
        waitFor(() -> game.isSDKLogin);
        userid = UserHelper.getUserid(app);
        shadowOf(app).clearNextStartedActivities();
    }

    private static void reset(Class<?> type, String staticField) throws Exception {
        Field field = type.getDeclaredField(staticField);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * A started screen, created and shown; it is destroyed after the test, so that what it registered
     * (EventBus, receivers) does not outlive it.
     */
    protected <T extends Activity> T screen(Class<T> type, Intent started) {
        assertEquals(type.getName(), started.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, started).setup();
        screens.add(0, controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** The game opens the SDK; the started home screen is created. */
    protected HomeNewActivity openHome() {
        Weme_Interface.openSDK(game);
        return screen(HomeNewActivity.class, shadowOf(game).getNextStartedActivity());
    }

    /** The user opens the drawer and picks a tab; the drawer closes. */
    protected static void openTab(HomeNewActivity home, String name) {
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.weme_id_drawer_layout);
        drawer.openDrawer(Gravity.START);
        HomeScreenTest.slide(drawer);
        HomeScreenTest.choose(home, name);
        HomeScreenTest.slide(drawer);
    }

    @After
    public void stopServer() {
        for (ActivityController<?> screen : screens)
            screen.destroy();
        server.close();
    }
}
