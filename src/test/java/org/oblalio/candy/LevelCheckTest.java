package org.oblalio.candy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.oblalio.candy.Waits.waitFor;

import com.oblalio.library.helper.c_preference;
import com.oblalio.sdk.helper.CharHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.oblalio.candy.activity.c_game_candy;
import org.oblalio.candy.comm.c_app_define;
import org.oblalio.candy.comm.c_weme_http_candy;
import org.oblalio.candy.util.JavaCallCpp;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.util.List;

import standin.StandInServer;

/**
 * The Lua level check. The engine's stand-in supplies levels 1, 2, 224 and 225
 * (stubs/assets/lua), so the posted list shows which levels a window holds.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelCheckTest extends GameJobTest {

    private String level(int i) throws Exception {
        try (InputStream in = game.getAssets().open("lua/level" + i + ".lua")) {
            // An entry is "index=MD5 of the file's text", for example "2=" followed by level 2's
            // hash; entries in the posted list are joined with "|".
            return i + "=" + CharHelper.getMd5Str(new String(in.readAllBytes()));
        }
    }

    /** Runs one check as the engine starts it and returns the list it posted. */
    private String check(int luaIndex, String deviceId) throws Exception {
        c_game_candy.checkLevels(luaIndex, deviceId, "u1");
        // The device id reaches the engine at the end of a check, so waiting on it means the post
        // is done.
        waitFor(() -> deviceId.equals(JavaCallCpp.deviceId));
        List<StandInServer.Request> posts = server.requests(c_weme_http_candy.define_url_verify_luas);
        // Requests add up within a test, so the newest post is the one this check made.
        return posts.get(posts.size() - 1).get("args");
    }

    @Test
    public void levelCheckPostsTheHashesAndPassesTheIdsToTheEngine() throws Exception {
        assertEquals(level(1) + "|" + level(2), check(1, "dev-1"));

        assertEquals(c_app_define.define_android_app_market_signature,
                server.requests(c_weme_http_candy.define_url_verify_luas).get(0).get("channel"));
        assertEquals("u1", JavaCallCpp.userId);
        assertEquals(c_game_candy.versionName, JavaCallCpp.versionName);
        // Level 1's text matches on both sides, so nothing is stored under its key.
        assertEquals("", c_preference.get(game, "1"));
    }

    @Test
    public void levelWindowStartsAtOneAndEndsAt225() throws Exception {
        // With these indices, 22 covers only level 2 of the stubbed levels, 184 only 224, and 185
        // both 224 and 225.
        assertEquals(level(2), check(22, "d22"));
        assertEquals(level(224), check(184, "d184"));
        assertEquals(level(224) + "|" + level(225), check(185, "d185"));
    }

    @Test
    public void levelCheckStoresTheServersTextOfEachLevelThatDiffers() throws Exception {
        // The server's level 2 now differs from the stubbed asset, so its hash no longer matches.
        server.game.levels.put(2, "return { level = 2, moves = 30 }\n");

        check(1, "dev-2");

        assertEquals("return { level = 2, moves = 30 }\n", c_preference.get(game, "2"));
        assertEquals("", c_preference.get(game, "1"));
    }

    @Test
    public void levelCheckWithTheServerDownStillPassesTheIds() throws Exception {
        // With the server closed, the verify post cannot connect.
        server.close();

        c_game_candy.checkLevels(1, "dev-3", "u1");

        waitFor(() -> "dev-3".equals(JavaCallCpp.deviceId));
        // The failure is logged under the "Verify luas" tag with the message 访问服务器出错.
        assertTrue(ShadowLog.getLogsForTag("Verify luas").stream().anyMatch(l -> l.msg.equals("访问服务器出错")));
    }
}
