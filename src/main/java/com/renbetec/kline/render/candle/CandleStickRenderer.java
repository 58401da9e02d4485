/*
 * Turns the chart's visible kline records into screen geometry and draws it: either candle wicks
 * and bodies or a close-price time line with a gradient fill, plus volume bars, moving-average and
 * Bollinger lines, and an optional slave-chart indicator (MACD, KDJ, RSI or WR). The work has two
 * phases that share the Path and buffer fields. computeLayout first sets chart.mainMatrix,
 * volumeMatrix and slaveMatrix, then builds the paths and buffers from chart.klineList between
 * clampIndex(maxIndex) and clampIndex(minIndex). drawGrid only strokes what was last built, so a
 * layout pass must run before drawing shows new data. Segment buffers are taken from BufferPool in
 * the constructor and handed back in onPause.
 */
package com.renbetec.kline.render.candle;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;

import com.renbetec.kline.bean.KlineInfo;
import com.renbetec.kline.indicator.DensityUtils;
import com.renbetec.kline.indicator.NumberFormatter;
import com.renbetec.kline.indicator.TechnicalIndicators;
import com.renbetec.kline.render.CandleStickRender;
import com.renbetec.kline.render.buffer.BufferPool;
import com.renbetec.kline.render.buffer.DataBuffer;

/**
 * Also uses fields it does not declare, such as paint, point, textBounds, mainRect, masterRect,
 * slaveRect, contentRect, bounds, paddingLeft and paddingTop; these come from the GridLayer base.
 */
public class CandleStickRenderer extends GridLayer {
    /**
     * Closed outline under the time line, built in buildTimeLine; drawGrid uses it as a clip so
     * that the gradient fill covers only the area below the line.
     */
    private Path areaPath = new Path();
    private Path ma10Path = new Path();
    private Path ma30Path = new Path();
    private Path ma60Path = new Path();
    private Path ma5Path = new Path();
    /**
     * Polyline through the mapped close prices of the visible bars; only drawn when the chart is
     * in TIME_LINE mode.
     */
    private Path timeLinePath = new Path();
    /**
     * The volume moving-average paths are mapped through volumeMatrix instead of mainMatrix. They
     * are drawn in both chart modes.
     */
    private Path ma5VolPath = new Path();
    private Path ma10VolPath = new Path();

    private Path bollHighPath = new Path();
    private Path bollMidPath = new Path();
    private Path bollLowPath = new Path();

    private Path macdDeaPath = new Path();
    private Path macdDifPath = new Path();

    private Path kPath = new Path();
    private Path dPath = new Path();
    private Path jPath = new Path();

    private Path wrPath = new Path();

    private Path rsiPath = new Path();

    /**
     * Recreated on every buildTimeLine call, so its vertical span follows the current line and the
     * current bottom of mainRect.
     */
    private LinearGradient gradient;

    /**
     * Source buffers hold one x,y,x,y segment per bar with raw data values as y (price or amount).
     * Rising and falling bars are added separately so drawBars can colour the two groups apart.
     */
    private DataBuffer.LineBuffer highLowSource;
    private DataBuffer.LineBuffer openCloseSource;
    private DataBuffer.LineBuffer volumeSource;

    /**
     * Screen-coordinate counterparts of the sources. computeLayout maps each source into its
     * buffer, and drawGrid reads only these.
     */
    private DataBuffer.LineBuffer highLowBuffer;
    private DataBuffer.LineBuffer openCloseBuffer;
    private DataBuffer.LineBuffer volumeBuffer;

    /**
     * MACD histogram bars: raw bar segments, and the same bars mapped by slaveMatrix.
     */
    private DataBuffer.LineBuffer macdSource;
    private DataBuffer.LineBuffer macdBuffer;

    public CandleStickRenderer(CandleStickRender chart, Resources r) {
        super(chart, r);

        // Four floats per point because each bar is stored as one line segment (x0, y0, x1, y1);
        // for example, 100 points need 400 floats.
        int count = chart.getPointCount() << 2;

        highLowSource = (DataBuffer.LineBuffer) BufferPool.obtain(count, CandleStickRender.BUFFER_SIZE, DataBuffer.LineBuffer.class);
        openCloseSource = (DataBuffer.LineBuffer) BufferPool.obtain(count, CandleStickRender.BUFFER_SIZE, DataBuffer.LineBuffer.class);
        volumeSource = (DataBuffer.LineBuffer) BufferPool.obtain(count, CandleStickRender.BUFFER_SIZE, DataBuffer.LineBuffer.class);

        highLowBuffer = (DataBuffer.LineBuffer) BufferPool.obtain(count, CandleStickRender.BUFFER_SIZE, DataBuffer.LineBuffer.class);
        openCloseBuffer = (DataBuffer.LineBuffer) BufferPool.obtain(count, CandleStickRender.BUFFER_SIZE, DataBuffer.LineBuffer.class);
        volumeBuffer = (DataBuffer.LineBuffer) BufferPool.obtain(count, CandleStickRender.BUFFER_SIZE, DataBuffer.LineBuffer.class);

        macdSource = (DataBuffer.LineBuffer) BufferPool.obtain(count, CandleStickRender.BUFFER_SIZE, DataBuffer.LineBuffer.class);
        macdBuffer = (DataBuffer.LineBuffer) BufferPool.obtain(count, CandleStickRender.BUFFER_SIZE, DataBuffer.LineBuffer.class);
    }

