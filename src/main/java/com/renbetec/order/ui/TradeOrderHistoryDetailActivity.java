/*
 * Detail screen for one historical trade order. The presenter calls showOrderDetail to fill the
 * header from a TradeOrderHistory, and setDetailAdapter to supply the adapter for the detail list
 * below it. The header's order-type label, its color and the currency in each field title all
 * depend on the order's type code and source. The numbers are truncated to per-symbol precisions
 * from PrecisionUtils, with a no-data placeholder when the presenter reports no fills. The loading
 * layout's retry button asks the presenter to load the detail again, and the card section is kept
 * invisible from startup.
 */
package com.renbetec.order.ui;

import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.app.BaseActivity;
import com.renbetec.baselib.adapter.recyclerview.EasyAdapter;
import com.renbetec.baselib.util.NumberUtils;
import com.renbetec.baselib.util.ScreenUtils;
import com.renbetec.baselib.util.ViewUtils;
import com.renbetec.currencyconfig.pricing.SymbolHelper;
import com.renbetec.order.persenter.TradeOrderHistoryDetailPresenter;
import com.renbetec.trade.bean.TradeOrderHistory;
import com.renbetec.utils.CurrencyUtils;
import com.renbetec.utils.PrecisionUtils;
import com.renbetec.view.LoadingLayout;
import com.renbetec.view.rv.CommonVerticalDividerItemDecoration;

import java.util.Locale;

