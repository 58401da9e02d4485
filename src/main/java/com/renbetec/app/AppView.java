package com.renbetec.app;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * View contract: loading dialog, lifecycle event stream and visibility flag. The HuobiView names
 * lead to these members.
 */
public interface AppView extends HuobiView {


    void showLoading2(String title, String message, boolean cancelable);

    BehaviorSubject<Integer> getActivity2();

    boolean getView15();

    default void showLoading(String title, String message) { showAlert(title, message); }

    default void showLoading(String title, String message, boolean cancelable) { showLoading2(title, message, cancelable); }

    default void hideLoading() { dismissLoading(); }

    default boolean isActive() { return getView15(); }

    default boolean isViewActive() { return getView15(); }

    default Observable<Integer> lifecycleEvents() { return getActivity2(); }

}
