package com.renbetec.homemarket.event;

import android.widget.ImageView;

import com.renbetec.search.bean.SearchResultItem;

/**
 * The favourite star of a search result was tapped; the view is the star to update.
 */
public class FavoriteChangedEvent {
    private final SearchResultItem item;
    private final ImageView view;

    public FavoriteChangedEvent(SearchResultItem item, ImageView view) {
        this.item = item;
        this.view = view;
    }

    public SearchResultItem getItem() {
        return item;
    }

    public ImageView getView() {
        return view;
    }
}