    @Override
    public void drawGrid(Canvas canvas) {
        paint.setAntiAlias(true);
        // In time-line mode, the close line, the volume bars, the gradient area, one price overlay
        // and the volume averages are drawn, in that order.
        if (chart.getKLineType() == CandleStickRender.KLineType.TIME_LINE) {
            paint.setColor(chart.getTimeLineColor());
            paint.setStrokeWidth(CandleStickRender.LINE_WIDTH);
            paint.setStyle(Paint.Style.STROKE);
            paint.setShader(null);
            canvas.drawPath(timeLinePath, paint);

            // Volume bars are stroked as lines as wide as a bar; drawBars sets their up or down
            // colour itself.
            paint.setStrokeWidth(chart.barWidth);
            paint.setStyle(Paint.Style.STROKE);
            drawBars(canvas, volumeBuffer);

            // FILL_AND_STROKE with the gradient shader, clipped to areaPath, so filling the whole
            // mainRect paints only the region under the line. save/restore keeps the clip from
            // limiting later drawing.
            paint.setShader(gradient);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);

            canvas.save();
            canvas.clipPath(areaPath);
            canvas.drawRect(mainRect, paint);
            canvas.restore();

            paint.setShader(null);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(CandleStickRender.LINE_WIDTH);
            // Only one price overlay appears in time-line mode, MA60 or the Bollinger middle line,
            // and both use colour index 1.
            paint.setColor(chart.getMaColors()[1]);
            switch (chart.mainIndicator) {
                case MA:
                    canvas.drawPath(ma60Path, paint);
                    break;
                case BOLL:
                    canvas.drawPath(bollMidPath, paint);
                    break;
            }

            // 绘制成交量MA5/10
            paint.setColor(chart.getMaColors()[1]);
            canvas.drawPath(ma5VolPath, paint);
            paint.setColor(chart.getMaColors()[2]);
            canvas.drawPath(ma10VolPath, paint);

        } else {
            // The paint is a field that keeps its state between frames, so the gradient left by a
            // time-line frame has to be cleared here.
            paint.setShader(null);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            // Wicks are drawn thin first; bodies and volume bars then use barWidth, so each body
            // is drawn over the wick between open and close.
            paint.setStrokeWidth(CandleStickRender.LINE_WIDTH);
            drawBars(canvas, highLowBuffer);
            paint.setStrokeWidth(chart.barWidth);
            drawBars(canvas, openCloseBuffer);
            drawBars(canvas, volumeBuffer);

            // drawLabel calls paint.reset(), which clears style and stroke width; that is why both
            // are set again right after this call.
            drawPriceLabels(canvas);

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(CandleStickRender.LINE_WIDTH);
            // Any main indicator other than MA and BOLL leaves the candles with no price overlay.
            switch (chart.mainIndicator) {
                case MA:
                    paint.setColor(chart.getMaColors()[1]);
                    canvas.drawPath(ma5Path, paint);
                    canvas.drawPath(ma5VolPath, paint);
                    paint.setColor(chart.getMaColors()[2]);
                    canvas.drawPath(ma10Path, paint);
                    canvas.drawPath(ma10VolPath, paint);
                    paint.setColor(chart.getMaColors()[3]);
                    canvas.drawPath(ma30Path, paint);
                    break;
                case BOLL:
                    paint.setColor(chart.getMaColors()[1]);
                    canvas.drawPath(bollMidPath, paint);
                    canvas.drawPath(ma5VolPath, paint);
                    paint.setColor(chart.getMaColors()[2]);
                    canvas.drawPath(bollHighPath, paint);
                    canvas.drawPath(ma10VolPath, paint);
                    paint.setColor(chart.getMaColors()[3]);
                    canvas.drawPath(bollLowPath, paint);
                    break;
                default:
                    break;
            }

        }

