/*
 * Moves funds between the exchange and margin accounts for one trading pair, letting the user pick
 * the direction and which of the pair's two currencies to move. The presenter first pushes the
 * currency codes through showCurrencies and then two balance maps through showBalances.
 * refreshBalance reads the direction flag and the selected tab to pick one map and one currency,
 * writes the available balance, clears the amount and hides the loading layout. The swap control
 * and the two currency tabs change that shared state and call refreshBalance again. The action
 * button sends the typed amount to the presenter as a transfer in or out, and typing goes through
 * a decimal filter and a custom keyboard placed over the content view.
 */
package com.renbetec.finance.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.app.BaseActivity;
import com.renbetec.baselib.util.NumberUtils;
import com.renbetec.currencyconfig.pricing.CurrencyConfigHelper;
import com.renbetec.finance.analytics.FinanceClickTracker;
import com.renbetec.finance.util.DecimalInputFilter;
import com.renbetec.finance.presenter.TransferPresenter;
import com.renbetec.trade.bean.TradeType;
import com.renbetec.utils.PrecisionUtils;
import com.renbetec.view.DialogUtils;
import com.renbetec.view.LoadingLayout;
import com.renbetec.view.keyboard.CustomBoardView;
import com.renbetec.view.keyboard.KeyboardTouchListener;

import java.util.Locale;
import java.util.Map;

