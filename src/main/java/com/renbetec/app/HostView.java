package com.renbetec.app;

/**
 * Activity that hosts bottom menus and dialogs; every BaseActivity is one.
 */
public interface HostView extends HuobiView {
}
