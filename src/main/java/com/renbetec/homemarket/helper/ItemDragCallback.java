/*
 * Sets up ItemTouchHelper for vertical reordering only. getMovementFlags allows up and down drags
 * with no swipe, and isLongPressDragEnabled follows dragEnabled. onMove and onSelectedChanged pass
 * adapter positions to the DragListener, which owns the data and performs the actual move.
 */
package com.renbetec.homemarket.helper;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Lets rows be dragged up and down (no swipe) and reports each move to the listener.
 */
public class ItemDragCallback extends ItemTouchHelper.Callback {

    public interface DragListener {
        void onItemSelected(int position);

        /** Moves the row at from to to; returns whether it moved. */
        boolean onItemMove(int from, int to);
    }

    private final DragListener listener;
    /**
     * Starts false, so a long press starts no drag until setDragEnabled(true) is called. A drag
     * started explicitly through ItemTouchHelper.startDrag still works.
     */
    private boolean dragEnabled;

    public ItemDragCallback(DragListener listener) {
        this.listener = listener;
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The swipe flags are 0, so ItemTouchHelper never swipes a row and onSwiped has nothing to
        // handle.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return dragEnabled;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
        // The listener's boolean tells ItemTouchHelper whether the row really moved.
        // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a layout is pending, and
        // the listener receives it unchecked.
        return listener.onItemMove(from.getAdapterPosition(), to.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // onSelectedChanged also runs with a null holder and ACTION_STATE_IDLE when a drag ends.
        // Only the start of a drag is reported, with the dragged row's position.
        if (viewHolder != null && actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            listener.onItemSelected(viewHolder.getAdapterPosition());
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
