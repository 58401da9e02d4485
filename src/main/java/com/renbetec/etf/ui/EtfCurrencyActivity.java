/*
 * Shows one ETF currency's balance: the available and on-order amounts, a fiat estimate of their
 * sum, and entries to trade, view records, purchase or redeem. The presenter pushes a
 * BalanceDetailInfo into showBalanceInfo, which also stores currency and tradeType. The click
 * handlers read those fields, so their targets depend on that call having happened first. Purchase
 * and redemption taps re-fetch the ETF config and check its status before opening the next screen.
 * An OK result from a started screen makes the presenter reload the page.
 */
package com.renbetec.etf.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.app.BaseActivity;
import com.renbetec.baselib.config2.TabKeys;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.mvp.MvpView;
import com.renbetec.baselib.util.NumberUtils;
import com.renbetec.baselib.util.ScreenUtils;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.currencyconfig.pricing.CurrencyPricing;
import com.renbetec.currencyconfig.pricing.SymbolHelper;
import com.renbetec.etf.api.EtfApi;
import com.renbetec.etf.presenter.EtfCurrencyPresenter;
import com.renbetec.finance.bean.BalanceDetailInfo;
import com.renbetec.network.request.ProgressSubscriber;
import com.renbetec.trade.bean.TradeType;
import com.renbetec.utils.RxTransformers;
import com.renbetec.view.LoadingLayout;
import com.renbetec.view.collapsingtoolbarlayout.CollapsingToolbarLayout;
import com.renbetec.view.rv.VerticalDividerItemDecoration;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * etf单币种首页
 */
public class EtfCurrencyActivity extends BaseActivity implements EtfCurrencyPresenter.EtfCurrencyView {

    private LoadingLayout loadingLayout;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView withdrawList;
    //可用余额
    private TextView availableAmountView;
    //冻结余额
    private TextView onOrdersAmountView;
    //折合法币
    private TextView estimateAmountView;
    //申购购
    private View purchaseLayout;
    //赎回
    private View redemptionLayout;
    //申购赎回交易详情按钮
    private TextView detailView;
    //跳转交易按钮
    private View tradeButton;
    //跳转交易视图
    private View tradeLayout;
    private TextView estimateDescView;

    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbar;
    /**
     * Set only in showBalanceInfo and read by every click handler; it is null until the presenter
     * has delivered a balance.
     */
    private String currency;
    private TradeType tradeType;
    private CoordinatorLayout rootLayout;

    /**
     * Delegates to the overridable factory so a subclass can supply another presenter.
     */
    @Override
    protected ActivityPresenter createPresenter() {
        return newPresenter();
    }

    /**
     * The view handed to the presenter is this activity unless getPresenterView is overridden.
     */
    @Override
    protected MvpView createView() {
        return getPresenterView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_etf_currency;
    }

