/*
 * Mutable settings-row model with a label, a position and an enabled flag, routed to
 * SettingItemDelegate via getViewHandlerName.
 */
package com.renbetec.finance.bean;

import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.finance.viewhandler.SettingItemDelegate;

public class SettingItem implements ViewHandlerNamed {
    private String label;
    /**
     * With no constructor, position stays 0 and enabled stays false until the setters run.
     */
    private int position;
    private boolean enabled;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public String getViewHandlerName() {
        return SettingItemDelegate.class.getName();
    }

}
