/*
 * Shows one currency's balance screen, with available, on-order and estimated amounts, a record
 * list, and actions for deposit, withdraw, fiat, OTC transfer and spot trading. initViews binds
 * widgets and initData attaches click handlers. The presenter later pushes a BalanceDetailInfo
 * into showBalanceDetail, which fills the amounts, labels and visibility and stores currency and
 * tradeType. The handlers read those two fields and the presenter's initial info to pick a route
 * or a blocking dialog. Until showBalanceDetail has run, currency is null, so the trade lookup
 * returns nothing and other screens receive a null currency.
 */
package com.renbetec.finance.ui;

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
import com.renbetec.baselib.util.NumberUtils;
import com.renbetec.baselib.util.ScreenUtils;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.mvp.MvpView;
import com.renbetec.cloud.kyc.helper.CloudServiceHelper;
import com.renbetec.currencyconfig.pricing.AppConfigUtil;
import com.renbetec.currencyconfig.pricing.CurrencyPricing;
import com.renbetec.currencyconfig.pricing.SymbolHelper;
import com.renbetec.currencyconfig.bean.CurrencyBean;
import com.renbetec.currencyconfig.bean.SymbolInfo;
import com.renbetec.finance.analytics.FinanceClickTracker;
import com.renbetec.finance.bean.BalanceDetailInfo;
import com.renbetec.finance.navigation.FinanceNavigator;
import com.renbetec.finance.presenter.CurrencyDetailPresenter;
import com.renbetec.otc.helper.CoinCache;
import com.renbetec.otc.repository.OtcRemoteApi;
import com.renbetec.trade.bean.TradeType;
import com.renbetec.utils.PrecisionUtils;
import com.renbetec.view.DialogUtils;
import com.renbetec.view.LoadingLayout;
import com.renbetec.view.collapsingtoolbarlayout.CollapsingToolbarLayout;
import com.renbetec.view.rv.VerticalDividerItemDecoration;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as both the screen and the view contract the presenter calls back into to get the refresh
 * layout, list and loading layout and to push balance data.
 */
public class CurrencyDetailActivity extends BaseActivity implements CurrencyDetailPresenter.CurrencyDetailView {

    /**
     * Holds the record list rows; the presenter reaches it through getRecyclerView.
     */
    private RecyclerView withdrawList;
    private TextView availableAmountText;
    private TextView onOrdersAmountText;
    private TextView estimateAmountText;
    private View depositView;
    private View withdrawView;
    private View tradeView;
    private View otcView;
    private TextView detailView;
    private TextView withdrawTextView;
    private TextView depositTextView;
    private TextView exchangeView;

    private SmartRefreshLayout refreshLayout;
    private LoadingLayout loadingLayout;
    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbar;
    private TextView accountTypeText;
    /**
     * Set only by showBalanceDetail; every click handler that opens another screen passes this
     * value on.
     */
    private String currency;
    private TextView descEstimateText;
    /**
     * Copied from the balance info; it selects which symbol list findExchangeSymbol scans and is
     * passed to WithdrawActivity and the price estimate.
     */
    private TradeType tradeType;
    private View legalWithdrawLayout;
    private View legalDepositLayout;
    private View depositLayout;
    private View withdrawLayout;
    private View tradeLayout;
    private View otcLayout;
    /**
     * Reused scratch map for findExchangeSymbol; it is cleared on each lookup and holds at most
     * one entry, keyed by currency.
     */
    private Map<String, SymbolInfo> symbolMap;
    private CoordinatorLayout rootLayout;

    /**
     * Delegates to newPresenter so a subclass can swap the presenter without overriding this base
     * hook.
     */
    @Override
    protected ActivityPresenter createPresenter() {
        return newPresenter();
    }

    /**
     * Returns the contract from getViewContract, the same object goDeposit hands to
     * FinanceNavigator, so both stay consistent if a subclass overrides it.
     */
    @Override
    protected MvpView createView() {
        return getViewContract();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_currency_detail;
    }

