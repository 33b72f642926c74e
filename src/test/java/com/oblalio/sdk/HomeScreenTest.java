/*
 * Drives the SDK's home screen under Robolectric, using the game, server, app and user fields and
 * the openHome, choose, slide and screen helpers inherited from GameStartedTest. Each test opens
 * HomeNewActivity, mostly moves to a tab through the drawer, and then checks the top bar title,
 * which tab fragments are visible, the dialogs and toasts shown, and what reached the server
 * object or the stored preferences. Small static lookups read views by resource id so the
 * assertions stay short. Work posted to the main looper is flushed with idle calls, and server
 * round trips are awaited with waitFor, so each assertion runs only after the screen has caught
 * up.
 */
package com.oblalio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.oblalio.candy.Waits.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblalio.sdk.home.AboutActivity;
import com.oblalio.sdk.home.HomeFragment;
import com.oblalio.sdk.home.HomeNewActivity;
import com.oblalio.sdk.home.SettingFragment;
import com.oblalio.sdk.activity.user.Weme_UserRegistAndLongActivity;
import com.oblalio.sdk.db.dao.SessionDao;
import com.oblalio.sdk.external.Weme_Interface;
import com.oblalio.sdk.helper.PhoneHelper;
import com.oblalio.sdk.helper.UserHelper;
import com.oblalio.sdk.notify.NotifyBean;
import com.oblalio.sdk.notify.dispatch.NotifyDispatch;
import com.oblalio.sdk.utils.PreferencesUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.oblalio.candy.activity.c_game_candy;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

/**
 * The game opens the SDK's home screen through Weme_Interface; the drawer, its
 * tabs (sessions, settings, about, feedback) and the way back to the game, against the stand-in.
 */
public class HomeScreenTest extends GameStartedTest {

    /**
     * The drawer's entry list; its checked position tells which tab is selected, and the
     * assertions below expect 0 for the home tab.
     */
    private static ListView menu(Activity home) {
        return (ListView) home.findViewById(R.id.weme_id_left_menu_list);
    }

