/*
 * Re-exports the styleable array and attribute indices of DividerRelativeLayout, so other code
 * reads them through this class instead of R.
 */
package com.renbetec.baselib.res;

import com.renbetec.baselib.R;

/**
 * The styleable arrays and indices of this library's custom views.
 */
public class StyleableAttrs {
    /**
     * The array is what obtainStyledAttributes takes, and each index below reads one attribute
     * (direction, color, width or one of the four paddings) from the TypedArray it returns.
     */
    public static final int[] DividerRelativeLayout = R.styleable.DividerRelativeLayout;
    public static final int DividerRelativeLayout_divider_direction = R.styleable.DividerRelativeLayout_divider_direction;
    public static final int DividerRelativeLayout_divider_color = R.styleable.DividerRelativeLayout_divider_color;
    public static final int DividerRelativeLayout_divider_width = R.styleable.DividerRelativeLayout_divider_width;
    public static final int DividerRelativeLayout_divider_paddingLeft = R.styleable.DividerRelativeLayout_divider_paddingLeft;
    public static final int DividerRelativeLayout_divider_paddingTop = R.styleable.DividerRelativeLayout_divider_paddingTop;
    public static final int DividerRelativeLayout_divider_paddingRight = R.styleable.DividerRelativeLayout_divider_paddingRight;
    public static final int DividerRelativeLayout_divider_paddingBottom = R.styleable.DividerRelativeLayout_divider_paddingBottom;
}
