package com.renbetec.otc.callback;

/**
 * Single-method callback that asks its implementer to refresh, taking no arguments.
 */
public interface RefreshListener {
    void onRefresh();
}
