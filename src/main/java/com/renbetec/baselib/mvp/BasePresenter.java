/*
 * Presenter base that holds the host activity strongly and the view only through a weak reference.
 * attach must run before the resource helpers are used. Every lifecycle hook is an empty default
 * for subclasses to override.
 */
package com.renbetec.baselib.mvp;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.StringRes;

import com.renbetec.baselib.core.BaseCoreActivity;

import java.lang.ref.WeakReference;

/**
 * Presenter基类
 */

public class BasePresenter<V extends MvpView> {

    /**
     * Null until attach; getRes and the string helpers fail before then.
     */
    private BaseCoreActivity activity;

    protected BaseCoreActivity getActivity() {
        return activity;
    }

    /**
     * A weak reference, so the presenter does not by itself keep the view alive.
     */
    private WeakReference<V> viewRef;

    @SuppressWarnings("unused")
    public V getView() {
        // Returns null before attach, or once the view has been garbage-collected.
        return viewRef == null ? null : viewRef.get();
    }

    @SuppressWarnings("unused")
    public Resources getRes() {
        return activity.getResources();
    }

    @SuppressWarnings("unused")
    public String getStringRes(@StringRes int resId) {
        return this.getRes().getString(resId);
    }

    @SuppressWarnings("unused")
    public String getFormattedString(@StringRes int resId, Object... formatArgs) {
        return this.getRes().getString(resId, formatArgs);
    }

    /*****************************************/
    //activity生命周期

    public void attach(BaseCoreActivity activity, V view) {
        // Calling attach again replaces both the activity and the view.
        this.activity = activity;
        viewRef = new WeakReference<>(view);
    }

    public void onStart() {
    }

    /**
     * Overrides of onResume and onStop are flagged by lint unless they call super.
     */
    @CallSuper
    public void onResume() {
    }

    public void onPause() {
    }

    @CallSuper
    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onRestoreState(Bundle savedInstanceState) {
    }

    public void onSaveState(Bundle outState) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

}
