/*
 * Shows a list of banks inside a LoadingLayout, and the presenter provides all of the list's
 * content and behaviour. The presenter builds an EasyAdapter of CloudBankBean and hands it in
 * through setAdapter, and reaches the loading, empty and error states through getLoadingLayout.
 * Retry calls the presenter's loadBanks again. The screen sets up the search-style layout and a
 * toolbar with an empty title.
 */
package com.renbetec.cloud.kyc.ui;

import android.graphics.drawable.InsetDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.app.BaseActivity;
import com.renbetec.baselib.adapter.recyclerview.EasyAdapter;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.mvp.MvpView;
import com.renbetec.baselib.util.ScreenUtils;
import com.renbetec.cloud.kyc.bean.CloudBankBean;
import com.renbetec.cloud.kyc.presenter.CloudBankListPresenter;
import com.renbetec.view.LoadingLayout;
import com.renbetec.view.rv.CommonVerticalDividerItemDecoration;

public class CloudSelectBankActivity extends BaseActivity implements CloudBankListPresenter.BankListView {
    private RecyclerView recyclerView;
    private TextView cancelButton;
    private EditText searchEdit;
    private LoadingLayout loadingLayout;
    private Toolbar toolbar;

    @Override
    protected ActivityPresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected MvpView createView() {
        return getUI();
    }

    protected CloudBankListPresenter newPresenter() {
        return new CloudBankListPresenter();
    }

    protected CloudBankListPresenter.BankListView getUI() {
        return this;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.cloud_listview_select_bank;
    }

    @Override
    protected void initViews() {
        recyclerView = (RecyclerView) viewFinder.findView(R.id.cloud_recyclerview_bank);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The divider colour is wrapped in an InsetDrawable with 15dp on the left and right, so
        // each line stops 15dp short of both edges. The row background and the 10dp and 0.5dp
        // sizes are passed to the decoration.
        recyclerView.addItemDecoration(new CommonVerticalDividerItemDecoration(
                ContextCompat.getDrawable(this, R.color.global_item_bg),
                new InsetDrawable(ContextCompat.getDrawable(this, R.color.global_divider_color),
                        ScreenUtils.dpToPx(15.0F), 0, ScreenUtils.dpToPx(15.0F), 0),
                ScreenUtils.dpToPx(10.0F), ScreenUtils.dpToPx(0.5f), true));
        cancelButton = (TextView) viewFinder.findView(R.id.choose_country_cancel);
        searchEdit = (EditText) viewFinder.findView(R.id.choose_country_edit);
        loadingLayout = (LoadingLayout) viewFinder.findView(R.id.cloud_bank_select_layout);
        // The search-style empty view is what the LoadingLayout shows in its empty state.
        View emptyView = LayoutInflater.from(this).inflate(R.layout.common_empty_search_view, null);
        loadingLayout.setEmptyView(emptyView);

        toolbar = (Toolbar) viewFinder.findView(R.id.toolbar);
        // The title is left blank while the back navigation stays enabled.
        setupToolbar(toolbar, "", true);
    }

    /**
     * The presenter reaches the loading, empty and error states only through this method.
     */
    @Override
    public LoadingLayout getLoadingLayout() {
        return loadingLayout;
    }

    @Override
    protected void initData() {
        // Retry re-runs the presenter's bank load.
        loadingLayout.setOnRetryClickListener(v -> ((CloudBankListPresenter) getPresenter()).loadBanks());
    }

    @Override
    public void setAdapter(EasyAdapter<CloudBankBean> easyAdapter) {
        recyclerView.setAdapter(easyAdapter);
    }
}
