/*
 * Single-method callback signalling that some operation has completed, carrying no result.
 */
package com.renbetec.otc.callback;

public interface Callback {
    void onComplete();
}
