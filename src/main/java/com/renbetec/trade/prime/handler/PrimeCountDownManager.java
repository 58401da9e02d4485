/*
 * A process-wide singleton runs one CountDownTimer and fans its ticks out to registered
 * CountDownCallbacks. startCountDown cancels any running timer through stop before building a new
 * one, and the type passed in tags every tick and the finish of that run. Each dispatch loops over
 * a copy of the list, so a callback that unregisters during a tick does not disturb the loop.
 */
package com.renbetec.trade.prime.handler;

import android.os.CountDownTimer;

import com.renbetec.trade.prime.ui.CountDownCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs one countdown at a time (a new start replaces the running one) and passes its ticks, once
 * a second, to every registered callback.
 */
public class PrimeCountDownManager {
    private static final PrimeCountDownManager INSTANCE = new PrimeCountDownManager();

    private final List<CountDownCallback> callbacks = new ArrayList<>();
    private CountDownTimer timer;

    public static PrimeCountDownManager getInstance() {
        return INSTANCE;
    }

    public void register(CountDownCallback callback) {
        // Duplicates are skipped, so a callback registered twice still gets one tick per interval.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unregister(CountDownCallback callback) {
        callbacks.remove(callback);
    }

    public void startCountDown(final int type, long millis) {
        stop();
        // A negative span is clamped to 0, so a target already in the past finishes almost at
        // once.
        timer = new CountDownTimer(Math.max(0, millis), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long[] time = split(millisUntilFinished);
                for (CountDownCallback callback : new ArrayList<>(callbacks)) {
                    callback.onTick(type, millisUntilFinished, time);
                }
            }

            @Override
            public void onFinish() {
                for (CountDownCallback callback : new ArrayList<>(callbacks)) {
                    callback.onFinish(type);
                }
            }
        };
        timer.start();
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * {days, hours, minutes, seconds} of a span in milliseconds.
     */
    public static long[] split(long millis) {
        // Remainders below one second are dropped; for example, 90061000 ms is 90061 s, which
        // gives 1 day, 1 hour, 1 minute and 1 second.
        long seconds = millis / 1000;
        return new long[]{seconds / 86400, seconds % 86400 / 3600, seconds % 3600 / 60, seconds % 60};
    }
}
