/*
 * Shows one currency's available, on-order and estimated amounts in a collapsing header, above a
 * refreshable list, with entry points to its records, to transfer and to OTC ads. The presenter
 * fills the header through showDetail, which also stores coinName. The click handlers set up in
 * initData read coinName, so the records and transfer actions do nothing until showDetail has run.
 * A successful return from any started activity makes the presenter refresh the list.
 */
package com.renbetec.finance.ui;

import android.content.Intent;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.app.BaseActivity;
import com.renbetec.baselib.util.NumberUtils;
import com.renbetec.baselib.util.ScreenUtils;
import com.renbetec.currencyconfig.pricing.CurrencyPricing;
import com.renbetec.finance.bean.LegalDetailInfo;
import com.renbetec.finance.presenter.OtcCurrencyDetailPresenter;
import com.renbetec.otc.helper.CoinCache;
import com.renbetec.otc.repository.OtcRemoteApi;
import com.renbetec.view.LoadingLayout;
import com.renbetec.view.collapsingtoolbarlayout.CollapsingToolbarLayout;
import com.renbetec.view.rv.VerticalDividerItemDecoration;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.Locale;

public class OtcCurrencyDetailActivity extends BaseActivity implements OtcCurrencyDetailPresenter.DetailView {

    private SmartRefreshLayout refreshLayout;
    private RecyclerView withdrawRecyclerView;
    private LoadingLayout loadingLayout;
    private TextView availableAmountText;
    private TextView onOrdersAmountText;
    private TextView estimateAmountText;

    private View transferButton;
    private View transferLayout;
    private AppBarLayout appBarLayout;
    private View otcButton;
    private View otcLayout;
    private TextView detailText;
    private TextView exchangeText;
    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbar;
    /**
     * Null until showDetail sets it; the records and transfer handlers check it before acting.
     */
    private String coinName;
    private TextView estimateDescText;
    private CoordinatorLayout rootLayout;

    @Override
    protected OtcCurrencyDetailPresenter createPresenter() {
        return new OtcCurrencyDetailPresenter();
    }

    @Override
    protected OtcCurrencyDetailPresenter.DetailView createView() {
        return this;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_balance_otc_currency_detail;
    }

    @Override
    protected void initViews() {
        clearWindowBackground();

        loadingLayout = (LoadingLayout) viewFinder.findView(R.id.loading_layout);
        withdrawRecyclerView = (RecyclerView) viewFinder.findView(R.id.currency_detail_withdraw_list);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        withdrawRecyclerView.setLayoutManager(manager);
        withdrawRecyclerView.addItemDecoration(new VerticalDividerItemDecoration(
                ContextCompat.getDrawable(this, R.color.global_divider_color), ScreenUtils.dpToPx(0.5f), false, true));

        refreshLayout = (SmartRefreshLayout) viewFinder.findView(R.id.currency_detail_withdraw_refresh_layout);

        availableAmountText = (TextView) viewFinder.findView(R.id.currency_detail_avaialbe_amount);
        onOrdersAmountText = (TextView) viewFinder.findView(R.id.currency_detail_onorders_amount);
        estimateAmountText = (TextView) viewFinder.findView(R.id.currency_detail_estimate_amount);

        transferButton = viewFinder.findView(R.id.currency_detail_transfer);
        transferLayout = viewFinder.findView(R.id.currency_detail_transfer_layout);

        appBarLayout = (AppBarLayout) viewFinder.findView(R.id.currency_detail_appbar_layout);

        otcButton = viewFinder.findView(R.id.currency_detail_otc);
        otcLayout = viewFinder.findView(R.id.currency_detail_otc_layout);
        detailText = (TextView) viewFinder.findView(R.id.currency_detail_detail);
        exchangeText = (TextView) viewFinder.findView(R.id.currency_detail_exchange);
        estimateDescText = (TextView) viewFinder.findView(R.id.currency_detail_desc_estimate);
        // The current currency code is uppercased with Locale.US, so the label does not depend on
        // the device language's casing rules.
        estimateDescText.setText(String.format(getResources().getString(R.string.currency_detail_estimate),
                CurrencyPricing.getCurrentCurrencyCode().toUpperCase(Locale.US)));
        toolbar = (Toolbar) viewFinder.findView(R.id.currency_detail_toolbar);
        collapsingToolbar = (CollapsingToolbarLayout) viewFinder.findView(R.id.currency_detail_collapsing_toolbar);
        toolbar.setTitle(getResources().getString(R.string.currency_order_detail));
        setupToolbar(toolbar, getResources().getString(R.string.currency_order_detail), true);

        rootLayout = (CoordinatorLayout) viewFinder.findView(R.id.cl_root);
        gIOignoreView(rootLayout);
    }

