package com.renbetec.app;

import rx.subjects.BehaviorSubject;

/**
 * View contract: loading dialog, lifecycle event stream and visibility flag. The other HuobiView
 * names lead to these members.
 */
public interface AppView extends HuobiView {


    void showLoading(String title, String message, boolean cancelable);

    BehaviorSubject<Integer> lifecycleEvents();

    boolean isActive();

    default void showLoading(String title, String message) { showAlert(title, message); }

    default void hideLoading() { dismissLoading(); }

    default boolean isViewActive() { return isActive(); }

}
