/*
 * Pairs a symbol with an index, both fixed at construction, and names EmptyTradeOrderDelegate as
 * the handler that draws it.
 */
package com.renbetec.trade.bean;

import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.trade.adapter.EmptyTradeOrderDelegate;

public class SymbolItem implements ViewHandlerNamed {
    private String symbol;

    private int index;

    public SymbolItem(String symbol, int index) {
        this.symbol = symbol;
        this.index = index;
    }

    @Override
    public String getViewHandlerName() {
        return EmptyTradeOrderDelegate.class.getName();
    }
}
