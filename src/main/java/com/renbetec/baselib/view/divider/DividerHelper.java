/*
 * Adds a line divider along one or more edges of a host ViewGroup. The constructor reads the
 * direction, color, width and per-edge insets from layout attributes. applyPadding then widens the
 * host's padding so that content does not overlap a single-edge divider, and drawDividers paints
 * the rectangles from the host's onDraw. The host must send its setPadding calls through
 * applyPadding, and the isUpdatingPadding flag stops that call from looping back into itself.
 */
package com.renbetec.baselib.view.divider;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.renbetec.baselib.res.StyleableAttrs;
import com.renbetec.baselib.util.ScreenUtils;

public class DividerHelper {

    /**
     * 分割线所占宽度
     */
    private int dividerWidth;
    /**
     * 分割线的方向
     */
    private int direction;
    /**
     * 分割线的颜色
     */
    private int color;
    /**
     * 分割线的边距
     */
    private int[] paddings;


    private Paint paint;

    private ViewGroup host;

    /**
     * 为true时才允许本类调整Padding，调整期间置为false以防止重入
     */
    boolean isUpdatingPadding = true;

    public DividerHelper(ViewGroup host, AttributeSet attrs) {
        this.host = host;
        // ViewGroups skip onDraw by default; clearing this flag lets drawDividers run.
        host.setWillNotDraw(false);
        // Insets are stored in left, top, right, bottom order, and applyPadding and drawDividers
        // index them the same way.
        paddings = new int[4];

        // In the layout editor the attributes are skipped, so direction stays 0 and nothing is
        // drawn or padded, even though the width is set to 2.
        if (host.isInEditMode()) {
            dividerWidth = 2;
        }

        if (attrs != null && !host.isInEditMode()) {
            TypedArray a = host.getContext().obtainStyledAttributes(attrs, StyleableAttrs.DividerRelativeLayout);
            direction = a.getInteger(StyleableAttrs.DividerRelativeLayout_divider_direction, 0);
            color = a.getColor(StyleableAttrs.DividerRelativeLayout_divider_color, Color.TRANSPARENT);
            // Without the attribute, the width is half a dp converted to pixels.
            dividerWidth = a.getDimensionPixelSize(StyleableAttrs.DividerRelativeLayout_divider_width, ScreenUtils.dpToPx(0.5f));

            paddings[0] = a.getDimensionPixelSize(StyleableAttrs.DividerRelativeLayout_divider_paddingLeft, 0);
            paddings[1] = a.getDimensionPixelSize(StyleableAttrs.DividerRelativeLayout_divider_paddingTop, 0);
            paddings[2] = a.getDimensionPixelSize(StyleableAttrs.DividerRelativeLayout_divider_paddingRight, 0);
            paddings[3] = a.getDimensionPixelSize(StyleableAttrs.DividerRelativeLayout_divider_paddingBottom, 0);
        }

        // This runs before the host has stored this helper, so the host's setPadding override
        // skips its own applyPadding call here.
        applyPadding();

        paint = new Paint();
        paint.setColor(color);
    }


    void applyPadding() {
        // host.setPadding calls back into applyPadding through the host override, and the flag
        // makes that nested call return at once instead of recursing.
        if (isUpdatingPadding) {
            isUpdatingPadding = false;
            try {
                int left = host.getPaddingLeft();
                int right = host.getPaddingRight();
                int top = host.getPaddingTop();
                int bottom = host.getPaddingBottom();
                // Only a direction equal to a single flag matches a case. A combined value such as
                // LEFT|TOP = 5 adds no padding, although drawDividers still paints both edges.
                switch (direction & 0xf) {
                    case LEFT:
                        left += (dividerWidth + paddings[0]);
                        break;
                    case TOP:
                        top += (dividerWidth + paddings[1]);
                        break;
                    case RIGHT:
                        right += (dividerWidth + paddings[2]);
                        break;
                    case BOTTOM:
                        // Example: BOTTOM with a width of 1, an inset of 4 and an existing bottom
                        // padding of 10 gives 15.
                        bottom += (dividerWidth + paddings[3]);
                        break;
                }
                host.setPadding(left, top, right, bottom);
            } finally {
                // Restored in finally so that an exception from setPadding does not leave padding
                // updates switched off.
                isUpdatingPadding = true;
            }
        }
    }

    void drawDividers(Canvas canvas) {
        // Uses the measured size, so the result is only meaningful after the host has been
        // measured.
        int width = host.getMeasuredWidth();
        int height = host.getMeasuredHeight();

        // Each edge is tested on its own, so a combined direction draws several rectangles;
        // vertical lines run from the top inset to the height minus the bottom inset.
        if ((direction & LEFT) > 0) {
            canvas.drawRect(paddings[0],
                    paddings[1],
                    dividerWidth + paddings[0],
                    height - paddings[3], paint);
        }
        if ((direction & RIGHT) > 0) {
            // Example: a width of 100, a divider of 2 and a right inset of 5 give a rectangle from
            // x 93 to 95.
            canvas.drawRect(width - dividerWidth - paddings[2],
                    paddings[1],
                    width - paddings[2],
                    height - paddings[3], paint);
        }

        if ((direction & TOP) > 0) {
            canvas.drawRect(paddings[0],
                    paddings[1],
                    width - paddings[2],
                    dividerWidth + paddings[1], paint);
        }

        if ((direction & BOTTOM) > 0) {
            canvas.drawRect(paddings[0],
                    height - dividerWidth - paddings[3],
                    width - paddings[2],
                    height - paddings[3], paint);
        }
    }

    /**
     * These are bit flags, so the direction attribute may combine them with OR.
     */
    public final static int LEFT = 0x01;
    public final static int RIGHT = 0x02;
    public final static int TOP = 0x04;
    public final static int BOTTOM = 0x08;
}
