/*
 * Supplies computed axis label values for a chart, with flags saying when X or Y label computation
 * should be skipped.
 */
package com.renbetec.chart;

import java.util.List;
import java.util.Map;

public interface ChartLabelCalculator {

    List<Double> computeXLabels(double min, double max, int count);

    Map<Integer, List<Double>> computeYLabels(double[] range, double[] maxMin, int scalesCount);

    boolean isXLabelsSkipped();

    boolean isYLabelsSkipped();

}
