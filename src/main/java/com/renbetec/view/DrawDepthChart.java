package com.renbetec.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.renbetec.market.bean.MarketAmountPrice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Depth chart of one symbol: the cumulative amount of the bids (left, rise colour) and asks
 * (right, fall colour) over the price range, each as a filled step line.
 */
public class DrawDepthChart extends View {

    private static final int BUY_COLOR = 0xFF03C087;
    private static final int SELL_COLOR = 0xFFE76D42;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private List<MarketAmountPrice> buyList = new ArrayList<>();
    private List<MarketAmountPrice> sellList = new ArrayList<>();
    private String symbol;

    public DrawDepthChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    public void setBuyDataListValue(List<MarketAmountPrice> list) {
        buyList = sortedByPrice(list);
    }

    public void setSellDataListValue(List<MarketAmountPrice> list) {
        sellList = sortedByPrice(list);
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    private static List<MarketAmountPrice> sortedByPrice(List<MarketAmountPrice> list) {
        List<MarketAmountPrice> sorted = list == null ? new ArrayList<>() : new ArrayList<>(list);
        Collections.sort(sorted, (a, b) -> Double.compare(a.getPrice(), b.getPrice()));
        return sorted;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (buyList.isEmpty() && sellList.isEmpty()) {
            return;
        }
        double minPrice = (buyList.isEmpty() ? sellList : buyList).get(0).getPrice();
        List<MarketAmountPrice> upper = sellList.isEmpty() ? buyList : sellList;
        double maxPrice = upper.get(upper.size() - 1).getPrice();
        double maxAmount = 0;
        for (MarketAmountPrice item : buyList) {
            maxAmount = Math.max(maxAmount, item.getAmount());
        }
        for (MarketAmountPrice item : sellList) {
            maxAmount = Math.max(maxAmount, item.getAmount());
        }
        if (maxAmount <= 0 || maxPrice <= minPrice) {
            return;
        }
        drawSide(canvas, buyList, BUY_COLOR, minPrice, maxPrice, maxAmount);
        drawSide(canvas, sellList, SELL_COLOR, minPrice, maxPrice, maxAmount);
    }

    private void drawSide(Canvas canvas, List<MarketAmountPrice> list, int color, double minPrice, double maxPrice, double maxAmount) {
        if (list.isEmpty()) {
            return;
        }
        float width = getWidth();
        float height = getHeight();
        path.reset();
        float startX = (float) ((list.get(0).getPrice() - minPrice) / (maxPrice - minPrice) * width);
        path.moveTo(startX, height);
        float y = height;
        for (MarketAmountPrice item : list) {
            float x = (float) ((item.getPrice() - minPrice) / (maxPrice - minPrice) * width);
            path.lineTo(x, y);
            y = (float) (height - item.getAmount() / maxAmount * height * 0.9);
            path.lineTo(x, y);
        }
        float endX = (float) ((list.get(list.size() - 1).getPrice() - minPrice) / (maxPrice - minPrice) * width);
        linePaint.setColor(color);
        canvas.drawPath(path, linePaint);
        path.lineTo(endX, height);
        path.close();
        fillPaint.setColor(color & 0x33FFFFFF);
        canvas.drawPath(path, fillPaint);
    }
}
