/*
 * Wraps a single int index set at construction, with no accessor.
 */
package com.renbetec.trade.bean;

public class SortIndex {
    private int index;

    public SortIndex(int index) {
        this.index = index;
    }

}