    @Override
    protected void initData() {
        // Opens the records screen with the coin passed as the "coin_name" extra, but only once
        // coinName is known.
        detailText.setOnClickListener(v -> {
            if (coinName != null) {
                Intent intent = new Intent();
                intent.putExtra("coin_name", coinName);
                intent.setClass(this, OtcCurrencyFinanceRecordActivity.class);
                startActivity(intent);
            }
        });

        transferButton.setOnClickListener(v -> openTransferPage());

        // This listener is always registered; whether the button can be seen is decided later by
        // showDetail through otcLayout.
        otcButton.setOnClickListener(v -> OtcRemoteApi.openPublicAdsForCoin(this, CoinCache.getCoinId(coinName)));

        // canUseOtc is checked only once, here, so exchangeText becomes clickable only if OTC was
        // usable when initData ran; showDetail hides the view separately.
        if (OtcRemoteApi.canUseOtc()) {
            exchangeText.setOnClickListener(v -> OtcRemoteApi.openPublicAdsForCoin(this, CoinCache.getCoinId(coinName)));
        }
    }

    /**
     * Does nothing while coinName is still null, so an early tap before showDetail is ignored.
     */
    private void openTransferPage() {
        if (coinName != null) {
            OtcTransferActivity.start(this, coinName);
        }
    }

    @Override
    public SmartRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    @Override
    public RecyclerView getRecyclerView() {
        return withdrawRecyclerView;
    }

    @Override
    public LoadingLayout getLoadingLayout() {
        return loadingLayout;
    }

    @Override
    public void showDetail(LegalDetailInfo detail) {
        // Stores the currency for the click handlers before anything is drawn.
        coinName = detail.getCurrency();
        String availableText = detail.getAvailableAble();
        // Available and on-order amounts both go through formatSignificant with 12 and 8; the
        // estimate is shown exactly as received.
        availableText = NumberUtils.formatSignificant(availableText, 12, 8);
        String onOrdersText = detail.getOnOrders();
        onOrdersText = NumberUtils.formatSignificant(onOrdersText, 12, 8);

        availableAmountText.setText(availableText);
        onOrdersAmountText.setText(onOrdersText);
        estimateAmountText.setText(detail.getEstimateAmount());
        // The title is the uppercased currency, or "--" when the detail has none.
        collapsingToolbar.setTitle(coinName != null ? coinName.toUpperCase(Locale.US) : "--");
        int color = ContextCompat.getColor(this, R.color.currency_detail_main_textcolor);
        collapsingToolbar.setCollapsedTitleTextColor(color);
        collapsingToolbar.setExpandedTitleColor(color);

        int status = detail.getStatus();
        // Status bits decide the actions. Example: status 2 or 3 hides transfer, while 0 or 1
        // shows it.
        if ((status & 2) != 0) {
            transferLayout.setVisibility(View.GONE);
        } else {
            transferLayout.setVisibility(View.VISIBLE);
        }

        // The OTC views need bit 1 clear and OTC usable. Example: status 0 or 2 with OTC usable
        // shows them, while status 1 or 3 hides them either way.
        if ((status & 1) == 0 && OtcRemoteApi.canUseOtc()) {
            exchangeText.setVisibility(View.VISIBLE);
            otcLayout.setVisibility(View.VISIBLE);

        } else {
            exchangeText.setVisibility(View.GONE);
            otcLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code counts; only a RESULT_OK result triggers the refresh.
        if (resultCode == RESULT_OK) {
            ((OtcCurrencyDetailPresenter) getPresenter()).refreshList();
        }
    }
}
