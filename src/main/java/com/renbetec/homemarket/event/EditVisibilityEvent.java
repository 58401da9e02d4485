package com.renbetec.homemarket.event;

/**
 * Shows or hides the markets tab's edit button (favourites present or not).
 */
public class EditVisibilityEvent {
    public final boolean visible;

    public EditVisibilityEvent(boolean visible) {
        this.visible = visible;
    }
}
