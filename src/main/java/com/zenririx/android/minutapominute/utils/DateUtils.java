package com.zenririx.android.minutapominute.utils;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date labels of the app, in Slovak. The labels read the device zone, so they are given dates
 * already shifted by getCorrectTimeInGivenTimeZone.
 */
public class DateUtils {

    private static final Locale SLOVAK = new Locale("sk", "SK");

    /**
     * Shifts the instant so that the device-zone fields show the wall clock of the configured zone,
     * as Bookmark does: formatted in that zone and parsed back as device time, cut to the minute.
     * For example 12:00 UTC with the Slovak setting on a UTC device gives 13:00. Null for null.
     */
    public static Long getCorrectTimeInGivenTimeZone(Date date) {
        if (date == null) {
            return null;
        }

        if (BaseApplication.getInstance().getSharedPrefsData().isNotSlovakTimeZoneSet()) {
            SimpleDateFormat dnFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm a");
            dnFormat.setTimeZone(BaseApplication.getInstance().getSharedPrefsData().getTimeZoneForDates());
            String timeInGivenTimeZone = dnFormat.format(date);

            dnFormat.setTimeZone(TimeZone.getDefault());
            try {
                return dnFormat.parse(timeInGivenTimeZone).getTime();
            } catch (ParseException e) {
                return date.getTime();
            }
        }

        return date.getTime();
    }

    /**
     * "09:30"
     */
    public static String getTimeLabel(long millis) {
        return new SimpleDateFormat("HH:mm", getLocale()).format(new Date(millis));
    }

    /**
     * "Včera" for yesterday, else the day, e.g. "Štvrtok 17. decembra", with the year when it is
     * not this year.
     */
    public static String getDateLabel(Date date) {
        if (isYesterday(date)) {
            return BaseApplication.getInstance().getString(R.string._yesterday);
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        boolean thisYear = calendar.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
        String pattern = thisYear ? "EEEE d. MMMM" : "EEEE d. MMMM yyyy";
        String label = new SimpleDateFormat(pattern, getLocale()).format(date);
        return label.substring(0, 1).toUpperCase(getLocale()) + label.substring(1);
    }

    /**
     * "17. 12."
     */
    public static String getDateLabelShort(Date date) {
        return new SimpleDateFormat("d. M.", getLocale()).format(date);
    }

    public static boolean isToday(Date date) {
        return isDayFromToday(date, 0);
    }

    public static boolean isYesterday(Date date) {
        return isDayFromToday(date, -1);
    }

    /**
     * "17. decembra 2026", with " 09:30" when withTime is set.
     */
    public static String getFormattedFullDate(Date date, boolean withTime) {
        return new SimpleDateFormat(withTime ? "d. MMMM yyyy HH:mm" : "d. MMMM yyyy", getLocale()).format(date);
    }

    public static Locale getLocale() {
        return SLOVAK;
    }

    /**
     * Whether the date falls on today plus dayOffset days, in the device zone.
     */
    private static boolean isDayFromToday(Date date, int dayOffset) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, dayOffset);
        Calendar other = Calendar.getInstance();
        other.setTime(date);
        return day.get(Calendar.YEAR) == other.get(Calendar.YEAR)
                && day.get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR);
    }
}
