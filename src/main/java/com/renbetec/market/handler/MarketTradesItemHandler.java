/*
 * Binds one trade into the market_item_trade row. The side decides a single colour, which is
 * applied to both the side text and the price. The time, price and amount are each formatted per
 * row from the item's own symbol.
 */
package com.renbetec.market.handler;

import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.baselib.adapter.list.ListViewHandler;
import com.renbetec.baselib.adapter.list.ListViewHolder;
import com.renbetec.baselib.util.NumberUtils;
import com.renbetec.baselib.util.ViewCache;
import com.renbetec.market.bean.MarketInfoTradesItem;
import com.renbetec.utils.PrecisionUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A trades tab row: time, side in its colour, price and amount.
 */
public class MarketTradesItemHandler implements ListViewHandler<MarketInfoTradesItem> {

    @Override
    public int getLayoutId() {
        return R.layout.market_item_trade;
    }

    @Override
    public void bindView(ListViewHolder holder, int position, MarketInfoTradesItem item, ViewGroup parent) {
        ViewCache cache = holder.getHolder();
        // Only the exact string "buy" counts as a buy. Any other direction, null included, is
        // shown as a sell in the fall colour.
        boolean buy = "buy".equals(item.getDirection());
        int color = ContextCompat.getColor(parent.getContext(), buy ? R.color.market_info_rise_color : R.color.market_info_fall_color);
        // ts is in milliseconds. A new formatter is made on each bind and formats in the device's
        // default time zone, so 1700000000000 gives the local clock time of that moment.
        cache.findTextView(R.id.trade_time_tv).setText(new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date(item.getTs())));
        TextView direction = cache.findTextView(R.id.trade_direction_tv);
        direction.setText(buy ? R.string.string_buy : R.string.string_sell);
        direction.setTextColor(color);
        TextView price = cache.findTextView(R.id.trade_price_tv);
        // Precision is looked up from the trade's symbol: quote precision for the price, amount
        // precision for the amount.
        price.setText(NumberUtils.roundHalfUp2(item.getPrice(), PrecisionUtils.getQuotePrecision(item.getSymbol())));
        price.setTextColor(color);
        cache.findTextView(R.id.trade_amount_tv).setText(NumberUtils.roundHalfUp2(item.getAmount(), PrecisionUtils.getAmountPrecision(item.getSymbol())));
    }
}
