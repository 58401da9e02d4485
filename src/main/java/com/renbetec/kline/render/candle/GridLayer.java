/*
 * Lays out and draws the chart's background grid: a five-row, four-column lattice over the content
 * area, split vertically into a main area, an optional volume (master) row and an optional
 * slave-indicator row, with a logo drawable at the bottom left of the main area. layoutContent
 * must run before drawGrid because it computes the row height, column width and sub-rectangles. It
 * also publishes the column width to the chart, where other layers read it.
 */
package com.renbetec.kline.render.candle;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.renbetec.kline.KlineResources;
import com.renbetec.kline.indicator.DensityUtils;
import com.renbetec.kline.render.CandleStickRender;

public class GridLayer extends BaseLayer{
    RectF mainRect = new RectF();
    RectF masterRect = new RectF();
    RectF slaveRect = new RectF();
    int mainRows;
    int masterRows;
    int slaveRows;
    float rowHeight;
    float columnWidth;
    private float[] rowFractions = {
            0, 1, 2, 3, 4, 5
    };
    private float[] columnFractions = {
            1, 2, 3
    };
    protected float labelPadding = DensityUtils.dpToPx(1);
    int logoMarginBottom = DensityUtils.dpToPx(9);
    private int logoLeft = DensityUtils.dpToPx(5);
    private int logoBottomPadding = DensityUtils.dpToPx(8);
    int spacing = DensityUtils.dpToPx(10);
    private Drawable logo;
    private Rect logoBounds = new Rect();

    public GridLayer(CandleStickRender chart, Resources resources) {
        super(chart, resources);

        logo = resources.getDrawable(KlineResources.DrawableIds.kline_water_logo);
        logoBounds.set(0, 0,
                logo.getIntrinsicWidth(),
                logo.getIntrinsicHeight());
        logo.setBounds(logoBounds);
    }

    @Override
    public void layoutContent() {
        super.layoutContent();
        // 5 行
        // 高度 = 总高度 - 顶部、底部padding /5
        rowHeight = (bounds.height() - paddingTop - paddingBottom)
                / 5;
        // 4列， 宽度 =  宽度 - padding-左 - padding-右 / 4
        columnWidth = (bounds.width() - paddingLeft - paddingRight)
                / 4;
        chart.columnWidth = columnWidth;
        masterRows = chart.isVolumeHidden() ? 0 : 1;
        slaveRows = chart.getSlaveChartIndex() == CandleStickRender.SlaveChartIndex.NONE ? 0 : 1;
        mainRows = 5 - masterRows - slaveRows;
        // Sub-rectangles are measured from the bounds' own origin, not from bounds.left/top.
        // Example: height 500 with paddings 20 top and 30 bottom gives rowHeight 90; with volume
        // shown and no slave chart, mainRows is 4, so main spans 20 to 380 and master spans 380 to
        // 470.
        mainRect.set(paddingLeft, paddingTop, bounds.width() - paddingRight, paddingTop + rowHeight * mainRows);
        masterRect.set(paddingLeft, mainRect.bottom, bounds.width() - paddingRight, mainRect.bottom + rowHeight * masterRows);
        slaveRect.set(paddingLeft, masterRect.bottom, bounds.width() - paddingRight, contentRect.bottom);
    }

    public void drawGrid(Canvas canvas) {
        paint.setStrokeWidth(CandleStickRender.LINE_WIDTH);
        paint.setColor(chart.getGridColor());
        // Six horizontal lines at fractions 0 to 5 mark the content top, the content bottom and
        // the four row boundaries between them.
        for (float f : rowFractions) {
            canvas.drawLine(contentRect.left, contentRect.top + rowHeight * f,
                    contentRect.right, contentRect.top + rowHeight * f, paint);
        }
        // Only the three inner vertical lines are drawn; the left and right content edges get
        // none.
        for (float f : columnFractions) {
            canvas.drawLine(paddingLeft + columnWidth * f, contentRect.top,
                    paddingLeft + columnWidth * f, bounds.bottom - paddingBottom, paint);
        }
        if (logo != null) {
            // save/restore confines the translation to the logo, whose bounds start at 0,0, so the
            // translate alone places it.
            canvas.save();
            canvas.translate(logoLeft, mainRect.bottom - logoBounds.height() - logoBottomPadding);
            logo.draw(canvas);
            canvas.restore();
        }
    }

}
