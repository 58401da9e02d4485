/*
 * Shows one ETF purchase or redemption record, passed by start() as the "etf_currency_data" extra.
 * BaseActivity gets the presenter from createPresenter and uses the activity itself as the view.
 * showRedemption fills the labels and both coin lists. initData is empty here.
 */
package com.renbetec.etf.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.renbetec.R;
import com.renbetec.app.BaseActivity;
import com.renbetec.baselib.adapter.recyclerview.EasyAdapter;
import com.renbetec.etf.entity.EtfPurchaseRedemption;
import com.renbetec.etf.entity.UnitPrice;
import com.renbetec.etf.presenter.EtfCurrencyHistoryDetailsPresenter;
import com.renbetec.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One purchase or redemption record: kind, time, amount, fee and rate, the coins it used and the
 * coins it gave.
 */
public class EtfCurrencyHistoryDetailsActivity extends BaseActivity<EtfCurrencyHistoryDetailsPresenter, EtfCurrencyHistoryDetailsPresenter.DetailsView>
        implements EtfCurrencyHistoryDetailsPresenter.DetailsView {

    /**
     * The record is attached as an intent extra, so its class must be one that putExtra accepts;
     * the key must match where it is read back.
     */
    public static void start(Context context, EtfPurchaseRedemption redemption) {
        context.startActivity(new Intent(context, EtfCurrencyHistoryDetailsActivity.class).putExtra("etf_currency_data", redemption));
    }

    @Override
    protected EtfCurrencyHistoryDetailsPresenter createPresenter() {
        return new EtfCurrencyHistoryDetailsPresenter();
    }

    @Override
    protected EtfCurrencyHistoryDetailsPresenter.DetailsView createView() {
        return this;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_etf_currency_history_details;
    }

    @Override
    protected void initViews() {
        // Empty toolbar title; the record's kind is shown in etf_details_type_tv instead.
        setupToolbar((Toolbar) viewFinder.findView(R.id.etf_toolbar), "", true);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void showRedemption(EtfPurchaseRedemption redemption) {
        // A null record leaves every field as the layout drew it.
        if (redemption == null) {
            return;
        }
        // Any type other than TYPE_PURCHASE is labelled as a redemption.
        viewFinder.findTextView(R.id.etf_details_type_tv).setText(redemption.getType() == EtfPurchaseRedemption.TYPE_PURCHASE
                ? R.string.etf_finance_purchase_type : R.string.etf_finance_redemption_type);
        viewFinder.findTextView(R.id.etf_details_amount_tv).setText(redemption.getAmount());
        viewFinder.findTextView(R.id.etf_details_time_tv).setText(DateUtils.formatDateTime(redemption.getGmtCreated()));
        // Without a detail, kind, amount and time are still shown, but fee, rate and both coin
        // lists are left as they were.
        EtfPurchaseRedemption.EtfPurchaseRedemptionDetail detail = redemption.getDetail();
        if (detail != null) {
            viewFinder.findTextView(R.id.etf_details_fee_tv).setText(detail.getFee());
            viewFinder.findTextView(R.id.etf_details_rate_tv).setText(detail.getRate());
            showUnitPrices(R.id.etf_details_used_list, detail.getUsedCurrencyList());
            showUnitPrices(R.id.etf_details_obtain_list, detail.getObtainCurrencyList());
        }
    }

    /**
     * Each call sets a new layout manager and adapter, so calling showRedemption again rebuilds
     * both lists. A null list becomes an empty one, so the RecyclerView still gets an adapter.
     */
    private void showUnitPrices(int listId, List<UnitPrice> unitPrices) {
        RecyclerView list = viewFinder.findView(listId);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new EasyAdapter<>(unitPrices == null ? new ArrayList<>() : unitPrices));
    }
}
