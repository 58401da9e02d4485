/*
 * Pairs an integer key with a SettingListListener and names SettingListViewHolder as the class
 * that renders this item.
 */
package com.renbetec.setting.model;

import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.setting.holder.SettingListViewHolder;

public class SettingListItem implements ViewHandlerNamed {

    public int key;
    public SettingListListener listener;

    public SettingListItem(int key, SettingListListener listener) {
        this.key = key;
        this.listener = listener;
    }

    @Override
    public String getViewHandlerName() {
        return SettingListViewHolder.class.getName();
    }

    public interface SettingListListener {
        /**
         * SettingListViewHolder passes the item's key as itemType to the three query methods, so
         * all four methods receive the same value.
         */
        String getTitle(int itemType);

        String getDesc(int itemType);

        boolean hasDot(int itemType);

        void onItemClick(int key);
    }
}
