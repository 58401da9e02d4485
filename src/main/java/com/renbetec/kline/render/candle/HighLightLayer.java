/*
 * Builds and draws the chart's crosshair overlay and the value captions above the main, volume and
 * indicator panes. setHighLight stores the selected candle, which side the boxes go on and a copy
 * of the touch event, then calls layoutContent. layoutContent turns that state into cached
 * strings, label positions, rectangles and a path. drawGrid only paints from that cache, so
 * layoutContent must run after any change to the data, the selection or the chart sizes, and
 * before the next draw. When nothing is selected, the captions show the newest candle's values.
 */
package com.renbetec.kline.render.candle;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.renbetec.kline.KlineResources;
import com.renbetec.kline.bean.KlineInfo;
import com.renbetec.kline.indicator.CollectionUtils;
import com.renbetec.kline.indicator.DensityUtils;
import com.renbetec.kline.indicator.KlineTimeFormat;
import com.renbetec.kline.indicator.NumberFormatter;
import com.renbetec.kline.render.CandleStickRender;

import java.util.ArrayList;
import java.util.List;

public class HighLightLayer extends GridLayer {
    /**
     * Reused for the inverse of chart.mainMatrix, so a touch y can be turned back into a price
     * without allocating on each layout.
     */
    private Matrix matrix;
    /**
     * maxNameWidth, maxValueWidth and maxRowHeight only ever grow, because layoutContent never
     * resets them. The info box therefore never shrinks when a narrower candle is selected.
     */
    private int maxNameWidth;
    private int maxValueWidth;
    private int maxRowHeight;
    /**
     * Holds the horizontal crosshair line and the arrow-shaped price tag as one closed outline. It
     * is built in unmirrored coordinates at the height of contentRect.top, and drawGrid moves it
     * by offsetY.
     */
    private Path highLightPath;
    /**
     * firstRowY and rowHeight2 are computed once, on the first layout in which firstRowY is still
     * 0, and kept after that.
     */
    private float firstRowY;
    private List<HighLightItem> rows;
    private int padding;
    private float priceLabelY;
    private Rect priceRect;
    private Rect infoRect;
    /**
     * Widest price tag seen so far, so the tag's left edge stays put while the digits change.
     */
    private int maxPriceWidth;
    private String timeLabel;
    private Rect timeRect;
    private boolean alignRight;
    private String priceLabel;
    /**
     * info is the candle the caller selected and may be null. info2 is the candle actually shown,
     * which falls back to the last candle.
     */
    private KlineInfo info;
    private KlineInfo info2;
    private MotionEvent touchEvent;
    private boolean fromDrag;
    /**
     * Vertical shift applied to the path and price text so the tag sits at the close price or the
     * touch point. It keeps its old value when there is neither a drag nor a touch event.
     */
    private float offsetY;
    private float lineX;
    private float timeLabelY;

    private List<String> masterLabels;
    private List<Float> masterLabelX;
    private float masterLabelY;
    private List<String> volumeLabels;
    private List<String> volumeTotalLabels;
    private List<Float> volumeLabelX;
    private float volumeLabelY;
    private List<String> indexLabels;
    private List<Float> indexLabelX;
    private float indexLabelY;
    private float rowHeight2;
    private float titleTextSize = DensityUtils.dpToPx(10);

    public HighLightLayer(CandleStickRender candleStickRender, Resources resources) {
        super(candleStickRender, resources);
        this.highLightPath = new Path();
        this.padding = 10;
        this.priceRect = new Rect();
        this.infoRect = new Rect();
        this.timeRect = new Rect();
        this.maxNameWidth = 0;
        this.maxValueWidth = 0;
        this.maxRowHeight = 0;
        this.maxPriceWidth = 0;
        this.alignRight = false;
        this.fromDrag = false;
        this.rows = new ArrayList<>();
        this.masterLabels = new ArrayList<>();
        this.masterLabelX = new ArrayList<>();
        this.masterLabelY = 0;
        this.volumeLabels = new ArrayList<>();
        this.volumeTotalLabels = new ArrayList<>();
        this.volumeLabelX = new ArrayList<>();
        this.volumeLabelY = 0;
        this.indexLabels = new ArrayList<>();
        this.indexLabelX = new ArrayList<>();
        this.indexLabelY = 0;
        this.timeLabelY = 0;
        this.matrix = new Matrix();
    }

