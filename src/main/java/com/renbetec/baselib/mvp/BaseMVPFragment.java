/*
 * Fragment base that owns one presenter. It is created in onAttach and bound to its fragment
 * there, then attached to the host activity and view in initPresenter. Lifecycle, visibility and
 * lazy-load callbacks from LazyLoadFragment are forwarded to it. Some callbacks can arrive before
 * onAttach, so those forwards check the presenter for null first.
 */
package com.renbetec.baselib.mvp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.util.Preconditions;
import com.renbetec.baselib.util.ViewCache;

/**
 * MVP的Fragment基类
 */

public abstract class BaseMVPFragment<P extends FragmentPresenter<V>, V extends MvpView>
        extends LazyLoadFragment {
    protected ViewCache viewFinder;
    private P presenter;

    protected abstract P createPresenter();

    /**
     * V erases to MvpView, so only MvpView is checked at run time; a subclass must implement V or
     * override this.
     */
    @SuppressWarnings("unchecked")
    protected V createView() {
        return (V) this;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No null check is needed here because onAttach, which creates the presenter, runs before
        // onCreate.
        presenter.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        presenter.onSaveState(outState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The presenter survives detach and re-attach, so the same instance keeps its state.
        if (presenter == null) presenter = createPresenter();
        presenter.attachFragment(context, this);
    }

    @Override
    protected void initPresenter() {
        // Guards the cast on the next line: the host activity must extend BaseCoreActivity.
        Preconditions.check(getActivity() instanceof BaseCoreActivity, "请继承BaseCoreActivity");
        presenter.attach(((BaseCoreActivity) getActivity()), createView());
    }

    @Override
    protected void onContentViewCreated(View contentView) {
        super.onContentViewCreated(contentView);
        viewFinder = new ViewCache(getContentView());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        presenter.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        presenter.onDetach();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        presenter.onHiddenChanged(hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // setUserVisibleHint can be called before onAttach, while the presenter is still null.
        if (presenter != null) {
            presenter.onUserVisibleHint(isVisibleToUser);
        }
    }

    //可见通知
    @Override
    protected void onVisibleChanged(boolean visible) {
        super.onVisibleChanged(visible);
        if (presenter != null) {
            presenter.onVisible(visible);
        }
    }

    @Override
    protected void onDelayedVisible(boolean visible) {
        super.onDelayedVisible(visible);
        if (presenter != null) {
            presenter.onDelayedVisible(visible);
        }
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        if (presenter != null) {
            presenter.onLazyLoad();
        }
    }

    public P getPresenter() {
        return presenter;
    }

    public boolean isAlive() {
        // isAdded is checked first, so getActivity is not null when it is cast; the host must be a
        // BaseCoreActivity.
        return this.isAdded() && ((BaseCoreActivity) getActivity()).isAlive();
    }
}
