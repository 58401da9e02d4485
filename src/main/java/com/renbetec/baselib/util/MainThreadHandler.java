/*
 * Keeps one eagerly created handler bound to the main looper, so code on any thread can post,
 * delay or remove runnables that run on the main thread.
 */
package com.renbetec.baselib.util;

import android.os.Handler;
import android.os.Looper;

public class MainThreadHandler {

    private static MainThreadHandler instance = new MainThreadHandler();
    private Handler handler;

    private MainThreadHandler() {
        this.handler = new Handler(Looper.getMainLooper());
    }

    public static MainThreadHandler getInstance() {
        return instance;
    }

    /**
     * Replaces the handler; runnables queued through the old one stay queued, but removeCallbacks
     * can no longer reach them.
     */
    public void renewHandler() {
        this.handler = new Handler(Looper.getMainLooper());
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    public void postDelayed(Runnable runnable, int duration) {
        handler.postDelayed(runnable, (long) duration);
    }

    public void removeCallbacks(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }
}