    /**
     * align puts the boxes on the right side. fromDrag makes the tag follow the candle's close
     * instead of the finger. The event is copied with MotionEvent.obtain because the framework may
     * recycle the caller's instance once dispatch ends.
     */
    public void setHighLight(KlineInfo info, boolean align, MotionEvent motionEvent, boolean fromDrag) {
        this.info = info;
        this.alignRight = align;
        if (motionEvent != null) {
            this.touchEvent = MotionEvent.obtain(motionEvent);
        } else {
            this.touchEvent = null;
        }
        this.fromDrag = fromDrag;
        layoutContent();
    }

    @Override
    public void layoutContent() {
        super.layoutContent();
        // With no candles there is nothing to pick, so every cached label keeps its previous
        // content.
        if (!chart.hasData()) {
            return;
        }

        KlineInfo lastKlineInfo = chart.klineList.get(chart.klineList.size() - 1);
        // Choosing the last candle when the selection is null or matches the last candle's time
        // keeps the captions filled while the user is not touching the chart.
        if (info == null || info.getTime() == lastKlineInfo.getTime()) {
            this.info2 = lastKlineInfo;
        } else {
            this.info2 = info;
        }

        if (info2 == null) {
            return;
        }

        timeLabel = KlineTimeFormat.formatTime(info2.getTimeMs(), KlineTimeFormat.patternFor(chart.getKLineType()));
        // All sizes below are measured at spacing as text size, so the paint has to be set before
        // any getTextBounds call.
        paint.setTextSize(spacing);
        //------- 副标题 -------//
        masterLabels.clear();
        masterLabelX.clear();
        if (chart.getKLineType() == CandleStickRender.KLineType.TIME_LINE) {
            // The empty first entry takes slot 0 of the colour cycle in drawGrid, so the first
            // real caption is drawn with getMaColors()[1].
            masterLabels.add("");
            if (chart.mainIndicator == CandleStickRender.MasterChartIndex.MA) {
                if (NumberFormatter.isValid(info2.getPriceMa60())) {
                    masterLabels.add("MA60:" + NumberFormatter.formatFixed(info2.getPriceMa60(), chart.getPriceScale()));
                }
            } else if (chart.mainIndicator == CandleStickRender.MasterChartIndex.BOLL) {
                if (NumberFormatter.isValid(info2.getBollMid())) {
                    masterLabels.add("BOLL:" + NumberFormatter.formatFixed(info2.getBollMid(), chart.getPriceScale()));
                }
            }
        } else if (chart.getMasterChartIndex() == CandleStickRender.MasterChartIndex.MA) {
            masterLabels.add("");
            if (NumberFormatter.isValid(info2.getPriceMa5())) {
                masterLabels.add("MA5:" + NumberFormatter.formatFixed(info2.getPriceMa5(), chart.getPriceScale()));
            }
            if (NumberFormatter.isValid(info2.getPriceMa10())) {
                masterLabels.add("MA10:" + NumberFormatter.formatFixed(info2.getPriceMa10(), chart.getPriceScale()));
            }
            if (NumberFormatter.isValid(info2.getPriceMa30())) {
                masterLabels.add("MA30:" + NumberFormatter.formatFixed(info2.getPriceMa30(), chart.getPriceScale()));
            }
            if (!CollectionUtils.isEmpty(masterLabels)) {
                // The bounds measured here are replaced by the positioning loop below. They only
                // matter for what textBounds holds when that loop is skipped.
                paint.getTextBounds(masterLabels.get(0), 0, masterLabels.get(0).length(), textBounds);
            }
        } else if (chart.getMasterChartIndex() == CandleStickRender.MasterChartIndex.BOLL) {
            masterLabels.add("");
            if (NumberFormatter.isValid(info2.getBollMid())) {
                masterLabels.add("BOLL:" + NumberFormatter.formatFixed(info2.getBollMid(), chart.getPriceScale()));
            }
            if (NumberFormatter.isValid(info2.getBollHigh())) {
                masterLabels.add("UB:" + NumberFormatter.formatFixed(info2.getBollHigh(), chart.getPriceScale()));
            }
            if (NumberFormatter.isValid(info2.getBollLow())) {
                masterLabels.add("LB:" + NumberFormatter.formatFixed(info2.getBollLow(), chart.getPriceScale()));
            }
            if (!CollectionUtils.isEmpty(masterLabels)) {
                paint.getTextBounds(masterLabels.get(0), 0, masterLabels.get(0).length(), textBounds);
            }
        }
        float x = paddingLeft;
        if (!CollectionUtils.isEmpty(masterLabels)) {
            x = paddingLeft;
            // 空标题不额外加间距
            for (String label : masterLabels) {
                paint.getTextBounds(label, 0, label.length(), textBounds);
                masterLabelX.add(x);
                // An empty label adds neither width nor gap, so it and the first real label share
                // the x of paddingLeft. For example, with paddingLeft 10 and "MA5:1.23" 40 px
                // wide, the x values are 10, 10, 60.
                x = x + textBounds.width() + (textBounds.width() == 0 ? 0 : paddingLeft);
            }
        }else{
            // Nothing to place, but measuring a sample string still gives textBounds a text height
            // for the baseline below.
            paint.getTextBounds("BOLL", 0, "BOLL".length(), textBounds);
        }
        // top + 1 再居中
        masterLabelY = contentRect.top / 2 - textBounds.exactCenterY() + DensityUtils.dpToPx(1);
        //------- 成交量 -------//
        volumeLabels.clear();
        if (NumberFormatter.isValid(info2.getAmount())) {
            // Volume figures are shown with no decimals, whatever the amount scale is.
            volumeLabels.add("VOL:" + NumberFormatter.formatFixed(info2.getAmount(), 0));
        }
        if (NumberFormatter.isValid(info2.getAmountMa5())) {
            volumeLabels.add("MA5:" + NumberFormatter.formatFixed(info2.getAmountMa5(), 0));
        }
        if (NumberFormatter.isValid(info2.getAmountMa10())) {
            volumeLabels.add("MA10:" + NumberFormatter.formatFixed(info2.getAmountMa10(), 0));
        }
        volumeTotalLabels.clear();
        // Only the chart's largest volume is shown, right-aligned on the volume caption row.
        if (NumberFormatter.isValid(chart.maxVolume)) {
            volumeTotalLabels.add(NumberFormatter.formatFixed(chart.maxVolume, 0));
        }
        volumeLabelX.clear();
        if (!CollectionUtils.isEmpty(volumeLabels)) {
            paint.getTextBounds(volumeLabels.get(0), 0, volumeLabels.get(0).length(), this.textBounds);
            x = paddingLeft;
            for (String label : volumeLabels) {
                paint.getTextBounds(label, 0, label.length(), this.textBounds);
                volumeLabelX.add(x);
                x = x + textBounds.width() + paddingLeft;
            }
        }
        // The volume and indicator captions reuse the master caption's offset within their own
        // pane, measured from masterRect.top and slaveRect.top.
        volumeLabelY = masterLabelY + masterRect.top;
        //------- 指标 -------//
        indexLabels.clear();
        switch (chart.getSlaveChartIndex()) {
            case KDJ:
                // KDJ and MACD start with a fixed parameter heading. RSI and WR put the parameter
                // into the value label itself.
                indexLabels.add("KDJ(14,1,3)");
                if (NumberFormatter.isValid(info2.getK())) {
                    indexLabels.add("K:" + NumberFormatter.formatFixed(info2.getK(), chart.getPriceScale()));
                }
                if (NumberFormatter.isValid(info2.getD())) {
                    indexLabels.add("D:" + NumberFormatter.formatFixed(info2.getD(), chart.getPriceScale()));
                }
                if (NumberFormatter.isValid(info2.getJ())) {
                    indexLabels.add("J:" + NumberFormatter.formatFixed(info2.getJ(), chart.getPriceScale()));
                }
                break;
            case MACD:
                indexLabels.add("MACD(12,26,9)");
                if (NumberFormatter.isValid(info2.getMacd())) {
                    indexLabels.add("MACD:" + NumberFormatter.formatFixed(info2.getMacd(), chart.getPriceScale()));
                }
                if (NumberFormatter.isValid(info2.getDif())) {
                    indexLabels.add("DIF:" + NumberFormatter.formatFixed(info2.getDif(), chart.getPriceScale()));
                }
                if (NumberFormatter.isValid(info2.getDea())) {
                    indexLabels.add("DEA:" + NumberFormatter.formatFixed(info2.getDea(), chart.getPriceScale()));
                }
                break;
            case RSI:
                // When the single value is invalid the list stays empty, and drawGrid shows no
                // indicator caption at all.
                if (NumberFormatter.isValid(info2.getI())) {
                    indexLabels.add("RSI(14):" + NumberFormatter.formatFixed(info2.getI(), chart.getPriceScale()));
                }
                break;
            case WR:
                if (NumberFormatter.isValid(info2.getWr14())) {
                    indexLabels.add("WR(14):" + NumberFormatter.formatFixed(info2.getWr14(), chart.getPriceScale()));
                }
                break;
            default:
                break;
        }
        if (!CollectionUtils.isEmpty(indexLabels)) {
            paint.getTextBounds(this.indexLabels.get(0), 0, this.indexLabels.get(0).length(), this.textBounds);
            // The x list is cleared only when there are labels. drawGrid iterates indexLabels, so
            // a stale x list is never read while the label list is empty.
            this.indexLabelX.clear();
            x = paddingLeft;
            for (String label : indexLabels) {
                paint.getTextBounds(label, 0, label.length(), this.textBounds);
                indexLabelX.add(x);
                x = x + textBounds.width() + paddingLeft;
            }
            indexLabelY = masterLabelY + slaveRect.top;
        }

        int amountColor;
        // A change of exactly zero uses the down colour.
        if (info2.getChange() > 0) {
            amountColor = chart.getUpColor();
        } else {
            amountColor = chart.getDownColor();
        }
        int valueColor = chart.getTextColor();
        if (chart.getKLineType() == CandleStickRender.KLineType.TIME_LINE) {
            rows.clear();
            // The time-line chart shows only time, price and optionally volume. The candle chart
            // below adds open, high, low, close, change and change ratio.
            rows.add(new HighLightItem(getString(KlineResources.ViewIds.time), timeLabel, valueColor));
            rows.add(new HighLightItem(getString(KlineResources.ViewIds.trade_vertical_market_price_label), NumberFormatter.formatFixed(info2.getClose(), chart.getPriceScale()), amountColor));
            if (!chart.isVolumeHidden()) {
                rows.add(new HighLightItem(getString(KlineResources.ViewIds.detail_order_amount_volume), NumberFormatter.formatFixed(info2.getAmount(), chart.getAmountScale()), valueColor));
            }
        } else {
            rows.clear();
            rows.add(new HighLightItem(getString(KlineResources.ViewIds.time), timeLabel, valueColor));
            rows.add(new HighLightItem(getString(KlineResources.ViewIds.open_price), NumberFormatter.formatFixed(info2.getOpen(), chart.getPriceScale()), valueColor));
            rows.add(new HighLightItem(getString(KlineResources.ViewIds.highest), NumberFormatter.formatFixed(info2.getHigh(), chart.getPriceScale()), valueColor));
            rows.add(new HighLightItem(getString(KlineResources.ViewIds.lowest), NumberFormatter.formatFixed(info2.getLow(), chart.getPriceScale()), valueColor));
            rows.add(new HighLightItem(getString(KlineResources.ViewIds.close_price), NumberFormatter.formatFixed(info2.getClose(), chart.getPriceScale()), valueColor));
            rows.add(new HighLightItem(getString(KlineResources.ViewIds.rise_and_fall2), NumberFormatter.formatSigned(info2.getChange(), chart.getPriceScale()), amountColor));
            rows.add(new HighLightItem(getString(KlineResources.ViewIds.rise_and_fall), NumberFormatter.formatPercent(info2.getChangeRatio(), 2), amountColor));
            if (!chart.isVolumeHidden()) {
                rows.add(new HighLightItem(getString(KlineResources.ViewIds.detail_order_amount_volume), NumberFormatter.formatFixed(info2.getAmount(), chart.getAmountScale()), valueColor));
            }
        }
        Rect rect = new Rect();
        // Widths are tracked separately for names and values, since names are left-aligned and
        // values right-aligned in one box. The row height comes from the value text only.
        for (HighLightItem item : rows) {
            String name = item.getName();
            paint.getTextBounds(name, 0, name.length(), rect);
            if (rect.width() > maxNameWidth) {
                maxNameWidth = rect.width();
            }
            String value = item.getValue();
            paint.getTextBounds(value, 0, value.length(), rect);
            if (rect.width() > maxValueWidth) {
                maxValueWidth = rect.width();
            }
            int height = rect.height();
            if (height > maxRowHeight) {
                maxRowHeight = height;
            }
        }
        // Box width is the widest name plus the widest value, with five paddings around and
        // between them. For example, with padding 10, names 40 and values 60, the width is 150.
        int infoWidth = maxNameWidth + maxValueWidth + padding * 5;
        // Each row is maxRowHeight tall with 2*padding between rows, plus padding top and bottom.
        // For example, 8 rows of 20 give 20 + 160 + 140 = 320.
        int infoHeight = padding * 2 + maxRowHeight * rows.size() + padding * 2 * (rows.size() - 1);

        infoRect.set(0, 0, infoWidth, infoHeight);
        infoRect.offsetTo((int) contentRect.left, (int) contentRect.top);
        if (alignRight) {
            infoRect.offset((int) (contentRect.width() - infoRect.width()), 0);
        }
        // rect still holds the bounds of the last row's value. The baseline is placed so that
        // text's centre sits half a text height below contentRect.top + padding.
        if (firstRowY == 0) {
            // 首行基线，垂直居中
            firstRowY = contentRect.top + padding + rect.height() / 2f - rect.exactCenterY();
            // Matches the per-row step used in infoHeight, so row i's baseline is firstRowY + i *
            // rowHeight2.
            rowHeight2 = maxRowHeight + padding * 2;
        }

        priceLabel = NumberFormatter.formatFixed(info2.getClose(), chart.getPriceScale());
        paint.getTextBounds(priceLabel, 0, priceLabel.length(), priceRect);
        // Centres the price text on contentRect.top. drawGrid then moves it down by offsetY.
        priceLabelY = -priceRect.exactCenterY() + contentRect.top;
        // Puts the tag flush with the right edge and vertically centred on contentRect.top.
        priceRect.offsetTo((int) (contentRect.right - priceRect.width()), (int) (-priceRect.height() / 2f + contentRect.top));

        if (maxPriceWidth <= priceRect.width()) {
            maxPriceWidth = priceRect.width();
        } else {
            // A narrower label extends the tag to the left. For example, with maxPriceWidth 60 and
            // a width of 50, left moves 10 further left, so the box keeps the width of 60.
            priceRect.left = priceRect.left - (maxPriceWidth - priceRect.width());
        }

        // Padding goes on top, bottom and left only. The right edge stays flush with
        // contentRect.right.
        priceRect.top = priceRect.top - padding;
        priceRect.bottom = priceRect.bottom + padding;
        priceRect.left = priceRect.left - padding;

        if (fromDrag) {
            // Only the y of the mapped point is used. It is the close price converted to screen
            // space by the main chart's matrix.
            float[] points = {contentRect.top, (float) info2.getClose()};
            chart.mainMatrix.mapPoints(points);
            offsetY = points[1] - contentRect.top;
        } else {
            if (touchEvent != null) {
                float y = touchEvent.getY();
                // The finger is clamped to the main pane, so the tag and the price it shows never
                // leave that area.
                y = Math.min(mainRect.bottom, Math.max(y, mainRect.top));
                offsetY = y - contentRect.top;
                matrix.reset();
                // The inverse of the price-to-screen matrix turns the clamped y back into a price,
                // so the tag shows the price under the finger rather than the close.
                chart.mainMatrix.invert(matrix);
                float[] points = {0, y};
                matrix.mapPoints(points);
                priceLabel = NumberFormatter.formatFixed(points[1], chart.getPriceScale());
            }
        }

        // The arrow tip is half the padded tag height to the left of the tag's left edge. This
        // makes the point's sides run at 45 degrees.
        float midRect = contentRect.right - priceRect.width() - priceRect.height() / 2;
        float topRect = contentRect.top;

        highLightPath.reset();
        // The outline runs along contentRect.top to the tip, around the tag box, then back to the
        // tip and closes to the start. One path draws both the crosshair line and the tag.
        highLightPath.moveTo(contentRect.left, contentRect.top);
        highLightPath.lineTo(midRect, topRect);
        highLightPath.lineTo(priceRect.left, priceRect.top);
        highLightPath.lineTo(priceRect.right, priceRect.top);
        highLightPath.lineTo(priceRect.right, priceRect.bottom);
        highLightPath.lineTo(priceRect.left, priceRect.bottom);
        highLightPath.lineTo(midRect, topRect);
        highLightPath.close();

        if (alignRight) {
            // This moves the tag's text area to the left edge, which matches where the path lands
            // after drawGrid mirrors it about the content centre. The path was built before this
            // shift.
            priceRect.offset((int) (priceRect.width() - contentRect.width()), 0);
        }

        // Centre of the highlighted bar. For example, with index 25, startIndex 20, barPitch 12
        // and left 0, lineX is 66.
        lineX = contentRect.left + (chart.highLightIndex - chart.startIndex + .5f) * chart.barPitch;
        paint.getTextBounds(timeLabel, 0, timeLabel.length(), timeRect);
        // Sets the baseline half of paddingBottom above bounds.bottom, using the vertical centre
        // that textBounds currently holds.
        timeLabelY = bounds.bottom - paddingBottom / 2f - textBounds.exactCenterY();
        // After this shift the rect starts at contentRect.bottom. The next step widens it by the
        // vertical space still left below it, then stretches it down to bounds.bottom.
        timeRect.offsetTo((int) (float) 0, (int) (contentRect.bottom));
        timeRect.right = (int) (timeRect.right + (bounds.bottom - timeRect.bottom));
        timeRect.bottom = (int) (bounds.bottom);
        // Centres the time box on the crosshair line.
        timeRect.offset((int) lineX, 0);
        timeRect.offset((int) -(timeRect.width() / 2f), 0);

        // Pushes the box back inside the content area horizontally. Only one side is corrected,
        // the left side first.
        if (timeRect.left < contentRect.left) {
            timeRect.offset((int) -(timeRect.left - contentRect.left), 0);
        } else if (timeRect.right > contentRect.right) {
            timeRect.offset((int) -(timeRect.right - contentRect.right), 0);
        }
    }

