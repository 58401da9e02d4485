/*
 * Attaches one action to several views, passing each view's clicks through throttleFirst so that
 * only the first click in each window is acted on.
 */
package com.renbetec.utils;

import android.support.annotation.NonNull;
import android.view.View;

import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

public class ViewClicks {
    /**
     * 给多个控件加相同的节流点击效果
     */
    public static void throttleClicks(Action1<View> action1, @NonNull View... views) {
        for (View view : views) {
            // The window is 500 ms, and a later subscription on the same view replaces this one's
            // listener.
            ViewClickObservable.clicks(view).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(action1);
        }
    }

    public static void throttleClicksWithInterval(Action1<View> action1, long interval, @NonNull View... views) {
        for (View view : views) {
            ViewClickObservable.clicks(view).throttleFirst(interval, TimeUnit.MILLISECONDS).subscribe(action1);
        }
    }
}
