/*
 * Works out whether a fragment is really on screen from its user-visible hint, its own and its
 * parents' hidden state, and resume or pause. It reports onVisibleChanged only when that state
 * flips, then reports onDelayedVisible 50 ms later on the main thread. It calls onLazyLoad when
 * the fragment first becomes visible with its view created. Both the view-created and loaded flags
 * stay set for the life of the instance.
 */
package com.renbetec.baselib.mvp;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renbetec.baselib.core.BaseCoreFragment;
import com.renbetec.baselib.util.Logger;
import com.renbetec.baselib.util.MainThreadHandler;

/**
 * 懒加载Fragment
 */

abstract class LazyLoadFragment extends BaseCoreFragment {

    /**
     * Set only by onLazyLoad, and only if an override calls super; otherwise lazy loading may
     * repeat.
     */
    private boolean dataLoaded;     //懒加载数据是否完成

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // If the hint arrives before the view exists, the lazy load happens later in
        // onActivityCreated.
        if (isVisibleToUser && viewCreated && !dataLoaded) {
            onLazyLoad();   //懒加载回调
        }

        if (viewCreated && this.isAdded()) {
            //设置fragment是否可见
            dispatchVisible(isVisibleToUser && !isHiddenInHierarchy());
        }
    }

    /**
     * A LazyLoadFragment parent is checked recursively up the chain; any other parent is checked
     * only one level up.
     */
    public boolean isHiddenInHierarchy() {
        //是否隐藏 -- 考虑父fragment的影响
        if (getParentFragment() == null) {
            return isHidden();
        } else if (getParentFragment() instanceof LazyLoadFragment) {
            return ((LazyLoadFragment) getParentFragment()).isHiddenInHierarchy() || isHidden();
        } else {
            return isHidden() || getParentFragment().isHidden();
        }
    }

    /**
     * Set in onCreateView and never cleared, so later hint changes still act after the view is
     * destroyed.
     */
    private boolean viewCreated;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewCreated = true;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The hint defaults to true for fragments not managed by a pager, so ordinary fragments
        // lazy-load here.
        if (getUserVisibleHint() && !dataLoaded) {
            onLazyLoad();   //懒加载回调
        }
    }

    /**
     * 懒加载回调基类
     */
    protected void onLazyLoad() {
        this.dataLoaded = true;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // This uses only this fragment's own hidden flag, unlike onResume, which checks the whole
        // parent chain.
        dispatchVisible(!hidden && getUserVisibleHint());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.isAdded()) {
            dispatchVisible(!isHiddenInHierarchy() && getUserVisibleHint());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.isAdded()) {
            // A paused fragment always counts as not visible, whatever its hint or hidden state.
            dispatchVisible(false);
        }
    }

    /**
     * Starts as false, so a first dispatch of false is swallowed and the first event seen is
     * always true.
     */
    private boolean lastVisible = false;

    /**
     * 分发可见状态，仅在状态改变时回调
     */
    private void dispatchVisible(boolean visible) {
        // 如果发现重复调用，请将这部分return忽略掉
        if (lastVisible == visible) {
            // Drops repeats; for example, onResume reporting true and then
            // setUserVisibleHint(true) gives one callback.
            return;
        }

        lastVisible = visible;
        onVisibleChanged(visible);    //通知回调可见状态
    }

    /**
     * These are fixed instances so that removeCallbacks can cancel one still pending.
     */
    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            onDelayedVisible(true);
        }
    };
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            onDelayedVisible(false);
        }
    };

    /**
     * 可见性回调 （立即回调，可能会出现抖动）
     * -- 可做一些资源回收（断开监听）之类的操作
     */
    protected void onVisibleChanged(boolean visible) {
        Logger.info(this.getClass().getSimpleName() + "------enter------  visible:" + visible);
        // 延时50ms回调
        MainThreadHandler.getInstance().removeCallbacks(showRunnable);
        MainThreadHandler.getInstance().removeCallbacks(hideRunnable);
        if (visible) {
            MainThreadHandler.getInstance().postDelayed(showRunnable, 50);
        } else {
            MainThreadHandler.getInstance().postDelayed(hideRunnable, 50);
        }

    }

    /**
     * 可见性回调 （延时回调，解决抖动问题，但延时操作又会对延时资源操作带来不可预计的问题）
     * -- 可做一些资源回收（断开监听）之类的操作
     */
    protected void onDelayedVisible(boolean visible) {
    }

}
