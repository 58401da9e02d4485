/*
 * Binds one AmountItem into the current-price row of a list. The enabled flag picks the rise or
 * fall text colour. It also picks an arrow icon whose red or green variant depends on
 * ContextUtils.isRedUp. The amount is shown either as "--" or formatted with the slippage
 * precision looked up from the item's title.
 */
package com.renbetec.trade.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.baselib.adapter.list.ListViewHandler;
import com.renbetec.baselib.adapter.list.ListViewHolder;
import com.renbetec.baselib.util.NumberUtils;
import com.renbetec.baselib.util.ViewCache;
import com.renbetec.trade.bean.AmountItem;
import com.renbetec.utils.ContextUtils;
import com.renbetec.utils.PrecisionUtils;

public class CurrentPriceItemDelegate implements ListViewHandler<AmountItem> {

    @Override
    public int getLayoutId() {
        return R.layout.item_trade_spot_market_current_price;
    }

    @Override
    public void bindView(ListViewHolder holder, int position, AmountItem item, ViewGroup parent) {
        ViewCache helper = holder.getHolder();
        ImageView priceIv = (ImageView) helper.findView(R.id.price_iv);
        TextView priceNewTv = (TextView) helper.findView(R.id.price_new_tv);
        Context context = parent.getContext();
        // This is read from the parent's context on every bind, so a change to the colour
        // preference shows on the next bind without recreating this delegate.
        boolean isRedUp = ContextUtils.isRedUp(context);
        if (item.isEnabled()) {
            priceNewTv.setTextColor(ContextCompat.getColor(context, R.color.color_rise));
            priceIv.setImageResource(isRedUp ? R.drawable.price_up_red : R.drawable.price_up_green);
        } else {
            priceNewTv.setTextColor(ContextCompat.getColor(context, R.color.color_down));
            priceIv.setImageResource(isRedUp ? R.drawable.price_down_green : R.drawable.price_down_red);
        }
        // Double.compare counts only 0.0 as equal here, so -0.0 and NaN fall through to the
        // formatting branch instead of showing "--".
        if (Double.compare(item.getAmount(), 0) == 0) {
            priceNewTv.setText("--");
        } else {
            priceNewTv.setText(NumberUtils.roundHalfUp2(item.getAmount(), PrecisionUtils.getSlippagePrecision(item.getTitle())));
        }
    }
}
