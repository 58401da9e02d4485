/*
 * Pairs a pricing method type, held as key, with the listener that supplies its title, marks it
 * and selects it. It names PricingMethodViewHolder as the class that renders it.
 */
package com.renbetec.setting.pricing.model;

import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.setting.pricing.holder.PricingMethodViewHolder;

public class PricingMethodItem implements ViewHandlerNamed {

    public int key;
    public PricingMethodListener listener;

    public PricingMethodItem(int key, PricingMethodListener listener) {
        this.key = key;
        this.listener = listener;
    }

    @Override
    public String getViewHandlerName() {
        return PricingMethodViewHolder.class.getName();
    }

    /**
     * Each call carries the row's key, so one listener, such as PricingMethodActivity, can serve
     * every row.
     */
    public interface PricingMethodListener {
        boolean isSelected(int key);

        String getTitle(int key);

        void onSelect(int key);
    }
}
