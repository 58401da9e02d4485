/*
 * Serializable bean for one search result: a trading pair symbol and whether that pair is
 * collected as a favorite.
 */
package com.renbetec.search.bean;

import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.search.adapter.SearchResultItemBinder;

import java.io.Serializable;

public class SearchResultItem implements ViewHandlerNamed, Serializable {

    private static final long serialVersionUID = -6469498602776212001L;

    private boolean isCollected;

    private String symbol;


    public boolean isCollected() {
        return isCollected;
    }

    public void setCollected(boolean collected) {
        isCollected = collected;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    /**
     * Returns the class name of SearchResultItemBinder, which is how this bean is tied through
     * ViewHandlerNamed to the binder that draws it.
     */
    @Override
    public String getViewHandlerName() {
        return SearchResultItemBinder.class.getName();
    }
}