    @Override
    protected void initViews() {
        clearWindowBackground();
        loadingLayout = (LoadingLayout) viewFinder.findView(R.id.loading_layout);
        //币种的提现历史订单
        withdrawList = (RecyclerView) viewFinder.findView(R.id.currency_detail_withdraw_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        withdrawList.setLayoutManager(linearLayoutManager);
        withdrawList.addItemDecoration(new VerticalDividerItemDecoration(
                ContextCompat.getDrawable(this, R.color.global_divider_color),
                ScreenUtils.dpToPx(0.5f), false, true));

        refreshLayout = (SmartRefreshLayout) viewFinder.findView(R.id.currency_detail_withdraw_refresh_layout);
        availableAmountView = (TextView) viewFinder.findView(R.id.currency_detail_avaialbe_amount);
        onOrdersAmountView = (TextView) viewFinder.findView(R.id.currency_detail_onorders_amount);
        estimateAmountView = (TextView) viewFinder.findView(R.id.currency_detail_estimate_amount);
        purchaseLayout = viewFinder.findView(R.id.currency_detail_purchase_layout);
        redemptionLayout = viewFinder.findView(R.id.currency_detail_redemption_layout);
        detailView = (TextView) viewFinder.findView(R.id.currency_detail_detail);
        tradeButton = viewFinder.findView(R.id.currency_detail_trade);
        tradeLayout = viewFinder.findView(R.id.currency_detail_trade_layout);
        estimateDescView = (TextView) viewFinder.findView(R.id.currency_detail_desc_estimate);
        // The description takes the current pricing currency code, upper-cased with the US locale,
        // as its format argument.
        estimateDescView.setText(String.format(getResources().getString(R.string.currency_detail_estimate), CurrencyPricing.getCurrentCurrencyCode().toUpperCase(Locale.US)));

        toolbar = (Toolbar) viewFinder.findView(R.id.currency_detail_toolbar);
        collapsingToolbar = (CollapsingToolbarLayout) viewFinder.findView(R.id.currency_detail_collapsing_toolbar);
        // The title starts empty; the collapsing toolbar gets the currency name once the balance
        // arrives.
        setupToolbar(toolbar, "", true);
        rootLayout = (CoordinatorLayout) viewFinder.findView(R.id.cl_root);
        gIOignoreView(rootLayout);
    }

    @Override
    protected void initData() {
        tradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picks a symbol for this currency and trade type; when none is found the tap does
                // nothing.
                String symbolId = SymbolHelper.getMaxQuoteSymbol(tradeType, currency);
                if (TextUtils.isEmpty(symbolId)) {
                    return;
                }
                // Opens the screen bound to the TabKeys.proKey action with the chosen symbol and
                // the direction flag set to true, then closes this page.
                Intent intent = new Intent(TabKeys.proKey).putExtra("symbolId", symbolId)
                        .putExtra("trade_driection", true);
                startActivity(intent);
                finish();

            }
        });

        detailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("coin_type", currency);
                intent.setClass(EtfCurrencyActivity.this, EtfCurrencyFinanceRecordActivity.class);
                startActivity(intent);
            }
        });

        purchaseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The config is requested on every tap, so the status check uses the server's
                // current state rather than a cached one.
                EtfApi.fetchConfigInfo(currency)
                        .compose(RxTransformers.applyIoToMainWithLifecycle(getPresenterView()))
                        .subscribe(ProgressSubscriber.create(getPresenterView(), etfConfigInfo -> {
                            //以下状态不可申购
                            if (etfConfigInfo.getEtfStatus() == 2
                                    || etfConfigInfo.getEtfStatus() == 3
                                    || etfConfigInfo.getEtfStatus() == 4) {
                                // Purchase is refused for statuses 2, 3 and 4. Redemption is
                                // refused for 2, 3 and 5, so status 4 still allows redemption and
                                // 5 still allows purchase.
                                ToastUtils.showCustomShort(R.string.etf_purchase_stop);
                                return;
                            }
                            EtfPurchaseActivity.start(currency, EtfCurrencyActivity.this);
                        }));
            }
        });

        redemptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as purchase, with its own set of blocked statuses.
                EtfApi.fetchConfigInfo(currency)
                        .compose(RxTransformers.applyIoToMainWithLifecycle(getPresenterView()))
                        .subscribe(ProgressSubscriber.create(getPresenterView(), etfConfigInfo -> {
                            //以下状态不可赎回
                            if (etfConfigInfo.getEtfStatus() == 2
                                    || etfConfigInfo.getEtfStatus() == 3
                                    || etfConfigInfo.getEtfStatus() == 5) {
                                ToastUtils.showCustomShort(R.string.etf_redemption_stop);
                                return;
                            }
                            EtfRedemptionActivity.start(currency, EtfCurrencyActivity.this);
                        }));
            }
        });
    }

    /**
     * Overridable factory; the presenter is cast back to EtfCurrencyPresenter in showBalanceInfo
     * and onActivityResult, so any override must return that type or a subclass.
     */
    protected EtfCurrencyPresenter newPresenter() {
        return new EtfCurrencyPresenter();
    }

    protected EtfCurrencyPresenter.EtfCurrencyView getPresenterView() {
        return this;
    }

    /**
     * Refresh layout, list and loading layout are exposed so the presenter can drive them through
     * the view interface.
     */
    @Override
    public SmartRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    @Override
    public RecyclerView getRecyclerView() {
        return withdrawList;
    }

    @Override
    public LoadingLayout getLoadingLayout() {
        return loadingLayout;
    }

    @Override
    public void showBalanceInfo(BalanceDetailInfo balanceInfo) {
        // Stored for later use by the click handlers and the trade check below.
        currency = balanceInfo.getCurrency();
        tradeType = balanceInfo.getTradeType();

        // The two amounts are formatted for display separately. The estimate is computed from the
        // raw values below, not from these formatted strings.
        String availableBalance = NumberUtils.formatSignificant(balanceInfo.getAvailableAble(),
                12, 8);
        String onOrdersBalance = NumberUtils.formatSignificant(balanceInfo.getOnOrders(),
                12, 8);

        // Summing as BigDecimal keeps the total exact. For example, 1.5 available plus 0.25 on
        // orders gives 1.75, and toPlainString passes it without exponent notation.
        BigDecimal availableBigDecimal = new BigDecimal(balanceInfo.getAvailableAble());
        BigDecimal onOrdersBigDecimal = new BigDecimal(balanceInfo.getOnOrders());

        availableAmountView.setText(availableBalance);
        onOrdersAmountView.setText(onOrdersBalance);
        estimateAmountView.setText(CurrencyPricing.formatEstimatedAmount(
                availableBigDecimal.add(onOrdersBigDecimal).toPlainString(), balanceInfo.getCurrency(), tradeType));

        collapsingToolbar.setTitle(currency.toUpperCase(Locale.US));

        // The trade entry is shown only when the presenter reports this currency as tradable.
        if (((EtfCurrencyPresenter) getPresenter()).containsCurrency(balanceInfo)) {
            tradeLayout.setVisibility(View.VISIBLE);
        } else {
            tradeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Any other result code leaves the page unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            //重新请求数据
            ((EtfCurrencyPresenter) getPresenter()).reloadPage();
        }
    }
}
