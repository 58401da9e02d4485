/* Stand-in for AChartEngine 1.x (org.achartengine, not served): the line chart hooks the app overrides. */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LineChart implements Serializable {
    protected XYMultipleSeriesDataset mDataset;
    protected XYMultipleSeriesRenderer mRenderer;

    public LineChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        mDataset = dataset;
        mRenderer = renderer;
    }

    /** points holds x, y pairs; circular closes the path. */
    protected void drawPath(Canvas canvas, List<Float> points, Paint paint, boolean circular) {
        if (points.size() < 2) return;
        Path path = new Path();
        path.moveTo(points.get(0), points.get(1));
        for (int i = 2; i + 1 < points.size(); i += 2) {
            path.lineTo(points.get(i), points.get(i + 1));
        }
        if (circular) path.close();
        canvas.drawPath(path, paint);
    }

    /** Draws scale 0's labels at the left edge, each at its height between minY and maxY. */
    protected void drawYLabels(Map<Integer, List<Double>> yLabels, Canvas canvas, Paint paint, int left, int top,
                               int bottom, int x, double[] minY, double[] maxY) {
        List<Double> labels = yLabels.get(0);
        if (labels == null || maxY[0] == minY[0]) return;
        for (Double label : labels) {
            float y = (float) (bottom - (bottom - top) * (label - minY[0]) / (maxY[0] - minY[0]));
            canvas.drawText(String.valueOf(label), left, y, paint);
        }
    }

    protected List<Double> getXLabels(double min, double max, int count) {
        List<Double> labels = new ArrayList<>();
        for (int i = 0; i <= count && count > 0; i++) {
            labels.add(min + (max - min) * i / count);
        }
        return labels;
    }

    /** range holds minX, maxX, minY, maxY of each scale in turn. */
    protected Map<Integer, List<Double>> getYLabels(double[] range, double[] maxMin, int scalesCount) {
        Map<Integer, List<Double>> labels = new HashMap<>();
        for (int i = 0; i < scalesCount && i * 4 + 3 < range.length; i++) {
            labels.put(i, getXLabels(range[i * 4 + 2], range[i * 4 + 3], 5));
        }
        return labels;
    }
}
