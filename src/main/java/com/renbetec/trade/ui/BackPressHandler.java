/*
 * Single-method callback that returns a boolean in response to a back press.
 */
package com.renbetec.trade.ui;

public interface BackPressHandler {
    boolean handleBackPress();
}
