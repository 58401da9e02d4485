/*
 * Forwards delayed visibility to FragmentPresenter, then stores it in a private flag that starts
 * false.
 */
package com.renbetec.app;

import com.renbetec.baselib.mvp.FragmentPresenter;
import com.renbetec.baselib.mvp.MvpView;

public class BaseFragmentPresenter<V extends MvpView> extends FragmentPresenter<V> {
    private boolean userVisible = false;
    @Override public void onDelayedVisible(boolean visible) {
        super.onDelayedVisible(visible);
        this.userVisible = visible;
    }
}
