/*
 * Shows one open order as a list row with its side, time, price, total amount and filled amount,
 * and lets the row's operate button cancel that order. bindView fills the row from the entity,
 * truncating each number to the precision set for the order's symbol. It also attaches a click
 * listener that finds the hosting activity and calls cancelOrder. cancelOrder first checks the
 * network, then sends a cancel request for the order id. The response is delayed one second,
 * mapped through the string-status transformer and delivered on the main thread within the view's
 * lifecycle, and a SortIndex(0) event is posted from onAfter.
 */
package com.renbetec.trade.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.app.HuobiApplication;
import com.renbetec.app.HuobiView;
import com.renbetec.baselib.adapter.recyclerview.EasyViewHolder;
import com.renbetec.baselib.adapter.recyclerview.RecyclerItem;
import com.renbetec.baselib.network.exceptions.APIStatusErrorException;
import com.renbetec.baselib.util.NumberUtils;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.baselib.util.ViewCache;
import com.renbetec.baselib.util.ViewUtils;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.network.request.ProgressSubscriber;
import com.renbetec.order.service.OrderService;
import com.renbetec.trade.bean.DelegateOrderEntity;
import com.renbetec.trade.bean.SortIndex;
import com.renbetec.trade.bean.TradeType;
import com.renbetec.utils.DateUtils;
import com.renbetec.utils.NetworkStatus;
import com.renbetec.utils.PrecisionUtils;
import com.renbetec.utils.RxTransformers;

import org.greenrobot.eventbus.EventBus;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

public class DelegateOrderItemBinder implements RecyclerItem<DelegateOrderEntity> {

    @Override
    public int getLayoutId() {
        return R.layout.item_order_layout;
    }

    @Override
    public void bindView(EasyViewHolder holder, int position, DelegateOrderEntity item, ViewGroup parent) {
        Context context = holder.itemView.getContext();

        ViewCache helper = holder.getHelper();

        TextView tvOrderType = (TextView) helper.findView(R.id.tv_order_type);
        TextView tvOrderTime = (TextView) helper.findView(R.id.tv_order_time);
        TextView tvOperate = (TextView) helper.findView(R.id.tv_order_operate);
        TextView tvOrderPrice = (TextView) helper.findView(R.id.tv_order_price);
        TextView tvOrderAmountProcess = (TextView) helper.findView(R.id.tv_order_amount_process);
        TextView tvOrderAmount = (TextView) helper.findView(R.id.tv_order_amount);

        String type = item.getType();


        // Type codes "1" and "3" show the buy label; "2" and any other value, null included, fall
        // through to the sell label.
        if ("1".equals(type)) {
            tvOrderType.setText(R.string.order_buy_label);
        } else if ("2".equals(type)) {
            tvOrderType.setText(R.string.order_sell_label);
        } else if ("3".equals(type)) {
            tvOrderType.setText(R.string.order_buy_label);
        } else {
            tvOrderType.setText(R.string.order_sell_label);
        }

        // The order time is parsed as whole seconds and multiplied by 1000 to get milliseconds, so
        // "1500000000" becomes 1500000000000; it must hold only digits when not empty.
        if (!TextUtils.isEmpty(item.getOrder_time())) {
            tvOrderTime.setText(DateUtils.formatDateTime(Long.parseLong(item.getOrder_time()) * 1000L));
        }

        final String totalAmount = item.getOrder_amount();
        final String processedAmount = item.getProcessed_amount();

        // Price is truncated to the symbol's fee precision, while both amount columns use the
        // symbol's amount precision.
        tvOrderPrice.setText(NumberUtils.truncate(item.getOrder_price(), PrecisionUtils.getFeePrecision(item.getSymbol())));
        tvOrderAmountProcess.setText(NumberUtils.truncate(totalAmount, PrecisionUtils.getAmountPrecision(item.getSymbol())));

        // The processed amount must be a numeric string for BigDecimal; a value of zero or below
        // shows a plain "0" instead of a truncated number.
        final BigDecimal processedVolume = new BigDecimal(processedAmount);
        if (processedVolume.compareTo(BigDecimal.ZERO) > 0) {
            tvOrderAmount.setText(NumberUtils.truncate(processedAmount, PrecisionUtils.getAmountPrecision(item.getSymbol())));
        } else {
            tvOrderAmount.setText("0");
        }
        // The lambda captures the item bound now, so a click cancels the order this row showed at
        // bind time.
        tvOperate.setOnClickListener(v -> {
            Context activity = ViewUtils.getActivity(v);
            cancelOrder(activity, item);
        });

    }

    public void cancelOrder(final Context context, final DelegateOrderEntity order) {
        // view stays null when the context is not a HuobiView; that null is passed on to both the
        // subscriber and the lifecycle transformer.
        HuobiView view = null;
        if (context instanceof HuobiView){
            view = (HuobiView)context;
        }
        // Returning here happens before any subscriber or request exists, so no SortIndex event is
        // posted when offline.
        if (!NetworkStatus.isNetworkConnected(HuobiApplication.getInstance2())) {
            ToastUtils.showCustomShort(HuobiApplication.getInstance2(), R.string.string_network_disconnect);
            return;
        }

        ProgressSubscriber subscriber = new ProgressSubscriber(view) {

            @Override
            public void onNext(Object status) {
                super.onNext(status);
                ToastUtils.showSystemShort(HuobiApplication.getInstance2(), R.string.string_order_cancel_ok);
            }

            @Override
            public void handleApiError(APIStatusErrorException e) {
                // An API error without a message gets the generic cancel-failure toast; one with a
                // message is left to the base handling.
                if (TextUtils.isEmpty(e.getErrMsg())) {
                    ToastUtils.showCustomShort(HuobiApplication.getInstance2(), R.string.string_order_cancel_fail);

                } else {
                    super.handleApiError(e);
                }
            }

            @Override
            public void handleError(Throwable t) {
                // Other errors run the base handling first and then always show the cancel-failure
                // toast.
                super.handleError(t);
                ToastUtils.showCustomShort(HuobiApplication.getInstance2(), R.string.string_order_cancel_fail);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                // Posting SortIndex(0) after the base onAfter lets listeners re-sort or reload the
                // order list once the request has finished.
                EventBus.getDefault().post(new SortIndex(0));
            }
        };


        // delay shifts the emission by one second before the string status is mapped and the
        // result is switched to the main thread.
        ApiRequestFactory.createForTradeType(TradeType.PRO, OrderService.class)
                .submitCancel(order.getId())
                .delay(1, TimeUnit.SECONDS)
                .compose(ApiRequestFactory.stringStatusTransformer())
                .compose(RxTransformers.applyIoToMainWithLifecycle(view))
                .subscribe(subscriber);
    }
}
