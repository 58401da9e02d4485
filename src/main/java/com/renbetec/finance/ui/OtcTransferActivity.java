/*
 * Moves an amount of one currency between an exchange account and a legal account, and links to
 * the transfer records. The presenter loads balances and a coin list, then calls onDataUpdated.
 * That fills the three-column coin grid and runs updateCurrency, which shows the currency, the
 * available amount for the current direction and the decimal limit, then hides the loading layout.
 * The swap image flips isExchangeDirection and reruns updateCurrency. The confirm button sends the
 * lowercase currency and the typed amount to transferToOtc or transferToSpot, chosen by that flag,
 * and a custom keyboard collapses the app bar while it is open.
 */
package com.renbetec.finance.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.GridLayoutManager;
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
import com.renbetec.account.widget.SpaceItemDecoration;
import com.renbetec.app.BaseActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.mvp.MvpView;
import com.renbetec.baselib.util.NumberUtils;
import com.renbetec.finance.analytics.FinanceClickTracker;
import com.renbetec.finance.presenter.OtcTransferPresenter;
import com.renbetec.finance.util.DecimalInputFilter;
import com.renbetec.view.LoadingLayout;
import com.renbetec.view.RealEasyRecyclerView;
import com.renbetec.view.keyboard.CustomBoardView;
import com.renbetec.view.keyboard.KeyboardTouchListener;

import java.util.Locale;

public class OtcTransferActivity extends BaseActivity implements OtcTransferPresenter.Ui {

    private Toolbar toolbar;
    private CustomBoardView keyboardView;
    private EditText amountEdit;
    private AppBarLayout appBarLayout;


    private TextView availableText;
    private TextView currencyText;
    private TextView fromAccountText;
    private TextView toAccountText;

    private Button actionButton;

    private View transferImage;
    private View allButton;

    /**
     * Shared with updateCurrency, which sets its decimal limit once a currency is known.
     */
    private DecimalInputFilter inputFilter;

    /**
     * True means exchange account to legal account, sent through transferToOtc. False is the
     * reverse, sent through transferToSpot.
     */
    private boolean isExchangeDirection = true;

    /**
     * Available balance that updateCurrency last computed for the current direction. The All
     * button copies it into the amount field, and it can be null.
     */
    private String maxAmount;

    private int precision;

    private LoadingLayout loadingLayout;

    private CoordinatorLayout rootLayout;
    private RealEasyRecyclerView merchantList;

    @Override
    protected ActivityPresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected MvpView createView() {
        return getUi();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_otc_transfer;
    }

    @Override
    protected void initViews() {
        toolbar = (Toolbar) viewFinder.findView(R.id.toolbar);
        amountEdit = (EditText) viewFinder.findView(R.id.transfer_edit_amount);
        appBarLayout = (AppBarLayout) viewFinder.findView(R.id.appbar_layout);
        // Custom keyboard anchored to the bottom of the content view
        keyboardView = new CustomBoardView(this);
        FrameLayout rootView = (FrameLayout) findViewById(android.R.id.content);
        keyboardView.setGravity(Gravity.BOTTOM);
        keyboardView.setVisibility(View.GONE);
        FrameLayout.LayoutParams keyBoardViewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        keyBoardViewParams.gravity = Gravity.BOTTOM;
        rootView.addView(keyboardView, keyBoardViewParams);
        setupToolbar(toolbar, getResources().getString(R.string.transfer_text), true);
        availableText = (TextView) viewFinder.findView(R.id.transfer_available_text);
        currencyText = (TextView) viewFinder.findView(R.id.tv_currency);
        fromAccountText = (TextView) viewFinder.findView(R.id.tv_from_account);
        toAccountText = (TextView) viewFinder.findView(R.id.tv_to_account);
        transferImage = viewFinder.findView(R.id.transfer_image);
        allButton = viewFinder.findView(R.id.tv_all);
        actionButton = (Button) viewFinder.findView(R.id.btn_action);
        inputFilter = new DecimalInputFilter();
        // Replaces any filters already on the field with this one, whose decimal limit is set
        // later in updateCurrency.
        amountEdit.setFilters(new InputFilter[]{inputFilter});
        loadingLayout = (LoadingLayout) viewFinder.findView(R.id.loading_layout);
        // Loading shows until updateCurrency finds a non-null currency. While the presenter
        // reports no currency, the loading layout stays up.
        setLoading(true);
        rootLayout = (CoordinatorLayout) viewFinder.findView(R.id.cl_root);
        merchantList = (RealEasyRecyclerView) viewFinder.findView(R.id.merchant_rv);
        SpaceItemDecoration itemDecoration = new SpaceItemDecoration(this,
                (int) getResources().getDimension(R.dimen.transfer_symbol_area_margin_horizon));
        // The grid has three columns. Its manager refuses scrolling in both directions and nested
        // scrolling is off, so the grid never scrolls on its own.
        merchantList.setLayoutManager(new NonScrollableGridLayoutManager(this, 3));
        merchantList.addItemDecoration(itemDecoration);
        merchantList.setNestedScrollingEnabled(false);

        gIOignoreView(rootLayout);
    }