    /**
     * Serves both HomeNewActivity and AboutActivity, since both carry the same top bar title view.
     */
    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.weme_id_home_top_bar_tv_title)).getText().toString();
    }

    /**
     * Tabs are found by a tag equal to the fragment's simple class name, for example
     * "SettingFragment"; a tab never added gives null, and the visibility asserts then throw
     * NullPointerException.
     */
    private static Fragment tab(HomeNewActivity home, Class<?> type) {
        return home.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
    }

    /**
     * The top bar's last child is taken as the current tab's own bar, which is why the session and
     * setting close buttons are searched there.
     */
    private static View bar(Activity activity) {
        RelativeLayout top = (RelativeLayout) activity.findViewById(R.id.weme_home_top_bar_layout);
        return top.getChildAt(top.getChildCount() - 1);
    }

    /** The latest dialog shown that holds this view: the home tab's group may show its loading spinner after it. */
    private static Dialog dialogWith(int id) {
        // Dialogs are listed in the order they were shown, so the newest is at the end.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The loop stops before index 0, so the oldest dialog is never probed and is returned as
        // the fallback; an empty list makes get(0) throw. With [message dialog, spinner] and an id
        // only in the message dialog, i=1 misses and index 0 is returned.
        for (int i = shown.size() - 1; i > 0; i--)
            if (shown.get(i).findViewById(id) != null)
                return shown.get(i);
        return shown.get(0);
    }

    /**
     * Throws ClassCastException if the id found is not a TextView.
     */
    private static String dialogText(int id) {
        return ((TextView) dialogWith(id).findViewById(id)).getText().toString();
    }

    @Test
    public void openSdkShowsHomeWhenLoggedInElseNoLoginTip() {
        // A logged-in user gets the home tab with the game's title in the top bar.
        HomeNewActivity home = openHome();
        assertEquals("干掉布丁", title(home));
        assertTrue(tab(home, HomeFragment.class).isVisible());

        // the tip is shown on the thread that Android names "main"
        UserHelper.setIsLogin(app, false);
        // The old name is kept so the finally block can restore it even if openSDK throws, and
        // later tests see the thread's usual name.
        String thread = Thread.currentThread().getName();
        Thread.currentThread().setName("main");
        try {
            Weme_Interface.openSDK(game);
        } finally {
            Thread.currentThread().setName(thread);
        }
        // Logged out, openSDK starts nothing on the game and only shows the toast.
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals("没有登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeHasDrawerWithTabsAndNewTip() {
        HomeNewActivity home = openHome();
        ListView menu = menu(home);
        // The expected order of the drawer entries, compared position by position below.
        String[] names = { "首页", "聊天", "好友", "通知提醒", "设置", "意见反馈", "关于我们" };
        assertEquals(names.length, menu.getCount());
        for (int i = 0; i < names.length; i++)
            assertEquals(names[i], ((TextView) menu.getAdapter().getView(i, null, menu)).getText().toString());
        // The home entry is checked when the screen opens.
        assertEquals(0, menu.getCheckedItemPosition());

        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.weme_id_drawer_layout);
        // Tapping the top bar's left area opens the drawer; slide lets the drawer settle before
        // its state is read.
        home.findViewById(R.id.weme_home_top_bar_left_layout).performClick();
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // The menu key toggles the drawer, here closing it again.
        home.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));

        // new topic notifications mark the drawer's entry and the top bar's tip until the drawer opens
        View tip = home.findViewById(R.id.weme_home_tips_img);
        // One notification is enough to raise both marks.
        NotifyDispatch.getInstance(app).dispatchNotification(app, Collections.singletonList(reviewNotify()));
        // The marks are set through work posted to the main looper, so it is run before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, tip.getVisibility());
        // Row 3 is "通知提醒"; index 2 of getCompoundDrawables is the right-hand drawable in Android's
        // left, top, right, bottom order.
        assertNotNull(((TextView) menu.getAdapter().getView(3, null, menu)).getCompoundDrawables()[2]);
        drawer.openDrawer(Gravity.START);
        slide(drawer);
        // Opening the drawer clears the top bar's tip.
        assertEquals(View.GONE, tip.getVisibility());
    }

    /**
     * Only the type is set; every other field keeps its default.
     */
    private static NotifyBean reviewNotify() {
        NotifyBean bean = new NotifyBean();
        bean.setNotifyType("10001");
        return bean;
    }

    @Test
    public void tabSwitchShowsTabWithItsBarAndBackGoesHomeThenLeaves() {
        HomeNewActivity home = openHome();
        // After switching, the settings tab is shown with its own title and bar.
        choose(home, "设置");
        assertEquals("设置", title(home));
        assertTrue(tab(home, SettingFragment.class).isVisible());
        // The home tab is hidden, not removed, so tab() still finds it.
        assertTrue(tab(home, HomeFragment.class).isHidden());
        assertNotNull(bar(home).findViewById(R.id.weme_id_setting_close));

        // Switching again hides the previous tab and replaces the bar with the sessions tab's bar.
        choose(home, "聊天");
        assertEquals("聊天", title(home));
        assertTrue(tab(home, SettingFragment.class).isHidden());
        assertNotNull(bar(home).findViewById(R.id.weme_id_session_close));

        // Back on any other tab returns to the home tab instead of leaving.
        home.onBackPressed();
        // The return to home is posted, so the looper is run before reading the title.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("干掉布丁", title(home));
        assertTrue(tab(home, HomeFragment.class).isVisible());
        assertNull(bar(home).findViewById(R.id.weme_id_session_close));
        // The drawer's selection follows the return to the home tab.
        assertEquals(0, menu(home).getCheckedItemPosition());
        assertFalse(home.isFinishing());

        // back on the home tab, opened by the game rather than a notification, leaves the SDK
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    /** Opens the sessions tab and waits until the server's list (1206) is shown. */
    private ListView sessionTab(HomeNewActivity home, int sessions) throws Exception {
        // The chat entry is the sessions tab.
        choose(home, "聊天");
        ListView list = (ListView) home.findViewById(R.id.weme_id_home_group_list);
        // Polls until the row count reaches exactly the expected number; with 0 the condition can
        // hold before the list has loaded.
        waitFor(() -> list.getCount() == sessions);
        return list;
    }

    private static void longPressDelete(ListView list, int position) {
        // Runs pending layout so getChildAt finds the row.
        shadowOf(Looper.getMainLooper()).idle();
        // The position is also passed as the row id.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
        // The long press opens a menu dialog, the latest one, whose delete entry is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.weme_id_delete_session).performClick();
    }

    @Test
    public void sessionTabListsServersSessionsAndDeletesOne() throws Exception {
        String partner = otherPlayer("player-2", "小红");
        // The server returns the new session as JSON carrying its session_id.
        int id = server.chats.create(userid, partner).getInt("session_id");
        // the last message there was the partner's picture
        server.chats.sessions.get(id).lastMessage = new JSONObject().put("sender", partner).put("message_type", 1);
        HomeNewActivity home = openHome();
        // The server's one session appears as one row.
        ListView list = sessionTab(home, 1);
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(0);
        assertEquals("小红", ((TextView) row.findViewById(R.id.weme_id_session_item_tv_name)).getText().toString());
        // A picture message appears as the placeholder "[图片]" rather than its content.
        assertEquals("[图片]", ((TextView) row.findViewById(R.id.weme_id_session_item_tv_content)).getText().toString());

        longPressDelete(list, 0);
        // Deletion must finish both on the server and in the local session table.
        waitFor(() -> server.chats.sessionsOf(userid).isEmpty() && SessionDao.getSessions(app).isEmpty());
        // Running a second of looper time lets the delayed list refresh run before the count is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, list.getCount());
    }

    @Test
    public void sessionDeleteRefusedByServerShowsTipAndKeepsSession() throws Exception {
        String partner = otherPlayer("player-2", "小红");
        int id = server.chats.create(userid, partner).getInt("session_id");
        HomeNewActivity home = openHome();
        ListView list = sessionTab(home, 1);
        // deleted meanwhile on another phone: the server no longer knows it for this user
        server.chats.sessions.get(id).deletedFor.add(userid);

        longPressDelete(list, 0);
        // The server's refusal surfaces as a toast, awaited because the call is asynchronous.
        waitFor(() -> "删除聊天失败".equals(ShadowToast.getTextOfLatestToast()));
        // The local copy stays, so the session still has its one row.
        assertEquals(1, SessionDao.getSessions(app).size());
    }

    private static CheckBox check(Activity home, int id) {
        return (CheckBox) home.findViewById(id);
    }

    @Test
    public void settingsShowAccountAndSwitchAccount() {
        // Set before opening, so the settings tab reads the account when it is built.
        UserHelper.setWemeAccount(app, "xiaoming");
        HomeNewActivity home = openHome();
        choose(home, "设置");
        // The account name follows the "weme帐号:" prefix.
        assertEquals("weme帐号:xiaoming", ((TextView) home.findViewById(R.id.weme_setting_wemename_tex)).getText().toString());
        View exit = home.findViewById(R.id.weme_ll_setting_exit_login);
        assertEquals(View.VISIBLE, exit.getVisibility());

        // The exit row opens a dialog reusing a shared layout.
        exit.performClick();
        // the game's own account can't log out, only switch
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.weme_ll_comm_delete_reply_item).getVisibility());
        // The copy entry is relabelled to switch accounts.
        assertEquals("切换帐号", dialogText(R.id.weme_tv_comm_copy_txt));
        ShadowDialog.getLatestDialog().findViewById(R.id.weme_ll_comm_copy_txt_item).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(Weme_UserRegistAndLongActivity.class.getName(), next.getComponent().getClassName());
        // assertEquals compares a boxed Integer here, so the extra must be stored as an int.
        assertEquals(2, next.getSerializableExtra("open_type"));
    }

    @Test
    public void settingsSwitchesStoreTheirValuesAndReadThemBack() {
        HomeNewActivity home = openHome();
        choose(home, "设置");
        // Defaults: sound and vibration on, headphone and the last switch off.
        assertTrue(check(home, R.id.weme_setting_discuss_sound_check).isChecked());
        assertTrue(check(home, R.id.weme_setting_discuss_shake_check).isChecked());
        assertFalse(check(home, R.id.weme_setting_headphone_check).isChecked());
        assertFalse(check(home, R.id.weme_setting_dna_check).isChecked());

        // Clicking each row toggles its switch and stores the new value.
        home.findViewById(R.id.weme_setting_discuss_sound).performClick();
        home.findViewById(R.id.weme_setting_discuss_shake).performClick();
        home.findViewById(R.id.weme_setting_headphone).performClick();
        home.findViewById(R.id.weme_setting_dna).performClick();
        // Values are stored as the user id followed by a suffix, for example userid + "ok".
        assertEquals(userid + "ok", PreferencesUtils.getStringValue(app, "is_message_show", ""));
        assertEquals(userid + "ok", PreferencesUtils.getStringValue(app, "is_voice_show_session", ""));
        // isShowMessage returns the digit after the suffix: userid + "ok2" reads back as "2".
        assertEquals(userid + "ok2", PreferencesUtils.getStringValue(app, "is_message_need_show_type", ""));
        // Sound and vibration now read as off both in general and per session.
        assertFalse(PhoneHelper.isNeedShowVoice(app));
        assertFalse(PhoneHelper.isNeedShowVoiceBySession(app));
        assertFalse(PhoneHelper.isNeedVibrate(app));
        assertFalse(PhoneHelper.isNeedVibrateBySession(app));
        assertTrue(PhoneHelper.isHeadphone(app));
        assertEquals("2", PhoneHelper.isShowMessage(app));

        // changed elsewhere: the tab reads the stored values again when the drawer closes
        PreferencesUtils.setString(app, "is_message_show", "");
        PreferencesUtils.setString(app, "is_message_need_show_type", userid + "ok0");
        // Opening and then closing the drawer, letting slide settle each move, is what makes the
        // tab reread the stored values.
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.weme_id_drawer_layout);
        drawer.openDrawer(Gravity.START);
        slide(drawer);
        drawer.closeDrawer(Gravity.START);
        slide(drawer);
        // The sound switch follows the cleared value and is checked again.
        assertTrue(check(home, R.id.weme_setting_discuss_sound_check).isChecked());
        // userid + "ok0" unchecks the last switch and reads back as "0" below.
        assertFalse(check(home, R.id.weme_setting_dna_check).isChecked());
        assertFalse(check(home, R.id.weme_setting_discuss_shake_check).isChecked());
        assertEquals("", PreferencesUtils.getStringValue(app, "is_message_show_session", ""));
        assertEquals("0", PhoneHelper.isShowMessage(app));
    }

    @Test
    public void aboutOpensFromSettingsAndCloses() {
        HomeNewActivity home = openHome();
        choose(home, "设置");
        // The about row lives in the settings tab and starts AboutActivity.
        home.findViewById(R.id.weme_setting_about).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());

        // screen starts the recorded intent as a real activity so its views can be checked.
        AboutActivity about = screen(AboutActivity.class, next);
        assertEquals("关于我们", title(about));
        // The about fragment is inflated inside the activity.
        assertNotNull(about.getSupportFragmentManager().findFragmentById(R.id.weme_about_fragment).getView());
        about.onBackPressed();
        assertTrue(about.isFinishing());
    }

    @Test
    public void feedbackIsSentAndStored() throws Exception {
        HomeNewActivity home = openHome();
        choose(home, "意见反馈");
        assertEquals("意见反馈", title(home));
        ((EditText) home.findViewById(R.id.weme_id_feedback_edit)).setText("  聊天图片打不开  ");
        // Text that is not all spaces enables the send button.
        View send = home.findViewById(R.id.weme_id_feedback_ok);
        assertTrue(send.isEnabled());

        send.performClick();
        // The thank-you toast marks the server's reply; it is awaited because sending is
        // asynchronous.
        waitFor(() -> "已收入，谢谢你的支持".equals(ShadowToast.getTextOfLatestToast()));
        // The first feedback the server stored.
        JSONObject stored = server.accounts.feedback.get(0);
        assertEquals(userid, stored.getString("userid"));
        // Surrounding spaces are trimmed before sending: "  聊天图片打不开  " is stored as "聊天图片打不开".
        assertEquals("聊天图片打不开", stored.getString("bug_info"));
        // After a successful send the field is cleared and the screen finishes.
        assertEquals("", ((EditText) home.findViewById(R.id.weme_id_feedback_edit)).getText().toString());
        assertTrue(home.isFinishing());
    }

    @Test
    public void feedbackWithEmptyTextCannotBeSent() {
        HomeNewActivity home = openHome();
        choose(home, "意见反馈");
        EditText text = (EditText) home.findViewById(R.id.weme_id_feedback_edit);
        View send = home.findViewById(R.id.weme_id_feedback_ok);
        // The send button starts disabled for the empty field.
        assertFalse(send.isEnabled());
        // Spaces alone count as empty.
        text.setText("   ");
        assertFalse(send.isEnabled());
        // A single character is enough to enable it, and clearing the text disables it again.
        text.setText("好");
        assertTrue(send.isEnabled());
        text.setText("");
        assertFalse(send.isEnabled());
    }

    @Test
    public void backToGameAsksWhenOpenedFromNotificationAndReturnsToGame() {
        // The PUSH extra is what sets this opening apart from openHome.
        Intent fromNotification = new Intent(app, HomeNewActivity.class).putExtra("com.oblalio.sdk.PUSH", 6);
        HomeNewActivity home = screen(HomeNewActivity.class, fromNotification);
        choose(home, "设置");
        // The settings tab's close button, found in its bar.
        bar(home).findViewById(R.id.weme_id_setting_close).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Opened from a notification, closing asks before leaving.
        assertEquals("回到游戏？", dialogText(R.id.weme_message));
        assertFalse(home.isFinishing());

        // Confirming finishes the home screen and starts the game's activity.
        dialog.findViewById(R.id.weme_button1).performClick();
        assertTrue(home.isFinishing());
        Intent back = shadowOf(home).getNextStartedActivity();
        assertEquals(c_game_candy.class.getName(), back.getComponent().getClassName());
        // FLAG_ACTIVITY_REORDER_TO_FRONT brings a running game activity forward instead of
        // stacking a new one.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);

        // opened by the game itself, the close button just leaves
        HomeNewActivity fromGame = openHome();
        choose(fromGame, "设置");
        bar(fromGame).findViewById(R.id.weme_id_setting_close).performClick();
        assertTrue(fromGame.isFinishing());
    }

    @Test
    public void notificationIntentReachingOpenHomeIsTheOneRead() {
        // The screen first opens with a plain intent, as the game opens it.
        ActivityController<HomeNewActivity> controller = screenController(HomeNewActivity.class, new Intent(app, HomeNewActivity.class));
        HomeNewActivity home = controller.get();
        // newIntent hands the notification's extras to the running screen.
        controller.newIntent(new Intent(app, HomeNewActivity.class).putExtra("com.oblalio.sdk.PUSH", 6)
                .putExtra(".KEY_PAGE_INDEX", 0));
        // Back on the home tab now asks, so the later intent replaced the first.
        home.onBackPressed();
        assertEquals("回到游戏？", dialogText(R.id.weme_message));
        assertFalse(home.isFinishing());
    }

    @Test
    public void homeWithoutLoginAsksToLogInToTheGameFirst() {
        // The user is logged out before the screen is built.
        UserHelper.setIsLogin(app, false);
        HomeNewActivity home = screen(HomeNewActivity.class, new Intent(app, HomeNewActivity.class));
        assertEquals("首次使用需先登录游戏。", dialogText(R.id.weme_message));
        // dialogWith is used because a loading spinner may be shown after the message dialog.
        dialogWith(R.id.weme_button1).findViewById(R.id.weme_button1).performClick();
        // The return to the game is posted, so the looper is run first.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
        // Confirming finishes the home screen and starts the game's activity.
        assertEquals(c_game_candy.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
