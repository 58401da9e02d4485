package com.renbetec.homemarket.helper;

import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * The edit screen's touch helper: rows move by long press (when enabled) or from the drag handle
 * (startDrag).
 */
public class DragTouchCallback extends ItemTouchHelper {

    private final ItemDragCallback callback;

    public DragTouchCallback(ItemDragCallback.DragListener listener) {
        this(new ItemDragCallback(listener));
    }

    private DragTouchCallback(ItemDragCallback callback) {
        super(callback);
        this.callback = callback;
    }

    public void setDragEnabled(boolean dragEnabled) {
        callback.setDragEnabled(dragEnabled);
    }
}
