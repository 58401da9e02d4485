/*
 * Holds one selectable filter entry for an order list: a display label, a selected flag and a
 * click listener, kept as a plain bean that a list adapter renders.
 */
package com.renbetec.order.bean;

import android.view.View;

import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.order.adapter.OrderFilterQuoteItem;

public class OrderListItem implements ViewHandlerNamed {
    private String label;
    private boolean selected;
    private View.OnClickListener clickListener;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }


    @Override
    public String getViewHandlerName() {
        // Returns the adapter class's full name as a string, so the list renders these items with
        // OrderFilterQuoteItem.
        return OrderFilterQuoteItem.class.getName();
    }
}
