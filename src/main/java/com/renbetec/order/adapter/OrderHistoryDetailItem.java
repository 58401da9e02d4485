/*
 * Binds one fill record in an order's history: time, price, filled amount, fee and points
 * consumed. Each number is truncated to a precision looked up from the record's symbol. Each is
 * then placed beside a currency label through one shared key-value format string. The buy or sell
 * side is worked out from the order type string. That side chooses both the fee precision and
 * which currency label the fee shows.
 */
package com.renbetec.order.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.baselib.adapter.recyclerview.EasyViewHolder;
import com.renbetec.baselib.adapter.recyclerview.RecyclerItem;
import com.renbetec.baselib.util.NumberUtils;
import com.renbetec.baselib.util.ViewCache;
import com.renbetec.order.bean.OrderBeanDetails;
import com.renbetec.utils.CurrencyUtils;
import com.renbetec.utils.DateUtils;
import com.renbetec.utils.PrecisionUtils;

import java.util.Locale;

/**
 * 详细成交明细
 */
public class OrderHistoryDetailItem implements RecyclerItem<OrderBeanDetails> {

    @Override
    public int getLayoutId() {
        return R.layout.item_history_detail;
    }

    @Override
    public void bindView(EasyViewHolder holder, int position, OrderBeanDetails data, ViewGroup parent) {
        Context context = holder.itemView.getContext();
        ViewCache viewCache = holder.getHelper();
        final TextView timeTV = (TextView) viewCache.findView(R.id.item_detail_order_time_tv);
        final TextView priceTV = (TextView) viewCache.findView(R.id.item_detail_order_price_tv);
        final TextView amountFeeTV = (TextView) viewCache.findView(R.id.item_detail_order_fee_tv);
        final TextView amountTV = (TextView) viewCache.findView(R.id.item_detail_order_amount_tv);
        final TextView cardConsumeTV = (TextView) viewCache.findView(R.id.item_detail_order_card_consume_tv);

        timeTV.setText(DateUtils.formatDateTime(data.getCreatedAt()));

        // The price line uses the price precision and the label that formatAmount returns for
        // false. The amount line below uses the label for true.
        priceTV.setText(String.format(context.getString(R.string.detail_order_key_value),
                NumberUtils.truncate(data.getPrice(), PrecisionUtils.getPricePrecision(data.getSymbol())), CurrencyUtils.formatAmount(data.getSymbol(), false).toUpperCase(Locale.US)));
        String filledAmountPrecision = NumberUtils.truncate(data.getFilledAmount(), PrecisionUtils.getAmountPrecision(data.getSymbol()));
        amountTV.setText(String.format(context.getString(R.string.detail_order_key_value),
                filledAmountPrecision, CurrencyUtils.formatAmount(data.getSymbol(), true).toUpperCase(Locale.US)));
        String type = data.getType();
        // Defaults to buy, so a type not listed here, or a null type, takes the buy path.
        boolean isBuy = true;
        // Calling equals on the literal keeps a null type from throwing.
        if ("buy-limit".equals(type)) {
            isBuy = true;
        } else if ("sell-limit".equals(type)) {
            isBuy = false;
        } else if ("buy-market".equals(type)) {
            isBuy = true;
        } else if ("sell-market".equals(type)) {
            isBuy = false;
        } else if ("buy-stop-limit".equals(type)) {
            isBuy = true;
        } else if ("sell-stop-limit".equals(type)) {
            isBuy = false;
        }
        // The fee follows the side. For "sell-limit", isBuy is false, so the fee uses
        // getPrecisionForSide(symbol, false) and the same label as the price line. For
        // "buy-market", it gets the amount line's label.
        String filledFeePrecision = NumberUtils.truncate(data.getFilledFees(), PrecisionUtils.getPrecisionForSide(data.getSymbol(), isBuy));
        amountFeeTV.setText(String.format(context.getString(R.string.detail_order_key_value),
                filledFeePrecision, CurrencyUtils.formatAmount(data.getSymbol(), isBuy).toUpperCase(Locale.US)));
        // Points use the eight-digit precision helper and their own unit string, which takes no
        // currency label.
        cardConsumeTV.setText(String.format(context.getString(R.string.order_point_consumption_unit),
                NumberUtils.truncate(data.getFilledPoints(), PrecisionUtils.getEightPrecision(data.getSymbol()))));
    }
}
