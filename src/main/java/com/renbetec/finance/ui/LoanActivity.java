/*
 * Lets the user borrow either currency of a margin pair. start packs the symbol and both currency
 * names into the intent. LoanPresenter delivers one LoanInfo per currency through showLoanInfo,
 * and the two tabs switch which one is current. The current one supplies the figures on screen,
 * the fill-all amount and the currency sent with applyLoan. Typed amounts are limited to three
 * decimals.
 */
package com.renbetec.finance.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.app.BaseActivity;
import com.renbetec.finance.bean.LoanInfo;
import com.renbetec.finance.presenter.LoanPresenter;
import com.renbetec.finance.util.DecimalInputFilter;

import java.util.Locale;

/**
 * Borrows one currency of a margin pair: a tab per currency with what is loaned, what may still
 * be borrowed, the rate and the minimum; the amount goes to the presenter.
 */
public class LoanActivity extends BaseActivity implements LoanPresenter.LoanView {

    private TextView baseTab;
    private TextView quoteTab;
    private TextView loanedText;
    private TextView availableText;
    private TextView rateText;
    private TextView minText;
    private EditText amountEdit;
    private LoanInfo baseInfo;
    private LoanInfo quoteInfo;
    /**
     * The tab on show. It stays null until the first showLoanInfo, and while it is null the
     * fill-all and confirm buttons do nothing.
     */
    private LoanInfo current;

    public static void start(Activity activity, String symbol, String base, String quote) {
        activity.startActivity(new Intent(activity, LoanActivity.class)
                .putExtra("symbol", symbol).putExtra("base", base).putExtra("quote", quote));
    }

    @Override
    protected LoanPresenter createPresenter() {
        return new LoanPresenter();
    }

    @Override
    protected LoanPresenter.LoanView createView() {
        return this;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_loan;
    }

    @Override
    protected void initViews() {
        setupToolbar((Toolbar) viewFinder.findView(R.id.toolbar), getString(R.string.loan_title), true);
        baseTab = (TextView) viewFinder.findView(R.id.loan_base_tab);
        quoteTab = (TextView) viewFinder.findView(R.id.loan_quote_tab);
        loanedText = (TextView) viewFinder.findView(R.id.loan_loaned);
        availableText = (TextView) viewFinder.findView(R.id.loan_available);
        rateText = (TextView) viewFinder.findView(R.id.loan_rate);
        minText = (TextView) viewFinder.findView(R.id.loan_min);
        amountEdit = (EditText) viewFinder.findView(R.id.loan_amount);
        // Replaces any filters on the amount field with this single decimal filter, set to three
        // places.
        DecimalInputFilter filter = new DecimalInputFilter();
        filter.setMaxDecimals(3);
        amountEdit.setFilters(new InputFilter[]{filter});
    }

    @Override
    protected void initData() {
        // Until showLoanInfo has run, both infos are null and select ignores the tap.
        baseTab.setOnClickListener(v -> select(baseInfo));
        quoteTab.setOnClickListener(v -> select(quoteInfo));
        viewFinder.findView(R.id.loan_all).setOnClickListener(v -> {
            if (current != null) {
                // Fills in the current currency's display limit. A tab switch clears the field and
                // this button refills it for the new tab.
                amountEdit.setText(current.getDisplayLimit());
            }
        });
        viewFinder.findView(R.id.loan_confirm).setOnClickListener(v -> {
            String amount = amountEdit.getText().toString().trim();
            // An empty amount or no current tab sends nothing. The trimmed string is passed as it
            // is, with no check here against the minimum or the limit.
            if (current != null && !TextUtils.isEmpty(amount)) {
                ((LoanPresenter) getPresenter()).applyLoan(current.getCurrency(), amount);
            }
        });
    }

    @Override
    public void showLoanInfo(LoanInfo base, LoanInfo quote) {
        baseInfo = base;
        quoteInfo = quote;
        baseTab.setText(base.getCurrency().toUpperCase(Locale.US));
        quoteTab.setText(quote.getCurrency().toUpperCase(Locale.US));
        // On a refresh the quote tab stays selected if it was current; otherwise base is chosen,
        // so the first load always opens on base. Because select also clears the amount, a refresh
        // discards what was typed.
        select(current != null && current.getCurrency().equals(quote.getCurrency()) ? quote : base);
    }

    private void select(LoanInfo info) {
        if (info == null) {
            return;
        }
        current = info;
        // Clearing here means an amount typed under one tab is never carried over to the other
        // currency.
        amountEdit.setText("");
        loanedText.setText(info.getLoaned());
        availableText.setText(info.getDisplayLimit());
        rateText.setText(info.getRatePercent());
        minText.setText(info.getMinLoan());
    }
}
