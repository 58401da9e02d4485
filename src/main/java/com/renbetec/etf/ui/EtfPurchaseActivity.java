/*
 * View half of the ETF purchase screen. Each edit of the amount field goes to the presenter, which
 * sends back the unit-price adapter and limit text through setAdapter and showLimit. The "all"
 * action writes the presenter's maximum into the field, and that setText fires the same text
 * watcher as typing. Submit sends the field's raw text to submitPurchase.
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
import com.renbetec.etf.presenter.EtfPurchasePresenter;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * ETF purchase: the units to buy, what each coin of the basket costs for them against the
 * balance, the limits, and the submit button.
 */
public class EtfPurchaseActivity extends BaseActivity<EtfPurchasePresenter, EtfPurchasePresenter.PurchaseView>
        implements EtfPurchasePresenter.PurchaseView {

    private EtfAmountEditext amountInput;
    private TextView limitView;
    private RecyclerView unitPriceList;

    /**
     * Opened for a result with request code 0; the currency goes in the etf_currency extra.
     */
    public static void start(String currency, Activity activity) {
        activity.startActivityForResult(new Intent(activity, EtfPurchaseActivity.class).putExtra("etf_currency", currency), 0);
    }

    @Override
    protected EtfPurchasePresenter createPresenter() {
        return new EtfPurchasePresenter();
    }

    @Override
    protected EtfPurchasePresenter.PurchaseView createView() {
        return this;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_etf_purchase;
    }

    @Override
    protected void initViews() {
        setupToolbar((Toolbar) viewFinder.findView(R.id.etf_toolbar), getString(R.string.etf_finance_purchase_type), true);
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
                // Runs after every change, including clearing the field and the setText from the
                // all action. The presenter can therefore receive strings like "" or "1.".
                getPresenter().updatePurchaseAmounts(s.toString());
            }
        });
        // toPlainString avoids exponent form: a maximum of 1E+3 is written as 1000, which the text
        // watcher then passes on.
        amountInput.setOnAllClickListener(v -> amountInput.getEditText().setText(getPresenter().getMaxPurchaseAmount().toPlainString()));
        viewFinder.findView(R.id.etf_submit_btn).setOnClickListener(v -> getPresenter().submitPurchase(getAmount()));
    }

    @Override
    public void setAdapter(EasyAdapter<EtfUnitPriceItem> adapter) {
        unitPriceList.setAdapter(adapter);
    }

    /**
     * Locale.US keeps the upper-casing independent of the device language; under Turkish rules, i
     * would become İ. The maximum is shown as a hint, not as the field's value.
     */
    @Override
    public void showLimit(String message, String currency, BigDecimal maxAmount) {
        limitView.setText(message);
        amountInput.setLabel(currency.toUpperCase(Locale.US));
        amountInput.setEditHint(maxAmount.toPlainString());
    }

    /**
     * Raw field text, possibly empty or partial; nothing is parsed here.
     */
    @Override
    public String getAmount() {
        return amountInput.getEditText().getText().toString();
    }
}
