/*
 * Turns a View's clicks into an RxJava 1 Observable: each subscription installs an OnClickListener
 * that emits the view, and unsubscribing removes that listener on the main thread.
 */
package com.renbetec.utils;

import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.view.View;

import rx.Observable;
import rx.Subscriber;
import rx.android.MainThreadSubscription;

public class ViewClickObservable {
    @CheckResult
    @NonNull
    public static Observable<View> clicks(@NonNull View view) {
        return Observable.create(new ClickOnSubscribe(view));
    }

    static final class ClickOnSubscribe implements Observable.OnSubscribe {
        final View view;

        ClickOnSubscribe(View view) {
            this.view = view;
        }

        public void subscribeClicks(final Subscriber<? super View> subscriber) {
            View.OnClickListener listener = clickedView -> {
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(this.view);
                }
            };
            // setOnClickListener replaces any earlier listener, so only the latest subscriber
            // receives clicks, and unsubscribing any subscriber clears the view's listener for all
            // of them.
            this.view.setOnClickListener(listener);
            subscriber.add(new MainThreadSubscription() {
                @Override
                protected void onUnsubscribe() {
                    ClickOnSubscribe.this.view.setOnClickListener(null);
                }
            });
        }

        @Override
        public void call(Object o) {
            subscribeClicks((Subscriber) o);
        }
    }
}
