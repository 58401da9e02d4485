package com.renbetec.otc.helper;

import com.renbetec.otc.widget.CollapsingLayout;

/**
 * Re-lays out a filter group after it folds or unfolds, so the drawer's content follows its height.
 */
public class CollapsingLayoutHelper {

    public static void refresh(CollapsingLayout layout) {
        layout.requestLayout();
        if (layout.getParent() != null) {
            layout.getParent().requestLayout();
        }
    }
}