    @Override
    public void drawGrid(Canvas canvas) {
        if (info2 == null) {
            return;
        }
        // The crosshair, tag, time box and info box are drawn only while a highlight mode is
        // active. The captions further down are drawn in every mode.
        if (chart.getInteractionMode() == CandleStickRender.InteractionMode.DRAG_HIGH_LIGHT ||
                chart.getInteractionMode() == CandleStickRender.InteractionMode.TOUCH_HIGH_LIGHT) {
            // 蜡烛上的浮层点
            if (chart.getKLineType() == CandleStickRender.KLineType.TIME_LINE) {
                paint.setColor(chart.getHighLightLineColor());
                paint.setStrokeWidth(1);
            } else {
                paint.setColor(chart.getHighLightBarColor());
                // On candle charts the line is as wide as one bar pitch, so it covers the whole
                // highlighted candle.
                paint.setStrokeWidth(chart.barPitch);
            }
            // 画线
            canvas.drawLine(lineX, contentRect.top, lineX, contentRect.bottom, paint);
            canvas.save();
            canvas.translate(0, offsetY);
            // Mirroring about the content centre flips the right-side tag to the left edge without
            // building a second path.
            canvas.scale(alignRight ? -1 : 1, 1, contentRect.centerX(), contentRect.centerY());
            // 三角形区域填充颜色
            paint.setColor(chart.getHighLightBackgroundColor());
            paint.setStyle(Paint.Style.FILL);
            canvas.drawPath(highLightPath, paint);
            // 三角形描边
            paint.setColor(chart.getHighLightLineColor());
            paint.setStrokeWidth(1);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(highLightPath, paint);
            // The mirror is undone before the price is drawn so the text does not come out
            // reversed. The text reuses the line colour left on the paint.
            canvas.restore();
            // 三角形上面的金额
            canvas.save();
            canvas.translate(0, offsetY);
            paint.setStyle(Paint.Style.FILL);
            // The tag sits at the left edge when mirrored, so the text starts after the left
            // padding. Otherwise it ends before the right padding.
            if (alignRight) {
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setTextSize(spacing);
                canvas.drawText(priceLabel, priceRect.left + padding, priceLabelY, paint);
            } else {
                paint.setTextAlign(Paint.Align.RIGHT);
                paint.setTextSize(spacing);
                canvas.drawText(priceLabel, priceRect.right - padding, priceLabelY, paint);
            }
            canvas.restore();

            // 画时间标签
            paint.setColor(chart.getHighLightBackgroundColor());
            // FILL_AND_STROKE also covers the stroke width still set on the paint. A separate
            // stroke pass then draws the border in the line colour.
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            // 时间矩形
            canvas.drawRect(timeRect, paint);
            // 描边
            paint.setColor(chart.getHighLightLineColor());
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(timeRect, paint);

            // 时间文字
            paint.setColor(chart.getHighLightLineColor());
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(timeLabel, timeRect.centerX(), timeLabelY, paint);
            // 画信息框
            paint.setColor(chart.getHighLightBackgroundColor());
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(infoRect, paint);

            paint.setColor(chart.getHighLightLineColor());
            paint.setStrokeWidth(1);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(infoRect, paint);

            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(spacing);
            int index = 0;
            for (HighLightItem item : rows) {
                // 内容
                String name = item.getName();
                String value = item.getValue();
                //--------- 项 名字 ---------
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setColor(chart.getTextColor());
                // Names are left-aligned and values right-aligned inside infoRect, on the same
                // baseline per row.
                canvas.drawText(name, infoRect.left + padding, firstRowY + rowHeight2 * index, paint);
                //--------- 项 的值 ---------
                paint.setTextAlign(Paint.Align.RIGHT);
                paint.setColor(item.getColor());
                canvas.drawText(value, infoRect.right - padding, firstRowY + rowHeight2 * index, paint);
                index++;
            }
        }
        //------- K线 当前点 坐标值信息 -------//
        //------- 副标题 -------//
        paint.setTextSize(titleTextSize);
        if (!CollectionUtils.isEmpty(masterLabels)) {
            paint.setTextAlign(Paint.Align.LEFT);
            for (int i = 0; i < masterLabels.size(); i++) {
                // Skipping the empty first entry leaves a gap in the colour cycle, but index i
                // still picks the colour.
                if (!TextUtils.isEmpty(masterLabels.get(i))) {
                    paint.setColor(chart.getMaColors()[i % chart.getMaColors().length]);
                    canvas.drawText(masterLabels.get(i), masterLabelX.get(i), masterLabelY, paint);
                }
            }
        }
        //------- 成交量标题 -------//
        if (!CollectionUtils.isEmpty(volumeLabels)) {
            paint.setTextAlign(Paint.Align.LEFT);
            for (int i = 0; i < volumeLabels.size(); i++) {
                paint.setColor(chart.getMaColors()[i % chart.getMaColors().length]);
                canvas.drawText(volumeLabels.get(i), volumeLabelX.get(i), volumeLabelY, paint);
            }
        }
        //------- 成交量数值 -------//
        if (!CollectionUtils.isEmpty(volumeTotalLabels)) {
            paint.setTextAlign(Paint.Align.RIGHT);
            for (int i = 0; i < volumeTotalLabels.size(); i++) {
                paint.setColor(chart.getTextColor());
                // Only one total is ever stored, and it is drawn right-aligned at masterRect.right
                // on the volume caption row.
                canvas.drawText(volumeTotalLabels.get(i), masterRect.right, volumeLabelY, paint);
            }
        }
        //------- 指标 -------//
        if (!CollectionUtils.isEmpty(indexLabels)) {
            paint.setTextAlign(Paint.Align.LEFT);
            for (int i = 0; i < indexLabels.size(); i++) {
                paint.setColor(chart.getMaColors()[i % chart.getMaColors().length]);
                canvas.drawText(indexLabels.get(i), indexLabelX.get(i), indexLabelY, paint);
            }
        }
    }

