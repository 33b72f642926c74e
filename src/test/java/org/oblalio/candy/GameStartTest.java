package org.oblalio.candy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Configuration;

import com.oblalio.library.helper.c_preference;
import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.oblalio.candy.activity.c_game_candy;
import org.oblalio.candy.langauge.c_language;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Locale;

import standin.StandInServer;

/** The game's start and its language. */
@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

    @Test
    public void startResumesWithLanguageAnalyticsAndNoNotifications() throws Exception {
        StandInServer server = StandInServer.start(); // the start logs in to the SDK
        Context app = RuntimeEnvironment.getApplication();
        // The start reads this preference, so the English locale checked below comes from it.
        c_preference.set(app, "current_app_language", "en");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification posted before the start lets the test see that the start clears it.
        nm.notify(7, new Notification.Builder(app, "c").setSmallIcon(android.R.drawable.star_on).build());
        // resumeCount is static and keeps counting across tests, so the check is relative to this
        // value.
        int resumes = MobclickAgent.resumeCount;

        ActivityController<c_game_candy> controller = Robolectric.buildActivity(c_game_candy.class).setup();

        assertEquals(resumes + 1, MobclickAgent.resumeCount);
        assertEquals(c_game_candy.class.getName(), MobclickAgent.lastResumed);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        // The stored code en gives Locale.US, not just a language without a country.
        assertEquals(Locale.US, app.getResources().getConfiguration().locale);

        controller.pause();
        assertEquals(c_game_candy.class.getName(), MobclickAgent.lastPaused);
        server.close();
    }

    @Test
    public void languageSwitchesAndUnknownCodeFallsBackToChinese() {
        Context app = RuntimeEnvironment.getApplication();
        c_language.language_switch(app, c_language.m_language_zh_cn);
        assertEquals(Locale.SIMPLIFIED_CHINESE, locale(app));
        c_language.language_switch(app, c_language.m_language_en);
        // Switching to English first makes the fallback visible: if "EN" were taken as English,
        // the locale would stay US, not turn Chinese.
        c_language.language_switch(app, "EN");
        assertEquals(Locale.SIMPLIFIED_CHINESE, locale(app));
    }

    private static Locale locale(Context context) {
        Configuration config = context.getResources().getConfiguration();
        // Reads the configuration's locale field directly, the same field the start test compares.
        return config.locale;
    }
}
