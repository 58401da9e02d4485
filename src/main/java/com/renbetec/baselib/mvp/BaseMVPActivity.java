/*
 * Activity base that owns one presenter. The presenter is created and attached in onCreate, and
 * every lifecycle, permission, saved-state and activity-result callback is then forwarded to it
 * after the super call. Because the presenter is null until onCreate runs, none of these forwards
 * may run earlier.
 */
package com.renbetec.baselib.mvp;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.util.ViewCache;

/**
 * MVP的Activity基类
 */

public abstract class BaseMVPActivity<P extends ActivityPresenter<V>, V extends MvpView>
        extends BaseCoreActivity {
    protected ViewCache viewFinder;
    private P presenter;

    protected abstract P createPresenter();

    /**
     * V erases to MvpView, so the cast checks only MvpView at run time; a subclass must implement
     * V or override this.
     */
    @SuppressWarnings("unchecked")
    protected V createView() {
        return (V) this;
    }

    protected abstract void setupViews();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view cache is built before setupViews so that setupViews can use it.
        viewFinder = new ViewCache(this);
        setupViews();
        // The presenter is created only after setupViews, so its attach sees views that are
        // already set up.
        presenter = createPresenter();
        presenter.attach(this, createView());
    }

    /**
     * Returns null until onCreate has run.
     */
    protected P getPresenter() {
        return presenter;
    }

    @Override
    protected void onStart() {
        super.onStart();
        presenter.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenter.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        presenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        presenter.onSaveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        presenter.onRestoreState(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.onActivityResult(requestCode, resultCode, data);
    }
}
