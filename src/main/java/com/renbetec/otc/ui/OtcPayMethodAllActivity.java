/*
 * Screen that lists every payment method the user can add. The presenter loads the methods,
 * installs its own adapter through setAdapter and reports the result through showPayMethods. The
 * activity only owns the vertical list with its dividers, the loading layout and the toolbar. A
 * retry tap on the loading layout asks the presenter to load again.
 */
package com.renbetec.otc.ui;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.renbetec.R;
import com.renbetec.app.BaseActivity;
import com.renbetec.baselib.util.ScreenUtils;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.mvp.MvpView;
import com.renbetec.baselib.adapter.recyclerview.EasyAdapter;
import com.renbetec.otc.bean.AdsFilterItem;
import com.renbetec.otc.persenter.OtcPayMethodAllPresenter;
import com.renbetec.view.LoadingLayout;
import com.renbetec.view.rv.CommonVerticalDividerItemDecoration;

import java.util.List;

public class OtcPayMethodAllActivity extends BaseActivity implements OtcPayMethodAllPresenter.AllPayMethodView {

    private Toolbar toolbar;

    private RecyclerView payMethodRecyclerView;
    private LoadingLayout loadingLayout;

    @Override
    protected ActivityPresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected MvpView createView() {
        return getView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_otc_pay_all_setting;
    }

    @Override
    protected void initViews() {
        loadingLayout = viewFinder.findView(R.id.loading_layout);
        payMethodRecyclerView = viewFinder.findView(R.id.pay_method_list);
        toolbar = viewFinder.findView(R.id.toolbar);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        payMethodRecyclerView.setLayoutManager(layoutManager);
        // Adds a divider between rows, drawn from the item background and an inset divider
        // drawable, with sizes of 10dp and 0.5dp.
        payMethodRecyclerView.addItemDecoration(new CommonVerticalDividerItemDecoration(ContextCompat.getDrawable(this,
                R.color.global_item_bg), ContextCompat.getDrawable(this, R.drawable.divider_with_left_margin_large), ScreenUtils.dpToPx(10f), ScreenUtils.dpToPx(0.5f), false));

        setupToolbar(toolbar, getResources().getString(R.string.otc_pay_method_add), true);
    }

    @Override
    protected void initData() {
        // A retry on the error state calls the same presenter load again.
        loadingLayout.setOnRetryClickListener(view -> ((OtcPayMethodAllPresenter) getPresenter()).loadPayMethods());
    }

    /**
     * Factory hook behind createPresenter so that a subclass can supply another presenter.
     */
    protected OtcPayMethodAllPresenter newPresenter() {
        return new OtcPayMethodAllPresenter();
    }

    protected OtcPayMethodAllPresenter.AllPayMethodView getView() {
        return this;
    }

    @Override
    public void showPayMethods(List<AdsFilterItem.PayMethodItem> payMethods) {
        if (payMethods == null || payMethods.isEmpty()) {
            getView().getLoadingLayout().showEmpty();
        } else {
            getView().getLoadingLayout().showContent();
        }
    }

    @Override
    public LoadingLayout getLoadingLayout() {
        return loadingLayout;
    }

    @Override
    public void setAdapter(EasyAdapter payMethodAllAdapter) {
        payMethodRecyclerView.setAdapter(payMethodAllAdapter);
    }
}
