/*
 * Binds one finished order (TradeOrderHistory) into a history list row and opens
 * TradeOrderHistoryDetailActivity on tap. Each figure is truncated to the precision PrecisionUtils
 * gives for the order's symbol. The side and the price text are derived from the numeric type
 * code.
 */
package com.renbetec.order.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.baselib.adapter.recyclerview.EasyViewHolder;
import com.renbetec.baselib.adapter.recyclerview.RecyclerItem;
import com.renbetec.baselib.util.NumberUtils;
import com.renbetec.baselib.util.ViewCache;
import com.renbetec.currencyconfig.pricing.SymbolHelper;
import com.renbetec.order.ui.TradeOrderHistoryDetailActivity;
import com.renbetec.trade.bean.TradeOrderHistory;
import com.renbetec.utils.DateUtils;
import com.renbetec.utils.PrecisionUtils;

import java.util.Locale;

/**
 * A finished order row of the history list (side, pair, status, time, price, amount, average price,
 * filled); a tap opens its detail with the fills.
 */
public class TradeOrderHistoryItem implements RecyclerItem<TradeOrderHistory> {

    @Override
    public int getLayoutId() {
        return R.layout.item_trade_order_history;
    }

    @Override
    public void bindView(EasyViewHolder holder, int position, TradeOrderHistory item, ViewGroup parent) {
        Context context = holder.itemView.getContext();
        ViewCache helper = holder.getHelper();
        TextView typeView = (TextView) helper.findView(R.id.tv_order_type);
        TextView symbolView = (TextView) helper.findView(R.id.tv_symbol);
        TextView timeView = (TextView) helper.findView(R.id.tv_order_time);
        TextView avgPriceView = (TextView) helper.findView(R.id.tv_order_price);
        TextView amountView = (TextView) helper.findView(R.id.tv_order_amount);
        TextView stateView = (TextView) helper.findView(R.id.tv_order_state);
        TextView orderPriceView = (TextView) helper.findView(R.id.tv_order_entrust_price);
        TextView orderAmountView = (TextView) helper.findView(R.id.tv_order_entrust_amount);

        String type = item.getType();
        // Only type codes "1", "3" and "5" count as buy. Any other code, including null, shows as
        // sell; for example "2" → sell.
        boolean buy = "1".equals(type) || "3".equals(type) || "5".equals(type);
        typeView.setText(buy ? R.string.order_buy_label : R.string.order_sell_label);
        // Base and quote are joined and uppercased with Locale.US, so casing does not depend on
        // the device language; for example btc and usdt → "BTC/USDT".
        symbolView.setText((SymbolHelper.getBaseCurrencyAny(item.getSymbolId()) + "/" + SymbolHelper.getQuoteCurrencyAny(item.getSymbolId())).toUpperCase(Locale.US));
        timeView.setText(DateUtils.formatDateTime(item.getCreatedAt()));
        // as the history filter groups them: partial-canceled counts with the filled orders
        stateView.setText("canceled".equals(item.getState()) ? R.string.order_filter_canceled : R.string.order_filter_filled);
        // Codes "3" and "4" carry no limit price, so the market label replaces the price. They are
        // one buy and one sell per the side rule above.
        if ("3".equals(type) || "4".equals(type)) {
            orderPriceView.setText(R.string.order_market_text);
        } else {
            // Limit orders show their price cut to the symbol's price precision.
            orderPriceView.setText(NumberUtils.truncate(item.getPrice(), PrecisionUtils.getPricePrecision(item.getSymbolId())));
        }
        orderAmountView.setText(NumberUtils.truncate(item.getAmount(), PrecisionUtils.getAmountPrecision(item.getSymbolId())));
        // A missing average price shows as "0". Unlike the price, it uses the fee precision.
        avgPriceView.setText(NumberUtils.truncate(item.getAprice() == null ? "0" : item.getAprice(), PrecisionUtils.getFeePrecision(item.getSymbolId())));
        // tamount is the filled amount, truncated to the same precision as the ordered amount.
        amountView.setText(NumberUtils.truncate(item.getTamount(), PrecisionUtils.getAmountPrecision(item.getSymbolId())));
        // The detail presenter reads these two extras, "symbol" and "order"; it falls back to the
        // order's own symbol when "symbol" is absent.
        holder.itemView.setOnClickListener(v -> context.startActivity(new Intent(context, TradeOrderHistoryDetailActivity.class)
                .putExtra("symbol", item.getSymbolId())
                .putExtra("order", item)));
    }
}
