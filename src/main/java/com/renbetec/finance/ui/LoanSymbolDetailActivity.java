/*
 * Shows one margin pair's base and quote balances (available, loaned, on orders), its risk state
 * and an estimated total, and opens the loan, transfer, records and trade screens for that pair.
 * The activity is its own presenter view: it hands the presenter its refresh layout, list and
 * loading layout, and receives data through showSymbol, showBalanceDetail and expandAppBar. The
 * baseCurrency and quoteCurrency fields are shared state: showSymbol sets them from the symbol id,
 * showBalanceDetail may overwrite them, and every click handler and the null-balance branch read
 * them. Any RESULT_OK returned to this activity asks the presenter to refresh.
 */
package com.renbetec.finance.ui;

import android.content.Intent;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.app.BaseActivity;
import com.renbetec.baselib.config2.TabKeys;
import com.renbetec.baselib.util.NumberUtils;
import com.renbetec.baselib.util.ScreenUtils;
import com.renbetec.currencyconfig.pricing.CurrencyPricing;
import com.renbetec.currencyconfig.pricing.SymbolHelper;
import com.renbetec.finance.bean.MarginBalanceDetailInfo;
import com.renbetec.finance.analytics.FinanceClickTracker;
import com.renbetec.finance.presenter.LoanSymbolDetailPresenter;
import com.renbetec.margin.ui.MarginRiskRateUI;
import com.renbetec.trade.bean.TradeType;
import com.renbetec.view.LoadingLayout;
import com.renbetec.view.collapsingtoolbarlayout.CollapsingToolbarLayout;
import com.renbetec.view.rv.VerticalDividerItemDecoration;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.math.BigDecimal;
import java.util.Locale;

public class LoanSymbolDetailActivity extends BaseActivity<LoanSymbolDetailPresenter,LoanSymbolDetailPresenter.LoanSymbolDetailView> implements LoanSymbolDetailPresenter.LoanSymbolDetailView{

    private SmartRefreshLayout refreshLayout;
    private RecyclerView detailList;
    private LoadingLayout loadingLayout;

    private MarginRiskRateUI riskRateView;

    private TextView baseCurrencyView;
    private TextView baseAvailableAmountView;
    private TextView baseLoanedAmountView;
    private TextView baseOnordersAmountView;

    private TextView quoteCurrencyView;
    private TextView quoteAvailableAmountView;
    private TextView quoteLoanedAmountView;
    private TextView quoteOnordersAmountView;

    private View loanView;
    private View transferView;
    private View detailView;
    private View tradeView;

    private RelativeLayout pendingLayout;
    private CoordinatorLayout rootLayout;
    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    private TextView estimateView;

    private Toolbar toolbar;

    /**
     * Filled by showSymbol and then replaced by the balance's own values; the click handlers join
     * base and quote with no separator, so "abc" and "xyz" become "abcxyz".
     */
    private String baseCurrency;
    private String quoteCurrency;
    /**
     * Set only by a non-empty showSymbol call and never by showBalanceDetail; only the trade
     * button reads it.
     */
    private String symbolId;

    /**
     * Goes through the protected newPresenter, so a subclass can override that method to supply
     * another presenter.
     */
    @Override
    protected LoanSymbolDetailPresenter createPresenter() {
        return newPresenter();
    }

    /**
     * Goes through asView, which returns this activity, so the presenter talks to the activity
     * through the view interface.
     */
    @Override
    protected LoanSymbolDetailPresenter.LoanSymbolDetailView createView() {
        return asView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_loan_symbol_detail;
    }

