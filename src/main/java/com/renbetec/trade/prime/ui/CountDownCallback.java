package com.renbetec.trade.prime.ui;

/**
 * Ticks of a countdown of one type (period): the remaining milliseconds and their
 * {days, hours, minutes, seconds}.
 */
public interface CountDownCallback {
    void onTick(int type, long remainMillis, long[] time);

    void onFinish(int type);
}
