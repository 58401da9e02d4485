/*
 * Fills one recycled list row from an OrderBean. The row shows the symbol pair, a buy or sell
 * label and colour, the price or a market label, the ordered and executed amounts, and, for
 * stop-limit orders, the trigger condition and whether it has fired. It also sets up an operate
 * button that either cancels the order or shows a fixed label for fl-mgt and fl-sys sources. A tap
 * on cancel goes through findActivity to get an Activity, then cancelOrder sends the cancel
 * request and reports the result with toasts and an EventBus event. The delegate has no fields, so
 * all per-row state lives in the holder's views, and each bind must set them again.
 */
package com.renbetec.trade.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.app.HuobiApplication;
import com.renbetec.app.HuobiView;
import com.renbetec.baselib.adapter.recyclerview.EasyViewHolder;
import com.renbetec.baselib.adapter.recyclerview.RecyclerItem;
import com.renbetec.baselib.util.NumberUtils;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.baselib.util.ViewCache;
import com.renbetec.baselib.util.ViewUtils;
import com.renbetec.baselib.network.exceptions.APIStatusErrorException;
import com.renbetec.currencyconfig.pricing.SymbolHelper;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.network.request.ProgressSubscriber;
import com.renbetec.order.bean.OrderBean;
import com.renbetec.order.service.OrderService;
import com.renbetec.order.tracking.OrderTracker;
import com.renbetec.trade.bean.SortIndex;
import com.renbetec.trade.bean.TradeType;
import com.renbetec.utils.CurrencyUtils;
import com.renbetec.utils.DateUtils;
import com.renbetec.utils.NetworkStatus;
import com.renbetec.utils.PrecisionUtils;
import com.renbetec.utils.RxTransformers;

import org.greenrobot.eventbus.EventBus;

import java.math.BigDecimal;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Has no fields, so one instance can bind every row; everything it needs comes from the holder and
 * the OrderBean passed to bindView.
 */
public class OrderWithSymbolDelegate implements RecyclerItem<OrderBean> {

    @Override
    public int getLayoutId() {
        return R.layout.item_order_with_symbol_layout;
    }

