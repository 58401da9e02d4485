package com.renbetec.view.rv;

import android.graphics.drawable.Drawable;

/** A divider under every row, the last one included. */
public class WrapVerticalDividerItemDecoration extends VerticalDividerItemDecoration {

    public WrapVerticalDividerItemDecoration(Drawable divider, int dividerSize) {
        super(divider, dividerSize, false, true);
    }
}
