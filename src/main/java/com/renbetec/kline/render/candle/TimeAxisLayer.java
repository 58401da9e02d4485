/*
 * Adds text labels to the grid: right-aligned price labels on each main-area row line and up to
 * five time labels along the bottom. layoutContent computes them from the chart's price range,
 * visible index window and candle list, and drawGrid then draws them. This drawGrid does not call
 * the parent's, so it draws only these labels, not the grid lines or the logo.
 */
package com.renbetec.kline.render.candle;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.renbetec.kline.indicator.CollectionUtils;
import com.renbetec.kline.indicator.DensityUtils;
import com.renbetec.kline.indicator.KlineTimeFormat;
import com.renbetec.kline.indicator.NumberFormatter;
import com.renbetec.kline.render.CandleStickRender;

import java.util.ArrayList;
import java.util.List;

public class TimeAxisLayer extends GridLayer {
    private List<String> yLabels = new ArrayList<String>();
    private List<String> xLabels = new ArrayList<String>();
    private static int visibleLabelCount = 5;
    private List<Float> xLabelX = new ArrayList<Float>();
    private String valueLabel;
    private float yLabelY = 0;
    private float xLabelY = 0;
    private float lastLabelOffset = 0;

    public TimeAxisLayer(CandleStickRender chart, Resources resources) {
        super(chart, resources);
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTextSize(DensityUtils.dpToPx(10));
        paint.setColor(chart.getTextColor());
    }

    @Override
    public void layoutContent() {
        super.layoutContent();
        // mainRows is 3 to 5, so there are 4 to 6 labels and yLabels.get(0) below always exists.
        // Example: max 110, min 90 and 4 rows give a step of 5 and labels 110, 105, 100, 95, 90.
        final double rowValue = (chart.maxPrice - chart.minPrice)
                / mainRows;
        yLabels.clear();
        for (int i = 0, count = mainRows + 1; i < count; i++) {
            yLabels.add(NumberFormatter.formatFixed(chart.maxPrice - i * rowValue, chart
                    .getPriceScale()));
        }
        paint.getTextBounds(yLabels.get(0), 0, yLabels.get(0).length(),
                textBounds);
        // The bottom label is lifted by one text height plus padding, so it sits above its line
        // instead of below the main area.
        lastLabelOffset = textBounds.height() + labelPadding;
        // The baseline is chosen so the text's vertical center sits half a text height below the
        // content top, nudged 1dp further down.
        yLabelY = contentRect.top + textBounds.height() / 2.0f
                - textBounds.exactCenterY()
                + DensityUtils.dpToPx(1);
        xLabels.clear();
        xLabelX.clear();
        if (!CollectionUtils.isEmpty(chart.klineList)) {
            if (chart.isReady()) {
                final int firstIndex = chart.convertIndex(chart.startIndex);
                final int lastIndex = chart.convertIndex(chart.endIndex);
                // Example: firstIndex 10 and lastIndex 70 give center 40, left quarter 25 and
                // right quarter 55.
                final int centerIndex = (int) (Math.round(firstIndex + lastIndex) / 2.0f);
                final int leftQuarterCount = (int) (Math.round(firstIndex + centerIndex) / 2.0f);
                final int rightQuarterCount = (int) (Math.round(centerIndex + lastIndex) / 2.0f);
                // XLabel 最多绘制5个点，对应的索引如下：
                final int[] indexes;
                float dataLength = chart.klineList.size() * chart.barPitch;
                // QIndex is how many bars fit in one column, truncated: a column 100 wide with
                // pitch 8 gives 12.
                int QIndex = (int) (chart.columnWidth / chart.barPitch);
                // The label count grows with how many columns the whole data length spans; the
                // quarter points of the visible window are used only once the data reaches four
                // full columns.
                if (chart.columnWidth >= dataLength) {
                    visibleLabelCount = 1;
                    indexes = new int[]{
                            firstIndex
                    };
                } else if (2 * chart.columnWidth >= dataLength) {
                    visibleLabelCount = 2;
                    indexes = new int[]{
                            firstIndex, QIndex
                    };
                } else if (3 * chart.columnWidth >= dataLength) {
                    visibleLabelCount = 3;
                    indexes = new int[]{
                            firstIndex, QIndex, QIndex * 2
                    };
                } else if (4 * chart.columnWidth > dataLength) {
                    visibleLabelCount = 4;
                    indexes = new int[]{
                            firstIndex, QIndex, QIndex * 2, QIndex * 3
                    };
                } else {
                    visibleLabelCount = 5;
                    indexes = new int[]{
                            firstIndex, leftQuarterCount, centerIndex, rightQuarterCount, lastIndex
                    };
                }
                for (int i = 0; i < visibleLabelCount; i++) {
                    // The first index outside the list ends the loop, so every later label is
                    // dropped too and the remaining positions stay matched to their columns.
                    if (indexes[i] >= chart.klineList.size() || indexes[i] < 0) {
                        break;
                    }
                    String label = KlineTimeFormat.formatTime(chart.klineList.get(indexes[i]).getTimeMs(),
                            KlineTimeFormat.patternFor(chart.getKLineType()));
                    xLabels.add(label);
                    // Label i goes on column line i, so with five labels the last one lands on
                    // contentRect.right.
                    xLabelX.add(contentRect.left + i * columnWidth);
                }
                paint.getTextBounds(yLabels.get(0), 0, yLabels.get(0).length(), textBounds);
                // Centers the text vertically within the bottom padding, using the first price
                // label's bounds.
                xLabelY = bounds.bottom - paddingBottom / 2
                        - textBounds.exactCenterY();
            }
        }
        // Computed whether or not there is candle data.
        valueLabel = NumberFormatter.formatFixed(chart.maxVolume, 0);
    }

    @Override
    public void drawGrid(Canvas canvas) {
        // Reset here because the x-label loop below leaves the paint with a different alignment.
        paint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0, count = yLabels.size(); i < count; i++) {
            if (i != yLabels.size() - 1) {
                canvas.drawText(yLabels.get(i), contentRect.right,
                        yLabelY + rowHeight * i, paint);
            } else {
                canvas.drawText(yLabels.get(i), contentRect.right,
                        yLabelY + rowHeight * i - lastLabelOffset, paint);
            }

        }
        for (int i = 0; i < xLabels.size(); i++) {
            // The first label is left-aligned so it starts at the content edge, and the last is
            // right-aligned only when five labels reach the right edge. The rest are centered on
            // their column lines.
            if (i == 0) {
                paint.setTextAlign(Paint.Align.LEFT);
            } else if (i == xLabels.size() - 1 && xLabels.size() == 5) {
                paint.setTextAlign(Paint.Align.RIGHT);
            } else {
                paint.setTextAlign(Paint.Align.CENTER);
            }
            canvas.drawText(xLabels.get(i),
                    xLabelX.get(i), xLabelY, paint);
        }

    }
}