    /**
     * 项
     */
    class HighLightItem {
        /**
         * One row of the info box: a label, its formatted value and the colour for the value text.
         */
        String name;
        String value;
        int color;

        /**
         * Lets equals stay symmetric if a subclass narrows what it can be equal to.
         */
        protected boolean canEqual(Object other) {
            return other instanceof HighLightItem;
        }

        /**
         * Two items are equal when name, value and colour all match, with null names or values
         * treated as equal to each other.
         */
        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof HighLightItem)) return false;
            HighLightItem other = (HighLightItem) o;
            if (!other.canEqual((Object) this)) return false;
            Object this$name = this.getName();
            Object other$name = other.getName();
            if (this$name == null ? other$name != null : !this$name.equals(other$name)) return false;
            Object this$value = this.getValue();
            Object other$value = other.getValue();
            if (this$value == null ? other$value != null : !this$value.equals(other$value))
                return false;
            if (this.getColor() != other.getColor()) return false;
            return true;
        }

        /**
         * Combines name, value and colour with prime 59, using 43 for a null string, so equal
         * items give equal hashes.
         */
        @Override
        public int hashCode() {
            int PRIME = 59;
            int result = 1;
            Object $name = this.getName();
            result = result * PRIME + ($name == null ? 43 : $name.hashCode());
            Object $value = this.getValue();
            result = result * PRIME + ($value == null ? 43 : $value.hashCode());
            result = result * PRIME + this.getColor();
            return result;
        }

        @Override
        public String toString() {
            return "LayerHighLight.IntoItem(name=" + this.getName() + ", value=" + this.getValue() + ", color=" + this.getColor() + ")";
        }

        public String getName() {
            return this.name;
        }

        public String getValue() {
            return this.value;
        }

        public int getColor() {
            return this.color;
        }

        // 创建 HighLightItem
        public HighLightItem(String name, String value, int color) {
            // Stores the values as given, with no null checks.
            this.name = name;
            this.value = value;
            this.color = color;
        }
    }
}
