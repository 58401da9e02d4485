/*
 * Binds one index ingredient row from IndexIngredient: its name, weight, last close and 24h
 * change. The sign and colour of the change both depend on whether risePercent is at least zero.
 */
package com.renbetec.market.handler;

import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.baselib.adapter.recyclerview.EasyViewHolder;
import com.renbetec.baselib.adapter.recyclerview.RecyclerItem;
import com.renbetec.baselib.util.NumberUtils;
import com.renbetec.baselib.util.ViewCache;
import com.renbetec.market.bean.IndexIngredient;

/**
 * An index ingredient row: name, weight in the index, last price and 24h change in the rise or
 * fall colour.
 */
public class MarketViewHandler implements RecyclerItem<IndexIngredient> {

    @Override
    public int getLayoutId() {
        return R.layout.market_item_index_ingredient;
    }

    @Override
    public void bindView(EasyViewHolder holder, int position, IndexIngredient item, ViewGroup parent) {
        ViewCache cache = holder.getHelper();
        cache.findTextView(R.id.ingredient_name_tv).setText(item.getName());
        // The weight arrives as a fraction and is scaled to percent, so 0.25 becomes 25 rounded to
        // 2 digits, followed by %.
        cache.findTextView(R.id.ingredient_weight_tv).setText(NumberUtils.roundHalfUp2(item.getWeight() * 100, 2) + "%");
        // The close is always shown with 4 digits, whatever the pair.
        cache.findTextView(R.id.ingredient_price_tv).setText(NumberUtils.roundHalfUp2(item.getClose(), 4));
        TextView rise = cache.findTextView(R.id.ingredient_rise_tv);
        // Unlike the weight, risePercent is used as it comes, already in percent. A plus sign is
        // added only for zero or above, because negative values carry their own minus sign.
        rise.setText((item.getRisePercent() >= 0 ? "+" : "") + NumberUtils.roundHalfUp2(item.getRisePercent(), 2) + "%");
        // Zero counts as a rise, so an unchanged coin shows in the rise colour.
        rise.setTextColor(ContextCompat.getColor(holder.itemView.getContext(),
                item.getRisePercent() >= 0 ? R.color.market_info_rise_color : R.color.market_info_fall_color));
    }
}
