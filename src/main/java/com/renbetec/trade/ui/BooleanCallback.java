/*
 * Single-method callback that receives one boolean value when a toggle occurs.
 */
package com.renbetec.trade.ui;

public interface BooleanCallback {
    void onToggle(boolean enabled);
}
