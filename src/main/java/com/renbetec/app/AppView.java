package com.renbetec.app;

import com.renbetec.baselib.mvp.MvpView;

import rx.subjects.BehaviorSubject;

/**
 * View contract: loading dialog, lifecycle event stream and visibility flag.
 */
public interface AppView extends MvpView {


    void showLoading2(String title, String message, boolean cancelable);

    BehaviorSubject<Integer> getActivity2();

    boolean getView15();

}
