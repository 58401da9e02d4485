package com.renbetec.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.List;
import java.util.Map;

/** Draws extra marks on a SimpleLineChart around its line and its y labels. */
public interface ChartDecorator {

    void beforeDrawPath(Canvas canvas, List<Float> points, Paint paint, boolean circular, SimpleLineChart chart);

    void afterDrawPath(Canvas canvas, List<Float> points, Paint paint, boolean circular, SimpleLineChart chart);

    void afterDrawYLabels(Map<Integer, List<Double>> yLabels, Canvas canvas, Paint paint, int left, int top, int bottom,
                          int x, double[] minY, double[] maxY, SimpleLineChart chart);
}
