/*
 * Extends the AChartEngine line chart with three optional hooks, each set through a setter: a
 * decorator called around path and Y-label drawing, a gradient proxy that supplies a shader for
 * filled areas, and a label calculator for axis values. Each hook is read at draw time, so a null
 * hook leaves the base chart behaviour unchanged.
 */
package com.renbetec.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.util.List;
import java.util.Map;

import org.achartengine.chart.LineChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * 仿chart 线条
 */

public class SimpleLineChart extends LineChart{

    private static final long serialVersionUID = -312775644796743934L;

    private ChartDecorator decoratorDrawer;

    public SimpleLineChart(XYMultipleSeriesDataset dataset,
                           XYMultipleSeriesRenderer renderer) {
        super(dataset, renderer);
    }

    private GradientProxy gradientProxy;

    /**
     * Runs the decorator's before hook, prepares the paint, draws through the base class, then
     * runs the after hook with the same paint and point list.
     */
    @Override
    protected void drawPath(Canvas canvas, List<Float> points, Paint paint, boolean circular) {


        if(decoratorDrawer != null){
            decoratorDrawer.beforeDrawPath(canvas,points,paint,circular,this);
        }

        // Only filled paths get the gradient; stroked lines keep their plain paint colour.
        if (paint.getStyle() == Paint.Style.FILL) {
            if(gradientProxy != null) {
                paint.setShader(gradientProxy.createShader(canvas));
            }
        }

        // The blend mode is set on every call, so the path draws over existing pixels whatever
        // mode the paint carried in.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

        super.drawPath(canvas, points, paint, circular);
        // Clears the shader so the shared paint does not carry the gradient into later drawing,
        // including the after hook below.
        paint.setShader(null);


        if(decoratorDrawer != null){
            decoratorDrawer.afterDrawPath(canvas,points,paint,circular,this);
        }
    }


    @Override
    protected void drawYLabels(Map<Integer, List<Double>> yLabels, Canvas canvas, Paint paint, int left, int top, int bottom, int x, double[] minY, double[] maxY) {
        super.drawYLabels(yLabels, canvas, paint, left, top, bottom, x, minY, maxY);

        if(decoratorDrawer != null){
            decoratorDrawer.afterDrawYLabels(yLabels,canvas,paint,left,top, bottom, x, minY, maxY,this);
        }


    }

    public void setGradientProxy(GradientProxy gradientProxy) {
        this.gradientProxy = gradientProxy;
    }

    private ChartLabelCalculator calculator;

    public void setChartLabelCalculator(ChartLabelCalculator calculator) {
        this.calculator = calculator;
    }

    @Override
    protected List<Double> getXLabels(double min, double max, int count) {
        // The skip flags are checked on every call, so a calculator can hand one axis back to the
        // default labels while still computing the other.
        if (calculator != null && !calculator.isXLabelsSkipped()) {
            return calculator.computeXLabels(min, max, count);
        } else {
            return super.getXLabels(min, max, count);
        }
    }

    @Override
    protected Map<Integer, List<Double>> getYLabels(double[] range, double[] maxMin, int scalesCount) {
        if (calculator != null && !calculator.isYLabelsSkipped()) {
            return calculator.computeYLabels(range, maxMin, scalesCount);
        } else {
            return super.getYLabels(range, maxMin, scalesCount);
        }
    }

    public void setDecoratorDrawer(ChartDecorator drawer){
        this.decoratorDrawer = drawer;
    }
}
