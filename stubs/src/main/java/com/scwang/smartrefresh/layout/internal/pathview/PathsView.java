/* Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh:SmartRefreshLayout, not served): only the members the app calls. */
package com.scwang.smartrefresh.layout.internal.pathview;

import android.content.Context;
import android.view.View;

/** The library's vector icon view; the stand-in keeps the colour the app hands it. */
public class PathsView extends View {
    protected int[] colors;

    public PathsView(Context context) {
        super(context);
    }

    public void parserColors(int... colors) {
        this.colors = colors;
        invalidate();
    }
}
