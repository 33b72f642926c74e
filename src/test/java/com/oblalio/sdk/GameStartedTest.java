package com.oblalio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.oblalio.candy.Waits.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.oblalio.sdk.activity.Weme_SessionChatActivity;
import com.oblalio.sdk.db.helper.WemeDbHelper;
import com.oblalio.sdk.external.CallbackManager;
import com.oblalio.sdk.external.Weme_Interface;
import com.oblalio.sdk.helper.UserHelper;
import com.oblalio.sdk.helper.http.HttpClientEx;
import com.oblalio.sdk.helper.http.HttpWrapper;
import com.oblalio.sdk.home.HomeNewActivity;
import com.oblalio.sdk.home.MenuBean;
import com.oblalio.sdk.jni.main;
import com.oblalio.sdk.notify.dispatch.NotifyDispatch;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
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
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import standin.Groups;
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
    protected final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void startGame() throws Exception {
        resetSdk();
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

    static void resetSdk() throws Exception {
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
        return screenController(type, started).get();
    }

    /** The same screen's controller, for a test that takes it further through its life. */
    protected <T extends Activity> ActivityController<T> screenController(Class<T> type, Intent started) {
        assertEquals(type.getName(), started.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, started).setup();
        screens.add(0, controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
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
        slide(drawer);
        choose(home, name);
        slide(drawer);
    }

    /** Taps the drawer entry with this name. */
    static void choose(Activity home, String name) {
        ListView menu = (ListView) home.findViewById(R.id.weme_id_left_menu_list);
        for (int i = 0; i < menu.getCount(); i++)
            if (((MenuBean) menu.getItemAtPosition(i)).getName().equals(name))
                shadowOf(menu).performItemClick(i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws the drawer's frames until it settles, as the screen would. */
    static void slide(DrawerLayout drawer) {
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    /** Another player who logged in to the same game. */
    static String otherPlayer(String gameId, String nickname) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("game_id", gameId);
        params.put("game_nickname", nickname);
        params.put("package_name", RuntimeEnvironment.getApplication().getPackageName());
        String reply = HttpClientEx.hcPost(HttpWrapper.getWhUrl(204), params);
        return new JSONObject(reply).getJSONObject("content").getJSONObject("user_data").getString("userid");
    }

    /** The player opens the home screen's chat tab, waits for its one session and taps it. */
    protected ActivityController<Weme_SessionChatActivity> openNewestChat(HomeNewActivity home) throws Exception {
        openTab(home, "聊天");
        ListView list = (ListView) home.findViewById(R.id.weme_id_home_group_list);
        waitFor(() -> list.getCount() == 1);
        shadowOf(list).performItemClick(0);
        return screenController(Weme_SessionChatActivity.class, shadowOf(home).getNextStartedActivity());
    }

    /** A text message as 小红's client (sender) builds it for 1204. */
    static JSONObject text(String sender, int session, String content) throws Exception {
        return new JSONObject().put("message_sn", UUID.randomUUID().toString()).put("sender", sender)
                .put("receiver", String.valueOf(session)).put("receiver_type", 1).put("message_main", 1)
                .put("message_type", 0).put("audio_time", 0).put("picture_url", "").put("message_content", content)
                .put("message_sender", new JSONObject().put("userid", sender).put("nickname", "小红")
                        .put("game_level", "").put("pic_for_user_avatar", ""));
    }

    /** Another player's client sends a chat message (1204). */
    static void send(JSONObject message) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("message", message.toString());
        assertTrue(HttpClientEx.hcPost(HttpWrapper.getWhUrl(1204), params).contains("\"status\":0"));
    }

    /** A topic that a member posted in the public group, with these pictures' urls, as 600 keeps it. */
    protected Groups.Message topic(String sender, String text, String... pictures) throws Exception {
        String sn = UUID.randomUUID().toString();
        return server.groups.post(sender, Groups.PUBLIC, "1", "2001", sn, new JSONObject().put("send_user_id", sender)
                .put("message_type", 2001).put("message_text", text).put("mlist_message_pic", String.join(",", pictures))
                .put("message_main_sn", sn).put("message_uuid", "1"), null);
    }

    /** A member's reply to a topic. */
    protected Groups.Message reply(String sender, Groups.Message topic, String text) throws Exception {
        String sn = UUID.randomUUID().toString();
        return server.groups.post(sender, topic.group, "-2", "2001", sn, new JSONObject().put("send_user_id", sender)
                .put("message_type", 2001).put("message_text", text).put("mlist_message_pic", "")
                .put("message_main_sn", topic.sn).put("message_reply_sn", sn).put("message_uuid", "-2"), null);
    }

    /** The native push client hands over its data: there are notifications to pull. */
    static void push() {
        main.receive_network_data("{\"cmd\":200,\"content\":\"true\"}");
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The rows of a list, headers and footers left out. */
    static int rows(ListView list) {
        shadowOf(Looper.getMainLooper()).idle();
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Waits for the next screen that activity starts. */
    static Intent nextStarted(Activity activity) throws Exception {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The next service of this class that the app started, or null. */
    public static Intent startedService(Class<?> service) {
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
            if (intent.getComponent().getClassName().equals(service.getName()))
                return intent;
        return null;
    }

    @After
    public void stopServer() {
        for (ActivityController<?> screen : screens)
            if (!screen.get().isDestroyed())
                screen.destroy();
        server.close();
    }
}
