/*
 * Binds one order record of the trade history list to its row. The adapter takes the layout id
 * from getLayoutId, then calls bindView with a holder whose view cache supplies each TextView. The
 * order type string picks buy or sell text and colour. Every number is formatted with a precision
 * looked up for the record's symbol, and the volume shown is computed as price times filled
 * amount.
 */
package com.renbetec.trade.adapter;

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

import java.math.BigDecimal;

public class TradeRecordHistoryHandler implements RecyclerItem<OrderBeanDetails> {

    @Override
    public int getLayoutId() {
        return R.layout.item_trade_record_history;
    }

    /**
     * Sets every label and value in both branches, so a recycled row keeps nothing from the order
     * it showed before.
     */
    @Override
    public void bindView(EasyViewHolder holder, int position, OrderBeanDetails item, ViewGroup group) {
        Context context = holder.itemView.getContext();
        ViewCache cache = holder.getHelper();
        TextView tvtype = (TextView) cache.findView(R.id.tv_order_coin_type);
        TextView tvtitle = (TextView) cache.findView(R.id.tv_order_type);
        TextView tvtime = (TextView) cache.findView(R.id.tv_order_time);
        TextView tvdish = (TextView) cache.findView(R.id.record_volume_tv);
        TextView tvprice = (TextView) cache.findView(R.id.record_price_tv);
        TextView tvpricelabel = (TextView) cache.findView(R.id.record_price_label_tv);
        TextView tvfee = (TextView) cache.findView(R.id.record_fee_tv);
        TextView tvamount = (TextView) cache.findView(R.id.record_amount_process_tv);
        TextView tvamountlabel = (TextView) cache.findView(R.id.record_amount_process_label_tv);
        TextView tfeelabel = (TextView) cache.findView(R.id.record_fee_label_tv);
        String type = String.valueOf(item.getType());
        // Only these two type strings count as buy. Any other value, an unknown one included, is
        // shown with the ask text and the down colour. The buy fee label formats the symbol with
        // formatCurrency, while the sell one uses formatCoinAmount.
        if ("buy-limit".equals(type) || "buy-market".equals(type)) {
            tvtitle.setText(R.string.string_bid);
            tvtitle.setTextColor(context.getResources().getColor(R.color.color_rise));
            tfeelabel.setText(String.format(context.getString(R.string.string_myorder_fee_coin), CurrencyUtils.formatCurrency(item.getSymbol())));
        } else {
            tvtitle.setText(R.string.string_ask);
            tvtitle.setTextColor(context.getResources().getColor(R.color.color_down));
            tfeelabel.setText(String.format(context.getString(R.string.string_myorder_fee_coin), CurrencyUtils.formatCoinAmount(item.getSymbol())));
        }
        tvtype.setText(CurrencyUtils.passThrough(CurrencyUtils.formatCurrency(item.getSymbol())));
        tvtime.setText(DateUtils.formatDateTime(item.getCreatedAt()));
        tvpricelabel.setText(String.format(context.getString(R.string.string_myorder_order_price_process_coin),
                CurrencyUtils.formatCoinAmount(item.getSymbol())));
        // The price uses the currency precision of the symbol, while volume, amount and fee below
        // each use their own precision lookup.
        tvprice.setText(NumberUtils.formatFixed(item.getPrice(), PrecisionUtils.getCurrencyPrecision(item.getSymbol())));
        TextView viewById = cache.findTextView(R.id.record_volume_label_tv);
        viewById.setText(String.format(context.getString(R.string.string_myorder_order_volume_process_coin),
                CurrencyUtils.formatCoinAmount(item.getSymbol())));
        // Price and filled amount are multiplied as BigDecimal, and toPlainString keeps the
        // product out of exponent form before fixing. Example: price 2.5 and filled amount 4 give
        // "10.0", which is then formatted to the depth precision.
        tvdish.setText(NumberUtils.formatFixed(new BigDecimal(String.valueOf(item.getPrice())).multiply(new BigDecimal(item.getFilledAmount())).toPlainString(),
                PrecisionUtils.getDepthPrecision(item.getSymbol())));
        tvamount.setText(NumberUtils.formatFixed(item.getFilledAmount(), PrecisionUtils.getAmountPrecision(item.getSymbol())));
        tvamountlabel.setText(String.format(context.getString(R.string.string_myorder_order_amount_process_coin),
                CurrencyUtils.formatCurrency(item.getSymbol())));
        // The fee precision depends on side, using the same buy test as the branch above.
        tvfee.setText(NumberUtils.formatFixed(item.getFilledFees(),
                PrecisionUtils.getPrecisionForSide(item.getSymbol(), "buy-limit".equals(type) || "buy-market".equals(type))));
    }
}
