/* Stand-in for a StatusBarUtil helper library (unnamed, not served): the same job as StatusBarUtil under its other name. */
package com.statusbar.util;

import android.app.Activity;
import android.view.View;

public class StatusBarHelper {
    public static void setTranslucentWithOffsetView(Activity activity, int statusBarAlpha, View offsetView) {
        StatusBarUtil.setTranslucentForView(activity, statusBarAlpha, offsetView);
    }
}
