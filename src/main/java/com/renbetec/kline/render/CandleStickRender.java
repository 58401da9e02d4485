/*
 * Holds the bar list, the visible window and the touch state, and leaves the drawing to three
 * layers (candles, time axis, highlight) that read its public fields and getters. setData and
 * appendData fill the indicator values into the bars and then call updateWindow, and so do every
 * setting change and gesture. updateWindow recomputes the window indexes and the price and volume
 * extremes, lays the layers out and invalidates the view. Nothing is laid out or drawn until
 * attach has built the layers and setBounds or onLayout has given non-empty bounds. Touches reach
 * the pinch detector first and the scroll/long-press detector only while no pinch is running.
 */
package com.renbetec.kline.render;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.renbetec.kline.KlineResources;
import com.renbetec.kline.bean.KlineInfo;
import com.renbetec.kline.indicator.DensityUtils;
import com.renbetec.kline.indicator.TechnicalIndicators;
import com.renbetec.kline.render.candle.CandleStickRenderer;
import com.renbetec.kline.render.candle.HighLightLayer;
import com.renbetec.kline.render.candle.TimeAxisLayer;

import java.util.ArrayList;
import java.util.List;

/**
 * The k-line chart: candles or a time line with volume, MA/BOLL over the price, and one of
 * MACD/KDJ/RSI/WR below, drawn by its layers. Bars are kept oldest first in klineList; the visible
 * window is held in "reverse" indexes counted from the newest bar (0 = newest), maxIndex being the
 * leftmost visible bar and minIndex the rightmost. A drag scrolls, a pinch zooms, a long press
 * shows the highlight of the bar under the finger until it is lifted.
 */
public class CandleStickRender extends BaseRender {

    /**
     * Only TIME_LINE changes behaviour in this class: updateWindow then measures the price range
     * from closes alone instead of highs and lows.
     */
    public enum KLineType {
        TIME_LINE, MIN_1, MIN_5, MIN_15, MIN_30, MIN_60, HOUR_4, DAY_1, WEEK_1, MON_1
    }

    public enum MasterChartIndex {
        MA, BOLL
    }

    public enum SlaveChartIndex {
        NONE, MACD, KDJ, RSI, WR
    }

    public enum MAType {
        MA5_PRICE, MA10_PRICE, MA30, MA60, MA5_VOL, MA10_VOL;

        /**
         * True for the two averages over amount, false for the four over price.
         */
        public boolean isVol() {
            return this == MA5_VOL || this == MA10_VOL;
        }
    }

    public enum Boll {
        HIGH, MID, LOW
    }

    /**
     * NORMAL lets a drag scroll; a long press enters TOUCH_HIGH_LIGHT, and moving after it
     * switches to DRAG_HIGH_LIGHT; lifting or cancelling the touch returns to NORMAL.
     */
    public enum InteractionMode {
        NORMAL, DRAG_HIGH_LIGHT, TOUCH_HIGH_LIGHT
    }

    /** Widths in pixels. */
    public static final float LINE_WIDTH = 2f;
    public static final float MIN_BODY_HEIGHT = 2f;
    public static final int BUFFER_SIZE = 8;

    /**
     * Pixel step between bars. scrollBy and highLightAt divide by it and do nothing while it is 0
     * or less, so a drag has no effect until it is set.
     */
    public float barPitch;
    public float barWidth;
    public float columnWidth;
    /**
     * After each updateWindow, startIndex equals maxIndex and endIndex equals minIndex.
     */
    public int startIndex;
    public int endIndex;
    /**
     * Always at least minIndex: maxIndex = max(minIndex, min(size - 1, minIndex + visibleCount -
     * 1)).
     */
    public int maxIndex;
    public int minIndex;
    public int highLightIndex;
    /**
     * Without data these stay at -Double.MAX_VALUE, Double.MAX_VALUE and 0. With data they are
     * never equal, and maxVolume is above 0, so dividing by the range is defined.
     */
    public double maxPrice;
    public double minPrice;
    public double maxVolume;
    public final Matrix mainMatrix = new Matrix();
    public final Matrix volumeMatrix = new Matrix();
    public final Matrix slaveMatrix = new Matrix();
    /**
     * setData and reset put a new list here instead of clearing it; appendData changes it in
     * place.
     */
    public List<KlineInfo> klineList = new ArrayList<>();
    public MasterChartIndex mainIndicator = MasterChartIndex.MA;

