/*
 * Builds reusable RxJava 1 transformers that subscribe on a background scheduler and deliver on a
 * chosen thread, optionally bound to a view's lifecycle.
 */
package com.renbetec.utils;

import com.renbetec.app.HuobiView;

import rx.Observable;
import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RxTransformers {
    public RxTransformers() {
    }

    public static <T> Observable.Transformer<T, T> applyIoToMainWithLifecycle(HuobiView view) {
        return applyWithLifecycle(view, Schedulers.io());
    }

    public static <T> Observable.Transformer<T, T> applyWithLifecycle(final HuobiView view, final Scheduler scheduler) {
        // With a view, the stream stops at the first lifecycle event whose value is 5, 7 or 9, and
        // items that arrive while view.isAlive() is false are dropped; a null view only switches
        // threads.
        return view == null ? (observable) -> observable.subscribeOn(scheduler).observeOn(AndroidSchedulers.mainThread()) : (observable) -> {
            return observable.subscribeOn(scheduler).observeOn(AndroidSchedulers.mainThread()).takeUntil(view.lifecycleEvents().filter(event -> {
                return event.intValue() == 5 || event.intValue() == 7 || event.intValue() == 9;
            }).take(1)).filter(o -> {
                return view.isAlive();
            });
        };
    }

    public static <T> Observable.Transformer<T, T> applyIoToComputation() {
        return (observable) -> {
            return observable.subscribeOn(Schedulers.io()).observeOn(Schedulers.computation());
        };
    }
}
