/*
 * Immutable list-row model: the constructor fixes an item type, a title, a count and a click
 * listener, the getters expose them, and getViewHandlerName ties each instance to
 * ActionItemDelegate.
 */
package com.renbetec.finance.bean;

import android.view.View;

import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.finance.viewhandler.ActionItemDelegate;

public class ActionItem implements ViewHandlerNamed {

    private int itemType;
    private String title;
    private int count;
    /**
     * Stored exactly as passed, and nothing checks it, so it is null if the caller supplies null.
     */
    private View.OnClickListener clickListener;

    public ActionItem(int itemType, String title, int count, View.OnClickListener clickListener) {
        this.itemType = itemType;
        this.title = title;
        this.count = count;
        this.clickListener = clickListener;
    }

    public int getItemType() {
        return itemType;
    }

    public String getTitle() {
        return title;
    }

    public int getCount() {
        return count;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    @Override
    public String getViewHandlerName() {
        return ActionItemDelegate.class.getName();
    }

}