    private SlaveChartIndex slaveChartIndex = SlaveChartIndex.MACD;
    private KLineType kLineType = KLineType.MIN_15;
    private InteractionMode interactionMode = InteractionMode.NORMAL;
    private boolean volumeHidden;
    /**
     * Decimal places passed on to the layers; only setPriceScale relays the chart.
     */
    private int priceScale = 2;
    private int amountScale = 4;
    /**
     * List indexes (oldest first) of the bars holding the window's highest and lowest price, -1
     * when there is no data.
     */
    private int highestIndex = -1;
    private int lowestIndex = -1;

    private int upColor = Color.parseColor("#03C087");
    private int downColor = Color.parseColor("#E76D42");
    private int gridColor = Color.parseColor("#1A888888");
    private int textColor = Color.parseColor("#8A8A8A");
    private int timeLineColor = Color.parseColor("#1B73E8");
    private int gradientStart = Color.parseColor("#401B73E8");
    private int gradientEnd = Color.TRANSPARENT;
    private int extremeLabelColor = Color.parseColor("#8A8A8A");
    private int highLightLineColor = Color.parseColor("#8A8A8A");
    private int highLightBarColor = Color.parseColor("#228A8A8A");
    private int highLightBackgroundColor = Color.parseColor("#FF1F2943");
    private int[] maColors = new int[4];
    private float paddingLeft;
    private float paddingTop;
    private float paddingRight;
    private float paddingBottom;
    /**
     * Pinching keeps visibleCount between minScreenNum and maxScreenNum; the starting value comes
     * straight from the defaultScreenNum attribute.
     */
    private int minScreenNum = 20;
    private int maxScreenNum = 200;
    private int visibleCount = 60;

    private final Rect bounds = new Rect();
    private CandleStickRenderer candleLayer;
    private TimeAxisLayer timeAxisLayer;
    private HighLightLayer highLightLayer;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    /**
     * Carries the part of a drag shorter than one bar, so slow drags still add up to whole-bar
     * steps.
     */
    private float scrollRemainder;