    @Override
    public void bindView(EasyViewHolder holder, int position, OrderBean item, ViewGroup parent) {
        Context context = holder.itemView.getContext();

        ViewCache helper = holder.getHelper();
        TextView typeTextView = (TextView) helper.findView(R.id.tv_order_type);
        TextView timeTextView = (TextView) helper.findView(R.id.tv_order_time);
        TextView operateTextView = (TextView) helper.findView(R.id.tv_order_operate);
        TextView priceTextView = (TextView) helper.findView(R.id.tv_order_price);
        TextView amountTextView = (TextView) helper.findView(R.id.tv_order_amount_process);
        TextView executedTextView = (TextView) helper.findView(R.id.tv_order_amount);

        TextView priceTitle = (TextView) helper.findView(R.id.price_title_tv);
        TextView orderAmountTitle = (TextView) helper.findView(R.id.order_amount_title_tv);
        TextView orderFeeTitle = (TextView) helper.findView(R.id.order_fee_title_tv);
        TextView  orderSymbol = (TextView) helper.findView(R.id.tv_symbol);

        TextView mTriggerConditionTv = (TextView) helper.findView(R.id.id_tv_trade_order_trigger_condition);
        TextView mTriggerTitleTv = (TextView) helper.findView(R.id.id_tv_trade_order_trigger_condition_tv);
        TextView mTriggerTv = (TextView) helper.findView(R.id.id_tv_trade_order_trigger);
        View mTriggerLayouy = helper.findView(R.id.id_tv_trade_order_trigger_layout);

        // Collects whether the operate button should show; the state checks and the stop-limit
        // branch below can set it, and its visibility is applied once at the end.
        boolean isShowOperate = false;

        String type = item.getType();
        // The pair title is built as base, a slash, then quote, each upper-cased with Locale.US so
        // locales with special case rules do not change the letters.
        String order_baseCurrency=SymbolHelper.getBaseCurrencyAny(item.getSymbol());
        String order_asset=SymbolHelper.getQuoteCurrencyAny(item.getSymbol());
        StringBuilder title=new StringBuilder();
        title.append(order_baseCurrency.toUpperCase(Locale.US)).append("/").append(order_asset.toUpperCase(Locale.US));
        orderSymbol.setText(title.toString());
        // Six type strings are handled, and each pairs a buy or sell label with a colour. Buy
        // types use global_quotation_down_color and sell types use global_huobi_color. Limit and
        // stop-limit types show the truncated price, and market types show order_market_text in
        // its place. Any other type string leaves these views as the recycled row had them.
        if ("buy-limit".equals(type)) {
            // Orders whose source is fl-mgt or fl-sys get the system variant of the label; every
            // other source, including null, gets the plain label.
            if ("fl-mgt".equals(item.getSource()) ||"fl-sys".equals(item.getSource())) {
                typeTextView.setText(R.string.order_system_buy_label);
            } else {
                typeTextView.setText(R.string.order_buy_label);
            }
            typeTextView.setTextColor(ContextCompat.getColor(context, R.color.global_quotation_down_color));
            // The price is truncated, not rounded, to the symbol's price precision, so digits past
            // that precision are dropped.
            priceTextView.setText(NumberUtils.truncate(item.getPrice(), PrecisionUtils.getPricePrecision(item.getSymbol())));
            // The price title uses formatAmount with false; the amount and executed titles
            // use true.
            priceTitle.setText(String.format(context.getString(R.string.order_price_icon_label), CurrencyUtils.formatAmount(item.getSymbol(), false).toUpperCase(Locale.US)));
            orderAmountTitle.setText(String.format(context.getString(R.string.order_amount_icon_label), CurrencyUtils.formatAmount(item.getSymbol(), true).toUpperCase(Locale.US)));
            orderFeeTitle.setText(String.format(context.getString(R.string.order_executed_icon_label), CurrencyUtils.formatAmount(item.getSymbol(), true).toUpperCase(Locale.US)));



        } else if ("sell-limit".equals(type)) {
            if ("fl-mgt".equals(item.getSource())||"fl-sys".equals(item.getSource())) {
                typeTextView.setText(R.string.order_system_sell_label);
            } else {
                typeTextView.setText(R.string.order_sell_label);
            }
            typeTextView.setTextColor(ContextCompat.getColor(context, R.color.global_huobi_color));
            priceTextView.setText(NumberUtils.truncate(item.getPrice(), PrecisionUtils.getPricePrecision(item.getSymbol())));
            priceTitle.setText(String.format(context.getString(R.string.order_price_icon_label), CurrencyUtils.formatAmount(item.getSymbol(), false).toUpperCase(Locale.US)));
            orderAmountTitle.setText(String.format(context.getString(R.string.order_amount_icon_label), CurrencyUtils.formatAmount(item.getSymbol(), true).toUpperCase(Locale.US)));
            orderFeeTitle.setText(String.format(context.getString(R.string.order_executed_icon_label), CurrencyUtils.formatAmount(item.getSymbol(), true).toUpperCase(Locale.US)));

        } else if ("buy-market".equals(type)) {
            if ("fl-mgt".equals(item.getSource()) ||"fl-sys".equals(item.getSource())) {
                typeTextView.setText(R.string.order_system_buy_label);
            } else {
                typeTextView.setText(R.string.order_buy_label);
            }
            typeTextView.setTextColor(ContextCompat.getColor(context, R.color.global_quotation_down_color));
            priceTextView.setText(R.string.order_market_text);
            priceTitle.setText(String.format(context.getString(R.string.order_price_icon_label), CurrencyUtils.formatAmount(item.getSymbol(), false).toUpperCase(Locale.US)));
            orderAmountTitle.setText(String.format(context.getString(R.string.order_amount_icon_label), CurrencyUtils.formatAmount(item.getSymbol(), true).toUpperCase(Locale.US)));
            orderFeeTitle.setText(String.format(context.getString(R.string.order_executed_icon_label), CurrencyUtils.formatAmount(item.getSymbol(), true).toUpperCase(Locale.US)));

        } else if ("sell-market".equals(type)) {
            if ("fl-mgt".equals(item.getSource())||"fl-sys".equals(item.getSource())) {
                typeTextView.setText(R.string.order_system_sell_label);
            } else {
                typeTextView.setText(R.string.order_sell_label);
            }
            typeTextView.setTextColor(ContextCompat.getColor(context, R.color.global_huobi_color));
            priceTextView.setText(R.string.order_market_text);
            priceTitle.setText(String.format(context.getString(R.string.order_price_icon_label), CurrencyUtils.formatAmount(item.getSymbol(), false).toUpperCase(Locale.US)));
            orderAmountTitle.setText(String.format(context.getString(R.string.order_amount_icon_label), CurrencyUtils.formatAmount(item.getSymbol(), true).toUpperCase(Locale.US)));
            orderFeeTitle.setText(String.format(context.getString(R.string.order_executed_icon_label), CurrencyUtils.formatAmount(item.getSymbol(), true).toUpperCase(Locale.US)));

        } else if ("buy-stop-limit".equals(type)) {
            if ("fl-mgt".equals(item.getSource()) ||"fl-sys".equals(item.getSource())) {
                typeTextView.setText(R.string.order_system_buy_label);
            } else {
                typeTextView.setText(R.string.order_buy_label);
            }
            typeTextView.setTextColor(ContextCompat.getColor(context, R.color.global_quotation_down_color));
            priceTextView.setText(NumberUtils.truncate(item.getPrice(), PrecisionUtils.getPricePrecision(item.getSymbol())));
            priceTitle.setText(String.format(context.getString(R.string.order_price_icon_label), CurrencyUtils.formatAmount(item.getSymbol(), false).toUpperCase(Locale.US)));
            orderAmountTitle.setText(String.format(context.getString(R.string.order_amount_icon_label), CurrencyUtils.formatAmount(item.getSymbol(), true).toUpperCase(Locale.US)));
            orderFeeTitle.setText(String.format(context.getString(R.string.order_executed_icon_label), CurrencyUtils.formatAmount(item.getSymbol(), true).toUpperCase(Locale.US)));

        } else if ("sell-stop-limit".equals(type)) {
            if ("fl-mgt".equals(item.getSource()) ||"fl-sys".equals(item.getSource())) {
                typeTextView.setText(R.string.order_system_sell_label);
            } else {
                typeTextView.setText(R.string.order_sell_label);
            }
            typeTextView.setTextColor(ContextCompat.getColor(context, R.color.global_huobi_color));
            priceTextView.setText(NumberUtils.truncate(item.getPrice(), PrecisionUtils.getPricePrecision(item.getSymbol())));
            priceTitle.setText(String.format(context.getString(R.string.order_price_icon_label), CurrencyUtils.formatAmount(item.getSymbol(), false).toUpperCase(Locale.US)));
            orderAmountTitle.setText(String.format(context.getString(R.string.order_amount_icon_label), CurrencyUtils.formatAmount(item.getSymbol(), true).toUpperCase(Locale.US)));
            orderFeeTitle.setText(String.format(context.getString(R.string.order_executed_icon_label), CurrencyUtils.formatAmount(item.getSymbol(), true).toUpperCase(Locale.US)));

        }

        // The creation time is formatted the same way for every type.
        timeTextView.setText(DateUtils.formatTime(item.getCreatedAt()));

        // The amount and the executed amount are both turned into BigDecimal; a value that is not
        // numeric makes the constructor throw and stops the bind.
        BigDecimal amount = new BigDecimal(item.getAmount());
        BigDecimal executed = new BigDecimal(item.getFieldAmount());

        // The ordered amount is truncated to the amount precision, while the executed amount below
        // uses formatFixed with that same precision.
        amountTextView.setText(NumberUtils.truncate(amount, PrecisionUtils.getAmountPrecision(item.getSymbol())));

        // Starts at "0" and is replaced only for filled and partial-filled states. Any other
        // state, such as submitted, shows "0" whatever getFieldAmount holds.
        String executedText = "0";
        if ("filled".equals(item.getState())) {
            executedText = NumberUtils.formatFixed(executed, PrecisionUtils.getAmountPrecision(item.getSymbol()));
        } else if ("partial-filled".equals(item.getState())) {
            // Partial-filled and submitted orders may still be cancelled, so the button is shown
            // for them; a filled order leaves the flag false unless the stop-limit branch sets it.
            isShowOperate = true;
            executedText = NumberUtils.formatFixed(executed, PrecisionUtils.getAmountPrecision(item.getSymbol()));
        } else if ("submitted".equals(item.getState())) {
            isShowOperate = true;
        }

        executedTextView.setText(executedText);

        // Rows from fl-mgt or fl-sys sources get a system-order label with no action. The listener
        // is set to null so a recycled row cannot keep a cancel listener from the order it showed
        // before.
        if (("fl-mgt".equals(item.getSource()))||("fl-sys".equals(item.getSource()))){
            operateTextView.setOnClickListener(null);
            operateTextView.setText(R.string.margin_order_sys_type);
            operateTextView.setTextColor(ContextCompat.getColor(context, R.color.margin_order_sys_text_color));
        }else {
            // The lambda holds this row's item, so a tap cancels the order shown when the row was
            // bound. findActivity can return null, in which case cancelOrder runs without a
            // progress view.
            operateTextView.setOnClickListener(v -> {
                cancelOrder(findActivity(v), item);
                OrderTracker.logOrderClick(v.getContext(), "cancel");
            });
            operateTextView.setText(R.string.order_cancel_label);
            operateTextView.setTextColor(ContextCompat.getColor(context,R.color.global_jump_btn_color));
        }


        // Every stop-limit order shows the operate button and the trigger area, whatever its
        // state.
        if (item.isStopLimitType()) {
            isShowOperate = true;
            ViewUtils.setVisibleOrGone(mTriggerLayouy,true);
            String operator = item.getOperator();
            // Only an operator equal to "gte", ignoring case, gets the greater-or-equal text. Any
            // other value, null included, gets smaller-or-equal.
            String condition = "gte".equalsIgnoreCase(operator) ? context.getString(R.string.string_flag_bigger_equals) :
                    context.getString(R.string.string_flag_smaller_equals);
            mTriggerTitleTv.setText(String.format(Locale.US,context.getResources().getString(R.string.order_trade_trigger_condition),
                    CurrencyUtils.formatAmount(item.getSymbol(),false).toUpperCase(Locale.US)));
            // The chosen condition string is used as the format pattern, and the stop price, fixed
            // to the price precision, is put into it.
            mTriggerConditionTv.setText(String.format(Locale.US,condition, NumberUtils.formatFixed(item.getStopPrice(), PrecisionUtils.getPricePrecision(item.getSymbol()))));
            // A state of "created" counts as not yet triggered; every other state of a stop-limit
            // order is shown as triggered.
            if ("created".equalsIgnoreCase(item.getState())) {
                mTriggerTv.setText(context.getString(R.string.contract_trade_order_untriggered));
                mTriggerTv.setCompoundDrawables(ViewUtils.getDrawable(context,R.drawable.icon_not_triggered),null,null,null);
                mTriggerTv.setTextColor(context.getResources().getColor(R.color.baseColorSecondaryText));
            } else {
                mTriggerTv.setText(context.getString(R.string.contract_trade_order_triggered));
                mTriggerTv.setCompoundDrawables(ViewUtils.getDrawable(context,R.drawable.icon_triggered),null,null,null);
                mTriggerTv.setTextColor(context.getResources().getColor(R.color.baseColorPrimaryText));
            }
        }else {
            // The trigger area is hidden for other types so a recycled stop-limit row does not
            // leave it visible.
            ViewUtils.setVisibleOrGone(mTriggerLayouy,false);
        }


        // Applied last because both the state checks and the stop-limit branch feed the flag.
        ViewUtils.setVisibleOrGone(operateTextView, isShowOperate);

    }

