/*
 * Carries the tapped SearchHistoryItem from the history row binder to SearchSymbolPresenter over
 * EventBus.
 */
package com.renbetec.search.event;

import com.renbetec.search.bean.SearchHistoryItem;

public class SearchHistoryClickEvent {

    private SearchHistoryItem item;

    public SearchHistoryClickEvent(SearchHistoryItem item) {
        this.item = item;
    }

    public SearchHistoryItem getItem() {
        return item;
    }
}
