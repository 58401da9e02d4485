/*
 * Renders a row of a vertical market list from a TradeListItem. Unlike the buy and sell delegates,
 * it returns early on a null item and labels the row with the item's status. It applies the
 * mode-based colours, progress drawable and background before checking selection, so blank rows
 * are coloured by side too. Taps reach the item's detail listener through view tags. The price
 * column is abbreviated after formatting.
 */
package com.renbetec.trade.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.baselib.adapter.list.ListViewHandler;
import com.renbetec.baselib.adapter.list.ListViewHolder;
import com.renbetec.baselib.util.NumberUtils;
import com.renbetec.baselib.util.ViewCache;
import com.renbetec.trade.bean.TradeListItem;
import com.renbetec.utils.PrecisionUtils;

public class VerticalMarketItemDelegate implements View.OnClickListener, ListViewHandler<TradeListItem> {

    @Override
    public int getLayoutId() {
        return R.layout.item_vertical_trade_spot_market;
    }

    @Override
    public void bindView(ListViewHolder holder, int position, TradeListItem item, ViewGroup parent) {
        // A null item returns before any view is touched, leaving the row exactly as its previous
        // bind set it.
        if (item == null) {
            return;
        }
        ViewCache helper = holder.getHolder();
        Context context = parent.getContext();
        AppCompatTextView marketPriceTv = (AppCompatTextView) helper.findView(R.id.market_price_tv);
        TextView marketAmountTv = (TextView) helper.findView(R.id.market_amount_tv);
        ProgressBar marketBar = (ProgressBar) helper.findView(R.id.market_bar);
        TextView buyLabel = (TextView) helper.findView(R.id.buy_label);
        LinearLayout llBg = (LinearLayout) helper.findView(R.id.type_price_ll);
        // The label shows getStatus() rather than the row position.
        buyLabel.setText(String.valueOf(item.getStatus()));
        int textColor;
        Drawable drawable;
        // Mode 0 selects the rise colour, the bid bar and the buy background selector. Any other
        // value selects the fall colour, the vertical ask bar and the sell background selector.
        if (item.getMode() == 0) {
            textColor = ContextCompat.getColor(context, R.color.color_rise);
            drawable = ContextCompat.getDrawable(context, R.drawable.futures_bid_bar_bg);
            llBg.setBackgroundResource(R.drawable.selector_trade_market_buy_bg);
        } else {
            textColor = ContextCompat.getColor(context, R.color.color_down);
            drawable = ContextCompat.getDrawable(context, R.drawable.futures_vertical_ask_bar_bg);
            llBg.setBackgroundResource(R.drawable.selector_trade_market_sell_bg);
        }
        // This colour is applied before the selected check, so the "--" placeholders of an
        // unselected row are also drawn in the side's colour.
        marketPriceTv.setTextColor(textColor);
        marketBar.setProgressDrawable(drawable);

        if (!item.isSelected()) {
            marketPriceTv.setText("--");
            marketAmountTv.setText("--");
            marketBar.setProgress(0);
            // Removing the listener keeps onClick from running on a row whose tags belong to an
            // earlier item.
            holder.getView().setOnClickListener(null);
            marketPriceTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            holder.getView().setOnClickListener(this);
            // The item and its price view are read back in onClick
            holder.getView().setTag(R.id.item_data, item);
            holder.getView().setTag(R.id.item_data1, marketPriceTv);

            String volume;
            // A zero volume shows "--" and clears the tag icon. The price and progress are still
            // set afterwards.
            if (Double.compare(item.getVolume(), 0) == 0) {
                volume = "--";
                marketPriceTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else {
                volume = NumberUtils.roundHalfUp2(item.getVolume(), PrecisionUtils.getSlippagePrecision(item.getLabel()));
                // Both modes place the tag icon on the left of the price view. Only the drawable
                // differs between buy and sell.
                if (item.isExpanded()) {
                    if (item.getMode() == 0) {
                        marketPriceTv.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.market_buy_order_tag), null, null, null);
                    } else {
                        marketPriceTv.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.market_sell_order_tag), null, null, null);
                    }
                } else {
                    marketPriceTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
            }
            marketPriceTv.setText(volume);
            // The price is first formatted with the limit precision for the label, and the
            // resulting string is then passed through NumberUtils.abbreviate.
            marketAmountTv.setText(NumberUtils.abbreviate(NumberUtils.roundHalfUp2(item.getPrice(), PrecisionUtils.getLimitPrecision(item.getLabel()))));
            marketBar.setProgress(item.getPosition());
        }
    }


    @Override
    public void onClick(View v) {
        // The tags are set only in the selected branch, which is also the only branch that
        // registers this listener.
        TradeListItem item = (TradeListItem) v.getTag(R.id.item_data);
        TextView tv = (TextView) v.getTag(R.id.item_data1);
        if (item.getDetail() != null) {
            item.getDetail().onItemClick(item, tv);
        }
    }
}
