/*
 * Shows a vertical list whose adapter the presenter builds and hands in through setAdapter, so
 * this class only sets up the list, its dividers, the toolbar and the loading layout. The
 * presenter gets the loading layout through getLoadingLayout, and the retry control calls the
 * presenter's refresh.
 */
package com.renbetec.finance.ui;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.renbetec.R;
import com.renbetec.app.BaseActivity;
import com.renbetec.baselib.adapter.recyclerview.EasyAdapter;
import com.renbetec.baselib.util.ScreenUtils;
import com.renbetec.finance.bean.SettingItem;
import com.renbetec.finance.presenter.WithdrawListPresenter;
import com.renbetec.view.LoadingLayout;
import com.renbetec.view.rv.CommonVerticalDividerItemDecoration;

public class WithDrawListActivity
        extends BaseActivity
        implements WithdrawListPresenter.WithdrawListView {

    private RecyclerView recyclerView;

    private LoadingLayout loadingLayout;

    private Toolbar toolbar;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_withdraw;
    }

    @Override
    protected void initViews() {
        clearWindowBackground();
        recyclerView = (RecyclerView) viewFinder.findView(R.id.withdraw_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Divider sizes of 10dp and 0.5dp are converted to pixels for the screen's density before
        // reaching the decoration, along with the item background and the left-margin divider
        // drawable.
        recyclerView.addItemDecoration(new CommonVerticalDividerItemDecoration(
                ContextCompat.getDrawable(this, R.color.global_item_bg),
                ContextCompat.getDrawable(this, R.drawable.divider_with_left_margin),
                ScreenUtils.dpToPx(10.0f), ScreenUtils.dpToPx(0.5f), false));

        loadingLayout = (LoadingLayout) viewFinder.findView(R.id.loading_layout);

        toolbar = (Toolbar) viewFinder.findView(R.id.withdraw_list_toolbar);
        // The toolbar gets an empty title and a back control.
        setupToolbar(toolbar, "", true);
    }

    @Override
    protected void initData() {
        // Retry only calls the presenter; the activity does not change the loading layout itself.
        loadingLayout.setOnRetryClickListener(v -> ((WithdrawListPresenter) getPresenter()).refresh());
    }

    @Override
    public void setAdapter(EasyAdapter<SettingItem> easyAdapter) {
        recyclerView.setAdapter(easyAdapter);
    }

    @Override
    protected WithdrawListPresenter createPresenter() {
        return new WithdrawListPresenter();
    }

    @Override
    protected WithdrawListPresenter.WithdrawListView createView() {
        return this;
    }

    @Override
    public LoadingLayout getLoadingLayout() {
        return loadingLayout;
    }
}
