/*
 * Builds a fragment's view through overridable hooks called in a fixed order from onCreateView,
 * and keeps the built view until onDestroyView.
 */
package com.renbetec.baselib.core;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renbetec.baselib.util.Logger;

/**
 * Base fragment: the content view comes from createContentView; then onContentViewCreated,
 * setupViews and initPresenter run in that order.
 */
public abstract class BaseCoreFragment extends Fragment {

    private View contentView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger.info(this.getClass().getSimpleName() + "------onCreateView------");
        // The default createContentView returns null, so a subclass that does not override it
        // hands null to every later hook and to the system.
        contentView = createContentView(inflater, container, savedInstanceState);
        onContentViewCreated(contentView);
        setupViews(contentView);
        initPresenter();
        return contentView;
    }

    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    protected void onContentViewCreated(View contentView) {
    }

    protected void initPresenter() {
    }

    // Runs before the presenter is attached; subclasses set up their views here.
    protected void setupViews(View contentView) {
    }

    public View getContentView() {
        return contentView;
    }

    /**
     * Returns the same field as getContentView.
     */
    public View getRootView() {
        return contentView;
    }

    /**
     * False before the view is built, after onDestroyView clears it, and while the fragment is not
     * added.
     */
    public boolean isViewAlive() {
        return isAdded() && contentView != null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the field makes isViewAlive false and drops the reference to the destroyed
        // view.
        contentView = null;
    }
}
