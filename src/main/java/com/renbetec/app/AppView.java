package com.renbetec.app;

import rx.subjects.BehaviorSubject;

/**
 * View contract: loading dialog, lifecycle event stream and visibility flag. HuobiView's
 * hideLoading leads to dismissLoading unless a screen declares its own.
 */
public interface AppView extends HuobiView {


    void showLoading(String title, String message, boolean cancelable);

    BehaviorSubject<Integer> lifecycleEvents();

    boolean isActive();

    default void hideLoading() { dismissLoading(); }

}
