/*
 * Renders one points pack row: a title, a points line and a price line each built from three spans
 * of mixed text size, two hint lines filled from string formats, and a gift line shown only for a
 * non-zero gift amount. All text comes from the PointsPack passed to bindView, and every view
 * whose state it sets is set on each bind.
 */
package com.renbetec.points.viewhandler;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.baselib.adapter.recyclerview.EasyViewHolder;
import com.renbetec.baselib.adapter.recyclerview.RecyclerItem;
import com.renbetec.baselib.util.NumberUtils;
import com.renbetec.baselib.util.ViewCache;
import com.renbetec.points.entity.PointsPack;
import com.renbetec.trade.bean.TradeType;
import com.renbetec.utils.PrecisionUtils;

import java.math.BigDecimal;
import java.util.Locale;

public class PointsPackItemHandler implements RecyclerItem<PointsPack> {
    @Override
    public int getLayoutId() {
        // Returns the sold-out layout for every pack; nothing here switches layouts by pack state.
        return R.layout.item_points_pack_sold_out;
    }

    @Override
    public void bindView(EasyViewHolder easyViewHolder, int position, PointsPack data, ViewGroup parent) {
        ViewCache helper = easyViewHolder.getHelper();
        Context context = easyViewHolder.itemView.getContext();
        ((TextView) helper.findView(R.id.item_points_pack_title_tv)).setText(data.getName());
        TextView pointTv = (TextView) helper.findView(R.id.item_points_pack_points_tv);
        SpannableStringBuilder first = new SpannableStringBuilder(context.getString(R.string.points_pack_contains));
        // The true argument makes the size dip. The label parts use 14 and the number parts 20, so
        // the number stands out within one TextView.
        first.setSpan(new AbsoluteSizeSpan(14, true), 0, first.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder second = new SpannableStringBuilder(String.valueOf(data.getPoints()));
        second.setSpan(new AbsoluteSizeSpan(20, true), 0, second.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder third = new SpannableStringBuilder(context.getString(R.string.points_pack_points));
        third.setSpan(new AbsoluteSizeSpan(14, true), 0, third.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // append keeps each part's span, so the text reads as the contains label, then for example
        // "500" at 20dip, then the points label.
        pointTv.setText(first.append(second).append(third));
        TextView priceTv = (TextView) helper.findView(R.id.item_points_pack_price_tv);
        SpannableStringBuilder fourth = new SpannableStringBuilder(context.getString(R.string.points_pack_only_sell));
        fourth.setSpan(new AbsoluteSizeSpan(14, true), 0, fourth.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The price is passed through truncateDownOrEmpty at the default precision from
        // PrecisionUtils before it is styled.
        SpannableStringBuilder fifth = new SpannableStringBuilder(
            NumberUtils.truncateDownOrEmpty(data.getPrice(), PrecisionUtils.getDefaultPrecision0()));
        fifth.setSpan(new AbsoluteSizeSpan(20, true), 0, fifth.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder sixth = new SpannableStringBuilder(context.getString(R.string.points_pack_usdt));
        sixth.setSpan(new AbsoluteSizeSpan(14, true), 0, sixth.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceTv.setText(fourth.append(fifth).append(sixth));
        // The limit and per-pack points are multiplied as BigDecimal and printed without exponent
        // by toPlainString. For example, limit 3 and points 500 give "1500" for the limit hint.
        String points = NumberUtils.toBigDecimal(String.valueOf(data.getLimit())).multiply(
            NumberUtils.toBigDecimal(String.valueOf(data.getPoints()))).toPlainString();
        ((TextView) helper.findView(R.id.item_points_pack_limit_hint_tv)).setText(String.format(context.getString(R.string.points_pack_limit_points), points));
        ((TextView) helper.findView(R.id.item_points_pack_price_hint_tv)).setText(String.format(context.getString(R.string.points_pack_deductible_fee), String.valueOf(data.getPoints())));
        TextView giftTv = (TextView) helper.findView(R.id.item_points_pack_gift_tv);
        // The gift text is built before the visibility check; a pack without a gift may have no
        // gift currency.
        giftTv.setText(String.format(context.getString(R.string.points_pack_gift),
            NumberUtils.truncateDownOrEmpty(data.getGiftAmount(), PrecisionUtils.getPrecisionForType(TradeType.PRO, data.getGiftCurrency())),
            data.getGiftCurrency() == null ? "" : data.getGiftCurrency().toUpperCase(Locale.US)));
        // The gift line is only shown for a non-zero gift amount
        if (!TextUtils.isEmpty(data.getGiftAmount())
            && new BigDecimal(data.getGiftAmount()).compareTo(BigDecimal.ZERO) != 0) {
            // VISIBLE is set explicitly because a recycled row may have been hidden by an earlier
            // bind.
            giftTv.setVisibility(View.VISIBLE);
        } else {
            // GONE collapses the row instead of leaving blank space; a null or empty amount also
            // ends up here.
            giftTv.setVisibility(View.GONE);
        }
    }


    /**
     * Called when the pack list leaves the screen; a row holds no running work to stop.
     */
    public void pause() {
    }
}
