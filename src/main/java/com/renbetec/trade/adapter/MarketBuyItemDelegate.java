/*
 * Renders one buy-side row of a market list from a TradeListItem and routes taps on the row to the
 * item's detail listener. When the item is not selected, bindView blanks the row. When it is
 * selected, bindView fills the row with mode-based colours, formatted numbers and a progress
 * value, and stores the item and its price view as view tags. onClick reads those tags back, so it
 * depends on bindView having run the selected branch for that row first.
 */
package com.renbetec.trade.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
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
 * A single instance acts as the click listener for every row it binds, which is why each row's
 * data travels through view tags rather than fields.
 */
public class MarketBuyItemDelegate implements View.OnClickListener, ListViewHandler<TradeListItem> {

    @Override
    public int getLayoutId() {
        return R.layout.item_trade_spot_market_buy;
    }

    @Override
    public void bindView(ListViewHolder holder, int position, TradeListItem item, ViewGroup parent) {
        ViewCache helper = holder.getHolder();
        Context context = parent.getContext();
        TextView marketPriceTv = (TextView) helper.findView(R.id.market_price_tv);
        TextView marketAmountTv = (TextView) helper.findView(R.id.market_amount_tv);
        ProgressBar marketBar = (ProgressBar) helper.findView(R.id.market_bar);
        TextView buyLabel = (TextView) helper.findView(R.id.buy_label);
        // The label is the one-based row number, so position 0 shows "1".
        buyLabel.setText(String.valueOf(position + 1));
        // Rows are recycled, so the unselected branch resets the text, the progress, the leading
        // tag icon and any listener that a previously bound selected item left behind.
        if (!item.isSelected()) {
            marketPriceTv.setText("--");
            marketAmountTv.setText("--");
            marketBar.setProgress(0);
            // Clearing the listener means onClick never runs for an unselected row, whose tags
            // would still belong to an earlier item.
            holder.getView().setOnClickListener(null);
            marketPriceTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            holder.getView().setOnClickListener(this);
            int textColor;
            Drawable drawable;
            // Mode 0 takes the rise colour and the bid bar background. Any other mode value takes
            // the fall colour and the ask bar background.
            if (item.getMode() == 0) {
                textColor = ContextCompat.getColor(context, R.color.color_rise);
                drawable = ContextCompat.getDrawable(context, R.drawable.futures_bid_bar_bg);
            } else {
                textColor = ContextCompat.getColor(context, R.color.color_down);
                drawable = ContextCompat.getDrawable(context, R.drawable.futures_ask_bar_bg);
            }
            // The item and its price view are read back in onClick
            holder.getView().setTag(R.id.item_data, item);
            holder.getView().setTag(R.id.item_data1, marketPriceTv);
            marketPriceTv.setTextColor(textColor);
            marketBar.setProgressDrawable(drawable);
            String volume;
            if (Double.compare(item.getVolume(), 0) == 0) {
                volume = "--";
                marketPriceTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else {
                volume = NumberUtils.roundHalfUp2(item.getVolume(), PrecisionUtils.getSlippagePrecision(item.getLabel()));
                if (item.isExpanded()) {
                    marketPriceTv.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.market_buy_order_tag), null, null, null);
                } else {
                    marketPriceTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
            }
            // The view named for price receives the formatted volume. The amount view receives the
            // price, formatted with the limit precision for the item's label.
            marketPriceTv.setText(volume);
            marketAmountTv.setText(NumberUtils.roundHalfUp2(item.getPrice(), PrecisionUtils.getLimitPrecision(item.getLabel())));
            marketBar.setProgress(item.getPosition());
        }
    }

    @Override
    public void onClick(View v) {
        TradeListItem item = (TradeListItem) v.getTag(R.id.item_data);
        TextView tv = (TextView) v.getTag(R.id.item_data1);
        if (item.getDetail() != null) {
            item.getDetail().onItemClick(item, tv);
        }
    }
}
