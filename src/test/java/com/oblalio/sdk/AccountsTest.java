package com.oblalio.sdk;

import static com.oblalio.sdk.SdkLoginTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.oblalio.sdk.activity.user.ForgetShowAndNoBindFragment;
import com.oblalio.sdk.activity.user.LoginWemeAccountNumberFragment;
import com.oblalio.sdk.activity.user.PerfectAccountNumberFragment;
import com.oblalio.sdk.activity.user.ResetPasswordNewPasswordFragment;
import com.oblalio.sdk.activity.user.Weme_ForgetPasswordActivity;
import com.oblalio.sdk.activity.user.Weme_ResetPasswordActivity;
import com.oblalio.sdk.activity.user.Weme_UserRegistAndLongActivity;
import com.oblalio.sdk.account.AccountsActivity;
import com.oblalio.sdk.db.dao.c_db_help_user_info;
import com.oblalio.sdk.external.Weme_Interface;
import com.oblalio.sdk.helper.UserHelper;
import com.oblalio.sdk.helper.http.HttpClientEx;
import com.oblalio.sdk.helper.http.HttpWrapper;
import com.oblalio.sdk.home.HomeNewActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.oblalio.candy.activity.c_game_candy;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;

import standin.StandInServer;

/**
 * A1-A11, S5 and S9: the weme account screens, the account and security pages and the user's
 * profile, as the user (or the game) opens them, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    /** The game, logged in to the SDK as its player, userid. */
    private c_game_candy game;
    private String userid;

    @Before
    public void startGame() throws Exception {
        server = StandInServer.start();
        game = SdkLoginTest.startGame();
        userid = UserHelper.getUserid(app);
    }

    @After
    public void stopServer() {
        server.close();
    }

    /** The screen of this class that was started last, created as Android would. */
    private <T extends Activity> T started(Class<T> type) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null)
            if (intent.getComponent().getClassName().equals(type.getName())) {
                T activity = Robolectric.buildActivity(type, intent).setup().get();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                return activity;
            }
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    private static void type(Activity screen, int id, String text) {
        EditText input = (EditText) screen.findViewById(id);
        input.requestFocus();
        input.setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The menu (next, done) of a page with a title bar. */
    private static View menu(Activity screen) {
        return ((ViewGroup) screen.findViewById(R.id.weme_title_bar_menu_layout)).getChildAt(0);
    }

    private static void waitForTip(String tip) throws Exception {
        waitFor(() -> tip.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static Object page(FragmentActivity screen) {
        return screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Another player who logged in to the same game on another phone; gives the userid. */
    private String otherPlayer(String gameId) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("game_id", gameId);
        params.put("package_name", app.getPackageName());
        String reply = HttpClientEx.hcPost(HttpWrapper.getWhUrl(204), params);
        return new JSONObject(reply).getJSONObject("content").getJSONObject("user_data").getString("userid");
    }

    /** That player registers a weme account (1400) on that phone. */
    private String otherAccount(String gameId, String account, String pwd) throws Exception {
        String other = otherPlayer(gameId);
        HashMap<String, Object> params = new HashMap<>();
        params.put("account", account);
        params.put("pwd", pwd);
        params.put("userid", other);
        assertEquals(0, new JSONObject(HttpClientEx.hcPost(HttpWrapper.getWhUrl(1400), params)).getInt("status"));
        return other;
    }

    /** The register/login chooser, as the game opens it for a player without a weme account. */
    private Weme_UserRegistAndLongActivity chooser() {
        Weme_Interface.openSDKRegisterAccount(game);
        Weme_UserRegistAndLongActivity chooser = started(Weme_UserRegistAndLongActivity.class);
        shadowOf(app).clearNextStartedActivities();
        return chooser;
    }

    @Test
    public void chooserShowsPlayerAndOpensRegisterOrLogin() {
        Weme_UserRegistAndLongActivity chooser = chooser();
        assertEquals("weme帐号", text(chooser, R.id.weme_title_bar_title));
        assertEquals("玩家" + userid, text(chooser, R.id.weme_tv_select_user_name_view));

        click(chooser, R.id.weme_ll_register_and_login_register_item);
        assertTrue(page(chooser) instanceof PerfectAccountNumberFragment);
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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        type(screen, R.id.weme_et_register_account_number_input_view, account);
        type(screen, R.id.weme_et_register_input_password_view, pwd);
        type(screen, R.id.weme_et_register_confirm_input_password_view, again);
        return screen;
    }

    @Test
    public void registerWemeAccountStoresItAndOffersPhoneAndEmail() throws Exception {
        Weme_UserRegistAndLongActivity screen = register("xiaoming1", "secret12", "secret12");
        assertTrue(menu(screen).isEnabled());
        menu(screen).performClick();
        waitFor(() -> "注册成功".equals(text(screen, R.id.weme_title_bar_title)));
        assertEquals("weme帐号 ：xiaoming1", text(screen, R.id.weme_tv_register_show_ok_txt));
        assertEquals("secret12", server.accounts.passwords.get("xiaoming1"));
        assertEquals("xiaoming1", server.accounts.user(userid).getString("weme_account"));
        assertEquals("xiaoming1", UserHelper.getWemeAccount(app));
        assertEquals("xiaoming1", c_db_help_user_info.user_get_info(app, userid).getWemeAccount());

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
        assertTrue(server.requests(1400).isEmpty());

        // a name that another player took is refused with the server's description
        otherAccount("player-2", "xiaoming1", "other123");
        screen = register("xiaoming1", "secret12", "secret12");
        menu(screen).performClick();
        waitForTip("该帐号已被注册");
        assertEquals("", UserHelper.getWemeAccount(app));
    }

    /** The login page with the account and password typed. */
    private static void logIn(Activity screen, String account, String pwd) {
        type(screen, R.id.weme_et_login_account_number_input_view, account);
        type(screen, R.id.weme_et_login_password_input_view, pwd);
        click(screen, R.id.weme_ll_login_submit_item);
    }

    @Test
    public void logInWithWemeAccountTakesItsBindingsAndRestartsSdkAsItsPlayer() throws Exception {
        String other = otherAccount("player-2", "xiaohong1", "secret12");
        server.accounts.user(other).put("weme_phone", "13800138000").put("weme_email", "xh@example.com")
                .put("weme_email_is_verified", true);
        Weme_UserRegistAndLongActivity screen = chooser();
        click(screen, R.id.weme_ll_register_and_login_login_item);
        logIn(screen, " xiaohong1 ", "secret12");
        waitForTip("登录成功");
        assertEquals("xiaohong1", UserHelper.getWemeAccount(app));
        assertEquals("13800138000", UserHelper.getWemePhone(app));
        assertEquals("xh@example.com", UserHelper.getWemeEmail(app));
        assertTrue(UserHelper.isVerifiedEmail(app));
        assertEquals("player-2", UserHelper.getGameId(app));

        // the SDK logs in again with the account's game id: the device is now that player's
        waitFor(() -> other.equals(UserHelper.getUserid(app)));
        waitFor(screen::isFinishing);
        assertEquals(2, server.requests(204).stream().filter(r -> "player-2".equals(r.get("game_id"))).count());
    }

    @Test
    public void logInRefusesEmptyFieldsAndWrongPassword() throws Exception {
        otherAccount("player-2", "xiaohong1", "secret12");
        Weme_UserRegistAndLongActivity screen = chooser();
        click(screen, R.id.weme_ll_register_and_login_login_item);
        logIn(screen, "xiaohong1", "   ");
        assertEquals("请检查输入项", ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests(1401).isEmpty());

        logIn(screen, "xiaohong1", "secret13");
        waitForTip("帐号或密码错误");
        assertEquals(userid, UserHelper.getUserid(app));
        assertEquals("", UserHelper.getWemeAccount(app));
    }

    @Test
    public void switchAccountFromGameLogsInAnotherAccountAndOpensItsHome() throws Exception {
        String other = otherAccount("player-2", "xiaohong1", "secret12");
        UserHelper.setWemeAccount(app, "xiaoming1");
        Weme_Interface.openSDKRegisterAccount(game);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.weme_account_switch_btn).performClick();
        Weme_UserRegistAndLongActivity screen = started(Weme_UserRegistAndLongActivity.class);
        assertTrue(page(screen) instanceof LoginWemeAccountNumberFragment);

        logIn(screen, "xiaohong1", "secret12");
        waitFor(() -> other.equals(UserHelper.getUserid(app)) && screen.isFinishing());
        assertEquals("xiaohong1", UserHelper.getWemeAccount(app));
        assertEquals(HomeNewActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** The forgot-password page, opened from the login page. */
    private Weme_ForgetPasswordActivity forgotPassword() {
        Weme_UserRegistAndLongActivity login = chooser();
        click(login, R.id.weme_ll_register_and_login_login_item);
        click(login, R.id.weme_tv_login_forget_password_view);
        return started(Weme_ForgetPasswordActivity.class);
    }

    /** Looks the account up there (1404) and waits for the answer to show. */
    private void lookUp(Weme_ForgetPasswordActivity screen, String account) throws Exception {
        type(screen, R.id.weme_et_forget_pwd_input_view, account);
        int asked = server.requests(1404).size();
        click(screen, R.id.weme_ll_forget_pwd_ok_item);
        waitFor(() -> server.requests(1404).size() > asked);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void forgotPasswordShowsBindingsAndSendsCodeByMailOrText() throws Exception {
        String other = otherAccount("player-2", "xiaohong1", "secret12");
        server.accounts.user(other).put("weme_phone", "13800138000").put("weme_email", "xh@example.com");
        Weme_ForgetPasswordActivity screen = forgotPassword();
        lookUp(screen, "xiaohong1");
        assertTrue(page(screen) instanceof ForgetShowAndNoBindFragment);
        assertEquals("weme帐号 ：xiaohong1", text(screen, R.id.weme_tv_show_user_account_view));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.weme_ll_show_select_phone_item).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.weme_ll_show_select_email_item).getVisibility());

        click(screen, R.id.weme_ll_show_select_email_item);
        assertEquals(app.getString(R.string.weme_str_show_send_email_tips, "xh@example.com"), text(screen, R.id.weme_tv_show_ok_bind_tips));
        waitFor(() -> server.accounts.mails.containsKey("xh@example.com"));
        // back to the choice
        click(screen, R.id.weme_title_bar_home_layout);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.weme_ll_show_ok_bind_area).getVisibility());
    }

    @Test
    public void forgotPasswordNeedsAnAccountThatIsKnownAndBound() throws Exception {
        Weme_ForgetPasswordActivity screen = forgotPassword();
        type(screen, R.id.weme_et_forget_pwd_input_view, "  ");
        click(screen, R.id.weme_ll_forget_pwd_ok_item);
        assertEquals("请填写输入项", ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests(1404).isEmpty());

        lookUp(screen, "nobody1");
        assertEquals("帐号不存在", ShadowToast.getTextOfLatestToast());

        otherAccount("player-2", "xiaohong1", "secret12");
        lookUp(screen, "xiaohong1");
        assertTrue(page(screen) instanceof ForgetShowAndNoBindFragment);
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
        Weme_ResetPasswordActivity screen = started(Weme_ResetPasswordActivity.class);
        waitFor(() -> server.accounts.sms.containsKey("13800138000"));
        return screen;
    }

    /** Types the code that the phone got; the new password page follows. */
    private void enterTextedCode(Weme_ResetPasswordActivity screen) throws Exception {
        type(screen, R.id.weme_et_reset_input_phone_code, server.accounts.sms.get("13800138000"));
        menu(screen).performClick();
        waitFor(() -> page(screen) instanceof ResetPasswordNewPasswordFragment);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void newPassword(Activity screen, String pwd, String again) {
        type(screen, R.id.weme_et_new_password_input, pwd);
        type(screen, R.id.weme_et_new_password_confirm_input, again);
        menu(screen).performClick();
    }

    @Test
    public void resetPasswordWithTextedCodeSetsTheNewOne() throws Exception {
        Weme_ResetPasswordActivity screen = resetPage();
        assertEquals("weme帐号 ：xiaohong1", text(screen, R.id.weme_tv_reset_input_show_account));
        assertFalse(screen.findViewById(R.id.weme_btn_reset_Timing).isEnabled());
        enterTextedCode(screen);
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
        type(screen, R.id.weme_et_reset_input_phone_code, "123");
        assertFalse(menu(screen).isEnabled());
        type(screen, R.id.weme_et_reset_input_phone_code, "1234");
        menu(screen).performClick();
        waitForTip("验证码错误");
        assertFalse(page(screen) instanceof ResetPasswordNewPasswordFragment);

        enterTextedCode(screen);
        newPassword(screen, "newpass1", "newpass2");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.weme_tv_new_password_input_error_tips).getVisibility());
        // twenty characters are one too many for a new password
        type(screen, R.id.weme_et_new_password_confirm_input, "newpass1newpass1newp");
        assertFalse(menu(screen).isEnabled());
        assertTrue(server.requests(1406).isEmpty());
    }
}
