/*
 * Holds an amount with a title and an enabled flag for one list row; getViewHandlerName tells the
 * adapter to draw it with CurrentPriceItemDelegate.
 */
package com.renbetec.trade.bean;

import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.trade.adapter.CurrentPriceItemDelegate;

public class AmountItem implements ViewHandlerNamed {
    private double amount;

    private boolean enabled;

    private String title;

    public double getAmount() {
        return amount;
    }

    public void setAmount(double d) {
        this.amount = d;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Clears only the amount to 0; the title and enabled flag stay as they were.
     */
    public void resetAmount() {
        this.amount = 0;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getViewHandlerName() {
        return CurrentPriceItemDelegate.class.getName();
    }
}
