/*
 * Binds one order to a list row and lets the user cancel it. bindView reads the order's type
 * string to pick the side label, color and price text, its state to pick the filled amount and
 * whether the operate button shows, and its source to decide whether that button cancels or only
 * shows a system label. Stop-limit orders also get a trigger block with the comparison, the stop
 * price and a triggered status. A tap goes through findActivity to cancelOrder, which picks one of
 * two cancel requests by order type and reports the outcome with toasts and an event bus post.
 */
package com.renbetec.trade.adapter;

import android.annotation.SuppressLint;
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
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.network.request.ProgressSubscriber;
import com.renbetec.order.bean.OrderBean;
import com.renbetec.order.service.OrderService;
import com.renbetec.statistics.EventLogger;
import com.renbetec.trade.bean.SortIndex;
import com.renbetec.trade.bean.TradeType;
import com.renbetec.trade.prime.api.PrimeTradeService;
import com.renbetec.utils.CurrencyUtils;
import com.renbetec.utils.DateUtils;
import com.renbetec.utils.NetworkStatus;
import com.renbetec.utils.PrecisionUtils;
import com.renbetec.utils.RxTransformers;

import org.greenrobot.eventbus.EventBus;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class OrderItemDelegate implements RecyclerItem<OrderBean> {
    @Override
    public int getLayoutId() {
        return R.layout.item_order_layout;
    }

    /**
     * Views that a bind does not set keep what they showed for an earlier order, because row
     * holders are reused; each branch below therefore sets text, color, listener or visibility in
     * pairs so one order's look cannot leak into the next.
     */
    @SuppressLint("CheckResult")
    @Override
    public void bindView(EasyViewHolder holder, int position, final OrderBean data, ViewGroup parent) {
        Context context = holder.itemView.getContext();
        ViewCache viewCache = holder.getHelper();
        TextView typeTv = (TextView) viewCache.findView(R.id.tv_order_type);
        TextView timeTv = (TextView) viewCache.findView(R.id.tv_order_time);
        TextView operateTv = (TextView) viewCache.findView(R.id.tv_order_operate);
        TextView priceTv = (TextView) viewCache.findView(R.id.tv_order_price);
        TextView amountRateTv = (TextView) viewCache.findView(R.id.tv_order_amount_process);
        TextView amountTv = (TextView) viewCache.findView(R.id.tv_order_amount);
        TextView priceTitleTv = (TextView) viewCache.findView(R.id.price_title_tv);
        TextView amountTitleTv = (TextView) viewCache.findView(R.id.order_amount_title_tv);
        TextView feetitleTtv = (TextView) viewCache.findView(R.id.order_fee_title_tv);
        TextView triggerConditionTv = viewCache.findView(R.id.id_tv_trade_order_trigger_condition);
        TextView triggerTv = viewCache.findView(R.id.id_tv_trade_order_trigger);
        View triggerLayout = viewCache.findView(R.id.id_tv_trade_order_trigger_layout);
        TextView triggerConditionTvTv = viewCache.findView(R.id.id_tv_trade_order_trigger_condition_tv);


        // Only the seven type strings below are handled; any other type, null included, matches no
        // branch, so the type label, its color, the price and the three column titles keep their
        // earlier text.
        String type = data.getType();
        // Orders whose source is fl-mgt or fl-sys get the system buy or sell label, and every
        // other source gets the plain label; the same source test later decides what the operate
        // button does.
        if ("buy-limit".equals(type)) {
            if ("fl-mgt".equals(data.getSource()) || "fl-sys".equals(data.getSource())) {
                typeTv.setText(R.string.order_system_buy_label);
            } else {
                typeTv.setText(R.string.order_buy_label);
            }
            // All buy types use the down-quotation color and all sell types the other color
            // resource, so color follows the side, not limit versus market.
            typeTv.setTextColor(ContextCompat.getColor(context, R.color.global_quotation_down_color));
            priceTv.setText(NumberUtils.truncate(data.getPrice(), PrecisionUtils.getPricePrecision(data.getSymbol())));
            // The price title formats the symbol with flag false while the amount and executed
            // titles use flag true, so the price title can carry a different label from the two
            // amount titles; all three are upper-cased with Locale.US so the result does not
            // depend on the device locale.
            priceTitleTv.setText(String.format(context.getString(R.string.order_price_icon_label), CurrencyUtils.formatAmount(data.getSymbol(), false).toUpperCase(Locale.US)));
            amountTitleTv.setText(String.format(context.getString(R.string.order_amount_icon_label), CurrencyUtils.formatAmount(data.getSymbol(), true).toUpperCase(Locale.US)));
            feetitleTtv.setText(String.format(context.getString(R.string.order_executed_icon_label), CurrencyUtils.formatAmount(data.getSymbol(), true).toUpperCase(Locale.US)));
        } else if ("sell-limit".equals(type)) {
            if ("fl-mgt".equals(data.getSource()) || "fl-sys".equals(data.getSource())) {
                typeTv.setText(R.string.order_system_sell_label);
            } else {
                typeTv.setText(R.string.order_sell_label);
            }
            typeTv.setTextColor(ContextCompat.getColor(context, R.color.global_huobi_color));
            priceTv.setText(NumberUtils.truncate(data.getPrice(), PrecisionUtils.getPricePrecision(data.getSymbol())));
            priceTitleTv.setText(String.format(context.getString(R.string.order_price_icon_label), CurrencyUtils.formatAmount(data.getSymbol(), false).toUpperCase(Locale.US)));
            amountTitleTv.setText(String.format(context.getString(R.string.order_amount_icon_label), CurrencyUtils.formatAmount(data.getSymbol(), true).toUpperCase(Locale.US)));
            feetitleTtv.setText(String.format(context.getString(R.string.order_executed_icon_label), CurrencyUtils.formatAmount(data.getSymbol(), true).toUpperCase(Locale.US)));
        } else if ("buy-market".equals(type)) {
            if ("fl-mgt".equals(data.getSource()) || "fl-sys".equals(data.getSource())) {
                typeTv.setText(R.string.order_system_buy_label);
            } else {
                typeTv.setText(R.string.order_buy_label);
            }
            typeTv.setTextColor(ContextCompat.getColor(context, R.color.global_quotation_down_color));
            // Market types put the fixed market text in the price cell instead of the order's
            // price.
            priceTv.setText(R.string.order_market_text);
            priceTitleTv.setText(String.format(context.getString(R.string.order_price_icon_label), CurrencyUtils.formatAmount(data.getSymbol(), false).toUpperCase(Locale.US)));
            amountTitleTv.setText(String.format(context.getString(R.string.order_amount_icon_label), CurrencyUtils.formatAmount(data.getSymbol(), true).toUpperCase(Locale.US)));
            feetitleTtv.setText(String.format(context.getString(R.string.order_executed_icon_label), CurrencyUtils.formatAmount(data.getSymbol(), true).toUpperCase(Locale.US)));
        } else if ("sell-market".equals(type)) {
            if ("fl-mgt".equals(data.getSource()) || "fl-sys".equals(data.getSource())) {
                typeTv.setText(R.string.order_system_sell_label);
            } else {
                typeTv.setText(R.string.order_sell_label);
            }
            typeTv.setTextColor(ContextCompat.getColor(context, R.color.global_huobi_color));
            priceTv.setText(R.string.order_market_text);
            priceTitleTv.setText(String.format(context.getString(R.string.order_price_icon_label), CurrencyUtils.formatAmount(data.getSymbol(), false).toUpperCase(Locale.US)));
            amountTitleTv.setText(String.format(context.getString(R.string.order_amount_icon_label), CurrencyUtils.formatAmount(data.getSymbol(), true).toUpperCase(Locale.US)));
            feetitleTtv.setText(String.format(context.getString(R.string.order_executed_icon_label), CurrencyUtils.formatAmount(data.getSymbol(), true).toUpperCase(Locale.US)));
        }else if ("buy-stop-limit".equals(type)) {
            if ("fl-mgt".equals(data.getSource()) || "fl-sys".equals(data.getSource())) {
                typeTv.setText(R.string.order_system_buy_label);
            } else {
                typeTv.setText(R.string.order_buy_label);
            }
            typeTv.setTextColor(ContextCompat.getColor(context, R.color.global_quotation_down_color));
            priceTv.setText(NumberUtils.truncate(data.getPrice(), PrecisionUtils.getPricePrecision(data.getSymbol())));
            priceTitleTv.setText(String.format(context.getString(R.string.order_price_icon_label), CurrencyUtils.formatAmount(data.getSymbol(), false).toUpperCase(Locale.US)));
            amountTitleTv.setText(String.format(context.getString(R.string.order_amount_icon_label), CurrencyUtils.formatAmount(data.getSymbol(), true).toUpperCase(Locale.US)));
            feetitleTtv.setText(String.format(context.getString(R.string.order_executed_icon_label), CurrencyUtils.formatAmount(data.getSymbol(), true).toUpperCase(Locale.US)));
        }else if ("sell-stop-limit".equals(type)) {
            if ("fl-mgt".equals(data.getSource()) || "fl-sys".equals(data.getSource())) {
                typeTv.setText(R.string.order_system_sell_label);
            } else {
                typeTv.setText(R.string.order_sell_label);
            }
            typeTv.setTextColor(ContextCompat.getColor(context, R.color.global_huobi_color));
            priceTv.setText(NumberUtils.truncate(data.getPrice(), PrecisionUtils.getPricePrecision(data.getSymbol())));
            priceTitleTv.setText(String.format(context.getString(R.string.order_price_icon_label), CurrencyUtils.formatAmount(data.getSymbol(), false).toUpperCase(Locale.US)));
            amountTitleTv.setText(String.format(context.getString(R.string.order_amount_icon_label), CurrencyUtils.formatAmount(data.getSymbol(), true).toUpperCase(Locale.US)));
            feetitleTtv.setText(String.format(context.getString(R.string.order_executed_icon_label), CurrencyUtils.formatAmount(data.getSymbol(), true).toUpperCase(Locale.US)));
        }else if("prime-buy-limit".equals(type)) {
            feetitleTtv.setText(String.format(context.getString(R.string.order_executed_icon_label), CurrencyUtils.formatAmount(data.getSymbol(), true).toUpperCase(Locale.US)));
            amountTitleTv.setText(String.format(context.getString(R.string.order_amount_icon_label), CurrencyUtils.formatAmount(data.getSymbol(), true).toUpperCase(Locale.US)));
            priceTitleTv.setText(String.format(context.getString(R.string.order_price_icon_label), CurrencyUtils.formatAmount(data.getSymbol(), false).toUpperCase(Locale.US)));
            typeTv.setTextColor(ContextCompat.getColor(context, R.color.global_quotation_down_color));
            typeTv.setText(R.string.order_buy_label);
            priceTv.setText(NumberUtils.truncate(data.getPrice(), PrecisionUtils.getPricePrecision(data.getSymbol())));
        }

        timeTv.setText(DateUtils.formatDateTime(data.getCreatedAt()));
        // bd1 is the order amount, truncated to the symbol's amount precision for amountRateTv;
        // bd2 is the filled amount, formatted to the same precision for amountTv only when the
        // state says something has filled.
        BigDecimal bd1 = new BigDecimal(data.getAmount());
        BigDecimal bd2 = new BigDecimal(data.getFieldAmount());

        amountRateTv.setText(NumberUtils.truncate(bd1, PrecisionUtils.getAmountPrecision(data.getSymbol())));
        // State decides two results. filled shows bd2 and no button; partial-filled shows bd2 and
        // the button; submitted keeps "0" and shows the button; any other state keeps "0" and
        // hides the button unless the stop-limit block turns it on.
        boolean showCancel = false;
        String fieldStr = "0";
        if ("filled".equals(data.getState())) {
            fieldStr = NumberUtils.formatFixed(bd2, PrecisionUtils.getAmountPrecision(data.getSymbol()));
        } else if ("partial-filled".equals(data.getState())) {
            showCancel = true;
            fieldStr = NumberUtils.formatFixed(bd2, PrecisionUtils.getAmountPrecision(data.getSymbol()));
        } else if ("submitted".equals(data.getState())) {
            showCancel = true;
        }

        amountTv.setText(fieldStr);
        // Only non-system orders can be cancelled from the row. System orders get a null listener
        // so a reused view cannot keep a cancel handler from an earlier order, and their button
        // shows the system text in its own color.
        if (!"fl-mgt".equals(data.getSource()) && !"fl-sys".equals(data.getSource())) {
            // The click finds the hosting Activity through the view's context, starts the cancel,
            // then logs a button event named by the order's trade type; types other than margin
            // and pro log nothing. The event is logged whether or not the cancel is actually sent
            // or succeeds.
            operateTv.setOnClickListener(view -> {
                Activity activity = findActivity(view);
                cancelOrder(activity, data);
                if (TextUtils.equals(data.getTradeType(), TradeType.MARGIN.name())) {
                    EventLogger.logButtonEvent(context, "app_margin_click", "order_cancel");
                } else if (TextUtils.equals(data.getTradeType(), TradeType.PRO.name())) {
                    EventLogger.logButtonEvent(context, "app_crypto_click", "order_cancel");
                }
            });

            operateTv.setText(R.string.order_cancel_label);
            operateTv.setTextColor(ContextCompat.getColor(context, (R.color.global_jump_btn_color)));
        } else {
            operateTv.setOnClickListener(null);
            operateTv.setText(R.string.margin_order_sys_type);
            operateTv.setTextColor(ContextCompat.getColor(context, (R.color.margin_order_sys_text_color)));
        }
        // Stop-limit orders always show the operate button, whatever their state, and reveal the
        // trigger block; all other orders hide that block.
        if (data.isStopLimitType()) {
            showCancel = true;
            ViewUtils.setVisibleOrGone(triggerLayout, true);
            // The operator is compared case-insensitively, so "gte" or "GTE" picks the
            // greater-or-equal string and any other value, null included, picks less-or-equal. The
            // chosen string then serves as the format into which the stop price is placed.
            String comOperator = "gte".equalsIgnoreCase(data.getOperator()) ?
                    context.getString(R.string.string_flag_bigger_equals) : context.getString(R.string.string_flag_smaller_equals);
            triggerConditionTvTv.setText(String.format(Locale.US, context.getResources().getString(R.string.order_trade_trigger_condition), CurrencyUtils.formatAmount(data.getSymbol(), false).toUpperCase(Locale.US)));
            triggerConditionTv.setText(String.format(Locale.US, comOperator, NumberUtils.formatFixed(data.getStopPrice(), PrecisionUtils.getPricePrecision(data.getSymbol()))));

            // A stop-limit order in state created is shown as untriggered; any other state, such
            // as submitted or filled, counts as triggered. Each outcome sets text, icon and color
            // together so a reused row shows no mix of the two.
            if ("created".equalsIgnoreCase(data.getState())) {
                triggerTv.setText(context.getString(R.string.contract_trade_order_untriggered));
                triggerTv.setCompoundDrawables(ViewUtils.getDrawable(context, R.drawable.icon_not_triggered), null, null, null);
                triggerTv.setTextColor(context.getResources().getColor(R.color.baseColorSecondaryText));
            } else {
                triggerTv.setText(context.getString(R.string.contract_trade_order_triggered));
                triggerTv.setCompoundDrawables(ViewUtils.getDrawable(context, R.drawable.icon_triggered), null, null, null);
                triggerTv.setTextColor(context.getResources().getColor(R.color.baseColorPrimaryText));
            }

        } else {
            ViewUtils.setVisibleOrGone(triggerLayout, false);
        }
        // Visibility is applied last so the stop-limit override above is included. Example: a
        // sell-market order from fl-sys in state submitted shows the button with the system text
        // and no listener, while a filled buy-limit hides it.
        ViewUtils.setVisibleOrGone(operateTv, showCancel);
    }

    /**
     * Only a context that also implements the view type ProgressSubscriber takes becomes the
     * progress host; any other context, including the null that findActivity can return, leaves it
     * null. When offline, no request is made and only the disconnect toast shows.
     */
    @SuppressLint("CheckResult")
    public void cancelOrder(Context context, final OrderBean data) {
        HuobiView mHuobiView = null;
        if (context instanceof HuobiView) {
            mHuobiView = (HuobiView) context;
        }
        if (!NetworkStatus.isNetworkConnected(HuobiApplication.getInstance2())) {
            ToastUtils.showCustomShort(HuobiApplication.getInstance2(), R.string.string_network_disconnect);
        } else {
            // One subscriber serves both request paths, so the toasts and the event post below are
            // the same whichever service cancels the order.
            ProgressSubscriber progressSubscriber = new ProgressSubscriber(mHuobiView) {
                @Override
                public void onNext(Object t) {
                    // The superclass runs first, then the cancel-ok toast is shown.
                    super.onNext(t);
                    ToastUtils.showSystemShort(HuobiApplication.getInstance2(), R.string.string_order_cancel_ok);
                }

                @Override
                public void handleApiError(APIStatusErrorException e) {
                    // An API error with an empty message gets the generic failure toast instead of
                    // the superclass handling; a non-empty message goes to the superclass.
                    if (TextUtils.isEmpty(e.getErrMsg())) {
                        ToastUtils.showCustomShort(HuobiApplication.getInstance2(), R.string.string_order_cancel_fail);
                    } else {
                        super.handleApiError(e);
                    }
                }

                @Override
                public void handleError(Throwable th) {
                    // Non-API errors run the superclass handling first and then always add the
                    // failure toast.
                    super.handleError(th);
                    ToastUtils.showCustomShort(HuobiApplication.getInstance2(), R.string.string_order_cancel_fail);
                }

                @Override
                public void onAfter() {
                    // After the superclass's onAfter, a SortIndex carrying 0 is posted on the
                    // default EventBus.
                    super.onAfter();
                    EventBus.getDefault().post(new SortIndex(0));
                }
            };
            // getType must be non-null here. In bindView a null type just matches no branch.
            if(data.getType().equals("prime-buy-limit")) {
                // prime-buy-limit orders are cancelled through the margin service factory with a
                // map holding symbolCode and orderId, checked by the int-code transformer; the
                // lifecycle transformer gets null here rather than the progress host.
                Map<String, Object> params = new HashMap<>();
                params.put("symbolCode", data.getSymbol());
                params.put("orderId", data.getId());
                ApiRequestFactory.createMargin(PrimeTradeService.class)
                        .orderCancel(params)
                        .compose(ApiRequestFactory.ucIntCodeTransformer())
                        .compose(RxTransformers.applyIoToMainWithLifecycle(null))
                        .subscribe(progressSubscriber);
            } else {
                // Every other type is cancelled by id through the order service built for
                // TradeType.PRO, whatever the order's own trade type. delay holds each emission
                // for one second before it reaches the string-status transformer and the
                // subscriber.
                ApiRequestFactory.createForTradeType(TradeType.PRO, OrderService.class)
                        .submitCancel(data.getId()).delay(1, TimeUnit.SECONDS)
                        .compose(ApiRequestFactory.stringStatusTransformer())
                        .compose(RxTransformers.applyIoToMainWithLifecycle(mHuobiView)).subscribe(progressSubscriber);
            }

        }
    }

    /**
     * Unwraps ContextWrapper layers until an Activity is found, since a view's context can be a
     * wrapper, such as a themed context, around the Activity. Returns null when the chain ends
     * without one, for example at an application context.
     */
    public Activity findActivity(View view) {
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
