/*
 * Holds one menu row's title, click handler and selected flag, and names PointsMenuItemHandler as
 * the handler that renders it. Only the selected flag can change after construction, through
 * setSelected; the title and listener stay as given.
 */
package com.renbetec.points.entity;

import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.points.viewhandler.PointsMenuItemHandler;

public class PointsMenuItem implements ViewHandlerNamed {

    private String title;
    private android.view.View.OnClickListener clickListener;
    private boolean selected;

    public PointsMenuItem(String title, android.view.View.OnClickListener clickListener, boolean selected) {
        this.title = title;
        this.clickListener = clickListener;
        this.selected = selected;
    }

    public String getTitle() {
        return title;
    }

    public android.view.View.OnClickListener getClickListener() {
        return clickListener;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String getViewHandlerName() {
        // Returns the handler's fully qualified class name rather than an instance, so moving or
        // renaming PointsMenuItemHandler changes this string.
        return PointsMenuItemHandler.class.getName();
    }
}
