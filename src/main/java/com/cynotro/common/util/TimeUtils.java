/*
 * Turns epoch-millisecond times into display strings, splits them into calendar fields and
 * computes ages, all in the device's default time zone. The date and time formats go through one
 * private helper that uses the default locale; durations, file timestamps and durations' digits
 * use Locale.US so the output is stable. Several public methods are aliases that pass straight to
 * formatDate or formatTimestamp.
 */
package com.cynotro.common.util;

import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time formatting. All times are epoch milliseconds, durations are milliseconds.
 */
public class TimeUtils {

    private static String format(String pattern, long time) {
        // A fresh SimpleDateFormat per call, since instances keep mutable state and must not be
        // shared across threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /** "mm:ss", or "h:mm:ss" from one hour up; a negative duration counts as 0. */
    public static String formatDuration(long ms) {
        // Example: 3,725,000 ms is 3725 s, so h = 1, m = 2, s = 5 and the result is "1:02:05";
        // 59,999 ms drops the fraction to 59 s and gives "00:59".
        long seconds = Math.max(0, ms) / 1000;
        long h = seconds / 3600;
        long m = seconds / 60 % 60;
        long s = seconds % 60;
        if (h > 0) {
            // The hour is not padded, so 10 hours and up simply gets more digits.
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }

    /** "HH:mm". */
    public static String formatTime(long time) {
        return format("HH:mm", time);
    }

    /** "yyyy-MM-dd". */
    public static String formatDate(long time) {
        return format("yyyy-MM-dd", time);
    }

    public static String formatDate(Date date) {
        return formatDate(date.getTime());
    }

    public static String formatDateMillis(long time) {
        return formatDate(time);
    }

    public static CharSequence formatBirthday(long time) {
        return formatDate(time);
    }

    /** Time of day for today's messages, else date and time. */
    public static CharSequence formatMessageTime(long time) {
        // isToday compares against the current day in the default time zone.
        if (DateUtils.isToday(time)) {
            return formatTime(time);
        }
        return format("yyyy-MM-dd HH:mm", time);
    }

    /** Relative to now, e.g. "5 minutes ago". */
    public static CharSequence formatOnlineTime(long time) {
        // A minimum resolution of one minute keeps spans under a minute from being shown in
        // seconds.
        return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);
    }

    /** For file names: "yyyyMMdd_HHmmss". */
    public static String formatTimestamp(long time) {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(time));
    }

    public static String formatFileTime(long time) {
        return formatTimestamp(time);
    }

    /** Full years from the birthday to today. */
    public static int calculateAge(long birthdayMillis) {
        Calendar birth = toCalendar(birthdayMillis);
        Calendar now = Calendar.getInstance();
        // Starts from the year difference and takes one off if this year's birthday has not come
        // yet: with a difference of 24, the same month, today's day 14 and the birth day 15, the
        // result is 23.
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        int nowMonth = now.get(Calendar.MONTH);
        int birthMonth = birth.get(Calendar.MONTH);
        if (nowMonth < birthMonth || (nowMonth == birthMonth && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        // A birthday in the future would give a negative age, so it is held at 0.
        return Math.max(0, age);
    }

    public static Calendar toCalendar(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar;
    }

    public static int getYear(Calendar calendar) {
        return calendar.get(Calendar.YEAR);
    }

    /** 1 for January. */
    public static int getMonth(Calendar calendar) {
        // Calendar.MONTH is zero-based.
        return calendar.get(Calendar.MONTH) + 1;
    }

    public static boolean isSameMonth(long time1, long time2) {
        Calendar c1 = toCalendar(time1);
        Calendar c2 = toCalendar(time2);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH);
    }
}