    @Override
    protected void initViews() {
        clearWindowBackground();
        loadingLayout = (LoadingLayout) viewFinder.findView(R.id.loading_layout);
        accountTypeText = (TextView) viewFinder.findView(R.id.currency_account_type);
        withdrawList = (RecyclerView) viewFinder.findView(R.id.currency_detail_withdraw_list);
        // A vertical linear layout plus a divider half a dp thick, converted to pixels, gives the
        // record list its row separators.
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        withdrawList.setLayoutManager(llm);
        withdrawList.addItemDecoration(new VerticalDividerItemDecoration(
                ContextCompat.getDrawable(this, R.color.global_divider_color),
                ScreenUtils.dpToPx(0.5f), false, true));
        refreshLayout = (SmartRefreshLayout) viewFinder.findView(R.id.currency_detail_withdraw_refresh_layout);

        availableAmountText = (TextView) viewFinder.findView(R.id.currency_detail_avaialbe_amount);
        onOrdersAmountText = (TextView) viewFinder.findView(R.id.currency_detail_onorders_amount);
        estimateAmountText = (TextView) viewFinder.findView(R.id.currency_detail_estimate_amount);
        depositView = viewFinder.findView(R.id.currency_detail_deposit);
        withdrawView = viewFinder.findView(R.id.currency_detail_withdraw);
        withdrawTextView = (TextView) viewFinder.findView(R.id.currency_detail_withdraw_txt_view);
        depositTextView = (TextView) viewFinder.findView(R.id.currency_detail_deposit_txt_view);
        otcView = viewFinder.findView(R.id.currency_detail_otc);
        otcLayout = viewFinder.findView(R.id.currency_detail_otc_layout);
        legalDepositLayout = viewFinder.findView(R.id.currency_detail_legal_deposit_layout);
        legalWithdrawLayout = viewFinder.findView(R.id.currency_detail_legal_withdraw_layout);
        depositLayout = viewFinder.findView(R.id.currency_detail_deposit_layout);
        withdrawLayout = viewFinder.findView(R.id.currency_detail_withdraw_layout);
        detailView = (TextView) viewFinder.findView(R.id.currency_detail_detail);
        tradeView = viewFinder.findView(R.id.currency_detail_trade);
        tradeLayout = viewFinder.findView(R.id.currency_detail_trade_layout);
        exchangeView = (TextView) viewFinder.findView(R.id.currency_detail_exchange);
        descEstimateText = (TextView) viewFinder.findView(R.id.currency_detail_desc_estimate);
        // The estimate caption is formatted once here with the pricing currency code upper-cased,
        // so a later change of pricing currency is not reflected until the screen is rebuilt.
        descEstimateText.setText(String.format(getResources().getString(R.string.currency_detail_estimate),
                CurrencyPricing.getCurrentCurrencyCode().toUpperCase(Locale.US)));
        toolbar = (Toolbar) viewFinder.findView(R.id.currency_detail_toolbar);
        collapsingToolbar = (CollapsingToolbarLayout) viewFinder.findView(R.id.currency_detail_collapsing_toolbar);

        // The title is set on the toolbar directly and again through setupToolbar, which also
        // receives true for its last flag.
        toolbar.setTitle(getResources().getString(R.string.currency_order_detail));
        setupToolbar(toolbar, getResources().getString(R.string.currency_order_detail), true);
        rootLayout = (CoordinatorLayout) viewFinder.findView(R.id.cl_root);
        gIOignoreView(rootLayout);

    }

