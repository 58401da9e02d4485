package com.renbetec.network.request;

import rx.Subscriber;

/**
 * Subscriber with no-op callbacks; onAfter runs once the stream ends, by completion or error.
 */
public class EmptySubscriber<T> extends Subscriber<T> {

    @Override
    public void onCompleted() {
        onAfter();
    }

    @Override
    public void onError(Throwable e) {
        onAfter();
    }

    @Override
    public void onNext(T t) {
    }

    public void onAfter() {
    }
}
