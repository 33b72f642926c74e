/*
 * Drives the SDK's weme account, account-and-security and profile screens through Robolectric,
 * from the game's entry calls or from taps, and checks each outcome in the UI, in the server's
 * records and in the local stores (UserHelper and the user info table). Screens are reached by
 * popping the shadow application's queue of started intents, so a screen has to be taken from that
 * queue after the click that started it and before anything else drains the queue. Clicks and
 * broadcasts idle the main looper so that posted UI work has run before the asserts. Work that
 * waits on a server reply is awaited with waitFor, and some steps also idle the looper for a set
 * time. Toasts and dialogs are read through Robolectric's static latest-toast and latest-dialog
 * state, so each check sees the newest one.
 */
package com.oblalio.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.oblalio.candy.Waits.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.oblalio.sdk.activity.user.ForgetShowAndNoBindFragment;
import com.oblalio.sdk.activity.user.LoginWemeAccountNumberFragment;
import com.oblalio.sdk.activity.user.PerfectAccountNumberFragment;
import com.oblalio.sdk.activity.user.ResetPasswordNewPasswordFragment;
import com.oblalio.sdk.activity.user.Weme_ForgetPasswordActivity;
import com.oblalio.sdk.activity.user.Weme_ResetPasswordActivity;
import com.oblalio.sdk.activity.user.Weme_UserRegistAndLongActivity;
import com.oblalio.sdk.account.AccountsActivity;
import com.oblalio.sdk.account.ChangePwdActivity;
import com.oblalio.sdk.account.EmailActivity;
import com.oblalio.sdk.account.EmailModifyFragment;
import com.oblalio.sdk.account.EmailVerifiedFragment;
import com.oblalio.sdk.activity.photo_gallery.Weme_CutOutPhotoActivity;
import com.oblalio.sdk.activity.photo_gallery.Weme_MainTopicSelectImageActivity;
import com.oblalio.sdk.activity.user.Weme_EditingUserInfoActivity;
import com.oblalio.sdk.activity.user.Weme_UserPhoneVerifyActivity;
import com.oblalio.sdk.db.dao.c_db_help_user_info;
import com.oblalio.sdk.external.Weme_Interface;
import com.oblalio.sdk.external.Weme_LoginBean;
import com.oblalio.sdk.helper.EnterActivityHelper;
import com.oblalio.sdk.helper.UserHelper;
import com.oblalio.sdk.helper.http.HttpClientEx;
import com.oblalio.sdk.helper.http.HttpWrapper;
import com.oblalio.sdk.home.HomeNewActivity;
import com.oblalio.sdk.service.Weme_PullNotifyCenterService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The weme account screens, the account and security pages and the user's
 * profile, as the user (or the game) opens them, against the stand-in server.
 */
public class AccountsTest extends GameStartedTest {

    /** How the screen of this class that was started last was started. */
    private Intent startedIntent(Class<?> type) {
        // Pops started intents in queue order until one names the requested class, and returns the
        // first match. Non-matching intents popped on the way are dropped, so a later call can no
        // longer find them.
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null)
            if (intent.getComponent().getClassName().equals(type.getName()))
                return intent;
        // The queue ran dry without a match, which makes this helper double as the assertion that
        // a screen was started.
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    /** That screen, created as Android would. */
    private <T extends Activity> T started(Class<T> type) {
        // Hands the recorded intent to screen, so the activity gets the extras the code under test
        // put on it.
        return screen(type, startedIntent(type));
    }

    /**
     * Focusing first copies a user tapping into the field before typing. setText runs the field's
     * text watchers synchronously, so menus that follow the input have already updated when this
     * returns.
     */
    private static void type(Activity screen, int id, String text) {
        // The id must belong to an EditText, or the cast throws ClassCastException.
        EditText input = (EditText) screen.findViewById(id);
        input.requestFocus();
        input.setText(text);
    }