        //绘制额外的指标
        if (chart.getSlaveChartIndex() != CandleStickRender.SlaveChartIndex.NONE) {
            // The slave indicator is drawn in both chart modes, so stroke state is set here
            // without relying on either branch above.
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(CandleStickRender.LINE_WIDTH);
            paint.setShader(null);
            switch (chart.getSlaveChartIndex()) {
                case MACD:
                    // The histogram goes first so that the DIF and DEA lines are drawn on top of
                    // the bars.
                    drawBars(canvas, macdBuffer);
                    paint.setColor(chart.getMaColors()[2]);
                    canvas.drawPath(macdDifPath, paint);
                    paint.setColor(chart.getMaColors()[3]);
                    canvas.drawPath(macdDeaPath, paint);
                    break;
                case KDJ:
                    paint.setColor(chart.getMaColors()[1]);
                    canvas.drawPath(kPath, paint);
                    paint.setColor(chart.getMaColors()[2]);
                    canvas.drawPath(dPath, paint);
                    paint.setColor(chart.getMaColors()[3]);
                    canvas.drawPath(jPath, paint);
                    break;
                case RSI:
                    paint.setColor(chart.getMaColors()[1]);
                    canvas.drawPath(rsiPath, paint);
                    break;
                case WR:
                    paint.setColor(chart.getMaColors()[1]);
                    canvas.drawPath(wrPath, paint);
                    break;
            }
        }

    }

    /**
     * Marks the highest high and the lowest low of the bars at chart.getHighestIndex() and
     * getLowestIndex(), using NumberFormatter.formatFixed with the chart's price scale. If either
     * index fails isValidIndex, nothing is drawn.
     */
    private void drawPriceLabels(Canvas canvas) {
        if (!isValidIndex(chart.getHighestIndex()) || !isValidIndex(chart.getLowestIndex())) {
            return;
        }
        KlineInfo highestInfo = chart.klineList.get(chart.getHighestIndex());
        KlineInfo lowestInfo = chart.klineList.get(chart.getLowestIndex());
        double highestPrice = highestInfo.getHigh();
        double lowestPrice = lowestInfo.getLow();

        String highestPriceStr = NumberFormatter.formatFixed(highestPrice,
                chart.getPriceScale());
        String lowestPriceStr = NumberFormatter.formatFixed(lowestPrice,
                chart.getPriceScale());

        // The x comes from indexToX and the y is the raw price; chart.getMatrix() then maps both
        // into screen space in place, reusing the shared point array for both labels.
        point[0] = indexToX(chart.getHighestIndex());
        point[1] = (float) highestPrice;
        chart.getMatrix().mapPoints(point);
        drawLabel(canvas, point, highestPriceStr);

        point[0] = indexToX(chart.getLowestIndex());
        point[1] = (float) lowestPrice;
        chart.getMatrix().mapPoints(point);
        drawLabel(canvas, point, lowestPriceStr);
    }

    /**
     * Draws a short horizontal leader of length textMargin from the point toward the chart's
     * centre, then the text a further gap beyond it. This keeps labels near either edge facing
     * inward.
     */
    private void drawLabel(Canvas canvas, float[] point, String str) {
        // Resetting clears state left by earlier drawing (shader, style, stroke width) before the
        // label colour and size are applied.
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(chart.getExtremeLabelColor());
        paint.setTextSize(DensityUtils.dpToPx(10f));
        // In the right half, RIGHT alignment makes the given x the end of the text, so the text
        // extends leftward and away from the edge.
        paint.setTextAlign(isLeftHalf(point[0]) ? Paint.Align.LEFT : Paint.Align.RIGHT);
        paint.getTextBounds(str, 0, str.length(), textBounds);
        // textBounds is measured from the baseline, so exactCenterY is negative. For bounds from
        // -8 to 0 it is -4, which puts the baseline at point[1] + 4 and centres the text on the
        // point.
        float drawHeight = point[1] - textBounds.exactCenterY();
        if (isLeftHalf(point[0])) {
            canvas.drawLine(point[0], point[1], point[0] + textMargin, point[1], paint);
            canvas.drawText(str, point[0] + textMargin + gap, drawHeight, paint);
        } else {
            canvas.drawLine(point[0], point[1], point[0] - textMargin, point[1], paint);
            canvas.drawText(str, point[0] - textMargin - gap, drawHeight, paint);
        }

    }

    /**
     * Decides which side a label goes on by comparing x with the centre of contentRect.
     */
    private boolean isLeftHalf(float x) {
        return x < contentRect.centerX();
    }

    /**
     * Rising segments fill the data from index 0 through getRiseEnd(), which is used as an
     * inclusive index, hence the +1 to get a float count. Falling segments run from getFallStart()
     * to getEnd(). Canvas.drawLines takes every four floats as one line.
     */
    private void drawBars(Canvas canvas, DataBuffer.LineBuffer buffer) {
        paint.setColor(chart.getUpColor());
        canvas.drawLines(buffer.data, 0, buffer.getRiseEnd() + 1, paint);

        paint.setColor(chart.getDownColor());
        canvas.drawLines(buffer.data, buffer.getFallStart(), buffer.getEnd() - buffer.getFallStart(), paint);
    }

    /**
     * make sure no candle body is thinner than the minimum body height
     */
    private void ensureMinBodyHeight() {
        float open;
        float close;
        // Steps one segment (four floats) at a time. It runs on openCloseBuffer after mapping, so
        // the comparison is in screen pixels, not price.
        for (int i = 0; i < openCloseBuffer.getEnd(); i += 4) {
            open = openCloseBuffer.data[i + 1];
            close = openCloseBuffer.data[i + 3];
            // A near-flat body is re-centred on its midpoint and spread to exactly
            // MIN_BODY_HEIGHT. With a minimum of 2, open 100 and close 100.5 give an average of
            // 100.25, then 101.25 and 99.25.
            if (Math.abs(open - close) < CandleStickRender.MIN_BODY_HEIGHT) {
                float avg = (open + close) / 2;
                openCloseBuffer.data[i + 1] = avg + CandleStickRender.MIN_BODY_HEIGHT / 2f;
                openCloseBuffer.data[i + 3] = avg - CandleStickRender.MIN_BODY_HEIGHT / 2f;
            }
        }
    }

    /**
     * 绘制蜡烛的高低线和开收线
     */
    private void buildCandleBuffers() {
        // The first drawn bar comes from clampIndex(maxIndex) and the last from
        // clampIndex(minIndex); the loop runs from the first up to the last inclusive, so it
        // builds nothing if first exceeds last.
        int firstVisibleIndex = chart.clampIndex(chart.maxIndex);
        int lastVisibleIndex = chart.clampIndex(chart.minIndex);

        highLowSource.clear();
        openCloseSource.clear();
        KlineInfo model;
        float x;
        float high;
        float low;
        float open;
        float close;

        // A slot counter separate from i, starting at 0 for the first visible bar, so x does not
        // depend on the absolute list index.
        float deltaX = 0;
        for (int i = firstVisibleIndex; i <= lastVisibleIndex; i++, deltaX++) {
            model = chart.klineList.get(i);
            // Puts the bar in the middle of its slot. With paddingLeft 10, barPitch 8 and slot 2:
            // 10 + 16 + 4 = 30.
            x = paddingLeft + deltaX * chart.barPitch + chart.barPitch / 2;
            high = (float) model.getHigh();
            low = (float) model.getLow();
            open = (float) model.getOpen();
            close = (float) model.getClose();
            float vol = (float) model.getVol();


            // A bar with close equal to open counts as rising and gets the up colour.
            if (close >= open) {
                highLowSource.addRise(new float[]{x, high, x, low});
                openCloseSource.addRise(new float[]{x, open, x, close});
            } else {
                highLowSource.addFall(new float[]{x, high, x, low});
                openCloseSource.addFall(new float[]{x, open, x, close});
            }
        }
    }

    /**
     * 绘制成交量
     */
    private void buildVolumeBuffer() {
        // Volume bars use the same visible range and slot positions as the candles, so each bar
        // lines up under its candle.
        int firstVisibleIndex = chart.clampIndex(chart.maxIndex);
        int lastVisibleIndex = chart.clampIndex(chart.minIndex);

        volumeSource.clear();
        KlineInfo model;
        float x, open, close, vol;
        for (int i = firstVisibleIndex; i <= lastVisibleIndex; i++) {
            // Same slot offset as the candle loop, derived here from i.
            float deltaX = i - firstVisibleIndex;
            model = chart.klineList.get(i);
            x = paddingLeft + deltaX * chart.barPitch + chart.barPitch / 2;
            open = (float) model.getOpen();
            close = (float) model.getClose();
            // Bar height is taken from getAmount().
            vol = (float) model.getAmount();
            if (close >= open) {
                // Each bar runs from y = 0 to the amount, so after volumeMatrix every bar stands
                // on the zero baseline.
                volumeSource.addRise(new float[]{x, 0, x, vol});
            } else {
                volumeSource.addFall(new float[]{x, 0, x, vol});
            }
        }
    }

    @Override
    public void layoutContent() {
        // computeLayout reads mainRect, masterRect, slaveRect and bounds, so it runs after the
        // base layout.
        super.layoutContent();
        computeLayout();
    }

    /**
     * Recomputes bar spacing and the matrices, then rebuilds every path and buffer for the current
     * chart mode. The matrices are set first because every build step maps through them.
     */
    public void computeLayout() {
        // Without data the earlier paths and buffers are left as they were.
        if (!chart.isDataReady()) {
            return;
        }
        // Spreads the visible bars over mainRect, capped at the width of getVisibleCount() bars.
        // For example, a width of 600 with 30 bars gives 20, but a visible count of 60 caps it at
        // 10.
        chart.barPitch = mainRect.width() / (chart.maxIndex - chart.minIndex + 1);
        final float maxBarPitch = mainRect.width() / chart.getVisibleCount();
        if (chart.barPitch > maxBarPitch) {
            chart.barPitch = maxBarPitch;
        }
        int spacing;
        // Gaps between bars are narrower when zoomed in: 2 px above 1.5 times the minimum bar
        // width, otherwise 4. With a pitch of 10, the bar width becomes 8 or 6.
        if (chart.getZoomScale() > chart.getMinBarWidth() * 1.5f) {
            spacing = 2;
        } else {
            spacing = 4;
        }
        chart.barWidth = chart.barPitch - spacing;
        // initialize main matrix
        chart.calcMatrix(chart.mainMatrix);
        // The pre-operations apply to a point in reverse order: y is first shifted by -minPrice,
        // then scaled, then offset by bounds.height() - mainRect.bottom, and only then transformed
        // by what calcMatrix set.
        chart.mainMatrix.preTranslate(0, bounds.height() - mainRect.bottom);
        // Scales the price span to the height of mainRect. With prices 100 to 120 and a height of
        // 400, a price of 110 becomes (110 - 100) × 20 = 200 before the offset.
        chart.mainMatrix.preScale(1, (float) (mainRect.height() / (chart.maxPrice - chart.minPrice)));
        chart.mainMatrix.preTranslate(0, (float) -chart.minPrice);

        // initialize volume matrix
        chart.calcMatrix(chart.volumeMatrix);
        // Same scheme as the main matrix, offset by the bottom of masterRect.
        chart.volumeMatrix.preTranslate(0, bounds.height() - masterRect.bottom);
        // Volume is scaled from zero with no offset, so bars start at a zero baseline. maxVolume
        // spans the height of masterRect less paddingTop, leaving that much headroom.
        chart.volumeMatrix.preScale(1, (float) ((masterRect.height() - paddingTop) / chart.maxVolume));


        // Time-line mode builds the close line and its fill instead of candles. The volume bars
        // and the volume and Bollinger paths are rebuilt here as well.
        if (chart.getKLineType() == CandleStickRender.KLineType.TIME_LINE) {
            buildTimeLine();
            buildVolumeBuffer();
            // Maps the data-space volume segments into volumeBuffer, leaving volumeSource with raw
            // values.
            chart.volumeMatrix.mapPoints(volumeBuffer.data, volumeSource.data);
            volumeBuffer.copyFrom(volumeSource);
            buildMaPath(ma5Path, CandleStickRender.MAType.MA5_PRICE);
            buildMaPath(ma5VolPath, CandleStickRender.MAType.MA5_VOL);
            buildMaPath(ma10VolPath, CandleStickRender.MAType.MA10_VOL);
            buildBollPaths();
        } else {
            // Candle sources are filled in data space first, then mapped into their screen
            // buffers.
            buildCandleBuffers();
            buildVolumeBuffer();

            chart.mainMatrix.mapPoints(highLowBuffer.data, highLowSource.data);
            highLowBuffer.copyFrom(highLowSource);

            chart.mainMatrix.mapPoints(openCloseBuffer.data, openCloseSource.data);
            openCloseBuffer.copyFrom(openCloseSource);

            // Must come after the open/close mapping, because the minimum body height is in pixels
            // and is applied to openCloseBuffer.
            ensureMinBodyHeight();

            chart.volumeMatrix.mapPoints(volumeBuffer.data, volumeSource.data);
            volumeBuffer.copyFrom(volumeSource);

            // Moving-average and Bollinger paths rely on mainMatrix and volumeMatrix set above.
            buildMaPaths();
            buildBollPaths();
        }
        //额外的指标
        if (chart.getSlaveChartIndex() != CandleStickRender.SlaveChartIndex.NONE) {
            // Also rebuilds slaveMatrix, using the value range of the visible bars.
            buildSlavePaths();
        }
    }

    /**
     * Builds the paths for the chosen slave indicator. getIndexRange supplies the top in element
     * [0] and the bottom in element [1] for the visible bars. slaveMatrix maps that span onto
     * slaveRect less paddingTop.
     */
    private void buildSlavePaths() {
        int firstVisibleIndex = chart.clampIndex(chart.maxIndex);
        int lastVisibleIndex = chart.clampIndex(chart.minIndex);

        // One two-float point reused for every value; mapPoints overwrites it in place.
        float[] pts = new float[2];

        switch (chart.getSlaveChartIndex()) {
            case MACD:
                // Element [0] of the range is used as the top and [1] as the bottom. Values are
                // shifted by -range[1] and scaled so range[0] - range[1] fills the height of
                // slaveRect less paddingTop.
                double[] macdRange = TechnicalIndicators.getIndexRange(chart.klineList, firstVisibleIndex, lastVisibleIndex, chart.getSlaveChartIndex());
                chart.calcMatrix(chart.slaveMatrix);
                chart.slaveMatrix.preTranslate(0, bounds.height() - slaveRect.bottom);
                chart.slaveMatrix.preScale(1, (float) ((slaveRect.height() - paddingTop) / (macdRange[0] - macdRange[1])));
                chart.slaveMatrix.preTranslate(0, (float) -macdRange[1]);

                // Old DIF and DEA lines are cleared so they do not keep segments from the previous
                // layout.
                macdDifPath.reset();
                macdDeaPath.reset();

                macdSource.clear();
                KlineInfo model;
                boolean macdDifHasBegin = false;
                boolean macdDeaHasBegin = false;
                for (int i = firstVisibleIndex; i <= lastVisibleIndex; i++) {
                    float deltaX = i - firstVisibleIndex;
                    model = chart.klineList.get(i);
                    pts[0] = paddingLeft + deltaX * chart.barPitch + chart.barPitch / 2;
                    pts[1] = (float) model.getDif();
                    chart.slaveMatrix.mapPoints(pts);
                    // A value of exactly 0.0 is skipped. The first non-zero value starts the line
                    // and later ones continue it with lineTo, so zeros inside the range are
                    // bridged rather than breaking the line.
                    if (model.getDif() != 0.0) {
                        if (!macdDifHasBegin) {
                            macdDifPath.moveTo(pts[0], pts[1]);
                            macdDifHasBegin = true;
                        } else {
                            macdDifPath.lineTo(pts[0], pts[1]);
                        }
                    }

                    pts[1] = (float) model.getDea();
                    chart.slaveMatrix.mapPoints(pts);
                    if (model.getDea() != 0.0) {
                        if (!macdDeaHasBegin) {
                            macdDeaPath.moveTo(pts[0], pts[1]);
                            macdDeaHasBegin = true;
                        } else {
                            macdDeaPath.lineTo(pts[0], pts[1]);
                        }
                    }

                    // Each histogram bar is a vertical segment from the MACD value down to 0 at
                    // the current x. A fresh array is made for each bar.
                    float[] barPts = new float[4];
                    barPts[0] = pts[0];
                    barPts[2] = pts[0];
                    barPts[1] = (float) model.getMacd();
                    barPts[3] = 0;
                    // Only strictly positive MACD values count as rises; zero and negative bars
                    // take the down colour.
                    if (model.getMacd() > 0) {
                        macdSource.addRise(barPts);
                    } else {
                        macdSource.addFall(barPts);
                    }
                }
                // The histogram is mapped in one call after the loop, while DIF and DEA points are
                // mapped one by one inside it.
                chart.slaveMatrix.mapPoints(macdBuffer.data, macdSource.data);
                macdBuffer.copyFrom(macdSource);
                break;
            case KDJ:
                // KDJ uses the same range and matrix scheme as MACD, and builds three lines that
                // each begin at their first non-zero value.
                double[] kdjRange = TechnicalIndicators.getIndexRange(chart.klineList, firstVisibleIndex, lastVisibleIndex, chart.getSlaveChartIndex());
                chart.calcMatrix(chart.slaveMatrix);
                chart.slaveMatrix.preTranslate(0, bounds.height() - slaveRect.bottom);
                chart.slaveMatrix.preScale(1, (float) ((slaveRect.height() - paddingTop) / (kdjRange[0] - kdjRange[1])));
                chart.slaveMatrix.preTranslate(0, (float) -kdjRange[1]);

                KlineInfo mutableTranscationDetail1;
                kPath.reset();
                dPath.reset();
                jPath.reset();

                boolean hasKBegin = false;
                boolean hasDBegin = false;
                boolean hasJBegin = false;
                for (int i = firstVisibleIndex; i <= lastVisibleIndex; i++) {
                    float deltaX = i - firstVisibleIndex;
                    mutableTranscationDetail1 = chart.klineList.get(i);
                    pts[0] = paddingLeft + deltaX * chart.barPitch + chart.barPitch / 2;
                    pts[1] = (float) mutableTranscationDetail1.getK();
                    chart.slaveMatrix.mapPoints(pts);
                    // As with MACD, a K, D or J value of exactly 0.0 is left out of its line.
                    if (mutableTranscationDetail1.getK() != 0.0) {
                        if (!hasKBegin) {
                            kPath.moveTo(pts[0], pts[1]);
                            hasKBegin = true;
                        } else {
                            kPath.lineTo(pts[0], pts[1]);
                        }
                    }

                    pts[1] = (float) mutableTranscationDetail1.getD();
                    chart.slaveMatrix.mapPoints(pts);
                    if (mutableTranscationDetail1.getD() != 0.0) {
                        if (!hasDBegin) {
                            dPath.moveTo(pts[0], pts[1]);
                            hasDBegin = true;
                        } else {
                            dPath.lineTo(pts[0], pts[1]);
                        }
                    }

                    pts[1] = (float) mutableTranscationDetail1.getJ();
                    chart.slaveMatrix.mapPoints(pts);
                    if (mutableTranscationDetail1.getJ() != 0.0) {
                        if (!hasJBegin) {
                            jPath.moveTo(pts[0], pts[1]);
                            hasJBegin = true;
                        } else {
                            jPath.lineTo(pts[0], pts[1]);
                        }
                    }

                }
                break;
            case RSI:
                // RSI uses the values from getI(), with the same range, matrix and zero-skipping
                // scheme.
                double[] rsiRange = TechnicalIndicators.getIndexRange(chart.klineList, firstVisibleIndex, lastVisibleIndex, chart.getSlaveChartIndex());
                chart.calcMatrix(chart.slaveMatrix);
                chart.slaveMatrix.preTranslate(0, bounds.height() - slaveRect.bottom);
                chart.slaveMatrix.preScale(1, (float) ((slaveRect.height() - paddingTop) / (rsiRange[0] - rsiRange[1])));
                chart.slaveMatrix.preTranslate(0, (float) -rsiRange[1]);
                rsiPath.reset();
                boolean hasRsiBegin = false;
                for (int i = firstVisibleIndex; i <= lastVisibleIndex; i++) {
                    float deltaX = i - firstVisibleIndex;
                    KlineInfo mutableTranscationDetail = chart.klineList.get(i);
                    pts[0] = paddingLeft + deltaX * chart.barPitch + chart.barPitch / 2;
                    pts[1] = (float) mutableTranscationDetail.getI();
                    chart.slaveMatrix.mapPoints(pts);
                    if (mutableTranscationDetail.getI() != 0.0) {
                        if (!hasRsiBegin) {
                            rsiPath.moveTo(pts[0], pts[1]);
                            hasRsiBegin = true;
                        } else {
                            rsiPath.lineTo(pts[0], pts[1]);
                        }
                    }
                }
                break;
            case WR:
                // WR uses getWr14() values, with the same scheme as the other slave indicators.
                double[] wrRange = TechnicalIndicators.getIndexRange(chart.klineList, firstVisibleIndex, lastVisibleIndex, chart.getSlaveChartIndex());
                chart.calcMatrix(chart.slaveMatrix);
                chart.slaveMatrix.preTranslate(0, bounds.height() - slaveRect.bottom);
                chart.slaveMatrix.preScale(1, (float) ((slaveRect.height() - paddingTop) / (wrRange[0] - wrRange[1])));
                chart.slaveMatrix.preTranslate(0, (float) -wrRange[1]);
                wrPath.reset();
                boolean hasWRBegin = false;
                for (int i = firstVisibleIndex; i <= lastVisibleIndex; i++) {
                    float deltaX = i - firstVisibleIndex;
                    KlineInfo mutableTranscationDetail = chart.klineList.get(i);
                    pts[0] = paddingLeft + deltaX * chart.barPitch + chart.barPitch / 2;
                    pts[1] = (float) mutableTranscationDetail.getWr14();
                    chart.slaveMatrix.mapPoints(pts);
                    if (mutableTranscationDetail.getWr14() != 0.0) {
                        if (!hasWRBegin) {
                            wrPath.moveTo(pts[0], pts[1]);
                            hasWRBegin = true;
                        } else {
                            wrPath.lineTo(pts[0], pts[1]);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Builds the close-price line, the closed area under it and the gradient used to fill that
     * area, then the MA60 path. It reads mainMatrix, so it has to run after computeLayout sets it.
     */
    private void buildTimeLine() {
        timeLinePath.reset();
        int firstVisibleIndex = chart.clampIndex(chart.maxIndex);
        int lastVisibleIndex = chart.clampIndex(chart.minIndex);

        // Tracks the smallest mapped y, starting at 0, so it only changes when a point maps above
        // y = 0. The gradient then starts at the higher of 0 and the line's top.
        float min = 0;
        KlineInfo model;
        float[] pts = new float[2];

        for (int i = firstVisibleIndex; i <= lastVisibleIndex; i++) {
            float deltaX = i - firstVisibleIndex;
            model = chart.klineList.get(i);
            pts[0] = paddingLeft + deltaX * chart.barPitch + chart.barPitch / 2;
            pts[1] = (float) model.getClose();
            chart.mainMatrix.mapPoints(pts);
            // The first visible bar starts the path; every later bar extends it, with no gaps for
            // zero values.
            if (i == firstVisibleIndex) {
                timeLinePath.moveTo(pts[0], pts[1]);
            } else {
                timeLinePath.lineTo(pts[0], pts[1]);
            }

            if (pts[1] < min) {
                min = pts[1];
            }
        }

        // The area starts as a copy of the line and is then closed down to the bottom of mainRect.
        areaPath.set(timeLinePath);

        // After the loop, pts still holds the mapped last point, so this drops straight down from
        // the line's last bar.
        areaPath.lineTo(pts[0], mainRect.bottom);

        // Returns along the bottom to the x of the first slot (slot 0), closing the shape under
        // the line.
        areaPath.lineTo(paddingLeft + chart.barPitch / 2, mainRect.bottom);

        areaPath.close();

        // A vertical gradient from min down to mainRect.bottom; CLAMP extends the end colours
        // beyond that span.
        gradient = new LinearGradient(mainRect.left, min, mainRect.left, mainRect.bottom, chart.getGradientStart(), chart.getGradientEnd(), Shader.TileMode.CLAMP);

        // Time-line mode draws MA60 when the main indicator is MA, so its path is rebuilt together
        // with the line.
        buildMaPath(ma60Path, CandleStickRender.MAType.MA60);


    }

    /**
     * Rebuilds the upper, middle and lower Bollinger lines through mainMatrix for the visible
     * bars.
     */
    private void buildBollPaths() {
        buildBollPath(bollHighPath, CandleStickRender.Boll.HIGH);
        buildBollPath(bollMidPath, CandleStickRender.Boll.MID);
        buildBollPath(bollLowPath, CandleStickRender.Boll.LOW);
    }

    /**
     * Builds one Bollinger line from the chosen band value of each visible bar. The path is reset
     * first, so it only contains the current range.
     */
    private void buildBollPath(Path path, CandleStickRender.Boll maType) {
        int firstVisibleIndex = chart.clampIndex(chart.maxIndex);
        int lastVisibleIndex = chart.clampIndex(chart.minIndex);

        KlineInfo model;
        path.reset();
        boolean hasPriceBegin = false;
        float[] priPts = new float[2];
        for (int i = firstVisibleIndex; i <= lastVisibleIndex; i++) {
            float deltaX = i - firstVisibleIndex;
            model = chart.klineList.get(i);
            priPts[0] = paddingLeft + deltaX * chart.barPitch + chart.barPitch / 2;
            switch (maType) {
                case LOW:
                    priPts[1] = (float) model.getBollLow();
                    break;
                case MID:
                    priPts[1] = (float) model.getBollMid();
                    break;
                case HIGH:
                    priPts[1] = (float) model.getBollHigh();
                    break;
            }
            // The zero test is on the raw value before mapping; bars with 0 are skipped and the
            // line joins the neighbouring non-zero points.
            if (priPts[1] != 0) {
                chart.mainMatrix.mapPoints(priPts);
                if (!hasPriceBegin) {
                    path.moveTo(priPts[0], priPts[1]);
                    hasPriceBegin = true;
                } else {
                    path.lineTo(priPts[0], priPts[1]);
                }
            }
        }
    }

    /**
     * Rebuilds the three price averages and the two volume averages used by candle mode.
     */
    private void buildMaPaths() {
        buildMaPath(ma10Path, CandleStickRender.MAType.MA10_PRICE);
        buildMaPath(ma30Path, CandleStickRender.MAType.MA30);
        buildMaPath(ma5Path, CandleStickRender.MAType.MA5_PRICE);
        buildMaPath(ma5VolPath, CandleStickRender.MAType.MA5_VOL);
        buildMaPath(ma10VolPath, CandleStickRender.MAType.MA10_VOL);
    }

    /**
     * Builds one moving-average line, starting at the first non-zero value and bridging later
     * zeros. maType.isVol() decides whether the volume or the price matrix maps the point.
     */
    private void buildMaPath(Path path, CandleStickRender.MAType maType) {
        int firstVisibleIndex = chart.clampIndex(chart.maxIndex);
        int lastVisibleIndex = chart.clampIndex(chart.minIndex);

        KlineInfo model;
        path.reset();
        boolean hasPriceBegin = false;
        float[] priPts = new float[2];

        for (int i = firstVisibleIndex; i <= lastVisibleIndex; i++) {
            float deltaX = i - firstVisibleIndex;
            model = chart.klineList.get(i);
            priPts[0] = paddingLeft + deltaX * chart.barPitch + chart.barPitch / 2;
            switch (maType) {
                case MA5_VOL:
                    priPts[1] = (float) model.getAmountMa5();
                    break;
                case MA5_PRICE:
                    priPts[1] = (float) model.getPriceMa5();
                    break;
                case MA10_VOL:
                    priPts[1] = (float) model.getAmountMa10();
                    break;
                case MA10_PRICE:
                    priPts[1] = (float) model.getPriceMa10();
                    break;
                case MA30:
                    priPts[1] = (float) model.getPriceMa30();
                    break;
                case MA60:
                    priPts[1] = (float) model.getPriceMa60();
                    break;
            }
            // The zero test uses the raw average before mapping, so a 0 is skipped whichever
            // matrix applies.
            if (priPts[1] != 0) {
                if (maType.isVol()) {
                    chart.volumeMatrix.mapPoints(priPts);
                } else {
                    chart.mainMatrix.mapPoints(priPts);
                }
                if (!hasPriceBegin) {
                    path.moveTo(priPts[0], priPts[1]);
                    hasPriceBegin = true;
                } else {
                    path.lineTo(priPts[0], priPts[1]);
                }
            }
        }
        // Appends a zero-length segment at the path's current point after the loop.
        path.rLineTo(0, 0);
    }

    @Override
    public void onPause() {
        // The base class pauses first; then all eight source and screen buffers taken in the
        // constructor are returned to BufferPool.
        super.onPause();

        BufferPool.release(openCloseSource);
        BufferPool.release(highLowSource);
        BufferPool.release(volumeSource);

        BufferPool.release(openCloseBuffer);
        BufferPool.release(highLowBuffer);
        BufferPool.release(volumeBuffer);

        BufferPool.release(macdSource);
        BufferPool.release(macdBuffer);

    }
}
