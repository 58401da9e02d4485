/*
 * Binds one ask level of the order-book depth list into the market_item_depth_sell row. The
 * adapter calls getLayoutId to inflate the row and bindView for each level, which fills the label,
 * price, amount and bar from the TradeListItem and the row index.
 */
package com.renbetec.market.adapter;

import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.baselib.adapter.list.ListViewHandler;
import com.renbetec.baselib.adapter.list.ListViewHolder;
import com.renbetec.baselib.util.NumberUtils;
import com.renbetec.baselib.util.ViewCache;
import com.renbetec.trade.bean.TradeListItem;
import com.renbetec.utils.PrecisionUtils;

/**
 * A ask (sell) level of the depth tab: 1-based level, price, amount and the bar of the cumulative share
 * (the item's position, in percent).
 */
public class DepthSellItemDelegate implements ListViewHandler<TradeListItem> {

    @Override
    public int getLayoutId() {
        return R.layout.market_item_depth_sell;
    }

    @Override
    public void bindView(ListViewHolder holder, int position, TradeListItem item, ViewGroup parent) {
        ViewCache cache = holder.getHolder();
        // The label is the row index plus one, so the first row (position 0) shows 1.
        cache.findTextView(R.id.depth_label_tv).setText(String.valueOf(position + 1));
        TextView price = cache.findTextView(R.id.depth_price_tv);
        // The price and the amount below both get their digit count from the pair named by the
        // item's label: depth precision for the price, amount precision for the amount.
        price.setText(NumberUtils.roundHalfUp2(item.getPrice(), PrecisionUtils.getDepthPrecision(item.getLabel())));
        // Asks always use the fall colour. The buy delegate differs from this one only here and in
        // its layout.
        price.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.market_info_fall_color));
        cache.findTextView(R.id.depth_amount_tv).setText(NumberUtils.roundHalfUp2(item.getVolume(), PrecisionUtils.getAmountPrecision(item.getLabel())));
        ((ProgressBar) cache.findView(R.id.depth_bar)).setProgress(item.getPosition());
    }
}
