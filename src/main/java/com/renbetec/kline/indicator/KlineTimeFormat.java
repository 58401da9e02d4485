/*
 * Turns a bar's timestamp into display text, choosing the date pattern from the bar interval.
 * patternFor picks the pattern for a KLineType, and formatTime applies it in the device's default
 * time zone.
 */
package com.renbetec.kline.indicator;

import com.renbetec.kline.render.CandleStickRender;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * 类描述： K线时间选择
 *
 */
public class KlineTimeFormat {


    /**
     * time is in epoch milliseconds. A new SimpleDateFormat is built on each call, and an invalid
     * pattern throws IllegalArgumentException.
     */
    public static String formatTime(long time, String pattern) {
        Date curDate = new Date(time);
        SimpleDateFormat sf = new SimpleDateFormat(pattern);
        sf.setTimeZone(TimeZone.getDefault());
        return sf.format(curDate);
    }

    public static String patternFor(CandleStickRender.KLineType klineType) {
        String pattern;
        // The time line and one-minute bars show only the clock time. Longer intraday bars add
        // month and day. Daily, weekly and monthly bars show the full date without time. A null
        // type throws NullPointerException from the switch.
        switch (klineType) {
            case TIME_LINE:
                pattern = "HH:mm";
                break;
            case MIN_1:
                pattern = "HH:mm";
                break;
            case MIN_5:
                pattern = "MM-dd HH:mm";
                break;
            case MIN_15:
                pattern = "MM-dd HH:mm";
                break;
            case MIN_30:
                pattern = "MM-dd HH:mm";
                break;
            case MIN_60:
                pattern = "MM-dd HH:mm";
                break;
            case HOUR_4:
                pattern = "MM-dd HH:mm";
                break;
            case DAY_1:
                pattern = "yyyy-MM-dd";
                break;
            case WEEK_1:
                pattern = "yyyy-MM-dd";
                break;
            case MON_1:
                pattern = "yyyy-MM-dd";
                break;
            // Any other type gets the same month-day-time pattern as the multi-minute bars.
            default:
                pattern = "MM-dd HH:mm";
                break;
        }
        return pattern;
    }
}
