package com.renbetec.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts of the lists and detail screens. Times named "seconds" are Unix seconds, the others
 * milliseconds, as the callers pass them.
 */
public class DateUtils {

    private static final String DATE_TIME = "HH:mm:ss MM/dd/yyyy";

    /** Milliseconds now. */
    public static long now() {
        return System.currentTimeMillis();
    }

    /** Seconds now. */
    public static long currentTime() {
        return System.currentTimeMillis() / 1000;
    }

    public static long getCurrentTime() {
        return currentTime();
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

    /** A day from Unix seconds, e.g. "03/15/2019". */
    public static String formatDate(long seconds) {
        return format(seconds * 1000, "MM/dd/yyyy");
    }

    public static String formatDate(long millis, String pattern) {
        return format(millis, pattern);
    }

    public static String formatDateTime(long millis) {
        return format(millis, DATE_TIME);
    }

    /** A time of day and date from Unix seconds. */
    public static String formatTime(long seconds) {
        return format(seconds * 1000, DATE_TIME);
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
