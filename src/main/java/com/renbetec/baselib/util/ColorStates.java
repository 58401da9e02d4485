/*
 * Builds color lists from a few colors; ColorStateList picks the first row whose states all match,
 * so row order decides the color shown.
 */
package com.renbetec.baselib.util;

import android.content.res.ColorStateList;
import android.support.annotation.ColorInt;

public class ColorStates {
    public static ColorStateList createColorStateList(@ColorInt int enabled, @ColorInt int disabled, @ColorInt int pressed, @ColorInt int selected) {
        int[] colors = new int[]{
                pressed,
                pressed,
                enabled,
                pressed,
                selected,
                enabled};
        // A pressed enabled view matches row one, an enabled focused one row two and a plain
        // enabled one row three; the empty last row catches views that match none above.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled},
                new int[]{android.R.attr.state_enabled, android.R.attr.state_focused},
                new int[]{android.R.attr.state_enabled},
                new int[]{android.R.attr.state_focused},
                new int[]{android.R.attr.state_window_focused},
                new int[]{}};
        return new ColorStateList(states, colors);
    }

    /**
     * Passes its first color as the enabled and selected colors and its second as the disabled and
     * pressed ones.
     */
    public static ColorStateList createColorStateList(@ColorInt int pressed, @ColorInt int normal) {
        return createColorStateList(pressed, normal, normal, pressed);
    }
}
