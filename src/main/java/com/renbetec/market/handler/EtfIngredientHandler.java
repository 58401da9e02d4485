/*
 * Fills a cell of the ETF holdings grid. The recycler adapter inflates market_item_etf_ingredient
 * and then binds the coin name and the amount per share of one EtfIngredient.
 */
package com.renbetec.market.handler;

import android.view.ViewGroup;

import com.renbetec.R;
import com.renbetec.baselib.adapter.recyclerview.EasyViewHolder;
import com.renbetec.baselib.adapter.recyclerview.RecyclerItem;
import com.renbetec.baselib.util.ViewCache;
import com.renbetec.market.bean.EtfIngredient;

import java.util.Locale;

/**
 * A cell of the ETF holdings grid: coin and amount per share.
 */
public class EtfIngredientHandler implements RecyclerItem<EtfIngredient> {

    @Override
    public int getLayoutId() {
        return R.layout.market_item_etf_ingredient;
    }

    @Override
    public void bindView(EasyViewHolder holder, int position, EtfIngredient item, ViewGroup parent) {
        ViewCache cache = holder.getHelper();
        // A null currency shows as empty text. Upper-casing with Locale.US keeps the coin code the
        // same on every device locale; a Turkish locale, for example, would turn i into a dotted
        // capital İ.
        cache.findTextView(R.id.etf_ingredient_currency_tv).setText(item.getCurrency() == null ? "" : item.getCurrency().toUpperCase(Locale.US));
        // The amount is shown exactly as the server sent it, with no rounding.
        cache.findTextView(R.id.etf_ingredient_amount_tv).setText(item.getAmount());
    }
}
