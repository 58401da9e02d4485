/*
 * Abstract base for lock-order list fragments. It inflates a shared layout and looks up the
 * recycler view, refresh layout and loading layout. It gives the list a divider decoration and a
 * vertical linear layout manager, and hands the three views out through the LockOrderPageView
 * getters. Subclasses choose the presenter and view types, and the presenter must extend
 * CloudLockBasePresenter.
 */
package com.renbetec.lock.ui;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renbetec.R;
import com.renbetec.app.BaseFragment;
import com.renbetec.baselib.util.ScreenUtils;
import com.renbetec.lock.presenter.CloudLockBasePresenter;
import com.renbetec.page.PageLoader;
import com.renbetec.view.LoadingLayout;
import com.renbetec.view.rv.CommonVerticalDividerItemDecoration;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public abstract  class CloudLockCabinAbstractFragment<P extends CloudLockBasePresenter<V>, V extends PageLoader.PageHost>
        extends BaseFragment<P, V> implements LockOrderPageView {
    private LinearLayoutManager layoutManager;
    private RecyclerView        recyclerView;
    private SmartRefreshLayout  refreshLayout;
    private LoadingLayout       loadingLayout;

    @Override
    protected void initViews() {
        super.initViews();
        // The ids must exist in the layout inflated by createContentView, or these fields stay
        // null.
        recyclerView = viewFinder.findView(R.id.cloud_lock_fragment_rv);
        refreshLayout = viewFinder.findView(R.id.cloud_refresh_layout);
        loadingLayout = viewFinder.findView(R.id.loading_layout);
        // The decoration takes the item-background and divider colors, 20dp and 0dp size values
        // converted to pixels, and a true flag.
        recyclerView.addItemDecoration(new CommonVerticalDividerItemDecoration(ContextCompat.getDrawable(getActivity(), R.color.global_item_bg), ContextCompat.getDrawable(getActivity(), R.color.global_divider_color), ScreenUtils.dpToPx(20.0F), ScreenUtils.dpToPx(0.0F), true));
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    protected View createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the fragment host attaches the returned view itself.
        return layoutInflater.inflate(R.layout.fragmen_cloud_lock_cabin, viewGroup, false);
    }

    @Override
    public SmartRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public LoadingLayout getLoadingLayout() {
        return loadingLayout;
    }
}
