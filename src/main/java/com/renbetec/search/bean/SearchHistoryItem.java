package com.renbetec.search.bean;

import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.search.adapter.SearchHistoryItemBinder;

import lombok.Data;

/**
 * A search history row (or the list's header row): the text searched.
 */
@Data
public class SearchHistoryItem implements ViewHandlerNamed {
    private String searchKeyWord;

    @Override
    public String getViewHandlerName() {
        return SearchHistoryItemBinder.class.getName();
    }
}
