/*
 * Draws a filled disc with a ring of a second colour around it, centred in the view and sized by
 * the view's shorter side. Both colours come from XML attributes, defaulting to a white edge and a
 * gray centre, and their setters redraw at once. onSizeChanged keeps bounds in step with the view
 * size so that onDraw can centre both circles.
 */
package com.renbetec.otc.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.renbetec.R;
import com.renbetec.baselib.util.ScreenUtils;

/**
 * 外带一个颜色指示圈的圆点
 */
public class IndicatorPotView extends View {
    private Rect bounds = new Rect();
    private RectF outerRect = new RectF();
    private RectF innerRect = new RectF();
    private Paint paint = new Paint();
    /**
     * This is the total difference between the outer and inner diameters, so the visible ring is
     * half of it on each side.
     */
    private float edgeWidth = ScreenUtils.dpToPx(2.0F);
    private int edgeColor;
    private int centerColor;

    public int getEdgeColor() {
        return edgeColor;
    }

    public void setEdgeColor(int edgeColor) {
        this.edgeColor = edgeColor;
        invalidate();
    }

    public int getCenterColor() {
        return centerColor;
    }

    public void setCenterColor(int centerColor) {
        this.centerColor = centerColor;
        invalidate();
    }

    public IndicatorPotView(Context context) {
        this(context, null);
    }

    public IndicatorPotView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicatorPotView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.IndicatorPotView, defStyleAttr, 0);
        edgeColor = typedArray.getColor(R.styleable.IndicatorPotView_pot_edge_color, Color.WHITE);
        centerColor = typedArray.getColor(R.styleable.IndicatorPotView_pot_center_color, Color.GRAY);
        // The TypedArray is recycled once both colours have been read, as the framework requires.
        typedArray.recycle();

        paint.setAntiAlias(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bounds.set(0, 0, w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For a 40 x 30 px view, length is 30 and the outer square moves to (5, 0, 35, 30). With a
        // 4 px edgeWidth the inner square is 26 px wide, which leaves a 2 px ring on each side.
        int length = Math.min(getWidth(), getHeight());
        outerRect.set(0, 0, length, length);
        outerRect.offset(bounds.exactCenterX() - outerRect.centerX(), bounds.exactCenterY() - outerRect.centerX());
        innerRect.set(0, 0, length - edgeWidth, length - edgeWidth);
        innerRect.offset(bounds.exactCenterX() - innerRect.centerX(), bounds.exactCenterY() - innerRect.centerX());
        paint.setColor(edgeColor);
        // A 360 degree sweep with useCenter fills the whole oval. The smaller centre disc is
        // painted over it, so only the outer ring keeps the edge colour.
        canvas.drawArc(outerRect, 0, 360, true, paint);
        paint.setColor(centerColor);
        canvas.drawArc(innerRect, 0, 360, true, paint);
    }
}
