package com.renbetec.baselib.core;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renbetec.baselib.util.Logger;

/**
 * Base fragment: the content view comes from whichever create hook a subclass overrides; then
 * onContentViewCreated, initPresenter and j run in that order.
 */
public abstract class BaseCoreFragment extends Fragment {

    private View contentView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger.info(this.getClass().getSimpleName() + "------onCreateView------");
        contentView = createContentView(inflater, container, savedInstanceState);
        onContentViewCreated(contentView);
        j(contentView);
        initPresenter();
        return contentView;
    }

    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateContentView(inflater, container, savedInstanceState);
    }

    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateContentView(inflater, container, savedInstanceState);
    }

    protected View inflateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateView(inflater, container, savedInstanceState);
    }

    protected View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(inflater, container, savedInstanceState);
    }

    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateView2(inflater, container, savedInstanceState);
    }

    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateView3(inflater, container, savedInstanceState);
    }

    protected View onCreateView3(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    protected void onContentViewCreated(View contentView) {
    }

    protected void initPresenter() {
    }

    // Runs after the presenter is attached; subclasses set up their views here.
    protected void j(View contentView) {
    }

    public View getContentView() {
        return contentView;
    }

    public View getRootView() {
        return contentView;
    }

    public boolean isViewAlive() {
        return isAdded() && contentView != null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView = null;
    }
}