public class TransferActivity
        extends BaseActivity
        implements TransferPresenter.TransferView {

    /**
     * Raw balance string for the current direction and currency, set by refreshBalance; the "all"
     * control copies it into the amount field as is, without the truncation used for the displayed
     * text.
     */
    private String balance;

    /**
     * True while the base currency tab is chosen; it starts true, matching the base decimal limit
     * that showCurrencies gives the filter.
     */
    private boolean baseTabSelected = true;

    /**
     * Transfer direction: true means exchange to margin and sends transferIn, false means margin
     * to exchange, sends transferOut and shows the ask icon.
     */
    private boolean exchangeToMargin = true;

    private Toolbar toolbar;

    private View swapView;

    private Button baseCurrencyButton;

    private Button quoteCurrencyButton;

    private View allView;

    private Button actionButton;

    private TextView availableText;

    private TextView fromAccountText;

    private TextView toAccountText;

    private TextView currencyText;

    private View askIconView;

    private EditText amountEdit;

    private AppBarLayout appBarLayout;

    /**
     * Caps the decimal places of the amount; its limit is switched between baseTypeId and
     * quoteTypeId as the tabs change.
     */
    private DecimalInputFilter amountFilter;

    /**
     * Keyboard created in code and attached to the window's content frame rather than declared in
     * the layout.
     */
    private CustomBoardView boardView;

    /**
     * Balances keyed by currency code, read by refreshBalance whenever exchangeToMargin is true,
     * for either tab.
     */
    private Map<String, String> baseBalances;

    /**
     * Balances keyed by currency code, read by refreshBalance whenever exchangeToMargin is false.
     */
    private Map<String, String> quoteBalances;

    private String quoteCurrency;

    private String baseCurrency;

    private LoadingLayout loadingLayout;

    private CoordinatorLayout rootLayout;

    /**
     * Decimal limit for the base currency under margin trading, set in showCurrencies and handed
     * to amountFilter when the base tab is chosen.
     */
    private int baseTypeId;

    private int quoteTypeId;

    /**
     * Puts the pair symbol and both currency codes into the intent under the keys SYMBOL,
     * BASE_CURRENCY and QUOTE_CURRENCY, then starts the screen from the given activity.
     */
    public static void start(Activity context,
                             String symbol, String baseCurrency, String quoteCurrency) {
        Intent intent = new Intent(context, TransferActivity.class);
        intent.putExtra("SYMBOL", symbol);
        intent.putExtra("BASE_CURRENCY", baseCurrency);
        intent.putExtra("QUOTE_CURRENCY", quoteCurrency);
        context.startActivity(intent);
    }

    @Override
    protected TransferPresenter createPresenter() {
        return new TransferPresenter();
    }

    @Override
    protected TransferPresenter.TransferView createView() {
        return this;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_transfer;
    }

    @Override
    protected void initViews() {
        toolbar = (Toolbar) viewFinder.findView(R.id.toolbar);
        amountEdit = (EditText) viewFinder.findView(R.id.transfer_edit_amount);
        appBarLayout = (AppBarLayout) viewFinder.findView(R.id.appbar_layout);
        // The keyboard stays hidden until the touch listener on the amount field uses it; adding
        // it to android.R.id.content with bottom gravity and wrap-content height lays it over the
        // bottom of the whole screen.
        boardView = new CustomBoardView(this);
        FrameLayout rootView = (FrameLayout) findViewById(android.R.id.content);
        boardView.setGravity(Gravity.BOTTOM);
        boardView.setVisibility(View.GONE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        rootView.addView(boardView, params);
        setupToolbar(toolbar, getResources().getString(R.string.transfer_text), true);
        baseCurrencyButton = (Button) viewFinder.findView(R.id.btn_base_currency);
        quoteCurrencyButton = (Button) viewFinder.findView(R.id.btn_quote_currency);
        availableText = (TextView) viewFinder.findView(R.id.transfer_available_text);
        currencyText = (TextView) viewFinder.findView(R.id.tv_currency);
        fromAccountText = (TextView) viewFinder.findView(R.id.tv_from_account);
        toAccountText = (TextView) viewFinder.findView(R.id.tv_to_account);
        swapView = viewFinder.findView(R.id.transfer_image);
        allView = viewFinder.findView(R.id.tv_all);
        actionButton = (Button) viewFinder.findView(R.id.btn_action);
        askIconView = viewFinder.findView(R.id.transfer_icon_ask);
        amountFilter = new DecimalInputFilter();
        amountEdit.setFilters(new InputFilter[]{amountFilter});

        //初始化加载页面控件
        loadingLayout = (LoadingLayout) viewFinder.findView(R.id.loading_layout);
        // Loading shows until the first balances arrive, since refreshBalance is what hides it.
        setLoadingVisible(true);

        rootLayout = (CoordinatorLayout) viewFinder.findView(R.id.cl_root);
        gIOignoreView(rootLayout);
    }

    @Override
    protected void initData() {
        // The action button is enabled only while the amount field holds text; the decimal filter,
        // not this watcher, limits what that text can be.
        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    actionButton.setEnabled(false);
                } else {
                    actionButton.setEnabled(true);
                }
            }
        });

        // Keyboard state 1 collapses the app bar and state 2 expands it again; any other state
        // leaves the bar as it is.
        boardView.setKeyBoardStateChangeListener((state, changedText) -> {
            if (state == 1) {
                appBarLayout.setExpanded(false);
            } else if (state == 2) {
                appBarLayout.setExpanded(true);
            }
        });


        amountEdit.setOnTouchListener(new KeyboardTouchListener(boardView, 3, -1));

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent intentRecord = new Intent(TransferActivity.this, TransferOrderActivity.class);
                intentRecord.putExtra("margin_finance_page", "type_margin");
                intentRecord.putExtra("symbol", ((TransferPresenter) getPresenter()).getSymbol());
                startActivity(intentRecord);
                FinanceClickTracker.trackTransferEvent(TransferActivity.this, "record");
                return false;
            }
        });

        // Flipping the direction swaps the two account labels and the ask icon, and refreshBalance
        // then reads the other balance map and clears any typed amount.
        swapView.setOnClickListener(v -> {
            exchangeToMargin = !exchangeToMargin;
            if (exchangeToMargin) {
                fromAccountText.setText(R.string.transfer_exchange_account);
                toAccountText.setText(R.string.transfer_margin_account);
                askIconView.setVisibility(View.INVISIBLE);
            } else {
                fromAccountText.setText(R.string.transfer_margin_account);
                toAccountText.setText(R.string.transfer_exchange_account);
                askIconView.setVisibility(View.VISIBLE);
            }
            refreshBalance();
            FinanceClickTracker.trackTransferEvent(this, "swop");
        });

        // Acts only when the tab actually changes; a tap on the already selected tab just logs the
        // event. The filter limit is switched before refreshBalance clears and redraws the amount.
        baseCurrencyButton.setOnClickListener(v -> {
            if (!baseTabSelected) {
                baseTabSelected = true;
                baseCurrencyButton.setTextColor(ContextCompat.getColor(this, R.color.transfer_select_text_color));
                baseCurrencyButton.setBackgroundResource(R.drawable.transfer_select_gradient_bg);
                quoteCurrencyButton.setTextColor(ContextCompat.getColor(this, R.color.transfer_un_select_text_color));
                quoteCurrencyButton.setBackgroundResource(R.drawable.transfer_button_bg);
                amountFilter.setMaxDecimals(baseTypeId);
                refreshBalance();
            }
            FinanceClickTracker.trackTransferEvent(this, "currency_tab");
        });

        quoteCurrencyButton.setOnClickListener(v -> {
            if (baseTabSelected) {
                baseTabSelected = false;
                quoteCurrencyButton.setTextColor(ContextCompat.getColor(this, R.color.transfer_select_text_color));
                quoteCurrencyButton.setBackgroundResource(R.drawable.transfer_select_gradient_bg);
                baseCurrencyButton.setTextColor(ContextCompat.getColor(this, R.color.transfer_un_select_text_color));
                baseCurrencyButton.setBackgroundResource(R.drawable.transfer_button_bg);
                amountFilter.setMaxDecimals(quoteTypeId);
                refreshBalance();
            }
            FinanceClickTracker.trackTransferEvent(this, "currency_tab");
        });

        // Fills the amount with the unformatted balance string, so it can carry more decimals than
        // the truncated figure shown in availableText.
        allView.setOnClickListener(v -> {
            amountEdit.setText(balance);
            FinanceClickTracker.trackTransferEvent(this, "all");
        });

        // The currency comes from currencyText, which refreshBalance sets in upper case, and is
        // sent in lower case, so "BTC" goes out as "btc"; the amount is sent exactly as typed.
        actionButton.setOnClickListener(v -> {
            if (exchangeToMargin) {
                ((TransferPresenter) getPresenter()).transferIn(((TransferPresenter) getPresenter()).getSymbol(), currencyText.getText().toString().toLowerCase(), amountEdit.getText().toString());
            } else {
                ((TransferPresenter) getPresenter()).transferOut(((TransferPresenter) getPresenter()).getSymbol(), currencyText.getText().toString().toLowerCase(), amountEdit.getText().toString());
            }
            FinanceClickTracker.trackTransferEvent(this, "confirm");
        });


        // Explains the transfer rules in a one-button dialog; the icon is only visible while the
        // direction is margin to exchange.
        askIconView.setOnClickListener(v -> {
            DialogUtils.showNewOneButtonDialog(v.getContext(), getString(R.string.transfer_explain_title),
                    getString(R.string.transfer_explain_context), getString(R.string.liquidation_instruction_dialog_ok), (dialogInterface, i) -> {
                        dialogInterface.dismiss();
                    });
        });

        // Retry shows the loading layout again and asks the presenter to refresh; it stays up
        // until new balances reach refreshBalance.
        loadingLayout.setOnRetryClickListener(v -> {
            setLoadingVisible(true);
            ((TransferPresenter) getPresenter()).refresh(true);
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_currency_detail_record, menu);
        return true;
    }


    @Override
    public void showCurrencies(String baseCurrency, String quoteCurrency) {
        this.quoteCurrency = quoteCurrency;
        this.baseCurrency = baseCurrency;
        baseCurrencyButton.setText(baseCurrency);
        quoteCurrencyButton.setText(quoteCurrency);

        baseTypeId = PrecisionUtils.getPrecisionForType(TradeType.MARGIN, baseCurrency);
        quoteTypeId = PrecisionUtils.getPrecisionForType(TradeType.MARGIN, quoteCurrency);

        amountFilter.setMaxDecimals(baseTypeId);
    }

    @Override
    public void showBalances(Map<String, String> baseBalances, Map<String, String> quoteBalances) {
        this.baseBalances = baseBalances;
        this.quoteBalances = quoteBalances;
        refreshBalance();
    }

    @Override
    public void showLoadError() {
        loadingLayout.showError();
    }

    //刷新余额是否可用
    private void refreshBalance() {

        // Clearing the amount first means every switch of direction or tab drops the typed value,
        // which also disables the action button through the text watcher.
        amountEdit.setText("");

        // The direction chooses the map and the tab chooses the key; for example margin to
        // exchange on the quote tab reads quoteBalances.get(quoteCurrency). The shown text is the
        // available label, then the balance truncated to the currency's configured precision, then
        // the upper-case code.
        if (exchangeToMargin) {
            if (this.baseTabSelected) {
                currencyText.setText(baseCurrency.toUpperCase(Locale.US));
                balance = baseBalances.get(baseCurrency);
                availableText.setText(getResources().getString(R.string.loan_order_detail_avaiable)
                        + String.format("%s %s", NumberUtils.truncate(balance,
                        CurrencyConfigHelper.getPrecision(baseCurrency)), baseCurrency.toUpperCase(Locale.US)));
            } else {
                currencyText.setText(quoteCurrency.toUpperCase(Locale.US));
                // In this direction the quote currency is looked up in baseBalances as well.
                balance = baseBalances.get(quoteCurrency);
                availableText.setText(getResources().getString(R.string.loan_order_detail_avaiable)
                        + String.format("%s %s", NumberUtils.truncate(balance,
                        CurrencyConfigHelper.getPrecision(quoteCurrency)), quoteCurrency.toUpperCase(Locale.US)));
            }
        } else {
            if (this.baseTabSelected) {
                currencyText.setText(baseCurrency.toUpperCase(Locale.US));
                balance = quoteBalances.get(baseCurrency);
                availableText.setText(getResources().getString(R.string.loan_order_detail_avaiable)
                        + String.format("%s %s", NumberUtils.truncate(balance,
                        CurrencyConfigHelper.getPrecision(baseCurrency)), baseCurrency.toUpperCase(Locale.US)));
            } else {
                currencyText.setText(quoteCurrency.toUpperCase(Locale.US));
                balance = quoteBalances.get(quoteCurrency);
                availableText.setText(getResources().getString(R.string.loan_order_detail_avaiable)
                        + String.format("%s %s", NumberUtils.truncate(balance,
                        CurrencyConfigHelper.getPrecision(quoteCurrency)), quoteCurrency.toUpperCase(Locale.US)));
            }
        }
        // Hides loading after each redraw, which ends the first load or a retry; on later tab or
        // direction switches it is already hidden.
        setLoadingVisible(false);

    }


    /**
     * set loading layout visibility
     *
     * @param isVisible boolean
     */
    private void setLoadingVisible(boolean isVisible) {
        // Showing also resets the layout to its loading state, so a screen left in the error state
        // returns to loading on retry.
        if (isVisible) {
            loadingLayout.setVisibility(View.VISIBLE);
            loadingLayout.showLoading();
        } else {
            loadingLayout.setVisibility(View.GONE);
        }
    }

}
