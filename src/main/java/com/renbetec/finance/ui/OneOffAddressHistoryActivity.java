/*
 * Shows a refreshable, loading-aware list for this history screen and exposes its widgets to the
 * presenter through the view interface's getters. initViews looks up the list, refresh layout,
 * loading layout and toolbar, and gives the list a vertical layout and a divider decoration.
 * initData is empty, so the activity itself starts no loading.
 */
package com.renbetec.finance.ui;

import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.renbetec.R;
import com.renbetec.app.BaseActivity;
import com.renbetec.baselib.util.ScreenUtils;
import com.renbetec.finance.presenter.OneOffAddressHistoryPresenter;
import com.renbetec.view.LoadingLayout;
import com.renbetec.view.rv.CommonVerticalDividerItemDecoration;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class OneOffAddressHistoryActivity extends BaseActivity implements OneOffAddressHistoryPresenter.OneOffAddressHistoryView {
    private CoordinatorLayout rootLayout;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView historyRecyclerView;
    private LoadingLayout loadingLayout;
    private LinearLayoutManager layoutManager;
    private Toolbar toolbar;

    @Override
    protected OneOffAddressHistoryPresenter createPresenter() {
        return new OneOffAddressHistoryPresenter();
    }

    @Override
    protected OneOffAddressHistoryPresenter.OneOffAddressHistoryView createView() {
        return this;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_one_off_address_history;
    }

    @Override
    protected void initViews() {
        clearWindowBackground();

        historyRecyclerView = (RecyclerView) viewFinder.findView(R.id.hisory_order_rv);
        // The decoration is built from the item background colour (ContextCompat returns a
        // drawable for a colour resource), a divider drawable, and sizes of 10dp and 0.5dp
        // converted to pixels.
        CommonVerticalDividerItemDecoration decoration = new CommonVerticalDividerItemDecoration(ContextCompat.getDrawable(this, R.color.global_item_bg)
                , ContextCompat.getDrawable(this, R.drawable.divider_with_left_margin)
                , ScreenUtils.dpToPx(10f), ScreenUtils.dpToPx(.5f), false);
        historyRecyclerView.addItemDecoration(decoration);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        historyRecyclerView.setLayoutManager(layoutManager);

        refreshLayout = (SmartRefreshLayout) viewFinder.findView(R.id.tradePtrFrame);
        loadingLayout = (LoadingLayout) viewFinder.findView(R.id.loading_layout);
        toolbar = (Toolbar) viewFinder.findView(R.id.toolbar);
        rootLayout = (CoordinatorLayout) viewFinder.findView(R.id.cl_root);
        gIOignoreView(rootLayout);

        // The toolbar gets the history title; the final true is passed to setupToolbar along with
        // it.
        setupToolbar(toolbar, getString(R.string.currency_deposit_one_off_address_history_title), true);
    }

    @Override
    protected void initData() {

    }

    @Override
    public LoadingLayout getLoadingLayout() {
        return loadingLayout;
    }

    @Override
    public SmartRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    @Override
    public RecyclerView getRecyclerView() {
        return historyRecyclerView;
    }
}
