/*
 * Checks the text the chat list shows for a moment: clock time alone for today, a day prefix for
 * yesterday, month and day within the current year, full date otherwise. One Calendar fixed at
 * 09:05 is moved back step by step, and each step's expected text is built from it.
 */
package com.oblalio.sdk;

import static org.junit.Assert.assertEquals;

import com.oblalio.sdk.helper.ServerTimeHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** The rules the SDK core rests on: chat times. */
@RunWith(RobolectricTestRunner.class)
public class SdkCoreRulesTest {

    @Test
    public void chatTimeTextForTodayYesterdayAndOlder() {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 9);
        day.set(Calendar.MINUTE, 5);
        assertEquals("09:05", ServerTimeHelper.changeChatTime(day.getTimeInMillis()));
        // The same millisecond value as a numeric string gives the same text.
        assertEquals("09:05", ServerTimeHelper.changeChatTime(String.valueOf(day.getTimeInMillis())));
        day.add(Calendar.DAY_OF_YEAR, -1);
        assertEquals("昨天 09:05", ServerTimeHelper.changeChatTime(day.getTimeInMillis()));
        day.add(Calendar.DAY_OF_YEAR, -1);
        // Two days back can fall in the previous year in early January, so the short date is
        // expected only while the year matches now.
        boolean thisYear = day.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
        assertEquals(format(thisYear ? "MM-dd" : "yyyy-MM-dd", day) + " 09:05", ServerTimeHelper.changeChatTime(day.getTimeInMillis()));
        // Three more years back is always a past year, so the full date is expected.
        day.add(Calendar.YEAR, -3);
        assertEquals(format("yyyy-MM-dd", day) + " 09:05", ServerTimeHelper.changeChatTime(day.getTimeInMillis()));
        // A string that is not a millisecond count comes back unchanged.
        assertEquals("2014-05-01 12:00", ServerTimeHelper.changeChatTime("2014-05-01 12:00"));
    }

    private static String format(String pattern, Calendar day) {
        // Locale.US keeps the digits ASCII whatever the default locale.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(day.getTimeInMillis()));
    }
}
