package com.renbetec.view.collapsingtoolbarlayout;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's collapsing toolbar: the design library's, whose title setters
 * (setTitle, setCollapsedTitleTextColor, setExpandedTitleColor, setCollapsedTitleTypeface) the
 * screens call.
 */
public class CollapsingToolbarLayout extends android.support.design.widget.CollapsingToolbarLayout {

    public CollapsingToolbarLayout(Context context) {
        super(context);
    }

    public CollapsingToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CollapsingToolbarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