    /**
     * Sends the cancel request for one order. When the context also implements the progress-view
     * interface, it is used for the subscriber's progress handling and lifecycle binding;
     * otherwise null is passed to both.
     */
    public void cancelOrder(Context context, OrderBean orderBean) {
        HuobiView huobiView = null;
        if (context instanceof HuobiView) {
            huobiView = (HuobiView) context;
        }
        // With no network it shows a toast and returns before any request or subscriber is made.
        // The application instance from getInstance2() is used for the toasts so they do not
        // depend on the possibly null Activity.
        if (!NetworkStatus.isNetworkConnected(HuobiApplication.getInstance2())) {
            ToastUtils.showCustomShort(HuobiApplication.getInstance2(), R.string.string_network_disconnect);
            return;
        }


        ProgressSubscriber<String> subscriber = new ProgressSubscriber<String>(huobiView) {

            @Override
            public void onNext(String s) {
                // On success, the base class handles the value first, then a success toast is
                // shown.
                super.onNext(s);
                ToastUtils.showSystemShort(HuobiApplication.getInstance2(), R.string.string_order_cancel_ok);
            }

            @Override
            public void handleApiError(APIStatusErrorException ex) {
                // An API error with an empty message gets the generic cancel-failed toast; when
                // the server sent a message, the base class handles it.
                if (TextUtils.isEmpty(ex.getErrMsg())) {
                    ToastUtils.showCustomShort(HuobiApplication.getInstance2(), R.string.string_order_cancel_fail);
                } else {
                    super.handleApiError(ex);
                }
            }

            @Override
            public void handleError(Throwable e) {
                // Other errors go to the base handler and are always followed by the generic
                // cancel-failed toast.
                super.handleError(e);
                ToastUtils.showCustomShort(HuobiApplication.getInstance2(), R.string.string_order_cancel_fail);

            }

            @Override
            public void onAfter() {
                super.onAfter();
                // After the base cleanup it posts SortIndex(0) on the default EventBus, so any
                // subscriber to that event type can react to the finished cancel attempt.
                EventBus.getDefault().post(new SortIndex(0));
            }
        };

        // The request goes through the PRO trade-type OrderService. RxJava's delay(long, TimeUnit)
        // holds back the result for one second but lets errors through right away. The status
        // transformer is applied next, and the last compose moves the work to IO with results on
        // the main thread, tied to the view's lifecycle.
        ApiRequestFactory
                .createForTradeType(TradeType.PRO, OrderService.class)
                .submitCancel(orderBean.getId())
                .delay(1, TimeUnit.SECONDS)
                .compose(ApiRequestFactory.stringStatusTransformer())
                .compose(RxTransformers.applyIoToMainWithLifecycle(huobiView))
                .subscribe(subscriber);
    }


    /**
     * Walks the ContextWrapper chain through getBaseContext until it reaches an Activity. For
     * example, a ContextThemeWrapper around an Activity returns that Activity on the second pass.
     * It returns null once the chain reaches a context that is neither an Activity nor a wrapper.
     */
    public Activity findActivity(View v) {
        Context c = v.getContext();
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) {
                return (Activity) c;
            }
            c = ((ContextWrapper) c).getBaseContext();
        }

        return null;
    }


}