    /** Types the texts into the fields, one after the other, as the user moves down the page. */
    private static void type(Activity screen, int[] fields, String... texts) {
        // Fields and texts are paired by index. A shorter texts array throws
        // ArrayIndexOutOfBoundsException, and extra texts are ignored.
        for (int i = 0; i < fields.length; i++)
            type(screen, fields[i], texts[i]);
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // Idling runs whatever the click posted, such as fragment transactions and handler
        // messages, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The menu (next, done) of a page with a title bar. */
    private static View menu(Activity screen) {
        // The menu is the first child of the title bar's menu layout. getChildAt returns null when
        // that layout has no children.
        return ((ViewGroup) screen.findViewById(R.id.weme_title_bar_menu_layout)).getChildAt(0);
    }

    private static void waitForTip(String tip) throws Exception {
        // Only the latest toast counts, so a toast with the same text that is already showing
        // satisfies the wait at once.
        waitFor(() -> tip.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static Object page(FragmentActivity screen) {
        // The fragment placed in the activity's content container, or null when none was added
        // there.
        return screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** A player registers a weme account (1400). */
    private static void registered(String player, String account, String pwd) throws Exception {
        // The request is built and sent directly, without any screen. A status other than 0 fails
        // the calling test, and a reply without status throws JSONException.
        HashMap<String, Object> params = new HashMap<>();
        params.put("account", account);
        params.put("pwd", pwd);
        params.put("userid", player);
        assertEquals(0, new JSONObject(HttpClientEx.hcPost(HttpWrapper.getWhUrl(1400), params)).getInt("status"));
    }

    /** Another player, who logged in to the same game on another phone, registers a weme account there. */
    private static String otherAccount(String gameId, String account, String pwd) throws Exception {
        // Registers the account for a second player of the given game. The returned id is what
        // tests use to change that player's server record.
        String other = otherPlayer(gameId, "小红");
        registered(other, account, pwd);
        return other;
    }

    /** The game's player has registered a weme account here, stored as the register page stores it. */
    private void hasAccount(String account, String pwd) throws Exception {
        // Registers on the server first and then writes the account to both local stores, so
        // screens that read either one see it.
        registered(userid, account, pwd);
        UserHelper.setWemeAccount(app, account);
        c_db_help_user_info.update_user_one_value(app, userid, "weme_account", account);
    }

    /** The account and security screen. */
    private AccountsActivity security() {
        // Creates the security screen from a fresh explicit intent instead of through a tap. Each
        // call gives a new screen.
        return screen(AccountsActivity.class, new Intent(app, AccountsActivity.class));
    }

    private static void broadcast(String action) {
        // LocalBroadcastManager.sendBroadcast only queues the intent and posts delivery to the
        // main thread, so the idle that follows is what runs the receivers.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickDialog(int id) {
        // Reads the newest dialog. If no dialog has been shown, getLatestDialog returns null and
        // this throws NullPointerException.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The register/login chooser, as the game opens it for a player without a weme account, over the home screen. */
    private Weme_UserRegistAndLongActivity chooser() {
        // The game's call queues the chooser first and the home screen after it, which the assert
        // two lines down relies on.
        Weme_Interface.openSDKRegisterAccount(game);
        Weme_UserRegistAndLongActivity chooser = started(Weme_UserRegistAndLongActivity.class);
        assertEquals(HomeNewActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Clears the home screen's intent and anything else queued, so later lookups see only what
        // the test itself starts.
        shadowOf(app).clearNextStartedActivities();
        return chooser;
    }

    @Test
    public void chooserShowsPlayerAndOpensRegisterOrLogin() {
        // Runs the two pages in turn: back from each returns to the chooser without closing it,
        // and only the title bar's home closes the screen.
        Weme_UserRegistAndLongActivity chooser = chooser();
        assertEquals("weme帐号", text(chooser, R.id.weme_title_bar_title));
        assertEquals("玩家" + userid, text(chooser, R.id.weme_tv_select_user_name_view));

        click(chooser, R.id.weme_ll_register_and_login_register_item);
        assertTrue(page(chooser) instanceof PerfectAccountNumberFragment);
        // onBackPressed pops the fragment back stack, and the idle lets the pop finish before the
        // next click.
        chooser.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        click(chooser, R.id.weme_ll_register_and_login_login_item);
        assertTrue(page(chooser) instanceof LoginWemeAccountNumberFragment);
        assertEquals("登录weme帐号", text(chooser, R.id.weme_title_bar_title));
        chooser.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(chooser.isFinishing());
        click(chooser, R.id.weme_title_bar_home_layout);
        assertTrue(chooser.isFinishing());
    }

    /** The chooser's register page, with the account and both passwords typed field after field. */
    private Weme_UserRegistAndLongActivity register(String account, String pwd, String again) {
        Weme_UserRegistAndLongActivity screen = chooser();
        click(screen, R.id.weme_ll_register_and_login_register_item);
        // One second of looper time lets the page's delayed work run before the fields are typed
        // into.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The order is account, password, then confirmation, following the page from top to
        // bottom.
        type(screen, new int[] { R.id.weme_et_register_account_number_input_view, R.id.weme_et_register_input_password_view,
                R.id.weme_et_register_confirm_input_password_view }, account, pwd, again);
        return screen;
    }

    @Test
    public void registerWemeAccountStoresItAndOffersPhoneAndEmail() throws Exception {
        // A successful register is checked in four places: the server's password table, the
        // server's user record, UserHelper and the user info table.
        Weme_UserRegistAndLongActivity screen = register("xiaoming1", "secret12", "secret12");
        assertTrue(menu(screen).isEnabled());
        menu(screen).performClick();
        waitFor(() -> "注册成功".equals(text(screen, R.id.weme_title_bar_title)));
        assertEquals("weme帐号 ：xiaoming1", text(screen, R.id.weme_tv_register_show_ok_txt));
        assertEquals("secret12", server.accounts.passwords.get("xiaoming1"));
        assertEquals("xiaoming1", server.accounts.user(userid).getString("weme_account"));
        assertEquals("xiaoming1", UserHelper.getWemeAccount(app));
        assertEquals("xiaoming1", c_db_help_user_info.user_get_info(app, userid).getWemeAccount());

        // The phone-and-email link closes the chooser and opens the account and security screen.
        click(screen, R.id.weme_tv_register_show_ok_set_phone_email);
        assertTrue(screen.isFinishing());
        assertNotNull(started(AccountsActivity.class));
    }

    @Test
    public void registerChecksAccountAndPasswordsAndShowsTakenName() throws Exception {
        // an account must start with a letter: the tip turns into the rule, and nothing can be sent
        Weme_UserRegistAndLongActivity screen = register("1abcde", "secret12", "secret12");
        assertEquals(app.getString(R.string.weme_str_register_create_account_number_hint_txt),
                text(screen, R.id.weme_tv_register_account_number_input_tips));
        assertFalse(menu(screen).isEnabled());

        // passwords that differ show the tip and send nothing
        screen = register("xiaoming1", "secret12", "secret13");
        menu(screen).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.weme_tv_register_password_error_tips).getVisibility());
        // a password that is too short keeps the menu off
        screen = register("xiaoming1", "short", "short");
        assertFalse(menu(screen).isEnabled());
        // None of the three attempts above may have sent a 1400 request: the first two stop in the
        // page's own checks, and the short password never enables the menu.
        assertTrue(server.requests(1400).isEmpty());

        // a name that another player took is refused with the server's description
        otherAccount("player-2", "xiaoming1", "other123");
        screen = register("xiaoming1", "secret12", "secret12");
        menu(screen).performClick();
        waitForTip("该帐号已被注册");
        // After a refused register the local weme account is still an empty string.
        assertEquals("", UserHelper.getWemeAccount(app));
    }

    /** The login page with the account and password typed. */
    private static void logIn(Activity screen, String account, String pwd) {
        type(screen, new int[] { R.id.weme_et_login_account_number_input_view, R.id.weme_et_login_password_input_view }, account, pwd);
        click(screen, R.id.weme_ll_login_submit_item);
    }

    @Test
    public void logInWithWemeAccountTakesItsBindingsAndRestartsSdkAsItsPlayer() throws Exception {
        String other = otherAccount("player-2", "xiaohong1", "secret12");
        // These bindings are set on the server for the other player, so a login with that player's
        // account has them to hand back.
        server.accounts.user(other).put("weme_phone", "13800138000").put("weme_email", "xh@example.com")
                .put("weme_email_is_verified", true);
        Weme_UserRegistAndLongActivity screen = chooser();
        click(screen, R.id.weme_ll_register_and_login_login_item);
        // The account is typed with spaces around it and the login still succeeds.
        logIn(screen, " xiaohong1 ", "secret12");
        waitForTip("登录成功");
        assertEquals("xiaohong1", UserHelper.getWemeAccount(app));
        assertEquals("13800138000", UserHelper.getWemePhone(app));
        assertEquals("xh@example.com", UserHelper.getWemeEmail(app));
        assertTrue(UserHelper.isVerifiedEmail(app));
        // The game id stored locally becomes the account's, player-2, as part of taking over that
        // player.
        assertEquals("player-2", UserHelper.getGameId(app));

        // the SDK logs in again with the account's game id: the device is now that player's
        waitFor(() -> other.equals(UserHelper.getUserid(app)));
        waitFor(screen::isFinishing);
        // Exactly two 204 requests carry game id player-2.
        assertEquals(2, server.requests(204).stream().filter(r -> "player-2".equals(r.get("game_id"))).count());
    }

    @Test
    public void logInRefusesEmptyFieldsAndWrongPassword() throws Exception {
        otherAccount("player-2", "xiaohong1", "secret12");
        Weme_UserRegistAndLongActivity screen = chooser();
        click(screen, R.id.weme_ll_register_and_login_login_item);
        // A password of only spaces is refused on the page with a toast, so no 1401 request goes
        // out.
        logIn(screen, "xiaohong1", "   ");
        assertEquals("请检查输入项", ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests(1401).isEmpty());

        logIn(screen, "xiaohong1", "secret13");
        waitForTip("帐号或密码错误");
        // A failed login leaves the device's player and its empty weme account as they were.
        assertEquals(userid, UserHelper.getUserid(app));
        assertEquals("", UserHelper.getWemeAccount(app));
    }

    @Test
    public void switchAccountFromGameLogsInAnotherAccountAndOpensItsHome() throws Exception {
        String other = otherAccount("player-2", "xiaohong1", "secret12");
        // With a weme account stored locally, the game's call shows the switch dialog that names
        // the current account instead of opening the chooser.
        UserHelper.setWemeAccount(app, "xiaoming1");
        Weme_Interface.openSDKRegisterAccount(game);
        assertEquals("当前帐号：xiaoming1", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.weme_account_switch_dialog_weme_account));
        clickDialog(R.id.weme_account_switch_btn);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Switching opens the register/login screen straight on its login page.
        Weme_UserRegistAndLongActivity screen = started(Weme_UserRegistAndLongActivity.class);
        assertTrue(page(screen) instanceof LoginWemeAccountNumberFragment);

        logIn(screen, "xiaohong1", "secret12");
        // The wait ends only when both the player has changed and the screen is closing, so
        // neither can be checked before the other.
        waitFor(() -> other.equals(UserHelper.getUserid(app)) && screen.isFinishing());
        assertEquals("xiaohong1", UserHelper.getWemeAccount(app));
        // After the switch the home screen is started for the new player.
        assertEquals(HomeNewActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** The forgot-password page, opened from the login page. */
    private Weme_ForgetPasswordActivity forgotPassword() {
        Weme_UserRegistAndLongActivity login = chooser();
        click(login, R.id.weme_ll_register_and_login_login_item);
        // The forgot link starts a separate activity, which is taken from the started-intent
        // queue.
        click(login, R.id.weme_tv_login_forget_password_view);
        return started(Weme_ForgetPasswordActivity.class);
    }

    /** Looks the account up there (1404) and waits for the answer to show. */
    private void lookUp(Weme_ForgetPasswordActivity screen, String account) throws Exception {
        type(screen, R.id.weme_et_forget_pwd_input_view, account);
        // The page and the toast count before the click tell the wait below when the reply has
        // arrived.
        Object before = page(screen);
        int toasts = ShadowToast.shownToastCount();
        click(screen, R.id.weme_ll_forget_pwd_ok_item);
        // the reply shows a tip or the next page
        waitFor(() -> ShadowToast.shownToastCount() > toasts || page(screen) != before);
        // A second of looper time lets a page change that the reply started finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void forgotPasswordShowsBindingsAndMailsACode() throws Exception {
        String other = otherAccount("player-2", "xiaohong1", "secret12");
        server.accounts.user(other).put("weme_phone", "13800138000").put("weme_email", "xh@example.com");
        Weme_ForgetPasswordActivity screen = forgotPassword();
        lookUp(screen, "xiaohong1");
        assertTrue(page(screen) instanceof ForgetShowAndNoBindFragment);
        assertEquals("weme帐号 ：xiaohong1", text(screen, R.id.weme_tv_show_user_account_view));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.weme_ll_show_select_phone_item).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.weme_ll_show_select_email_item).getVisibility());

        click(screen, R.id.weme_ll_show_select_email_item);
        // the tip shows once the mail was sent
        waitFor(() -> app.getString(R.string.weme_str_show_send_email_tips, "xh@example.com").equals(text(screen, R.id.weme_tv_show_ok_bind_tips)));
        // The server keeps mails keyed by address, so the key shows that a code went to this one.
        assertTrue(server.accounts.mails.containsKey("xh@example.com"));
        // back to the choice
        click(screen, R.id.weme_title_bar_home_layout);
        // The title bar's home returns from the sent tip to the choice area instead of closing the
        // screen.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.weme_ll_show_ok_bind_area).getVisibility());
    }

    @Test
    public void forgotPasswordSaysWhyNoCodeWasSent() throws Exception {
        String other = otherAccount("player-2", "xiaohong1", "secret12");
        server.accounts.user(other).put("weme_phone", "13800138000");
        Weme_ForgetPasswordActivity screen = forgotPassword();
        lookUp(screen, "xiaohong1");
        // the phone was unbound since the lookup, so no code goes out
        server.accounts.user(other).remove("weme_phone");
        click(screen, R.id.weme_ll_show_select_phone_item);
        waitForTip("帐号没有绑定");
        // peek leaves the queue as it is. Nothing queued means the reset page never opened.
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void forgotPasswordNeedsAnAccountThatIsKnownAndBound() throws Exception {
        Weme_ForgetPasswordActivity screen = forgotPassword();
        // An account of spaces only is refused on the page, before any 1404 request.
        type(screen, R.id.weme_et_forget_pwd_input_view, "  ");
        click(screen, R.id.weme_ll_forget_pwd_ok_item);
        assertEquals("请填写输入项", ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests(1404).isEmpty());

        lookUp(screen, "nobody1");
        assertEquals("帐号不存在", ShadowToast.getTextOfLatestToast());

        otherAccount("player-2", "xiaohong1", "secret12");
        lookUp(screen, "xiaohong1");
        assertTrue(page(screen) instanceof ForgetShowAndNoBindFragment);
        // A known account with neither phone nor email shows the no-binding tip and hides the
        // choice area. Its OK button closes the screen.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.weme_tv_show_no_bind_tips).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.weme_ll_show_ok_bind_area).getVisibility());
        click(screen, R.id.weme_ll_show_no_bind_ok_item);
        assertTrue(screen.isFinishing());
    }

    /** The reset page, reached through forgot password and the account's phone, which got a code. */
    private Weme_ResetPasswordActivity resetPage() throws Exception {
        String other = otherAccount("player-2", "xiaohong1", "secret12");
        server.accounts.user(other).put("weme_phone", "13800138000");
        Weme_ForgetPasswordActivity forgot = forgotPassword();
        lookUp(forgot, "xiaohong1");
        click(forgot, R.id.weme_ll_show_select_phone_item);
        // the reset page opens once the code was sent
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Weme_ResetPasswordActivity screen = started(Weme_ResetPasswordActivity.class);
        // SMS codes are kept by phone number, so this confirms a code was texted before the page
        // is used.
        assertTrue(server.accounts.sms.containsKey("13800138000"));
        return screen;
    }

    /** Types the code that the phone got; the new password page follows. */
    private void enterTextedCode(Weme_ResetPasswordActivity screen) throws Exception {
        // Types the code the server recorded for the phone, so the check succeeds.
        type(screen, R.id.weme_et_reset_input_phone_code, server.accounts.sms.get("13800138000"));
        menu(screen).performClick();
        waitFor(() -> page(screen) instanceof ResetPasswordNewPasswordFragment);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void newPassword(Activity screen, String pwd, String again) {
        type(screen, new int[] { R.id.weme_et_new_password_input, R.id.weme_et_new_password_confirm_input }, pwd, again);
        menu(screen).performClick();
    }

    @Test
    public void resetPasswordWithTextedCodeSetsTheNewOne() throws Exception {
        Weme_ResetPasswordActivity screen = resetPage();
        assertEquals("weme帐号 ：xiaohong1", text(screen, R.id.weme_tv_reset_input_show_account));
        // The resend button stays off while its countdown runs.
        assertFalse(screen.findViewById(R.id.weme_btn_reset_Timing).isEnabled());
        // the app goes to the background before the code's check is answered
        ActivityController<?> controller = screens.get(0);
        type(screen, R.id.weme_et_reset_input_phone_code, server.accounts.sms.get("13800138000"));
        menu(screen).performClick();
        // Pause, save state and stop follow the order of a real trip to the background. The code's
        // reply is then awaited while the screen is stopped, so the switch to the new password
        // page has to happen in that state.
        controller.pause().saveInstanceState(new Bundle()).stop();
        waitFor(() -> page(screen) instanceof ResetPasswordNewPasswordFragment);
        // The screen is brought back before typing, because the new password fields are used while
        // it is resumed.
        controller.start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        newPassword(screen, "newpass1", "newpass1");
        waitFor(() -> "newpass1".equals(server.accounts.passwords.get("xiaohong1")));
        waitFor(() -> screen.findViewById(R.id.weme_ll_reset_new_pwd_ok_area).getVisibility() == View.VISIBLE);
        assertEquals("weme帐号 ：xiaohong1", text(screen, R.id.weme_tv_reset_new_ok_show_account));
        menu(screen).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void resetPasswordRefusesWrongCodeAndChecksTheNewOne() throws Exception {
        Weme_ResetPasswordActivity screen = resetPage();
        // a new code can be asked for once the countdown is over, and then not until the next one is
        View resend = screen.findViewById(R.id.weme_btn_reset_Timing);
        // Ninety seconds of looper time runs out the countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        assertTrue(resend.isEnabled());
        click(screen, R.id.weme_btn_reset_Timing);
        assertFalse(resend.isEnabled());
        // The count includes the 1405 request that opened this page and the one from the resend.
        waitFor(() -> server.requests(1405).size() == 2);

        // Three digits keep the menu off. Four digits enable it, and that code is sent and
        // refused.
        type(screen, R.id.weme_et_reset_input_phone_code, "123");
        assertFalse(menu(screen).isEnabled());
        type(screen, R.id.weme_et_reset_input_phone_code, "1234");
        menu(screen).performClick();
        waitForTip("验证码错误");
        assertFalse(page(screen) instanceof ResetPasswordNewPasswordFragment);

        enterTextedCode(screen);
        // Different passwords show the error tip on the page.
        newPassword(screen, "newpass1", "newpass2");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.weme_tv_new_password_input_error_tips).getVisibility());
        // twenty characters are one too many for a new password
        type(screen, R.id.weme_et_new_password_confirm_input, "newpass1newpass1newp");
        // Twenty characters in the confirmation, against eight in the first field, keep the menu
        // off, and no 1406 request is sent.
        assertFalse(menu(screen).isEnabled());
        assertTrue(server.requests(1406).isEmpty());
    }

    @Test
    public void resetPasswordTurnsItsButtonOffWhenBothPasswordsShrinkToOneCharacter() throws Exception {
        Weme_ResetPasswordActivity screen = resetPage();
        enterTextedCode(screen);
        int[] fields = { R.id.weme_et_new_password_input, R.id.weme_et_new_password_confirm_input };
        // Eight matching characters enable the menu. Typing "n" into both fields turns it off
        // again.
        type(screen, fields, "newpass1", "newpass1");
        assertTrue(menu(screen).isEnabled());
        type(screen, fields, "n", "n");
        assertFalse(menu(screen).isEnabled());
    }

    /** The profile page, opened as the settings tab opens it. */
    private Weme_EditingUserInfoActivity profile() {
        // The profile is opened for this device's player. The activity is taken from the
        // started-intent queue.
        EnterActivityHelper.enterEditingUserinfo(game, false, userid);
        return started(Weme_EditingUserInfoActivity.class);
    }

    @Test
    public void accountAndSecurityShowsBindingsFollowsThemAndOpensTheirPages() throws Exception {
        hasAccount("xiaoming1", "secret12");
        Weme_EditingUserInfoActivity profile = profile();
        // The profile shows the account that hasAccount stored.
        assertEquals("xiaoming1", text(profile, R.id.weme_tv_editing_user_info_account_number_txt));
        click(profile, R.id.weme_rl_editing_user_info_account_number_or_security_item);
        AccountsActivity screen = started(AccountsActivity.class);
        assertEquals("帐号与安全", text(screen, R.id.weme_id_home_top_bar_tv_title));
        assertEquals("xiaoming1", text(screen, R.id.weme_acc_tex));
        // Nothing is bound yet, so the phone and email rows show the not-set text.
        assertEquals("未设置", text(screen, R.id.weme_acc_phone_tex));
        assertEquals("未设置", text(screen, R.id.weme_acc_email_tex));
        click(screen, R.id.weme_acc_phone_layout);
        // With no phone bound, the phone row starts the verify page with enter type 0. The default
        // of -1 would show that the extra is missing.
        assertEquals(0, startedIntent(Weme_UserPhoneVerifyActivity.class).getIntExtra(Weme_UserPhoneVerifyActivity.KEY_ENTER_TYPE, -1));

        // bound on the pages it opened: it shows them, and the phone now opens the change
        UserHelper.setWemePhone(app, "13800138000");
        // The screen rereads a binding from UserHelper when the matching broadcast arrives, so
        // each value is stored before its broadcast is sent.
        broadcast("WEME_ACC_PHONE");
        UserHelper.setWemeEmail(app, "xm@example.com");
        broadcast("WEME_ACC_EMAIL");
        assertEquals("13800138000", text(screen, R.id.weme_acc_phone_tex));
        // An email that is not verified shows the waiting text. After the verified broadcast, the
        // same row shows the address.
        assertEquals("等待验证", text(screen, R.id.weme_acc_email_tex));
        click(screen, R.id.weme_acc_phone_layout);
        Intent change = startedIntent(Weme_UserPhoneVerifyActivity.class);
        // Once a phone is bound, the row starts the change mode, enter type 1, and passes the
        // current number along.
        assertEquals(1, change.getIntExtra(Weme_UserPhoneVerifyActivity.KEY_ENTER_TYPE, -1));
        assertEquals("13800138000", change.getStringExtra(Weme_UserPhoneVerifyActivity.KEY_PHONE_NUMBER));
        UserHelper.setVerifiedEmail(app, true);
        broadcast("WEME_ACC_EMAIL_VERIFIED");
        assertEquals("xm@example.com", text(screen, R.id.weme_acc_email_tex));

        click(screen, R.id.weme_acc_email_layout);
        // startedIntent serves as the assertion here: it throws if the email page was not started.
        startedIntent(EmailActivity.class);
        click(screen, R.id.weme_acc_changed_pwd_layout);
        startedIntent(ChangePwdActivity.class);
        // The left layout of the top bar closes the security screen.
        click(screen, R.id.weme_home_top_bar_left_layout);
        assertTrue(screen.isFinishing());
    }

    /** The phone page as the security screen opens it. */
    private Weme_UserPhoneVerifyActivity phonePage() {
        // Each call builds a new security screen and taps its phone row, so the page's mode
        // follows whatever phone is bound at that moment.
        click(security(), R.id.weme_acc_phone_layout);
        return started(Weme_UserPhoneVerifyActivity.class);
    }

    /** Types the code that the phone got last, or another one. */
    private void enterCode(Weme_UserPhoneVerifyActivity screen, String phone, boolean right) throws Exception {
        // Waits both for the verifying page and for a code texted to that number, since either may
        // come first.
        waitFor(() -> page(screen) instanceof Weme_UserPhoneVerifyActivity.VerifyingFragment && server.accounts.sms.containsKey(phone));
        String code = server.accounts.sms.get(phone);
        // A wrong code is a six-digit code that always differs from the texted one: a texted
        // 111111 gets 222222, any other code, for example 482913, gets 111111.
        type(screen, R.id.weme_id_input, right ? code : code.equals("111111") ? "222222" : "111111");
        menu(screen).performClick();
    }

    @Test
    public void bindPhoneWithTextedCodeThenChangeIt() throws Exception {
        Weme_UserPhoneVerifyActivity screen = phonePage();
        assertEquals("设置安全手机", text(screen, R.id.weme_title_bar_title));
        type(screen, R.id.weme_id_input, "13800138000");
        // Eleven digits are shown grouped 3, 4 and 4 with spaces, and that makes the menu active.
        assertEquals("138 0013 8000", text(screen, R.id.weme_id_input));
        assertTrue(screen.findViewById(R.id.weme_verify_menu).isEnabled());
        menu(screen).performClick();
        enterCode(screen, "13800138000", true);
        waitFor(() -> page(screen) instanceof Weme_UserPhoneVerifyActivity.VerifyFinishFragment);
        // Idles once more so the finish page's views are filled in before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("安全手机已设置为138 0013 8000", text(screen, R.id.weme_id_verified_phone));
        // A successful bind is checked on the server, in UserHelper and in the user info table.
        assertEquals("13800138000", server.accounts.user(userid).getString("weme_phone"));
        assertEquals("13800138000", UserHelper.getWemePhone(app));
        assertEquals("13800138000", c_db_help_user_info.user_get_info(app, userid).getWemePhone());
        menu(screen).performClick();
        assertTrue(screen.isFinishing());

        // bound now: the same row changes it, the old number given, and the new one verified
        Weme_UserPhoneVerifyActivity change = phonePage();
        // In change mode the current number is shown with its middle four digits masked.
        assertEquals("当前安全手机：138 **** 8000", text(change, R.id.weme_id_verified_phone));
        type(change, R.id.weme_id_current_phone, "13800138000");
        type(change, R.id.weme_id_change_phone, "13900139000");
        menu(change).performClick();
        enterCode(change, "13900139000", true);
        // The new number replaces the old one on the server first and then locally. The two waits
        // check the updates one after the other.
        waitFor(() -> "13900139000".equals(server.accounts.user(userid).getString("weme_phone")));
        waitFor(() -> "13900139000".equals(UserHelper.getWemePhone(app)));
    }

    @Test
    public void phoneNeedsRightFormatCodeAndOldNumber() throws Exception {
        Weme_UserPhoneVerifyActivity screen = phonePage();
        // a pasted number loses its dashes, and a space typed after it is taken out again
        type(screen, R.id.weme_id_input, "138-0013-8000");
        ((EditText) screen.findViewById(R.id.weme_id_input)).append(" ");
        assertEquals("138 0013 8000", text(screen, R.id.weme_id_input));
        // Ten digits keep the verify menu off. Clicking the menu anyway gives the format toast,
        // and no 211 request is sent.
        type(screen, R.id.weme_id_input, "1380013800");
        assertFalse(screen.findViewById(R.id.weme_verify_menu).isEnabled());
        menu(screen).performClick();
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests(211).isEmpty());

        type(screen, R.id.weme_id_input, "13800138000");
        menu(screen).performClick();
        enterCode(screen, "13800138000", false);
        waitForTip("验证码错误");
        // optString returns an empty string for a missing key, so this asserts that no phone was
        // stored after the wrong code.
        assertEquals("", server.accounts.user(userid).optString("weme_phone"));

        // The phone is bound both locally and on the server, so the page opens in change mode and
        // the server can compare the old number.
        UserHelper.setWemePhone(app, "13800138000");
        server.accounts.user(userid).put("weme_phone", "13800138000");
        Weme_UserPhoneVerifyActivity change = phonePage();
        type(change, R.id.weme_id_current_phone, "13700137000");
        type(change, R.id.weme_id_change_phone, "13900139000");
        menu(change).performClick();
        waitForTip("原手机号不正确");
        // A wrong old number means no code is texted to the new one.
        assertFalse(server.accounts.sms.containsKey("13900139000"));
    }

    /** The email pages as the security screen opens them. */
    private EmailActivity emailPage() {
        click(security(), R.id.weme_acc_email_layout);
        return started(EmailActivity.class);
    }

    @Test
    public void bindEmailThenVerifyItThroughTheMailedLink() throws Exception {
        EmailActivity screen = emailPage();
        assertEquals("设置安全邮箱", text(screen, R.id.weme_id_home_top_bar_tv_title));
        // An address without a dot in its domain is refused on the page, with no 1408 request.
        type(screen, R.id.weme_id_input, "xm@example");
        click(screen, R.id.weme_id_bar_right_tex);
        assertEquals("邮箱格式不正确", text(screen, R.id.weme_id_verify_hint));
        assertTrue(server.requests(1408).isEmpty());

        type(screen, R.id.weme_id_input, "xm@example.com");
        click(screen, R.id.weme_id_bar_right_tex);
        waitFor(() -> page(screen) instanceof EmailVerifiedFragment);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("xm@example.com", text(screen, R.id.weme_id_tex));
        assertEquals("xm@example.com", UserHelper.getWemeEmail(app));
        // Binding stores the address locally but leaves it unverified until the mailed link is
        // used.
        assertFalse(UserHelper.isVerifiedEmail(app));
        assertEquals("xm@example.com", server.accounts.user(userid).getString("weme_email"));
        assertNotNull(server.accounts.mails.get("xm@example.com"));
        click(screen, R.id.weme_refresh_tex);
        waitForTip("验证邮箱发送成功");
        // Exactly one 1410 request, from the refresh tap.
        assertEquals(1, server.requests(1410).size());

        // the player opens the mail's link; the push tells the SDK, whose pull (1000) brings the notice
        ServiceController<Weme_PullNotifyCenterService> pull = Robolectric.buildService(Weme_PullNotifyCenterService.class).create();
        // Verifying with the token the server mailed has to succeed. Only then does the push carry
        // the verification.
        assertTrue(server.accounts.verifyEmail("xm@example.com", server.accounts.mails.get("xm@example.com")));
        push();
        waitFor(screen::isFinishing);
        assertTrue(UserHelper.isVerifiedEmail(app));
        assertEquals("xm@example.com", UserHelper.getWemeEmail(app));
        pull.destroy();
    }

    @Test
    public void changeVerifiedEmailNeedsTheCurrentOneThenWaitsForTheNew() throws Exception {
        // The verified address is set both on the server and locally, which makes the email page
        // open in modify mode.
        server.accounts.user(userid).put("weme_email", "old@example.com").put("weme_email_is_verified", true);
        UserHelper.setWemeEmail(app, "old@example.com");
        UserHelper.setVerifiedEmail(app, true);
        EmailActivity screen = emailPage();
        assertTrue(page(screen) instanceof EmailModifyFragment);
        assertEquals("当前安全邮箱：old@example.com", text(screen, R.id.weme_id_tex));
        // The first field takes the current address and the second the new one, even though their
        // ids read otherwise.
        type(screen, R.id.weme_input_new_pwd, "old@example");
        type(screen, R.id.weme_input_new_pwd_again, "new@example.com");
        click(screen, R.id.weme_id_bar_right_tex);
        // The malformed current address shows the hint without sending anything. The wait for
        // exactly one 1409 below depends on that.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.weme_id_verify_hint).getVisibility());

        // not the bound one: the server refuses, and nothing changes
        type(screen, R.id.weme_input_new_pwd, "other@example.com");
        click(screen, R.id.weme_id_bar_right_tex);
        waitFor(() -> server.requests(1409).size() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The refused change keeps the modify page and the old address on the server.
        assertTrue(page(screen) instanceof EmailModifyFragment);
        assertEquals("old@example.com", server.accounts.user(userid).getString("weme_email"));

        type(screen, R.id.weme_input_new_pwd, "old@example.com");
        click(screen, R.id.weme_id_bar_right_tex);
        waitForTip("修改安全邮箱成功");
        shadowOf(Looper.getMainLooper()).idle();
        // An accepted change moves to the waiting page and clears the verified flag, both locally
        // and on the server.
        assertTrue(page(screen) instanceof EmailVerifiedFragment);
        assertEquals("new@example.com", UserHelper.getWemeEmail(app));
        assertFalse(UserHelper.isVerifiedEmail(app));
        assertFalse(server.accounts.user(userid).getBoolean("weme_email_is_verified"));

        // the waiting page replaces the pending address
        click(screen, R.id.weme_change_email_tex);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.weme_id_dialog_et_content)).setText("new2@example");
        clickDialog(R.id.weme_button1);
        // The dialog checks the format itself and stays up, so the same dialog's field is set
        // again below.
        assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.weme_id_dialog_et_content)).setText("new2@example.com");
        clickDialog(R.id.weme_button1);
        waitForTip("修改成功");
        assertEquals("new2@example.com", text(screen, R.id.weme_id_tex));
        // The pending address is read through getNoVerifiyEmail, and it also replaces the server's
        // address.
        assertEquals("new2@example.com", UserHelper.getNoVerifiyEmail(app));
        assertEquals("new2@example.com", server.accounts.user(userid).getString("weme_email"));
    }

    /** The change-password page as the security screen opens it, with the three fields typed. */
    private ChangePwdActivity changePassword(String old, String pwd, String again) throws Exception {
        // Every test that uses this helper first gets the account xiaoming1 with password
        // secret12, so the current password typed is checked against that.
        hasAccount("xiaoming1", "secret12");
        click(security(), R.id.weme_acc_changed_pwd_layout);
        ChangePwdActivity screen = started(ChangePwdActivity.class);
        assertEquals("xiaoming1", text(screen, R.id.weme_acc_changed_pwd_wemename_tex));
        // Submit stays off until the fields are typed.
        assertFalse(screen.findViewById(R.id.weme_id_bar_right_tex).isEnabled());
        type(screen, new int[] { R.id.weme_input_old_pwd, R.id.weme_input_new_pwd, R.id.weme_input_new_pwd_again }, old, pwd, again);
        return screen;
    }

    @Test
    public void changePasswordWithTheCurrentOne() throws Exception {
        ChangePwdActivity screen = changePassword("secret12", "newpass1", "newpass1");
        click(screen, R.id.weme_id_bar_right_tex);
        waitForTip("修改密码成功");
        assertTrue(screen.isFinishing());
        assertEquals("newpass1", server.accounts.passwords.get("xiaoming1"));
    }

    @Test
    public void changePasswordChecksTheNewOneAndRefusesAWrongCurrentOne() throws Exception {
        ChangePwdActivity screen = changePassword("secret12", "short", "short");
        click(screen, R.id.weme_id_bar_right_tex);
        // A short new password shows the length prompt. Fixing only the new one then shows the
        // mismatch prompt, because the confirmation is still "short".
        assertEquals(app.getString(R.string.weme_pwd_before_prompt_err), text(screen, R.id.weme_pwd_new_prompt_tex));
        type(screen, R.id.weme_input_new_pwd, "newpass1");
        click(screen, R.id.weme_id_bar_right_tex);
        assertEquals(app.getString(R.string.weme_pwd_inconsistent), text(screen, R.id.weme_pwd_new_prompt_tex));
        // Neither check on the page sends a 1411 request.
        assertTrue(server.requests(1411).isEmpty());

        type(screen, R.id.weme_input_old_pwd, "secret13");
        type(screen, R.id.weme_input_new_pwd_again, "newpass1");
        click(screen, R.id.weme_id_bar_right_tex);
        // A wrong current password is answered by the server. The prompt appears when the reply
        // arrives, the screen stays open and the stored password is kept.
        waitFor(() -> screen.findViewById(R.id.weme_pwd_old_prompt_tex).getVisibility() == View.VISIBLE);
        assertEquals("原密码错误", text(screen, R.id.weme_pwd_old_prompt_tex));
        assertFalse(screen.isFinishing());
        assertEquals("secret12", server.accounts.passwords.get("xiaoming1"));
    }

    /** A picture the picker cropped, handed back as it does. */
    private static byte[] pickHead(File crop) throws Exception {
        // The bytes are plain text, not an image. The gameModifiesHead test only compares bytes,
        // so it does not need one.
        byte[] picture = "a cropped head".getBytes(StandardCharsets.UTF_8);
        Files.write(crop.toPath(), picture);
        // The broadcast only queues the path. Receivers run when the main looper next runs.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .sendBroadcast(new Intent("WEME_CUT_PHOTO").putExtra("crop_finish_image_path", crop.getPath()));
        return picture;
    }

    @Test
    public void editUserInfoChangesNicknameAndGender() throws Exception {
        Weme_EditingUserInfoActivity screen = profile();
        assertEquals("玩家" + userid, text(screen, R.id.weme_tv_editing_user_info_nick_name_txt));
        assertEquals("男", text(screen, R.id.weme_tv_editing_user_info_sex_txt));
        assertEquals("未登录", text(screen, R.id.weme_tv_editing_user_info_account_number_txt));


        click(screen, R.id.weme_rl_editing_user_info_nick_name_item);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.weme_id_dialog_et_content)).setText(" 小明 ");
        clickDialog(R.id.weme_button1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitForTip("修改昵称成功");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("小明", text(screen, R.id.weme_tv_editing_user_info_nick_name_txt));
        assertEquals("小明", server.accounts.user(userid).getString("nickname"));

        click(screen, R.id.weme_rl_editing_user_info_user_sex_item);
        clickDialog(R.id.weme_rl_editing_update_user_sex_women_item);
        waitForTip("修改性别成功");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("女", text(screen, R.id.weme_tv_editing_user_info_sex_txt));
        assertEquals("1", server.accounts.user(userid).getString("gender"));
    }

    @Test
    public void avatarPickedFromTheGalleryIsCroppedToASquareAndUploaded() throws Exception {
        // Places an 800 by 600 picture for the picker to list.
        PhoneGallery.picture("DCIM", "me.png", 800, 600);
        Weme_EditingUserInfoActivity screen = profile();
        click(screen, R.id.weme_rl_editing_user_info_head_item);
        Weme_MainTopicSelectImageActivity picker = started(Weme_MainTopicSelectImageActivity.class);
        // one photo only: no send button, the tapped photo goes to the crop
        assertEquals(View.GONE, picker.findViewById(R.id.weme_id_select_img_trends_botton_send_btn).getVisibility());
        // Taps the item at index 1 of the picker.
        PhoneGallery.tap(picker, 1);
        Weme_CutOutPhotoActivity crop = started(Weme_CutOutPhotoActivity.class);
        click(crop, R.id.weme_id_cutout_photo_crop_ok_layout);
        waitFor(crop::isFinishing);
        // Robolectric does not pass a finished activity's result to its caller on its own, so the
        // test delivers the crop's result to the picker.
        shadowOf(picker).receiveResult(crop.getIntent(), Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        assertTrue(picker.isFinishing());

        // the picker hands the crop to the profile, which uploads it
        waitForTip("修改成功");
        File cropped = new File(shadowOf(crop).getResultIntent().getStringExtra("crop_finish_image_path"));
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        // inJustDecodeBounds reads only the size. Equal width and height show that the 800 by 600
        // picture came out square.
        BitmapFactory.decodeFile(cropped.getPath(), size);
        assertTrue(size.outWidth > 0);
        assertEquals(size.outWidth, size.outHeight);
        // The uploaded file must match the cropped file byte for byte, and the stored head URL is
        // what fetches it from the server.
        assertArrayEquals(Files.readAllBytes(cropped.toPath()), server.file(UserHelper.getHeadUrl(app)));
        assertEquals(UserHelper.getHeadUrl(app), c_db_help_user_info.user_get_info(app, userid).get_pic_for_user_avatar());
    }

    @Test
    public void nicknameLongerThanTwelveIsRefusedAndTheSameOneSendsNothing() {
        Weme_EditingUserInfoActivity screen = profile();
        click(screen, R.id.weme_rl_editing_user_info_nick_name_item);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.weme_id_dialog_et_content)).setText("一二三四五六七八九十一二三");
        clickDialog(R.id.weme_button1);
        assertEquals("昵称最长为12位", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.weme_id_dialog_et_content)).setText("玩家" + userid);
        clickDialog(R.id.weme_button1);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(server.requests(201).isEmpty());
    }

    @Test
    public void gameUpdatesPlayersProfile() throws Exception {
        // The counter is atomic so the lambda in the waitFor can read what the receiver writes. It
        // counts WEME_UPDATE_USER_INFO broadcasts.
        AtomicInteger updated = new AtomicInteger();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updated.incrementAndGet();
            }
        }, new IntentFilter("WEME_UPDATE_USER_INFO"));
        Weme_LoginBean player = new Weme_LoginBean();
        player.nickName = "勇者";
        player.gender = "1";
        // putFile stores the bytes on the server and returns the URL used as the head.
        player.headUrl = server.putFile("hero.png", new byte[] { 1, 2, 3 });
        Weme_Interface.updateUserInfo(game, player);
        // The wait ends at exactly one broadcast.
        waitFor(() -> updated.get() == 1);
        JSONObject user = server.accounts.user(userid);
        // The game's nickName is stored as game_nickname on the server, and gender and head go
        // into both the server and UserHelper.
        assertEquals("勇者", user.getString("game_nickname"));
        assertEquals("1", user.getString("gender"));
        assertEquals(player.headUrl, user.getString("avatar"));
        assertEquals("1", UserHelper.getGender(app));
        assertEquals(player.headUrl, UserHelper.getHeadUrl(app));
    }

    @Test
    public void gameModifiesHeadThroughThePickerAndGetsTheFile() throws Exception {
        File target = new File(app.getFilesDir(), "game_head.png");
        // The game asks for a new head and gives the path where the picture is to be written.
        Weme_Interface.modifyHead(game, target.getPath());
        Weme_EditingUserInfoActivity screen = started(Weme_EditingUserInfoActivity.class);
        // the game's edit goes straight to the picker
        assertTrue(startedIntent(Weme_MainTopicSelectImageActivity.class).getBooleanExtra("is_single", false));
        byte[] picture = pickHead(new File(app.getCacheDir(), "crop.png"));
        waitFor(screen::isFinishing);
        // The picked picture has to end up at the game's path and on the server under the player's
        // avatar URL.
        assertArrayEquals(picture, Files.readAllBytes(target.toPath()));
        assertArrayEquals(picture, server.file(server.accounts.user(userid).getString("avatar")));
    }
}
