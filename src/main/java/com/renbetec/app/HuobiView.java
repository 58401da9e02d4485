package com.renbetec.app;

import com.renbetec.baselib.mvp.MvpView;

import rx.Observable;

/**
 * View contract of the app's screens: loading dialog, activity flags and the lifecycle event
 * stream (2 resume, 3 pause, 5 destroy, 9 destroy view).
 */
public interface HuobiView extends MvpView {

    void showLoading(String title, String message, boolean cancelable);

    void hideLoading();

    boolean isActive();

    Observable<Integer> lifecycleEvents();
}
