/*
 * Robolectric tests cover how DateUtils places a publish time on the clock and how it labels days.
 * The device zone is changed through `TimeZone.setDefault` and put back after each test. The first
 * test also turns on the setting to show times in Slovak time, via the app's shared preferences.
 */
package com.zenririx.android.minutapominute.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.zenririx.android.minutapominute.AppTestRunner;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

@RunWith(AppTestRunner.class)
public class DateUtilsTest {

    private final TimeZone mDeviceZone = TimeZone.getDefault();

    @After
    public void restoreDeviceZone() {
        TimeZone.setDefault(mDeviceZone);
    }

    @Test
    public void slovakTimeZoneSettingMovesLabelsAcrossMidnight() {
        // 00:30 on 17 Dec in Bratislava is 18:30 on 16 Dec in New York
        Date published = new Date(StringUtils.parseStringTimestampToDate("2026-12-17T00:30:00+01:00"));
        // In December, New York is UTC−5 and Bratislava is UTC+1, six hours apart.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        long shifted = DateUtils.getCorrectTimeInGivenTimeZone(published);
        // Without the Slovak setting, the label follows the device: 23:30 UTC on 16 Dec gives
        // 18:30 on 16. 12. in New York.
        assertEquals("18:30 16. 12.", DateUtils.getTimeLabel(shifted) + " " + DateUtils.getDateLabelShort(new Date(shifted)));

        // Once the setting is saved, the returned time is shifted so that formatting it in the New
        // York zone shows the Bratislava clock: 00:30 on 17. 12.
        BaseApplication.getInstance().getSharedPrefsData().saveUsingSlovakTimeZone();
        shifted = DateUtils.getCorrectTimeInGivenTimeZone(published);
        assertEquals("00:30 17. 12.", DateUtils.getTimeLabel(shifted) + " " + DateUtils.getDateLabelShort(new Date(shifted)));

        // A device in a +1 zone keeps its own time
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Prague"));
        // Prague is also UTC+1 in December, so the time is returned unshifted. The result is a
        // boxed Long (null for null input, as checked next), so it is unboxed for comparison.
        assertEquals(published.getTime(), (long) DateUtils.getCorrectTimeInGivenTimeZone(published));
        assertNull(DateUtils.getCorrectTimeInGivenTimeZone(null));
    }

    @Test
    public void todayYesterdayAndDayLabelsChangeAtMidnight() {
        // Zeroing the time fields of today's Calendar in the default zone gives the first instant
        // of today. One millisecond earlier is the last instant of yesterday, so both sides of
        // midnight are tested.
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        Date startOfToday = midnight.getTime();
        Date endOfYesterday = new Date(startOfToday.getTime() - 1);

        assertTrue(DateUtils.isToday(startOfToday));
        assertFalse(DateUtils.isYesterday(startOfToday));
        assertTrue(DateUtils.isYesterday(endOfYesterday));
        assertFalse(DateUtils.isToday(endOfYesterday));
        assertEquals(BaseApplication.getInstance().getString(R.string._yesterday), DateUtils.getDateLabel(endOfYesterday));

        // Only the date changes here, and the time stays at midnight. 17 December 2025 is a
        // Wednesday, hence "Streda".
        midnight.set(2025, Calendar.DECEMBER, 17);
        assertEquals("Streda 17. decembra 2025", DateUtils.getDateLabel(midnight.getTime()));
        assertEquals("17. decembra 2025", DateUtils.getFormattedFullDate(midnight.getTime(), false));
    }
}
