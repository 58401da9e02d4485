/*
 * Hosts a record list for a margin pair and lends its views to TransferOrderPresenter. The
 * activity only inflates the layout and titles the toolbar by the page type in the intent. It
 * hands out the refresh layout, recycler view and loading layout through the view interface
 * getters. Loading, paging and row binding are left to the presenter, which reaches the list only
 * through these getters.
 */
package com.renbetec.finance.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.renbetec.R;
import com.renbetec.app.BaseActivity;
import com.renbetec.finance.presenter.TransferOrderPresenter;
import com.renbetec.view.LoadingLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

/**
 * The records of a margin pair ("symbol"): its transfers ("margin_finance_page" "type_margin") or
 * its loans ("type_load_repay").
 */
public class TransferOrderActivity extends BaseActivity implements TransferOrderPresenter.TransferOrderView {

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LoadingLayout loadingLayout;

    @Override
    protected TransferOrderPresenter createPresenter() {
        return new TransferOrderPresenter();
    }

    @Override
    protected TransferOrderPresenter.TransferOrderView createView() {
        return this;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_transfer_order;
    }

    @Override
    protected void initViews() {
        // Only the exact extra "type_load_repay" gives the loan title; any other value, or none,
        // gives the transfer title.
        boolean loans = "type_load_repay".equals(getIntent().getStringExtra("margin_finance_page"));
        setupToolbar((Toolbar) viewFinder.findView(R.id.toolbar),
                getString(loans ? R.string.transfer_order_loan_title : R.string.transfer_order_transfer_title), true);
        // A vertical LinearLayoutManager is attached here, so the list has a layout manager before
        // the presenter can reach it through getRecyclerView.
        recyclerView = (RecyclerView) viewFinder.findView(R.id.transfer_order_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        refreshLayout = (SmartRefreshLayout) viewFinder.findView(R.id.transfer_order_refresh);
        loadingLayout = (LoadingLayout) viewFinder.findView(R.id.loading_layout);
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
        return recyclerView;
    }
}