    @Override
    protected void initData() {
        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Confirm is enabled exactly when the field is non-empty. Because updateCurrency
                // clears the field, every currency or direction change disables confirm again.
                if (TextUtils.isEmpty(s)) {
                    actionButton.setEnabled(false);
                } else {
                    actionButton.setEnabled(true);
                }
            }
        });

        // 1: keyboard shown, 2: keyboard closed
        keyboardView.setKeyBoardStateChangeListener((cmd, text) -> {
            if (cmd == 1) {
                appBarLayout.setExpanded(false);
            } else if (cmd == 2) {
                appBarLayout.setExpanded(true);
            }
        });
        amountEdit.setOnTouchListener(new KeyboardTouchListener(keyboardView, 3, -1));
        // Any toolbar menu item opens the record list with the extra "from" set to 1 and logs a
        // "record" click; the item itself is not checked.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent intent = new Intent(OtcTransferActivity.this, OtcCurrencyFinanceRecordActivity.class);
                intent.putExtra("from", 1);
                startActivity(intent);
                FinanceClickTracker.trackClick(OtcTransferActivity.this, "record");
                return false;
            }
        });
        transferImage.setOnClickListener(view -> {
            // Flipping the flag swaps the two account labels. updateCurrency then clears the
            // amount and recomputes maxAmount from the other account's balance.
            isExchangeDirection = !isExchangeDirection;
            if (isExchangeDirection) {
                fromAccountText.setText(R.string.transfer_exchange_account);
                toAccountText.setText(R.string.transfer_legal_account);
            } else {
                fromAccountText.setText(R.string.transfer_legal_account);
                toAccountText.setText(R.string.transfer_exchange_account);
            }
            FinanceClickTracker.trackClick(this, "swop");
            updateCurrency();
        });
        allButton.setOnClickListener(view -> {
            // A null maxAmount leaves the field empty, which keeps confirm disabled.
            amountEdit.setText(maxAmount);
            FinanceClickTracker.trackClick(this, "all");
        });
        actionButton.setOnClickListener(view -> {
            // The currency label shows upper case, so it is lowercased before sending; the amount
            // is sent as the raw typed text.
            if (isExchangeDirection) {
                ((OtcTransferPresenter) getPresenter()).transferToOtc(currencyText.getText().toString().toLowerCase(), amountEdit.getText().toString());
            } else {
                ((OtcTransferPresenter) getPresenter()).transferToSpot(currencyText.getText().toString().toLowerCase(), amountEdit.getText().toString());
            }
            FinanceClickTracker.trackClick(this, "confirm");
        });
        // Retry shows loading again and asks the presenter to reload. A later onDataUpdated hides
        // loading through updateCurrency.
        loadingLayout.setOnRetryClickListener(view -> {
            setLoading(true);
            ((OtcTransferPresenter) getPresenter()).refresh(true);
        });
    }

    protected OtcTransferPresenter newPresenter() {
        return new OtcTransferPresenter();
    }

    protected OtcTransferPresenter.Ui getUi() {
        return this;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_currency_detail_record, menu);
        return true;
    }

    @Override
    public void onDataUpdated() {
        // The coin grid is refreshed before updateCurrency, so both reflect the same presenter
        // state.
        merchantList.setData(((OtcTransferPresenter) getPresenter()).getCoins());
        updateCurrency();
    }

    @Override
    public void dismissLoading() {
        // Shows the loading layout's error state rather than hiding it; the retry listener set in
        // initData acts from there. Only setLoading(false) hides the layout.
        loadingLayout.showError();
    }

    /**
     * A non-null currency is lowercased and stored under "CURRENCY"; a null currency adds no
     * extra.
     */
    public static void start(Activity context, String currency) {
        Intent intent = new Intent(context, OtcTransferActivity.class);
        if (currency != null) {
            intent.putExtra("CURRENCY", currency.toLowerCase());
        }
        context.startActivity(intent);
    }

    /**
     * Does nothing while the presenter has no currency. The exchange direction reads getProValue
     * and the legal direction reads getOtcValue, both keyed by the lowercase currency, and each is
     * passed to NumberUtils.floor with 6. The input filter gets the same 6 decimals. Example: for
     * "btc" in the exchange direction, the label reads BTC and the available line ends with the
     * floored value followed by " BTC".
     */
    private void updateCurrency() {
        String currency = ((OtcTransferPresenter) getPresenter()).getCurrency();
        if (currency != null) {
            // Clearing first fires the text watcher, which disables confirm, so an amount typed
            // for another currency or account cannot be submitted unchanged.
            amountEdit.setText("");
            if (isExchangeDirection) {
                currencyText.setText(currency.toUpperCase(Locale.US));
                maxAmount = NumberUtils.floor(((OtcTransferPresenter) getPresenter()).getProValue(currency.toLowerCase()), 6);
                // A null maxAmount prints as an empty string, leaving only the label and the
                // currency code.
                availableText.setText(getResources().getString(R.string.loan_order_detail_avaiable) + String.format("%s %s", maxAmount == null ? "" : maxAmount, currency.toUpperCase(Locale.US)));
            } else {
                currencyText.setText(currency.toUpperCase(Locale.US));
                maxAmount = NumberUtils.floor(((OtcTransferPresenter) getPresenter()).getOtcValue(currency.toLowerCase()), 6);
                availableText.setText(getResources().getString(R.string.loan_order_detail_avaiable) + String.format("%s %s", maxAmount == null ? "" : maxAmount, currency.toUpperCase(Locale.US)));
            }
            precision = 6;
            inputFilter.setMaxDecimals(precision);
            setLoading(false);
        }
    }

    /**
     * True makes the layout visible and starts its loading state. False hides the whole layout,
     * including any error state shown by dismissLoading.
     */
    private void setLoading(boolean loading) {
        if (loading) {
            loadingLayout.setVisibility(View.VISIBLE);
            loadingLayout.showLoading();
        } else {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Grid manager for the coin list that reports no scrolling in either direction, so the grid
     * does not scroll by itself.
     */
    static class NonScrollableGridLayoutManager extends GridLayoutManager {
        public NonScrollableGridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }

        @Override
        public boolean canScrollVertically() {
            return false;
        }

        @Override
        public boolean canScrollHorizontally() {
            return false;
        }
    }
}