    @Override
    protected void initViews() {
        clearWindowBackground();
        loadingLayout = viewFinder.findView(R.id.loading_layout);
        detailList = viewFinder.findView(R.id.loan_symbol_detail_list);
        LinearLayoutManager detailLayoutManager = new LinearLayoutManager(this);
        detailLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        detailList.setLayoutManager(detailLayoutManager);
        // The divider height is 0.5 dp converted to pixels with ScreenUtils, drawn with the global
        // divider colour.
        detailList.addItemDecoration(new VerticalDividerItemDecoration(
                ContextCompat.getDrawable(this, R.color.global_divider_color),
                ScreenUtils.dpToPx(0.5f), false, true
        ));
        refreshLayout = viewFinder.findView(R.id.loan_symbol_detail_refresh_layout);
        quoteAvailableAmountView = viewFinder.findView(R.id.loan_symbol_detail_quote_avaialbe_amount);
        quoteOnordersAmountView = viewFinder.findView(R.id.loan_symbol_detail_quote_onorders_amount);
        quoteLoanedAmountView = viewFinder.findView(R.id.loan_symbol_detail_quote_loaned_amount);
        baseAvailableAmountView = viewFinder.findView(R.id.loan_symbol_detail_base_avaialbe_amount);
        baseOnordersAmountView = viewFinder.findView(R.id.loan_symbol_detail_base_onorders_amount);
        baseLoanedAmountView = viewFinder.findView(R.id.loan_symbol_detail_base_loaned_amount);
        loanView = viewFinder.findView(R.id.loan_symbol_detail_loan);
        transferView = viewFinder.findView(R.id.loan_symbol_detail_transfer);
        appBarLayout = viewFinder.findView(R.id.currency_detail_appbar_layout);
        detailView = viewFinder.findView(R.id.loan_symbol_detail_detail);
        toolbar = viewFinder.findView(R.id.loan_order_detail_toolbar);
        collapsingToolbar = viewFinder.findView(R.id.currency_detail_collapsing_toolbar);
        toolbar.setTitle(getResources().getString(R.string.currency_order_detail));
        setupToolbar(toolbar, getResources().getString(R.string.currency_order_detail), true);
        baseCurrencyView = viewFinder.findView(R.id.loan_symbol_detail_base_currency);
        quoteCurrencyView = viewFinder.findView(R.id.loan_symbol_detail_quote_currency);
        riskRateView = viewFinder.findView(R.id.loan_symbol_detail_margin_risk_rate);
        pendingLayout = viewFinder.findView(R.id.loan_symbol_pending_layout);
        tradeView = viewFinder.findView(R.id.loan_symbol_detail_trade);
        estimateView = viewFinder.findView(R.id.loan_symbol_detail_estimate);
        rootLayout = viewFinder.findView(R.id.cl_root);
        gIOignoreView(rootLayout);
    }