    @Override
    protected void initData() {
        // The trade handler tracks the click before it checks the symbol, so analytics records the
        // tap even when no pair is found and nothing opens.
        tradeView.setClickable(true);
        tradeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String symbolId = findExchangeSymbol();
                FinanceClickTracker.trackClick(CurrencyDetailActivity.this, "exchange");
                if (TextUtils.isEmpty(symbolId)) return;
                // Opens the screen registered under the proKey intent action with the chosen
                // symbol and a direction flag, then finishes this activity so Back does not return
                // here.
                Intent intent = new Intent(TabKeys.proKey)
                        .putExtra("symbolId", symbolId)
                        .putExtra("trade_driection", true);
                startActivity(intent);
                CurrencyDetailActivity.this.finish();
            }
        });
        detailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FinanceClickTracker.trackClick(CurrencyDetailActivity.this, "all");
                Intent intent = new Intent();
                // The record screen gets the currency under the coin_type key; before
                // showBalanceDetail runs this extra is null.
                intent.putExtra("coin_type", currency);
                intent.setClass(CurrencyDetailActivity.this, CurrencyFinanceRecordActivity.class);
                startActivity(intent);
            }
        });
        depositView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goDeposit();
                FinanceClickTracker.trackClick(CurrencyDetailActivity.this, "deposit");
            }


        });
        withdrawView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goWithdraw();
                FinanceClickTracker.trackClick(CurrencyDetailActivity.this, "withdraw");
            }


        });
        // Opens the OTC transfer screen for the current currency. The row holding it is shown or
        // hidden in showBalanceDetail.
        otcView.setOnClickListener(v -> {
            FinanceClickTracker.trackClick(this, "transfer");
            OtcTransferActivity.start(this, currency);
        });
        // The exchange listener is attached only if OTC is available when initData runs;
        // showBalanceDetail separately hides the view when OTC is unavailable or status bit 32 is
        // set.
        if (OtcRemoteApi.isOtcAvailable()) {
            exchangeView.setOnClickListener(v -> {
                OtcRemoteApi.openPublicAdsForCoin(this, CoinCache.getCoinId(currency));
                FinanceClickTracker.trackClick(this, "OTC");
            });
        }
        legalDepositLayout.setOnClickListener(v -> {
            goFiatDeposit();
            FinanceClickTracker.trackClick(this, "fiat_deposit");
        });
        legalWithdrawLayout.setOnClickListener(v -> {
            goFiatWithdraw();
            FinanceClickTracker.trackClick(this, "fiat_withdraw");
        });
    }

    /**
     * Picks the online trading pair for the current currency, preferring a usdt quote, then btc, then eth.
     */
    private String findExchangeSymbol() {
        // Returns null when currency is empty or no online pair has it as the base currency.
        String symbol = null;
        if (!TextUtils.isEmpty(currency)) {
            if (symbolMap == null) {
                symbolMap = new HashMap<>();
            } else {
                symbolMap.clear();
            }
            for (SymbolInfo symbolInfo : SymbolHelper.getSymbols(tradeType)) {
                // States are compared case-insensitively with offline, so any other state counts
                // as tradable here.
                if (!symbolInfo.getState().equalsIgnoreCase("offline")
                        && currency.equals(symbolInfo.getBaseCurrency())) {
                    // The first matching pair is always stored. A usdt quote replaces anything, so
                    // the last usdt pair wins. A btc quote replaces anything but usdt, and an eth
                    // quote replaces only pairs quoted in neither usdt nor btc. Other quotes never
                    // replace, so the first of them stays. Example: pairs seen as x/dai, x/eth,
                    // x/btc end with x/btc. Pairs seen as x/usdt, x/btc keep x/usdt.
                    SymbolInfo oldInfo = symbolMap.get(currency);
                    if (oldInfo == null) {
                        symbolMap.put(currency, symbolInfo);
                    } else if ("usdt".equalsIgnoreCase(symbolInfo.getQuoteCurrency())) {
                        symbolMap.put(currency, symbolInfo);
                    } else if ("btc".equalsIgnoreCase(symbolInfo.getQuoteCurrency()) &&
                            !"usdt".equalsIgnoreCase(oldInfo.getQuoteCurrency())) {
                        symbolMap.put(currency, symbolInfo);
                    } else if ("eth".equalsIgnoreCase(symbolInfo.getQuoteCurrency()) &&
                            !"usdt".equalsIgnoreCase(oldInfo.getQuoteCurrency()) &&
                            !"btc".equalsIgnoreCase(oldInfo.getQuoteCurrency())) {
                        symbolMap.put(currency, symbolInfo);
                    }
                }
            }
            symbol = symbolMap.get(currency) == null ? null : symbolMap.get(currency).getSymbol();
        }
        return symbol;
    }

    private void goDeposit() {
        // Reads the status from the presenter's initial info rather than from the last
        // showBalanceDetail call. With no info yet, the check is false and the deposit screen
        // opens directly.
        BalanceDetailInfo initialInfo = ((CurrencyDetailPresenter) getPresenter()).getInitialInfo();
        // status bit 2 marks deposits as blocked
        boolean isTradable = initialInfo != null && (initialInfo.getStatus() & 2) != 0;
        if (isTradable) {
            // A null currency gives an empty title argument instead of failing on toUpperCase.
            String currencyTradeableAlertTitle = initialInfo.getCurrency() == null ?
                    "" :
                    initialInfo.getCurrency().toUpperCase(Locale.US);
            String title = String.format(
                    getResources().getString(R.string.balance_forbiden_recharge_content_txt), currencyTradeableAlertTitle);
            String okText = getResources().getString(R.string.balance_forbiden_instruction_dialog_ok);
            // The dialog body is the server's deposit-blocked description, and its only button
            // dismisses the dialog.
            DialogUtils.showBalanceAccessTipDialog(CurrencyDetailActivity.this,
                    title, initialInfo.getDescCanNotDeposit(), null, null, okText, true, null,
                    (dialog, which) -> {
                        dialog.dismiss();
                    });
        } else {
            // Status bit 2 is clear, so the navigator opens the deposit flow with this activity as
            // the view contract and the stored currency.
            FinanceNavigator.openDeposit(getViewContract(), this, currency);
        }
    }

    private void goWithdraw() {
        // Mirrors goDeposit but tests status bit 4 and shows the withdraw-blocked description;
        // with no initial info the withdraw screen opens directly.
        BalanceDetailInfo initialInfo = ((CurrencyDetailPresenter) getPresenter()).getInitialInfo();
        // status bit 4 marks withdrawals as blocked
        boolean isTradable = initialInfo != null && (initialInfo.getStatus() & 4) != 0;
        if (isTradable) {
            String currencyTradeableAlertTitle = initialInfo.getCurrency() == null ?
                    "" :
                    initialInfo.getCurrency().toUpperCase(Locale.US);
            String title = String.format(
                    getResources().getString(R.string.balance_forbiden_withdraw_content_txt), currencyTradeableAlertTitle);
            String okText = getResources().getString(R.string.balance_forbiden_instruction_dialog_ok);
            DialogUtils.showBalanceAccessTipDialog(CurrencyDetailActivity.this,
                    title, initialInfo.getDescCanNotWithDraw(), null, null, okText, true, null,
                    (dialog, which) -> {
                        dialog.dismiss();
                    });
        } else {

            // Passes tradeType so the withdraw screen uses the same account type shown here.
            WithdrawActivity.start(this, currency, tradeType);
        }
    }

    private void goFiatDeposit() {
        // Does nothing unless initial info exists and its currency is a cloud currency. For a
        // cloud currency it either shows a disabled dialog, starts the cloud action, or shows a
        // tip that fiat is off.
        BalanceDetailInfo initialInfo = ((CurrencyDetailPresenter) getPresenter()).getInitialInfo();
        if (initialInfo != null && CloudServiceHelper.getInstance().isCloudCurrency(initialInfo.getCurrency())) {
            CurrencyBean bean = CloudServiceHelper.getInstance().getCurrencyBean(initialInfo.getCurrency());
            // An empty or null currency is shown as an empty string in the title.
            String currencyTradeableAlertTitle = TextUtils.isEmpty(initialInfo.getCurrency()) ? "" : initialInfo.getCurrency().toUpperCase(Locale.US);
            boolean depositEnable = bean.isDepositEnabled();
            if (!depositEnable) {
                String title = getResources().getString(R.string.cloud_currency_deposit_disable, currencyTradeableAlertTitle);
                String okText = getResources().getString(R.string.balance_forbiden_instruction_dialog_ok);
                DialogUtils.showBalanceAccessTipDialog(CurrencyDetailActivity.this,
                        title, depositEnable ? null : initialInfo.getDescCanNotDeposit(), null, null, okText, true, null,
                        (dialog, which) -> {
                            dialog.dismiss();
                        });
            } else if (AppConfigUtil.isLegalEnabled()) {
                // Deposit is enabled and fiat is switched on, so the cloud helper runs its action
                // with code 2 for the stored currency.
                CloudServiceHelper.getInstance().startCloudAction(this, 2, currency);
            } else {
                DialogUtils.showWebTipsDialog(this, getResources().getString(R.string.app_fiat_disable_tips));
            }
        }
    }

    private void goFiatWithdraw() {
        // Same decision chain as goFiatDeposit, driven by the bean's withdraw flag and cloud
        // action code 3.
        BalanceDetailInfo initialInfo = ((CurrencyDetailPresenter) getPresenter()).getInitialInfo();
        if (initialInfo != null && CloudServiceHelper.getInstance().isCloudCurrency(initialInfo.getCurrency())) {
            CurrencyBean bean = CloudServiceHelper.getInstance().getCurrencyBean(initialInfo.getCurrency());
            String currencyTradeableAlertTitle = TextUtils.isEmpty(initialInfo.getCurrency()) ? "" : initialInfo.getCurrency().toUpperCase(Locale.US);
            boolean withdrawEnable = bean.isWithdrawEnabled();
            if (!withdrawEnable) {
                String title = getResources().getString(R.string.cloud_currency_withdraw_disable, currencyTradeableAlertTitle);
                String okText = getResources().getString(R.string.balance_forbiden_instruction_dialog_ok);
                DialogUtils.showBalanceAccessTipDialog(CurrencyDetailActivity.this,
                        title, withdrawEnable ? null : initialInfo.getDescCanNotWithDraw(), null, null, okText, true, null,
                        (dialog, which) -> {
                            dialog.dismiss();
                        });
            } else if (AppConfigUtil.isLegalEnabled()) {
                CloudServiceHelper.getInstance().startCloudAction(this, 3, currency);
            } else {
                DialogUtils.showWebTipsDialog(this, getResources().getString(R.string.app_fiat_disable_tips));
            }
        }
    }

    /**
     * Protected factory; a subclass may return a presenter of a subclass type, since callers cast
     * getPresenter() to CurrencyDetailPresenter.
     */
    protected CurrencyDetailPresenter newPresenter() {

        return new CurrencyDetailPresenter();
    }

    protected CurrencyDetailPresenter.CurrencyDetailView getViewContract() {
        return this;
    }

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
    public void showBalanceDetail(BalanceDetailInfo detailInfo) {
        // These two fields must be set before any handler runs; the handlers read them when
        // tapped, not at bind time.
        currency = detailInfo.getCurrency();
        tradeType = detailInfo.getTradeType();
        // Both amounts arrive as strings and must be plain decimals, or the BigDecimal constructor
        // throws NumberFormatException.
        BigDecimal availbale = new BigDecimal(detailInfo.getAvailableAble());
        BigDecimal onOrder = new BigDecimal(detailInfo.getOnOrders());

        // Amounts are formatted to 12 significant digits, capped by the currency's own precision.
        availableAmountText.setText(NumberUtils.formatSignificant(detailInfo.getAvailableAble(), 12, PrecisionUtils.getSymbolPrecision(detailInfo.getCurrency())));
        onOrdersAmountText.setText(NumberUtils.formatSignificant(detailInfo.getOnOrders(), 12, PrecisionUtils.getSymbolPrecision(detailInfo.getCurrency())));
        // When the held currency is the pricing currency, the total is shown as is. Otherwise it
        // is converted. Example: available 1.5 and on orders 0.5 give 2.0, passed as the plain
        // string "2.0" with the currency and trade type.
        if (currency.equalsIgnoreCase(CurrencyPricing.getCurrentCurrencyCode())) {
            estimateAmountText.setText(CurrencyPricing.formatDecimal(availbale.add(onOrder)));
        } else {
            estimateAmountText.setText(CurrencyPricing.formatEstimatedAmount(availbale.add(onOrder).toPlainString(), detailInfo.getCurrency(), tradeType));
        }
        collapsingToolbar.setTitle(currency.toUpperCase(Locale.US));
        // HADAX trade types get their own header title; every other type gets the normal balance
        // header.
        accountTypeText.setText(tradeType == TradeType.HADAX ?
                getResources().getString(R.string.hadax_header_title) :
                getResources().getString(R.string.balance_header_title));
        int status = detailInfo.getStatus();
        // Bit 2 blocks deposits and bit 4 blocks withdrawals. Example: status 6 puts the error
        // labels on both buttons, and status 2 marks only deposit. The else branch restores the
        // normal labels when neither bit is set.
        boolean isDepositTradable = (status & 2) != 0;
        boolean isWithdrawTradable = (status & 4) != 0;
        boolean isTradable = isDepositTradable || isWithdrawTradable;
        if (isTradable) {
            withdrawTextView.setText(isWithdrawTradable ? getResources().getString(R.string.currency_detail_withdraw_error) :
                    getResources().getString(R.string.currency_detail_withdraw));
            depositTextView.setText(isDepositTradable ? getResources().getString(R.string.currency_detail_deposit_error) :
                    getResources().getString(R.string.currency_detail_deposit));
        } else {
            withdrawTextView.setText(getResources().getString(R.string.currency_detail_withdraw));
            depositTextView.setText(getResources().getString(R.string.currency_detail_deposit));
        }

        // Currencies OTC supports get the main text color on both the collapsed and expanded
        // title; others keep the layout's default.
        if (OtcRemoteApi.isSupportedCurrency(currency)) {
            int color = ContextCompat.getColor(this, R.color.currency_detail_main_textcolor);
            collapsingToolbar.setCollapsedTitleTextColor(color);
            collapsingToolbar.setExpandedTitleColor(color);
        }
        // The exchange entry and OTC row are shown only when bit 32 of the status is clear and OTC
        // is available.
        if ((status & 32) == 0 && OtcRemoteApi.isOtcAvailable()) {
            exchangeView.setVisibility(View.VISIBLE);
            otcLayout.setVisibility(View.VISIBLE);
        } else {
            exchangeView.setVisibility(View.GONE);
            otcLayout.setVisibility(View.GONE);
        }

        // Cloud currencies swap the crypto deposit and withdraw rows for the fiat ones and ask the
        // presenter to load their settings. For other currencies these rows keep their layout
        // visibility, because nothing here sets them back.
        if (CloudServiceHelper.getInstance().isCloudCurrency(currency)) {
            depositLayout.setVisibility(View.GONE);
            withdrawLayout.setVisibility(View.GONE);
            legalWithdrawLayout.setVisibility(View.VISIBLE);
            legalDepositLayout.setVisibility(View.VISIBLE);
            ((CurrencyDetailPresenter) getPresenter()).loadCloudCurrencySetting(currency);
        }

        // The presenter decides whether this currency is listed, and that alone controls the trade
        // row's visibility.
        if (((CurrencyDetailPresenter) getPresenter()).isCurrencyInList(detailInfo)) {
            tradeLayout.setVisibility(View.VISIBLE);
        } else {
            tradeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any screen started for a result that returns RESULT_OK makes the presenter reload the
        // record list. Other result codes leave it as is.
        if (resultCode == RESULT_OK) {
            ((CurrencyDetailPresenter) getPresenter()).refreshRecords();
        }
    }
}
