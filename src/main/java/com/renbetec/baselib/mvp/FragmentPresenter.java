/*
 * Presenter for BaseMVPFragment. It keeps the fragment given by attachFragment and adds empty
 * hooks for fragment-only events: view teardown, detach, hidden and user-visible changes, raw and
 * delayed visibility, and lazy loading.
 */
package com.renbetec.baselib.mvp;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

public abstract class FragmentPresenter<V extends MvpView> extends BasePresenter<V> {

    private BaseMVPFragment fragment;

    /**
     * Called from the fragment's onAttach before attach; the context is not stored.
     */
    public void attachFragment(Context context, BaseMVPFragment fragment) {
        this.fragment = fragment;
    }

    public void onActivityCreated(Bundle savedInstanceState) {

    }

    public BaseMVPFragment getFragment() {
        return fragment;
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {

    }

    public void onDestroyView() {

    }

    public void onDetach() {

    }

    public void onHiddenChanged(boolean hidden) {

    }

    public void onUserVisibleHint(boolean isVisibleToUser) {

    }

    /**
     * Fires immediately on each change in real visibility, so quick toggles all arrive here.
     */
    public void onVisible(boolean visible) {
    }

    //一个时间控制，避免出现一闪而过的抖动
    public void onDelayedVisible(boolean visible) {

    }

    //懒加载回调，如有事件绑定等，在这里进行
    public void onLazyLoad() {
    }
}