    @Override
    public void attach(View view, Context context, AttributeSet attrs, int defStyleAttr) {
        // The defaults for each attribute are the field values set above, so a style that leaves
        // one out keeps that colour or count.
        super.attach(view, context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, KlineResources.CandleStickRenderStyleable.CandleStickRender, defStyleAttr, 0);
        upColor = a.getColor(KlineResources.CandleStickRenderStyleable.CandleStickRender_raiseColor, upColor);
        downColor = a.getColor(KlineResources.CandleStickRenderStyleable.CandleStickRender_downColor, downColor);
        gridColor = a.getColor(KlineResources.CandleStickRenderStyleable.CandleStickRender_gridColor, gridColor);
        textColor = a.getColor(KlineResources.CandleStickRenderStyleable.CandleStickRender_indexLabelColor, textColor);
        timeLineColor = a.getColor(KlineResources.CandleStickRenderStyleable.CandleStickRender_timeLineColor, timeLineColor);
        gradientStart = a.getColor(KlineResources.CandleStickRenderStyleable.CandleStickRender_timeLineShaderStartColor, gradientStart);
        gradientEnd = a.getColor(KlineResources.CandleStickRenderStyleable.CandleStickRender_timeLineShaderEndColor, gradientEnd);
        extremeLabelColor = a.getColor(KlineResources.CandleStickRenderStyleable.CandleStickRender_maxMinPriceColor, extremeLabelColor);
        highLightLineColor = a.getColor(KlineResources.CandleStickRenderStyleable.CandleStickRender_highLightCrossXColor, highLightLineColor);
        highLightBarColor = a.getColor(KlineResources.CandleStickRenderStyleable.CandleStickRender_highLightCrossYColor, highLightBarColor);
        highLightBackgroundColor = a.getColor(KlineResources.CandleStickRenderStyleable.CandleStickRender_highLightRectBgColor, highLightBackgroundColor);
        // Slot 0 is the label colour, not a line colour; the three indicator colours follow in
        // slots 1 to 3.
        maColors = new int[]{textColor,
                a.getColor(KlineResources.CandleStickRenderStyleable.CandleStickRender_indexColor1, Color.parseColor("#F5A623")),
                a.getColor(KlineResources.CandleStickRenderStyleable.CandleStickRender_indexColor2, Color.parseColor("#4A90E2")),
                a.getColor(KlineResources.CandleStickRenderStyleable.CandleStickRender_indexColor3, Color.parseColor("#BD10E0"))};
        paddingLeft = a.getDimension(KlineResources.CandleStickRenderStyleable.CandleStickRender_axisMarginLeft, 0);
        paddingTop = a.getDimension(KlineResources.CandleStickRenderStyleable.CandleStickRender_axisMarginTop, DensityUtils.dpToPx(16));
        paddingRight = a.getDimension(KlineResources.CandleStickRenderStyleable.CandleStickRender_axisMarginRight, 0);
        paddingBottom = a.getDimension(KlineResources.CandleStickRenderStyleable.CandleStickRender_axisMarginBottom, DensityUtils.dpToPx(20));
        minScreenNum = a.getInt(KlineResources.CandleStickRenderStyleable.CandleStickRender_minScreenNum, minScreenNum);
        maxScreenNum = a.getInt(KlineResources.CandleStickRenderStyleable.CandleStickRender_maxScreenNum, maxScreenNum);
        visibleCount = a.getInt(KlineResources.CandleStickRenderStyleable.CandleStickRender_defaultScreenNum, visibleCount);
        // The TypedArray must be recycled once read; any read after this point would be invalid.
        a.recycle();

        // The layers and detectors exist only from here on, so before attach, draw and
        // layoutLayers return early and onTouchEvent returns false.
        candleLayer = new CandleStickRenderer(this, resources);
        timeAxisLayer = new TimeAxisLayer(this, resources);
        highLightLayer = new HighLightLayer(this, resources);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // In NORMAL a drag scrolls; once a highlight is showing, the same drag moves the
                // highlight instead of the chart.
                if (interactionMode == InteractionMode.NORMAL) {
                    scrollBy(distanceX);
                } else {
                    highLightAt(e2, true);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                interactionMode = InteractionMode.TOUCH_HIGH_LIGHT;
                // Keeps the parent from taking the gesture while the finger slides along the
                // highlighted bars.
                requestDisallowIntercept(true);
                highLightAt(e, false);
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Spreading the fingers gives a factor above 1 and so fewer, wider bars: 60 / 1.2
                // rounds to 50.
                setVisibleCount(Math.round(visibleCount / detector.getScaleFactor()));
                return true;
            }
        });
    }

    /** Shows these bars (oldest first), scrolled to the newest. */
    public void setData(List<? extends KlineInfo> data) {
        // Copies the list itself, but the bars are the caller's objects, so computeIndicators
        // writes into them.
        klineList = new ArrayList<>(data);
        computeIndicators(klineList);
        // Reverse index 0 is the newest bar, so the window ends at the right edge.
        minIndex = 0;
        updateWindow();
    }

    /**
     * Adds bars from the live feed: a bar with the time of the newest one replaces it, newer ones
     * are appended. A window showing the newest bar follows the new ones.
     */
    public void appendData(List<? extends KlineInfo> data) {
        for (KlineInfo info : data) {
            int last = klineList.size() - 1;
            // Same time as the newest bar: the live update of the bar still being formed replaces
            // it.
            if (last >= 0 && klineList.get(last).getTime() == info.getTime()) {
                klineList.set(last, info);
            } else if (last < 0 || info.getTime() > klineList.get(last).getTime()) {
                klineList.add(info);
                // Every reverse index grows by one when a bar is appended, so a scrolled-back
                // window (minIndex above 0) is shifted to keep the same bars. Example: minIndex 5
                // becomes 6. At minIndex 0 it stays 0 and the new bar comes into view.
                if (minIndex > 0) {
                    minIndex++;
                }
            }
        }
        // Recomputed over the whole list, because the averages of a bar depend on the bars before
        // it, including a replaced last bar.
        computeIndicators(klineList);
        updateWindow();
    }

    /** Fills the moving averages and the MACD, KDJ, RSI, WR and BOLL values into the bars. */
    public static void computeIndicators(List<KlineInfo> list) {
        for (int i = 0; i < list.size(); i++) {
            KlineInfo info = list.get(i);
            info.setPriceMa5(closeAverage(list, i, 5));
            info.setPriceMa10(closeAverage(list, i, 10));
            info.setPriceMa30(closeAverage(list, i, 30));
            info.setPriceMa60(closeAverage(list, i, 60));
            info.setAmountMa5(amountAverage(list, i, 5));
            info.setAmountMa10(amountAverage(list, i, 10));
        }
        TechnicalIndicators.calcMacd(list, false);
        TechnicalIndicators.calcKdj(list, false);
        TechnicalIndicators.calcRsi(list, false);
        TechnicalIndicators.calcWr(list, false);
        TechnicalIndicators.calcBoll(list, false);
    }

    /** Mean close of the period bars ending at index; 0 (not drawn) before a full period. */
    private static double closeAverage(List<KlineInfo> list, int index, int period) {
        // Example: period 5 at index 3 has only four bars, so 0 is returned. At index 4 the mean
        // of the closes at indexes 0 to 4 is returned.
        if (index < period - 1) {
            return 0;
        }
        double sum = 0;
        for (int i = index - period + 1; i <= index; i++) {
            sum += list.get(i).getClose();
        }
        return sum / period;
    }

    /**
     * Same window rule as closeAverage, summed over the amount instead of the close.
     */
    private static double amountAverage(List<KlineInfo> list, int index, int period) {
        if (index < period - 1) {
            return 0;
        }
        double sum = 0;
        for (int i = index - period + 1; i <= index; i++) {
            sum += list.get(i).getAmount();
        }
        return sum / period;
    }

    public void setKLineType(KLineType type) {
        kLineType = type;
        updateWindow();
    }

    public void setMainIndicator(MasterChartIndex index) {
        mainIndicator = index;
        updateWindow();
    }

    public void setSlaveChartIndex(SlaveChartIndex index) {
        slaveChartIndex = index;
        updateWindow();
    }

    public void setVolumeHidden(boolean hidden) {
        volumeHidden = hidden;
        updateWindow();
    }

    public void setPriceScale(int priceScale) {
        this.priceScale = priceScale;
        updateWindow();
    }

    public void setAmountScale(int amountScale) {
        // Unlike the other setters, this does not call updateWindow, so nothing is relaid out or
        // redrawn by it alone.
        this.amountScale = amountScale;
    }

    private void setVisibleCount(int count) {
        // Example with the default limits: 250 becomes 200 and 10 becomes 20.
        visibleCount = Math.max(minScreenNum, Math.min(maxScreenNum, count));
        updateWindow();
    }

    private void scrollBy(float distanceX) {
        if (barPitch <= 0) {
            return;
        }
        scrollRemainder += distanceX;
        // Example: barPitch 10 and a carried 0 plus a distanceX of 25 give 2 bars and leave 5 for
        // the next event.
        int bars = (int) (scrollRemainder / barPitch);
        scrollRemainder -= bars * barPitch;
        // A drag to the right (negative distance) shows older bars.
        minIndex = Math.max(0, Math.min(minIndex - bars, klineList.size() - visibleCount));
        updateWindow();
    }

    private void highLightAt(MotionEvent event, boolean fromDrag) {
        if (!hasData() || barPitch <= 0) {
            return;
        }
        if (fromDrag) {
            interactionMode = InteractionMode.DRAG_HIGH_LIGHT;
        }
        // Example: paddingLeft 0, barPitch 10 and x 125 give column 12. The column is then clamped
        // to the bars on screen, 0 to maxIndex - minIndex.
        int column = (int) ((event.getX() - paddingLeft) / barPitch);
        column = Math.max(0, Math.min(column, maxIndex - minIndex));
        highLightIndex = startIndex + column;
        // Column 0 is the leftmost bar, reverse index maxIndex, so column c is reverse index
        // maxIndex - c, converted to a list index.
        KlineInfo info = klineList.get(clampIndex(maxIndex - column));
        // The second argument says whether the finger is in the right half of the view.
        highLightLayer.setHighLight(info, event.getX() > bounds.width() / 2f, event, fromDrag);
        invalidateView();
    }

    /** Recomputes the visible range, its price and volume extremes, and lays the layers out. */
    private void updateWindow() {
        int size = klineList.size();
        // Example: 100 bars, minIndex 0 and visibleCount 60 give maxIndex 59, which is list
        // indexes 40 to 99. With only 30 bars, maxIndex stops at 29.
        maxIndex = Math.max(minIndex, Math.min(size - 1, minIndex + visibleCount - 1));
        startIndex = maxIndex;
        endIndex = minIndex;
        maxPrice = -Double.MAX_VALUE;
        minPrice = Double.MAX_VALUE;
        maxVolume = 0;
        highestIndex = -1;
        lowestIndex = -1;
        if (size > 0) {
            // Converted to list indexes, the leftmost bar (reverse maxIndex) has the smaller
            // index, so the loop runs from oldest to newest.
            for (int i = clampIndex(maxIndex); i <= clampIndex(minIndex); i++) {
                KlineInfo info = klineList.get(i);
                // A time line draws only closes, so highs and lows would widen its range without
                // being seen.
                double high = kLineType == KLineType.TIME_LINE ? info.getClose() : info.getHigh();
                double low = kLineType == KLineType.TIME_LINE ? info.getClose() : info.getLow();
                if (high > maxPrice) {
                    maxPrice = high;
                    highestIndex = i;
                }
                if (low < minPrice) {
                    minPrice = low;
                    lowestIndex = i;
                }
                maxVolume = Math.max(maxVolume, info.getAmount());
            }
            // A flat window, e.g. every value 10, is widened to 9 to 11, so the price range is
            // never zero.
            if (maxPrice == minPrice) {
                maxPrice += 1;
                minPrice -= 1;
            }
            // Keeps maxVolume above 0 when every bar in the window has zero amount.
            if (maxVolume == 0) {
                maxVolume = 1;
            }
        }
        layoutLayers();
        invalidateView();
    }

    private void layoutLayers() {
        // Skipped until attach has made the layers and a layout has given a size; setBounds calls
        // it again once the size is known.
        if (candleLayer == null || bounds.isEmpty()) {
            return;
        }
        candleLayer.updateBounds(bounds);
        timeAxisLayer.updateBounds(bounds);
        highLightLayer.updateBounds(bounds);
    }

    /** Turns a price/volume matrix built with pre-operations into one with y growing downwards. */
    public void calcMatrix(Matrix matrix) {
        // The reset drops any earlier transform, so callers add their price or volume mapping with
        // pre-operations after this call. Flipping and then shifting by the height gives y' =
        // height - y: value 0 lands on the bottom edge.
        matrix.reset();
        matrix.postScale(1, -1);
        matrix.postTranslate(0, bounds.height());
    }

    /** A reverse index as the list index it stands for, kept inside the list. */
    public int clampIndex(int reverseIndex) {
        // Example with 100 bars: reverse index 120 converts to -21 and is clamped to 0; reverse
        // index -5 converts to 104 and is clamped to 99.
        return Math.max(0, Math.min(klineList.size() - 1, convertIndex(reverseIndex)));
    }

    /** Converts between list indexes (oldest first) and reverse indexes (newest first). */
    public int convertIndex(int index) {
        // The same formula works in both directions: with 100 bars, 0 and 99 map onto each other.
        return klineList.size() - 1 - index;
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        // Kept at origin (0, 0), because the layers draw in the view's own coordinates.
        bounds.set(0, 0, right - left, bottom - top);
        layoutLayers();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        setBounds(left, top, right, bottom);
    }

    @Override
    public void draw(Canvas canvas) {
        if (candleLayer == null || bounds.isEmpty()) {
            return;
        }
        // The candle layer draws whenever there is room, even with no data. The time axis and
        // highlight layers need bars to map.
        candleLayer.drawGrid(canvas);
        if (isDataReady()) {
            timeAxisLayer.drawGrid(canvas);
            highLightLayer.drawGrid(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector == null) {
            return false;
        }
        // The pinch detector sees every event; the other detector is fed only while no pinch runs,
        // so a two-finger zoom does not also scroll.
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Claimed at once on the first touch, so a parent scroll container does not take the
            // drag.
            requestDisallowIntercept(true);
        } else if (action == MotionEvent.ACTION_MOVE && interactionMode != InteractionMode.NORMAL) {
            // Keeps the highlight under the finger on each move once a long press has started it.
            highLightAt(event, true);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            requestDisallowIntercept(false);
            if (interactionMode != InteractionMode.NORMAL) {
                interactionMode = InteractionMode.NORMAL;
                // Lifting or cancelling always clears the highlight, so it never stays after the
                // finger is gone.
                highLightLayer.setHighLight(null, false, null, false);
                invalidateView();
            }
        }
        return true;
    }

    @Override
    public void reset() {
        // A new empty list and the window at the newest end; updateWindow then resets the extremes
        // to their no-data values.
        klineList = new ArrayList<>();
        minIndex = 0;
        interactionMode = InteractionMode.NORMAL;
        updateWindow();
    }

    @Override
    public void onPause() {
        if (candleLayer != null) {
            candleLayer.onPause();
        }
    }

    /**
     * Returns barPitch, the full step between bars, not the drawn body width.
     */
    public float getCandleWidth() {
        return barPitch;
    }

    public Matrix getMatrix() {
        return mainMatrix;
    }

    public int getUpColor() {
        return upColor;
    }

    public int getDownColor() {
        return downColor;
    }

    public int getGridColor() {
        return gridColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getTimeLineColor() {
        return timeLineColor;
    }

    public int getGradientStart() {
        return gradientStart;
    }

    public int getGradientEnd() {
        return gradientEnd;
    }

    public int getExtremeLabelColor() {
        return extremeLabelColor;
    }

    public int getHighLightLineColor() {
        return highLightLineColor;
    }

    public int getHighLightBarColor() {
        return highLightBarColor;
    }

    public int getHighLightBackgroundColor() {
        return highLightBackgroundColor;
    }

    /** The label colour followed by the three line colours. */
    public int[] getMaColors() {
        return maColors;
    }

    public int getHighestIndex() {
        return highestIndex;
    }

    public int getLowestIndex() {
        return lowestIndex;
    }

    public float getMinBarWidth() {
        // The narrowest bar, reached at maxScreenNum bars: 1000 px wide with no padding and 200
        // bars gives 5 px.
        return (bounds.width() - paddingLeft - paddingRight) / maxScreenNum;
    }

    /** The width one bar takes at the current zoom. */
    public float getZoomScale() {
        // Example: 1000 px with no padding and 60 visible bars gives about 16.67 px.
        return (bounds.width() - paddingLeft - paddingRight) / visibleCount;
    }

    public int getVisibleCount() {
        return visibleCount;
    }

    /** The most bars that can be on screen, which the point buffers are sized for. */
    public int getPointCount() {
        return maxScreenNum;
    }

    public float getPaddingLeft() {
        return paddingLeft;
    }

    public float getPaddingTop() {
        return paddingTop;
    }

    public float getPaddingRight() {
        return paddingRight;
    }

    public float getPaddingBottom() {
        return paddingBottom;
    }

    public int getPriceScale() {
        return priceScale;
    }

    public int getAmountScale() {
        return amountScale;
    }

    public KLineType getKLineType() {
        return kLineType;
    }

    public MasterChartIndex getMasterChartIndex() {
        return mainIndicator;
    }

    public SlaveChartIndex getSlaveChartIndex() {
        return slaveChartIndex;
    }

    public InteractionMode getInteractionMode() {
        return interactionMode;
    }

    public boolean hasData() {
        return !klineList.isEmpty();
    }

    /** Data and a laid-out view: the layers can map bars to the screen. */
    public boolean isDataReady() {
        return hasData() && !bounds.isEmpty();
    }

    public boolean isReady() {
        // isDataReady plus a positive barPitch: only then can x positions be turned into bars.
        return isDataReady() && barPitch > 0;
    }

    public boolean isVolumeHidden() {
        return volumeHidden;
    }
}
