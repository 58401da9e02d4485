package com.renbetec.websocket.bean;

/**
 * k-line periods: the channel name part and the length in seconds
 */
public enum Period {
    min1("1min", 60),
    min5("5min", 300),
    min15("15min", 900),
    min30("30min", 1800),
    min60("60min", 3600),
    hour4("4hour", 14400),
    day("1day", 86400),
    week("1week", 604800),
    mon("1mon", 2592000),
    year("1year", 31536000);

    public final String value;
    public final long seconds;

    Period(String value, long seconds) {
        this.value = value;
        this.seconds = seconds;
    }

    /**
     * the period named value, or null
     */
    public static Period parsePeriod(String value) {
        for (Period p : values()) {
            if (p.value.equals(value)) {
                return p;
            }
        }
        return null;
    }

    public static boolean samePeriodValue(Period a, Period b) {
        return a != null && b != null && a.value.equals(b.value);
    }

    /**
     * start time in seconds of the last count periods up to now
     */
    public static long fromSecondTime(Period period, int count) {
        return System.currentTimeMillis() / 1000 - period.seconds * count;
    }
}
