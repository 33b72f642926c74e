package org.oblalio.candy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.oblalio.candy.Waits.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.webkit.WebView;

import com.oblalio.library.helper.c_preference;
import com.oblalio.sdk.helper.http.HttpWrapper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.oblalio.candy.activity.SinaWebLoginActivity;
import org.oblalio.candy.activity.c_game_candy;
import org.oblalio.pudding.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

/** Weibo login on the web and by SSO, against the Weibo steps of the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class WeiboLoginTest extends GameJobTest {

    private void assertLoggedIn() throws Exception {
        // Profile and token are read back from storage, so the check holds whichever login path
        // stored them; expires_in is compared with now in milliseconds, so an expired token fails.
        JSONObject profile = new JSONObject(c_preference.get(game, "webUserinfo"));
        SharedPreferences token = game.getSharedPreferences("candy_sina_oauth", 0);
        assertEquals(profile.getString("idstr"), token.getString("uid", ""));
        assertTrue(profile.getString("screen_name").startsWith("微博用户"));
        assertTrue(token.getLong("expires_in", 0) > System.currentTimeMillis());
    }

    @Test
    public void weiboWebLoginTradesTheCodeForATokenAndKeepsTheProfile() throws Exception {
        c_game_candy.loginWeiboWeb("key1", "secret1");
        ShadowActivity.IntentForResult start = shadowOf(game).getNextStartedActivityForResult();
        SinaWebLoginActivity web = Robolectric.buildActivity(SinaWebLoginActivity.class, start.intent).setup().get();

        // the browser: the authorization page sends it on to the redirect address
        WebView view = web.findViewById(R.id.sina_webview);
        String redirect;
        try (InputStream page = new URL(HttpWrapper.route(shadowOf(view).getLastLoadedUrl())).openStream()) {
            redirect = new String(page.readAllBytes(), "UTF-8");
        }
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, redirect);

        // waitFor idles the main looper so the token exchange's reply is delivered before the
        // result code is read.
        waitFor(web::isFinishing);
        assertEquals(9003004, shadowOf(web).getResultCode());
        assertLoggedIn();
    }

    @Test
    public void weiboSsoLoginSendsTheProfileToTheGamesHandler() throws Exception {
        c_game_candy.loginWeiboSso("key1");

        // An empty webUserinfo means the profile has not been stored yet.
        waitFor(() -> !c_preference.get(game, "webUserinfo").isEmpty());
        assertLoggedIn();

        // the profile can't be had: the player is told
        server.on("/2/users/show.json", r -> "{\"error\":\"invalid_access_token\",\"error_code\":21332}");
        c_game_candy.loginWeiboSso("key1");
        waitFor(() -> "获取信息失败.".equals(ShadowToast.getTextOfLatestToast()));
    }
}
