/*
 * Binds one prime level entry to three text cells: the level, the average position and the base
 * quota. Each cell falls back to "- -" or empty text when its value or currency is missing, and
 * the qualify flag then colors the whole row.
 */
package com.renbetec.trade.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.baselib.adapter.recyclerview.EasyViewHolder;
import com.renbetec.baselib.adapter.recyclerview.RecyclerItem;
import com.renbetec.baselib.util.ViewCache;
import com.renbetec.trade.prime.bean.PrimeBaseSetInfoBean;

import java.util.Locale;

/**
 * Prime 等级详情列表项
 */
public class PrimeLevelItemDelegate implements RecyclerItem<PrimeBaseSetInfoBean> {
    @Override
    public int getLayoutId() {
        return R.layout.item_prime_detail_level;
    }

    @Override
    public void bindView(EasyViewHolder holder, int position, PrimeBaseSetInfoBean data, ViewGroup parent) {
        Context context = holder.itemView.getContext();
        ViewCache viewCache = holder.getHelper();
        TextView tvLevelItem = viewCache.findView(R.id.item_prime_level);
        TextView tvLevelBase = viewCache.findView(R.id.item_prime_level_base);
        TextView tvLevelQuote = viewCache.findView(R.id.item_prime_level_quote);

        // Level 0 is shown as "- -"; any other level, for example 3, becomes the string "3" inside
        // the level format.
        if (data.getLevel() == 0) {
            tvLevelItem.setText("- -");
        } else {
            tvLevelItem.setText(String.format(context.getString(R.string.prime_detail_position_level), data.getLevel() + ""));
        }

        // The position cell needs a currency to show anything: with no currency it is empty even
        // when a value exists. With a currency but no average position, "- -" fills the value
        // slot, so a null value and currency "ht" give the format filled with "- -" and "HT".
        if (data.getAvgPosition() == null) {
            if (!TextUtils.isEmpty(data.getPositionCurrency())) {
                tvLevelBase.setText(String.format(context.getString(R.string.prime_detail_item_position_level_position), "- -", data.getPositionCurrency().toUpperCase(Locale.US)));
            } else {
                tvLevelBase.setText("");
            }
        } else {
            if (!TextUtils.isEmpty(data.getPositionCurrency())) {
                tvLevelBase.setText(String.format(context.getString(R.string.prime_detail_item_position_level_position), data.getAvgPosition() + "", data.getPositionCurrency().toUpperCase(Locale.US)));
            } else {
                tvLevelBase.setText("");
            }
        }
        // The quote cell checks in the other order: a null base quota shows a bare "- -" with no
        // currency, while a present quota with no quote currency shows empty text.
        if (data.getBaseQuota() == null) {
            tvLevelQuote.setText("- -");
        } else {
            if (!TextUtils.isEmpty(data.getQuoteCurrency())) {
                tvLevelQuote.setText(String.format(context.getString(R.string.prime_detail_currency_position), data.getBaseQuota() + "", data.getQuoteCurrency().toUpperCase(Locale.US)));
            } else {
                tvLevelQuote.setText("");
            }
        }

        // Qualified rows use one primary color on all three cells; others use the secondary color,
        // with the third-level color on the position cell. Both branches set all three cells so a
        // reused row never keeps the other state's colors.
        if (data.isQualify()) {
            tvLevelItem.setTextColor(context.getResources().getColor(R.color.hb_cloud_primary_color));
            tvLevelBase.setTextColor(context.getResources().getColor(R.color.hb_cloud_primary_color));
            tvLevelQuote.setTextColor(context.getResources().getColor(R.color.hb_cloud_primary_color));
        } else {
            tvLevelItem.setTextColor(context.getResources().getColor(R.color.baseColorSecondaryText));
            tvLevelBase.setTextColor(context.getResources().getColor(R.color.baseColorThreeLevelText));
            tvLevelQuote.setTextColor(context.getResources().getColor(R.color.baseColorSecondaryText));
        }
    }
}
