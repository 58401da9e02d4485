/*
 * A list row keyed by a string, with its price held as text. It sorts by numeric price and names
 * DepthItemDelegate as its view handler.
 */
package com.renbetec.trade.bean;

import android.support.annotation.NonNull;

import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.trade.adapter.DepthItemDelegate;

public class PriceLevel implements ViewHandlerNamed, Comparable {

    private String key;
    private String price;
    private boolean selected;

    private Callback callback;

    /**
     * Implements raw Comparable, so an argument that is not a PriceLevel fails with
     * ClassCastException.
     */
    @Override
    public int compareTo(@NonNull Object another) {
        return comparePrice((PriceLevel) another);
    }

    public interface Callback {
        void onResult(String text, String percent, int position);
    }

    public PriceLevel(String key, String price) {
        this.key = key;
        this.price = price;
    }

    public String getPrice() {
        return price;
    }

    public Callback getCallback() {
        return callback;
    }

    @Override
    public String getViewHandlerName() {
        return DepthItemDelegate.class.getName();
    }

    public boolean isSelected() {
        return selected;
    }

    public String getKey() {
        return key;
    }

    /**
     * Parses both prices as float on each call, and null or non-numeric text throws. Example: 1.5
     * against 1.2 leaves a positive difference and returns 1, while equal prices return 0.
     */
    public int comparePrice(@NonNull PriceLevel o) {
        float temp = Float.valueOf(price) - Float.valueOf(o.price);
        return temp > 0 ? 1 : (temp < 0 ? -1 : 0);
    }
}