    @Override
    protected void initData() {
        riskRateView.setOnRiskTipsClickListener(new MarginRiskRateUI.OnRiskTipsClickListener() {
            @Override
            public void onRiskTipsClick(View v) {
                FinanceClickTracker.track(LoanSymbolDetailActivity.this,"risk_rate_icon");
            }
        });
        // Relies on showSymbol or showBalanceDetail having set both currencies before the user
        // taps.
        loanView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the unseparated pair, then base and quote separately; the click is
                // tracked after the screen is started.
                LoanActivity.start(LoanSymbolDetailActivity.this,baseCurrency+quoteCurrency,baseCurrency,quoteCurrency);
                FinanceClickTracker.track(LoanSymbolDetailActivity.this,"loan");
            }
        });
        transferView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FinanceClickTracker.track(LoanSymbolDetailActivity.this,"transfer");
                // Same arguments as the loan button; here the click is tracked before the screen
                // is started.
                TransferActivity.start(LoanSymbolDetailActivity.this,baseCurrency+quoteCurrency,baseCurrency,quoteCurrency);

            }
        });
        detailView.setClickable(true);
        detailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FinanceClickTracker.track(LoanSymbolDetailActivity.this,"all");
                // Opens the records screen with the fixed page value "type_load_repay" and the
                // unseparated pair as "symbol".
                Intent intent = new Intent(LoanSymbolDetailActivity.this,TransferOrderActivity.class);
                intent.putExtra("margin_finance_page", "type_load_repay");
                intent.putExtra("symbol", baseCurrency + quoteCurrency);
                startActivity(intent);
            }
        });
        tradeView.setClickable(true);
        tradeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FinanceClickTracker.track(LoanSymbolDetailActivity.this,"exchange");
                // An implicit intent whose action is TabKeys.marginKey, carrying the symbol id
                // from showSymbol and a true trade direction flag.
                Intent intent = new Intent(TabKeys.marginKey)
                        .putExtra("symbolId", symbolId)
                        .putExtra("trade_driection", true);
                startActivity(intent);
                // Closes this screen after handing off, so Back from the trade screen does not
                // return here.
                finish();
            }
        });
    }

    protected LoanSymbolDetailPresenter newPresenter() {
        return new LoanSymbolDetailPresenter();
    }

    protected LoanSymbolDetailPresenter.LoanSymbolDetailView asView() {
        return this;
    }

    @Override
    public SmartRefreshLayout getRefreshLayout() {
        return this.refreshLayout;
    }

    @Override
    public RecyclerView getRecyclerView() {
        return this.detailList;
    }

    @Override
    public LoadingLayout getLoadingLayout() {
        return this.loadingLayout;
    }

    @Override
    public void showBalanceDetail(final MarginBalanceDetailInfo balance) {
        // With no balance, every amount view shows "0.00" run through the same formatter as real
        // values, the risk view is cleared, and the titles come from the currencies showSymbol
        // set, which must not be null here.
        if (balance == null) {
            String availableBalance = NumberUtils.formatSignificant("0.00", 12, 8);
            baseAvailableAmountView.setText(availableBalance);
            baseLoanedAmountView.setText(availableBalance);
            quoteAvailableAmountView.setText(availableBalance);
            quoteLoanedAmountView.setText(availableBalance);
            quoteOnordersAmountView.setText(availableBalance);
            baseOnordersAmountView.setText(availableBalance);
            // The estimate line is built from the balance_margin_item_estimate string with the
            // zero amount and the current pricing currency code in upper case.
            estimateView.setText(getString(R.string.balance_margin_item_estimate, availableBalance, CurrencyPricing.getCurrentCurrencyCode().toUpperCase(Locale.US)));
            String symbol = baseCurrency+"/"+quoteCurrency;
            collapsingToolbar.setTitle(symbol.toUpperCase(Locale.US));
            quoteCurrencyView.setText(quoteCurrency.toUpperCase(Locale.US));
            baseCurrencyView.setText(baseCurrency.toUpperCase(Locale.US));
            riskRateView.setRiskInfo(null,null);
        } else {
            // Risk state and rate are shown only when the balance reports a loan; otherwise both
            // are cleared with nulls, as in the empty case.
            if (balance.isLoan()) {
                riskRateView.setRiskInfo(balance.getState(),balance.getRiskRate());
            } else {
                riskRateView.setRiskInfo(null,null);
            }

            // Amounts are formatted by NumberUtils.formatSignificant with the arguments 12 and 8,
            // the same for every amount on this screen.
            String availableBalance = NumberUtils.formatSignificant(balance.getBaseCurrencyAvaiable(), 12, 8);
            // The loaned value goes through BigDecimal.abs, so a stored "-1.5" shows as "1.5";
            // toPlainString keeps a small value such as 1E-8 as "0.00000001". A string BigDecimal
            // cannot parse throws NumberFormatException.
            String loanedBalance = NumberUtils.formatSignificant(new BigDecimal(balance.getBaseCurrencyLoaned()).abs().toPlainString(), 12, 8);
            baseAvailableAmountView.setText(availableBalance);
            baseLoanedAmountView.setText(loanedBalance);
            availableBalance = NumberUtils.formatSignificant(balance.getQuoteCurrencyAvaiable(), 12, 8);
            loanedBalance = NumberUtils.formatSignificant(new BigDecimal(balance.getQuoteCurrencyLoaned()).abs().toPlainString(), 12, 8);
            quoteAvailableAmountView.setText(availableBalance);
            quoteLoanedAmountView.setText(loanedBalance);

            // On-order amounts are passed to the formatter as given, with no abs step.
            String onordersBalance = NumberUtils.formatSignificant(balance.getBaseCurrencyOnorders(), 12, 8);
            String onordersQuoteBalance = NumberUtils.formatSignificant(balance.getQuoteCurrencyOnorders(), 12, 8);
            quoteOnordersAmountView.setText(onordersQuoteBalance);
            baseOnordersAmountView.setText(onordersBalance);

            // These overwrite the values derived by showSymbol, so later taps on loan, transfer or
            // records use the server's currencies; symbolId keeps its old value.
            baseCurrency = balance.getBaseCurrency();
            quoteCurrency = balance.getQuoteCurrency();

            String symbol = baseCurrency + "/" + quoteCurrency;
            // Upper case is taken with Locale.US so the title does not change under
            // locale-specific case rules.
            collapsingToolbar.setTitle(symbol.toUpperCase(Locale.US));
            quoteCurrencyView.setText(quoteCurrency.toUpperCase(Locale.US));
            baseCurrencyView.setText(baseCurrency.toUpperCase(Locale.US));

            // An empty or null estimate falls back to "0.00"; unlike the amounts it is not
            // significant-digit formatted, only made plain, so "1.2E+3" shows as "1200".
            BigDecimal convertedBalance = new BigDecimal(TextUtils.isEmpty(balance.getEstimateAmount()) ?
                    "0.00" : balance.getEstimateAmount());
            estimateView.setText(getString(R.string.balance_margin_item_estimate,
                    convertedBalance.toPlainString(),
                    CurrencyPricing.getCurrentCurrencyCode().toUpperCase(Locale.US)
            ));
        }

    }

    @Override
    public void showSymbol(String symbol) {
        // A null or empty symbol is ignored and the earlier symbol id and currencies are kept.
        if (!TextUtils.isEmpty(symbol)) {
            symbolId = symbol;
            // Base and quote are split out of the symbol using the PRO trade type rules.
            baseCurrency = SymbolHelper.getBaseCurrencyOf(symbol, TradeType.PRO);
            quoteCurrency = SymbolHelper.getQuoteCurrencyOf(symbol, TradeType.PRO);
        }
    }

    @Override
    public void expandAppBar() {
        // Expands the collapsing header with animation, for example after the list scrolls back to
        // the top.
        appBarLayout.setExpanded(true,true);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any request code counts, as long as the result is RESULT_OK; a cancelled result leaves
        // the data as it was.
        if (resultCode == RESULT_OK) {
            getPresenter().refresh();
        }
    }
}
