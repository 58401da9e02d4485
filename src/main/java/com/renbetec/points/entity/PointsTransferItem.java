/*
 * Wraps a Points record with a click listener for one transfer row and names
 * TransferToMeItemHandler as its renderer; that handler calls back through the nested listener
 * interface when a row is tapped.
 */
package com.renbetec.points.entity;

import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.points.viewhandler.TransferToMeItemHandler;

public class PointsTransferItem implements ViewHandlerNamed {

    public PointsTransferItem(Points points, TransferItemClickListener listener) {
        this.points = points;
        this.listener = listener;
    }

    private TransferItemClickListener listener;
    /**
     * Public field that the row handler reads directly, not through a getter.
     */
    public Points points;

    public TransferItemClickListener getListener() {
        return listener;
    }

    @Override
    public String getViewHandlerName() {
        return TransferToMeItemHandler.class.getName();
    }


    public interface TransferItemClickListener {
        void onItemClick(PointsTransferItem points);
    }
}
