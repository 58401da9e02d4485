/*
 * Renders one finance record: the coin's short name, its creation time, a type label and a signed,
 * precision-truncated amount. The presenter delivers the record through showRecord, which hands it
 * to renderOrder; initData adds nothing. renderOrder maps numeric type codes to labels, to a sign
 * prefix and, for two codes, to a transfer-direction line.
 */
package com.renbetec.finance.ui;

import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.app.BaseActivity;
import com.renbetec.baselib.util.NumberUtils;
import com.renbetec.currencyconfig.pricing.CurrencyConfigHelper;
import com.renbetec.finance.bean.OtcFinanceRecordItem;
import com.renbetec.finance.presenter.OtcCurrencyOrderDetailPresenter;
import com.renbetec.otc.helper.CoinCache;
import com.renbetec.trade.bean.TradeType;
import com.renbetec.utils.DateUtils;

import java.util.Locale;

public class OtcCurrencyDetailOrderActivity extends BaseActivity
        implements OtcCurrencyOrderDetailPresenter.OrderDetailView {

    private TextView orderNumberText;
    private TextView currencyNameText;
    private TextView statusText;
    private TextView statusMessageText;
    private TextView dateText;
    private TextView typeText;
    private TextView transferIndicatorText;
    private Toolbar toolbar;
    private CoordinatorLayout rootLayout;

    @Override
    protected OtcCurrencyOrderDetailPresenter createPresenter() {
        return new OtcCurrencyOrderDetailPresenter();
    }

    @Override
    protected OtcCurrencyOrderDetailPresenter.OrderDetailView createView() {
        return this;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_otc_currency_order_detail;
    }

    @Override
    protected void initViews() {
        orderNumberText = (TextView) viewFinder.findView(R.id.currency_order_number);
        currencyNameText = (TextView) viewFinder.findView(R.id.currency_order_currency_name);
        statusText = (TextView) viewFinder.findView(R.id.currency_order_status);
        statusMessageText = (TextView) viewFinder.findView(R.id.currency_order_status_message);
        dateText = (TextView) viewFinder.findView(R.id.currency_order_date);
        typeText = (TextView) viewFinder.findView(R.id.currency_order_type);
        transferIndicatorText = (TextView) viewFinder.findView(R.id.currency_transfer_indicator);

        toolbar = (Toolbar) viewFinder.findView(R.id.currency_order_detail_toolbar);
        toolbar.setTitle(getResources().getString(R.string.currency_order_detail));
        setupToolbar(toolbar, getResources().getString(R.string.currency_order_detail), true);

        rootLayout = (CoordinatorLayout) viewFinder.findView(R.id.main_content);
        gIOignoreView(rootLayout);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void showRecord(OtcFinanceRecordItem orderDetail) {
        renderOrder(orderDetail);
    }

    /**
     * CoinCache turns the record's coin id into the name shown in the header, and that same name
     * is used for the precision lookup.
     */
    private void renderOrder(OtcFinanceRecordItem detail) {
        // CoinCache.getCoinShortName must return a non-null name for this coin id, or toUpperCase
        // throws.
        String coinName = CoinCache.getCoinShortName(detail.getCoinId());
        currencyNameText.setText(coinName.toUpperCase(Locale.US));
        // The time comes first, then month/day/year, with a trailing space kept in the pattern.
        dateText.setText(DateUtils.format(detail.getGmtCreate(), "HH:mm:ss MM/dd/yyyy "));
        // Hidden up front so that only types 5 and 6, which set it visible again, show the
        // transfer line.
        transferIndicatorText.setVisibility(View.GONE);
        String amountText;
        try {
            // The amount is truncated to the coin's MARGIN precision from CurrencyConfigHelper;
            // any exception there falls back to "--".
            amountText = NumberUtils.truncate(detail.getCashFreeFlow(), CurrencyConfigHelper.getPrecision(coinName, TradeType.MARGIN));
        } catch (Exception e) {
            e.printStackTrace();
            amountText = "--";
        }
        // "-" is the default sign, kept by types 2, 6, 43, 45 and 46; types 3, 5 and 7 switch it
        // to "+".
        String symbol = "-";
        switch (detail.getType()) {
            case 2:
                typeText.setText(R.string.otc_balance_detail_sell);
                break;
            case 3:
                typeText.setText(R.string.otc_balance_detail_buy);
                symbol = "+";
                break;
            case 5://轉入
                typeText.setText(R.string.otc_balance_detail_in);
                transferIndicatorText.setVisibility(View.VISIBLE);
                transferIndicatorText.setText(R.string.otc_balance_finance_from_pro);
                symbol = "+";
                break;
            case 6://轉出
                typeText.setText(R.string.otc_balance_detail_out);
                transferIndicatorText.setVisibility(View.VISIBLE);
                transferIndicatorText.setText(R.string.otc_balance_finance_to_pro);
                break;
            case 7:
                typeText.setText(R.string.otc_balance_detail_deposit);
                symbol = "+";
                break;
            case 45:
            case 46:
                typeText.setText(R.string.otc_balance_detail_fee);
                break;
            case 43:
                typeText.setText(R.string.otc_balance_detail_legal);
                break;
            // Unrecognised types get the system label and an empty sign, so the bare amount is
            // shown.
            default:
                typeText.setText(R.string.currency_detail_system);
                symbol = "";
                break;
        }
        // Sign and amount are joined as text. Example: type 3 with amount "0.5" gives "+0.5", and
        // type 2 with a failed truncation gives "---".
        orderNumberText.setText(symbol + amountText);
    }
}
