/*
 * Base for the candle chart's layers: it holds the chart, a shared antialiased paint and scratch
 * buffers, and turns the chart's paddings into a content rectangle inside the bounds it receives.
 * updateBounds copies the new bounds and then runs layoutContent, which subclasses override to
 * derive their own geometry. indexToX maps a candle index to the x of that candle's center from
 * the chart's start index and candle width.
 */
package com.renbetec.kline.render.candle;

import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.renbetec.kline.indicator.DensityUtils;
import com.renbetec.kline.render.BaseRender;
import com.renbetec.kline.render.CandleStickRender;

public abstract class BaseLayer extends BaseRender {

    protected CandleStickRender chart;
    // 布局空间
    protected RectF bounds = new RectF();
    protected RectF contentRect = new RectF();
    protected Paint paint = new Paint();
    protected Rect textBounds = new Rect();
    protected float[] point = new float[2];
    protected float[] points = new float[4];
    // 上，下， 左，右padding
    protected float paddingTop;
    protected float paddingBottom;
    protected float paddingLeft;
    protected float paddingRight;
    protected float textMargin = DensityUtils.dpToPx(10);
    protected float gap = DensityUtils.dpToPx(2);

    public BaseLayer(CandleStickRender chart, Resources resources) {
        this.chart = chart;
        this.resources = resources;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
    }

    public void updateBounds(Rect bounds) {
        this.bounds.set(bounds);
        layoutContent();
    }

    /**
     * 根据 K线索引，绘制 x 坐标点
     */
    public float indexToX(int position) {
        // Example: startIndex 10, position converting to 8, candle width 6, content left 20 gives
        // (10 - 8) * 6 + 3 + 20 = 35; larger converted indices land further left.
        position = chart.convertIndex(position);
        return (chart.startIndex - position) * chart.getCandleWidth() + chart.getCandleWidth() / 2.0f
                + contentRect.left;
    }

    /**
     * True only when the chart has data and the index lies inside klineList.
     */
    public boolean isValidIndex(int index) {
        return chart.hasData() && index >= 0
                && index < chart.klineList.size();
    }

    public void layoutContent() {
        paddingTop = chart.getPaddingTop();
        paddingBottom = chart.getPaddingBottom();
        paddingLeft = chart.getPaddingLeft();
        paddingRight = chart.getPaddingRight();

        contentRect.left = bounds.left + paddingLeft;
        contentRect.top = bounds.top + paddingTop;
        contentRect.right = bounds.right - paddingRight;
        contentRect.bottom = bounds.bottom - paddingBottom;
    }
}