public class TradeOrderHistoryDetailActivity extends BaseActivity<TradeOrderHistoryDetailPresenter, TradeOrderHistoryDetailPresenter.TradeOrderHistoryDetailView>
        implements TradeOrderHistoryDetailPresenter.TradeOrderHistoryDetailView {


    private RecyclerView detailList;
    private LinearLayoutManager layoutManager;
    private LoadingLayout loadingLayout;


    /**
     * Shows the buy or sell label, and its color, chosen in showOrderDetail.
     */
    private TextView orderTypeView;

    private TextView symbolView;
    private TextView totalVolumeTitleView;
    private TextView avgPriceTitleView;
    private TextView amountTitleView;
    private TextView feeTitleView;

    private TextView totalVolumeView;
    private TextView avgPriceView;
    private TextView amountView;
    private TextView feeView;
    private TextView cardView;

    /**
     * Container for the trigger condition, shown only for type codes "5" and "6".
     */
    private View triggerPanel;
    private TextView triggerTitleView;
    private TextView triggerConditionView;

    private Toolbar toolbar;
    private CoordinatorLayout rootLayout;


    @Override
    protected TradeOrderHistoryDetailPresenter createPresenter() {
        return new TradeOrderHistoryDetailPresenter();
    }

    @Override
    protected TradeOrderHistoryDetailPresenter.TradeOrderHistoryDetailView createView() {
        return this;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_trade_order_history_detail;
    }

    @Override
    protected void initViews() {
        detailList = viewFinder.findView(R.id.trade_history_details_rv);

        // Uses a divider drawable with side margins instead of the plain divider color used on the
        // list screens; both sizes are converted from dp to pixels.
        detailList.addItemDecoration(
                new CommonVerticalDividerItemDecoration(ContextCompat.getDrawable(this, R.color.global_large_divider_color), ContextCompat.getDrawable(this, R.drawable.divider_with_left_right_margin), ScreenUtils.dpToPx(10.0f), ScreenUtils.dpToPx(0.5f), true));

        orderTypeView = viewFinder.findView(R.id.detail_order_type_tv);

        feeView = viewFinder.findView(R.id.detail_order_fee_tv);
        totalVolumeTitleView = viewFinder.findView(R.id.detail_total_volume_title_tv);
        avgPriceTitleView = viewFinder.findView(R.id.detail_price_process_avg_title_tv);
        amountTitleView = viewFinder.findView(R.id.detail_amount_process_title_tv);
        feeTitleView = viewFinder.findView(R.id.detail_order_fee_title_tv);

        totalVolumeView = viewFinder.findView(R.id.detail_total_volume_tv);
        avgPriceView = viewFinder.findView(R.id.detail_price_process_avg_tv);
        amountView = viewFinder.findView(R.id.detail_amount_process_tv);
        cardView = viewFinder.findView(R.id.detail_order_card_tv);

        triggerPanel = viewFinder.findView(R.id.detail_order_trigger_condition_panel);
        triggerConditionView = viewFinder.findView(R.id.detail_order_trigger_condition_tv);
        triggerTitleView = viewFinder.findView(R.id.detail_order_trigger_condition_title_tv);


        layoutManager = new LinearLayoutManager(this);
        detailList.setLayoutManager(layoutManager);

        // Turning off nested scrolling makes the list move with its scrolling parent instead of
        // scrolling on its own.
        detailList.setNestedScrollingEnabled(false);

        loadingLayout = viewFinder.findView(R.id.detail_loading_layout);

        symbolView = viewFinder.findView(R.id.detail_symbol_tv);

        toolbar = viewFinder.findView(R.id.toolbar);

        setupToolbar(toolbar, "", true);

        rootLayout = viewFinder.findView(R.id.cl_root);

        gIOignoreView(rootLayout);

        // Runs last, after cardView has been looked up, because it reads cardView's parent.
        hideCardContainer();

    }

    /**
     * Hides the parent container of cardView as INVISIBLE rather than GONE, so its layout space is
     * kept. The cast assumes cardView's parent is a ViewGroup. showOrderDetail still writes into
     * cardView, but nothing in this class makes the container visible again.
     */
    private void hideCardContainer() {
        ((ViewGroup) cardView.getParent()).setVisibility(View.INVISIBLE);
    }

    @Override
    public void showOrderDetail(String symbol, TradeOrderHistory order) {
        // A null order leaves every field as it was, with no error shown.
        if (order == null) {
            return;
        }
        String type = order.getType();
        // Set to true only for type codes "1", "5" and "3". It then picks the fee precision at the
        // end, so sell codes and unknown codes use the sell-side precision.
        boolean buy=false;

        // Types 5 and 6 are stop orders with a trigger condition
        if ("5".equals(type) || "6".equals(type)) {
            ViewUtils.setVisibleOrGone(triggerPanel, true);

            // The operator is compared case-insensitively: "gte" or "GTE" picks the
            // greater-or-equal flag string, and any other value, including null, picks the
            // less-or-equal one.
            String flag = "gte".equalsIgnoreCase(order.getOperator()) ? getString(R.string.string_flag_bigger_equals1) : getString(R.string.string_flag_smaller_equals1);
            triggerTitleView.setText(
                    getString(R.string.order_trade_trigger_condition, CurrencyUtils.formatAmount(order.getSymbolId(),false).toUpperCase(Locale.US)
            ));
            // The flag resource is used as the format pattern, and the stop price is truncated to
            // the symbol's fee precision before it is inserted.
            triggerConditionView.setText(String.format(flag, NumberUtils.formatFixed(order.getStopPrice(), PrecisionUtils.getFeePrecision(order.getSymbolId())), ""));
        } else {
            ViewUtils.setVisibleOrGone(triggerPanel, false);
        }

        // Type codes map as follows: "1" and "5" are buy, "2" and "6" are sell, "3" is buy and "4"
        // is sell. Any other code leaves the label, color and field titles untouched.
        if (type.equals("1") || type.equals("5")) {
            // Sources "fl-mgt" and "fl-sys" switch to the system variant of the label; any other
            // source, or null, gets the regular label.
            if ("fl-mgt".equals(order.getSource()) || "fl-sys".equals(order.getSource())) {
                orderTypeView.setText(R.string.order_system_buy_label);
            } else {
                orderTypeView.setText(R.string.order_buy_label);
            }

            orderTypeView.setTextColor(ContextCompat.getColor(this, R.color.global_quotation_down_color));

            totalVolumeTitleView.setText(String.format(getString(R.string.order_total_volume), CurrencyUtils.formatAmount(order.getSymbolId(), false).toUpperCase(Locale.US)));
            avgPriceTitleView.setText(String.format(getString(R.string.order_avg_process), CurrencyUtils.formatAmount(order.getSymbolId(), false).toUpperCase(Locale.US)));
            amountTitleView.setText(String.format(getString(R.string.order_count), CurrencyUtils.formatAmount(order.getSymbolId(), true).toUpperCase(Locale.US)));
            // For buy codes the fee title uses formatAmount with true, the same flag as the amount
            // title; the sell branches pass false.
            feeTitleView.setText(String.format(getString(R.string.order_fee), CurrencyUtils.formatAmount(order.getSymbolId(), true).toUpperCase(Locale.US)));
            buy=true;
        } else if (type.equals("2") || type.equals("6")) {
            if ("fl-mgt".equals(order.getSource()) || "fl-sys".equals(order.getSource())) {
                orderTypeView.setText(R.string.order_system_sell_label);
            } else {
                orderTypeView.setText(R.string.order_sell_label);
            }

            orderTypeView.setTextColor(ContextCompat.getColor(this, R.color.global_huobi_color));
            totalVolumeTitleView.setText(String.format(getString(R.string.order_total_volume), CurrencyUtils.formatAmount(order.getSymbolId(), false).toUpperCase(Locale.US)));
            avgPriceTitleView.setText(String.format(getString(R.string.order_avg_process), CurrencyUtils.formatAmount(order.getSymbolId(), false).toUpperCase(Locale.US)));
            amountTitleView.setText(String.format(getString(R.string.order_count), CurrencyUtils.formatAmount(order.getSymbolId(), true).toUpperCase(Locale.US)));
            feeTitleView.setText(String.format(getString(R.string.order_fee), CurrencyUtils.formatAmount(order.getSymbolId(), false).toUpperCase(Locale.US)));
        } else if ("3".equals(type)) {
            if ("fl-mgt".equals(order.getSource()) || "fl-sys".equals(order.getSource())) {
                orderTypeView.setText(R.string.order_system_buy_label);
            } else {
                orderTypeView.setText(R.string.order_buy_label);
            }

            orderTypeView.setTextColor(ContextCompat.getColor(this, R.color.global_quotation_down_color));
            totalVolumeTitleView.setText(String.format(getString(R.string.order_total_volume), CurrencyUtils.formatAmount(order.getSymbolId(), false).toUpperCase(Locale.US)));
            avgPriceTitleView.setText(String.format(getString(R.string.order_avg_process), CurrencyUtils.formatAmount(order.getSymbolId(), false).toUpperCase(Locale.US)));
            amountTitleView.setText(String.format(getString(R.string.order_count), CurrencyUtils.formatAmount(order.getSymbolId(), true).toUpperCase(Locale.US)));
            feeTitleView.setText(String.format(getString(R.string.order_fee), CurrencyUtils.formatAmount(order.getSymbolId(), true).toUpperCase(Locale.US)));
            buy=true;
        } else if ("4".equals(type)) {
            if ("fl-mgt".equals(order.getSource()) || "fl-sys".equals(order.getSource())) {
                orderTypeView.setText(R.string.order_system_sell_label);
            } else {
                orderTypeView.setText(R.string.order_sell_label);
            }

            orderTypeView.setTextColor(ContextCompat.getColor(this, R.color.global_huobi_color));

            totalVolumeTitleView.setText(String.format(getString(R.string.order_total_volume), CurrencyUtils.formatAmount(order.getSymbolId(), false).toUpperCase(Locale.US)));
            avgPriceTitleView.setText(String.format(getString(R.string.order_avg_process), CurrencyUtils.formatAmount(order.getSymbolId(), false).toUpperCase(Locale.US)));
            amountTitleView.setText(String.format(getString(R.string.order_count), CurrencyUtils.formatAmount(order.getSymbolId(), true).toUpperCase(Locale.US)));
            feeTitleView.setText(String.format(getString(R.string.order_fee), CurrencyUtils.formatAmount(order.getSymbolId(), false).toUpperCase(Locale.US)));
        }


        // The total volume is truncated to the depth precision, while the average price and amount
        // below use the fee and amount precisions.
        totalVolumeView.setText(NumberUtils.truncate(order.getTprice(), PrecisionUtils.getDepthPrecision(order.getSymbolId())));

        if (TextUtils.isEmpty(order.getAprice())) {
            // An empty or null average price is written back into the passed order as "0", so the
            // caller's object changes and the truncation below formats "0" rather than an empty
            // value.
            order.setAprice("0");
        }

        String avgProcess = NumberUtils.truncate(order.getAprice(), PrecisionUtils.getFeePrecision(order.getSymbolId()));
        avgPriceView.setText(avgProcess);
        String truncate = NumberUtils.truncate(order.getTamount(), PrecisionUtils.getAmountPrecision(order.getSymbolId()));
        amountView.setText(truncate);

        // When the presenter counts fewer than one fill, the placeholder replaces the average
        // price and the amount just set, so the order of these steps matters.
        if (getPresenter().getFilledCount(order) < 1) {
            avgPriceView.setText(R.string.string_order_value_nodata);
            amountView.setText(R.string.string_order_value_nodata);
        }

        // Unlike the other fields, the fee precision comes from the symbol parameter plus the buy
        // flag, not from the order's symbol id.
        String feeGen = NumberUtils.truncate(order.getFees(), PrecisionUtils.getPrecisionForSide(symbol, buy));

        feeView.setText(feeGen);

        // Written even though hideCardContainer keeps this section invisible.
        cardView.setText(NumberUtils.truncate(order.getTotalPoints(), PrecisionUtils.getEightPrecision(order.getSymbolId())));

        // Builds the pair as "BASE/QUOTE" from the symbol parameter; Locale.US keeps the
        // uppercasing independent of the device language.
        String s = SymbolHelper.getBaseCurrencyAny(symbol) + "/" + SymbolHelper.getQuoteCurrencyAny(symbol);
        symbolView.setText(s.toUpperCase(Locale.US));
    }

    @Override
    protected void initData() {
        // Retry asks the presenter to load the detail again; the results come back through
        // showOrderDetail and setDetailAdapter.
        loadingLayout.setOnRetryClickListener((v) -> getPresenter().loadDetail());
    }

    @Override
    public LoadingLayout getLoadingLayout() {
        return loadingLayout;
    }

    @Override
    public void setDetailAdapter(EasyAdapter smartAdapter) {
        detailList.setAdapter(smartAdapter);
    }
}
