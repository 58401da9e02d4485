/*
 * View half of the ETF redemption screen. Every edit of the amount field goes to
 * updateRedemptionAmounts, and the presenter returns the adapter of returned coins and the limits
 * through setAdapter and showLimit. The "all" action writes the presenter's available amount into
 * the field, which triggers the same watcher. Submit sends the raw text to submitRedemption.
 */
package com.renbetec.etf.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.app.BaseActivity;
import com.renbetec.baselib.adapter.recyclerview.EasyAdapter;
import com.renbetec.etf.entity.EtfUnitPriceItem;
import com.renbetec.etf.presenter.EtfRedemptionPresenter;

import java.util.Locale;

/**
 * ETF redemption: the units to redeem, the coins of the basket they return, the limits and the
 * submit button.
 */
public class EtfRedemptionActivity extends BaseActivity<EtfRedemptionPresenter, EtfRedemptionPresenter.RedemptionView>
        implements EtfRedemptionPresenter.RedemptionView {

    private EtfAmountEditext amountInput;
    private TextView limitView;
    private RecyclerView unitPriceList;

    /**
     * Opened for a result with request code 0; the currency goes in the etf_currency extra.
     */
    public static void start(String currency, Activity activity) {
        activity.startActivityForResult(new Intent(activity, EtfRedemptionActivity.class).putExtra("etf_currency", currency), 0);
    }

    @Override
    protected EtfRedemptionPresenter createPresenter() {
        return new EtfRedemptionPresenter();
    }

    @Override
    protected EtfRedemptionPresenter.RedemptionView createView() {
        return this;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_etf_redemption;
    }

    @Override
    protected void initViews() {
        setupToolbar((Toolbar) viewFinder.findView(R.id.etf_toolbar), getString(R.string.etf_finance_redemption_type), true);
        amountInput = viewFinder.findView(R.id.etf_amount_input);
        limitView = viewFinder.findTextView(R.id.etf_limit_tv);
        unitPriceList = viewFinder.findView(R.id.etf_unit_price_list);
        // The layout manager is set once here; setAdapter later only swaps the adapter.
        unitPriceList.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void initData() {
        amountInput.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Called for every change, including an empty field and the programmatic setText
                // of the all action.
                getPresenter().updateRedemptionAmounts(s.toString());
            }
        });
        // String.valueOf writes the available amount in its default text form, for example 25
        // becomes "25". That setText then reaches updateRedemptionAmounts through the watcher.
        amountInput.setOnAllClickListener(v -> amountInput.getEditText().setText(String.valueOf(getPresenter().getAvailableAmount())));
        viewFinder.findView(R.id.etf_submit_btn).setOnClickListener(v -> getPresenter().submitRedemption(getAmount()));
    }

    @Override
    public void setAdapter(EasyAdapter<EtfUnitPriceItem> adapter) {
        unitPriceList.setAdapter(adapter);
    }

    /**
     * Unlike purchase, the maximum here is a whole int and becomes the hint through
     * String.valueOf, so 25 shows as "25". Locale.US keeps the upper-cased label independent of
     * the device language.
     */
    @Override
    public void showLimit(String message, String currency, int maxAmount) {
        limitView.setText(message);
        amountInput.setLabel(currency.toUpperCase(Locale.US));
        amountInput.setEditHint(String.valueOf(maxAmount));
    }

    /**
     * Raw field text, possibly empty or partial; nothing is parsed here.
     */
    @Override
    public String getAmount() {
        return amountInput.getEditText().getText().toString();
    }
}
