/*
 * Callback that takes an Android key code with its KeyEvent and returns a boolean.
 */
package com.renbetec.trade.ui;

import android.view.KeyEvent;

public interface KeyEventHandler {
    boolean onKeyEvent(int keyCode, KeyEvent event);
}
