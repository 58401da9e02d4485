package com.renbetec.homemarket.model;

import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.homemarket.helper.DragTouchCallback;
import com.renbetec.homemarket.items.CollEditItemBinder;

import lombok.Data;

/**
 * A favourite on the edit screen: shown name, 24h volume, position (weight) in the stored order,
 * whether it is checked (collection) and the touch helper its drag handle starts.
 */
@Data
public class CollEditModel implements ViewHandlerNamed {
    private String symbol;
    private String showSymbol;
    private double volume;
    private Integer weight = 0;
    private boolean collection;
    private DragTouchCallback mItemTouchHelp;

    public DragTouchCallback getmItemTouchHelp() {
        return mItemTouchHelp;
    }

    public void setmItemTouchHelp(DragTouchCallback itemTouchHelp) {
        this.mItemTouchHelp = itemTouchHelp;
    }

    @Override
    public String getViewHandlerName() {
        return CollEditItemBinder.class.getName();
    }
}
