/*
 * Pairs an integer key with a SettingCheckListener and names SettingCheckViewHolder as the class
 * that renders this item.
 */
package com.renbetec.setting.model;

import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.setting.holder.SettingCheckViewHolder;

public class SettingCheckItem implements ViewHandlerNamed {
    public int key;
    public SettingCheckListener listener;

    public SettingCheckItem(int key, SettingCheckListener listener) {
        this.key = key;
        this.listener = listener;
    }

    @Override
    public String getViewHandlerName() {
        return SettingCheckViewHolder.class.getName();
    }

    /**
     * Every method takes the item's key, so one listener can serve many rows and still tell them
     * apart.
     */
    public interface SettingCheckListener {
        String getTitle(int key);

        int getIcon(int key);

        boolean isChecked(int key);

        void setChecked(int key, boolean isChecked);

        void onItemClick(int key);
    }
}
