package com.renbetec.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts of the lists and detail screens. Times named "seconds" are Unix seconds, the others
 * milliseconds, as the callers pass them; formatDate(long) and formatTime(long) take either.
 */
public class DateUtils {

    private static final String DATE_TIME = "HH:mm:ss MM/dd/yyyy";

    /** Milliseconds now. */
    public static long now() {
        return System.currentTimeMillis();
    }

    /** Seconds now. */
    public static long getCurrentTime() {
        return System.currentTimeMillis() / 1000;
    }

    public static Date getCurrentDate() {
        return new Date();
    }

    public static String format(long millis) {
        return format(millis, "yyyy-MM-dd HH:mm:ss");
    }

    public static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * Their callers pass the server's milliseconds (orders, OTC orders, points, invites) or Unix
     * seconds (chat, birth date, ETF setup day, now): fewer than 12 digits are seconds (10^11 s is
     * the year 5138, 10^11 ms March 1973).
     */
    private static long toMillis(long time) {
        return Math.abs(time) < 100000000000L ? time * 1000 : time;
    }

    /** A day, e.g. "03/15/2019". */
    public static String formatDate(long time) {
        return format(toMillis(time), "MM/dd/yyyy");
    }

    public static String formatDateTime(long millis) {
        return format(millis, DATE_TIME);
    }

    /** A time of day and date. */
    public static String formatTime(long time) {
        return format(toMillis(time), DATE_TIME);
    }

    public static String formatLastUpdate(Date date) {
        return new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(date);
    }

    public static boolean isThisYear(long millis) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        return then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
    }
}
