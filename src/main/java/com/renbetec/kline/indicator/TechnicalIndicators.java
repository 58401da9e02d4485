/*
 * Computes WR, RSI, KDJ, MACD and Bollinger bands over a list of KlineInfo bars in place, writing
 * each result through the bar's setters. Bars before an indicator's warm-up window are either set
 * to zero or left as they were. The window lengths are public static fields shared by every call,
 * so changing one affects all later calculations. getIndexRange reads the stored values back over
 * a visible span to give one sub-chart indicator's max and min, so the matching calc method must
 * run first.
 */
package com.renbetec.kline.indicator;

import com.renbetec.kline.bean.KlineInfo;
import com.renbetec.kline.render.CandleStickRender;

import java.util.List;

public class TechnicalIndicators {

    /**
     * Number of bars in each WR window. calcWr returns without touching the list when it has fewer
     * bars than this.
     */
    public static int wrPeriod = 14;

    public static int shortPeriod = 6;
    public static int mediumPeriod = 6;
    public static int period12 = 12;
    public static int longPeriod = 24;

    /**
     * The first RSI is stored at index rsiPeriod, one bar later than the window alone needs. This
     * is because each bar's change is taken against the bar before it.
     */
    public static int rsiPeriod = 14;

    /**
     * With the defaults 14, 1 and 3, the first K lands at index 14 + 1 - 2 = 13, and the first D
     * and J at 14 + 1 + 3 - 3 = 15. There, D averages the K values at 13, 14 and 15.
     */
    public static int kdjPeriod = 14;
    public static int kdjSmoothK = 1;
    public static int kdjSmoothD = 3;


    /**
     * With fast 12 and slow 26, DIF starts at index 25, the first bar with a full slow window. DEA
     * and MACD start at 9 + 26 - 2 = 33.
     */
    private static int macdFastPeriod = 12; // 快线EMA
    public static int macdSlowPeriod = 26;  // 慢线EMA
    public static int macdSignalPeriod = 9; //平均线EMA


    /**
     * @param kLineData kLineData
     * @param index     索引
     * @return WR
     */
    private static float wrValue(final List<KlineInfo> kLineData, final int index, int period) {
        double max14 = 0;
        double min14 = 0;

        // Walks the period bars ending at index, so index must be at least period - 1. The j ==
        // index test seeds the running max with the first bar instead of with the 0 start value.
        for (int j = index; j >= index - period + 1; j--) {
            double high = kLineData.get(j).getHigh();
            max14 = j == index || max14 < high ? high : max14;
        }

        for (int j = index; j >= index - period + 1; j--) {
            double low = kLineData.get(j).getLow();
            min14 = j == index || min14 > low ? low : min14;
        }

        // A flat window would divide by zero, so max is raised by 1. With high, low and close all
        // 10, WR = 100 * (11 - 10) / (11 - 10) = 100.
        max14 = max14 == min14 ? max14 + 1 : max14;
        // WR is 0 when the close is at the window's highest high and 100 when it is at the lowest
        // low. For example, high 12, low 8 and close 11 give 100 * 1 / 4 = 25.
        return (float) (100 * (max14 - kLineData.get(index).getClose()) / (max14 - min14));
    }

    public static void calcWr(List<KlineInfo> kLineData, boolean updateLast) {
        if (CollectionUtils.isEmpty(kLineData)) {
            return;
        }

        if (kLineData.size() < wrPeriod) {
            return;
        }

        for (int i = 0; i < kLineData.size(); i++) {
            float wr14 = 0F;
            // Bars without a full window get 0; with wrPeriod 14, the first real value is at index
            // 13.
            if (i >= wrPeriod - 1) {
                wr14 = wrValue(kLineData, i, wrPeriod);
            }
            kLineData.get(i).setWr14(wr14);
        }
    }

    private static float averageClose(List<KlineInfo> kLineList, int index) {
        float sum = 0;

        // Fixed 20-bar window ending at index, so callers must pass index 19 or later.
        for (int i = index; i >= index - 20 + 1; i--) {
            sum += kLineList.get(i).getClose();
        }
        return sum / 20;
    }

    private static float stdDev20(List<KlineInfo> kLineList, int index) {
        float sum = 0;
        for (int i = index; i >= index - 20 + 1; i--) {
            sum += kLineList.get(i).getClose();
        }
        float mean = sum / 20;

        float std = 0;
        for (int i = index; i >= index - 20 + 1; i--) {
            std += (kLineList.get(i).getClose() - mean) * (kLineList.get(i).getClose() - mean);
        }
        // Population deviation: the squared distances are divided by 20, not 19.
        return (float) Math.sqrt(std / 20);
    }


    public static void calcRsi(List<KlineInfo> kLineData, boolean updateLast) {
        // There is no empty or length guard here. An empty list skips the loop, and a list of
        // rsiPeriod bars or fewer gets only zeros.
        for (int i = 0; i < kLineData.size(); i++) {
            double rsi = 0;
            if (i >= rsiPeriod) {
                rsi = rsiValue(kLineData, i, rsiPeriod);
            }
            // RSI is stored through setI, which getIndexRange reads back for the RSI case.
            kLineData.get(i).setI(rsi);
        }
    }

    private static float rsiValue(final List<KlineInfo> kLineData, final int index, int period) {
        double up = 0;
        double total = 0;

        // The j > 0 test keeps j - 1 inside the list.
        for (int j = index; j >= index - period + 1; j--) {
            if (j > 0) {
                double close = kLineData.get(j).getClose();
                double prevClose = kLineData.get(j - 1).getClose();

                up += positiveDiff(close, prevClose);
                total += Math.abs(close - prevClose);
            }
        }

        // This is gains over all movement. Changes of +2, -1 and +1 give up 3 and total 4, so 75.
        // A window with no change returns 0 rather than dividing by zero.
        return total == 0 ? 0F : (float) (100.0 * up / total);
    }

    private static double positiveDiff(double close, double prevClose) {
        double result = close - prevClose;
        result = result < 0 ? 0.0 : result;
        return result;
    }

    public static void calcKdj(List<KlineInfo> kLineList, boolean updateLast) {
        if (CollectionUtils.isEmpty(kLineList)) {
            return;
        }
        // Needs kdjPeriod + 1 bars, because the zeroing loop below writes K into indexes 0 to
        // kdjPeriod.
        if (kLineList.size() < kdjPeriod + 1) {
            return;
        }

        for (int i = 0; i < kdjPeriod + 1; i++) {
            kLineList.get(i).setK(0);
        }

        for (int i = 0; i < kdjPeriod + kdjSmoothK + kdjSmoothD - 3; i++) {
            kLineList.get(i).setD(0);
        }

        for (int i = 0; i < kdjPeriod + kdjSmoothK + kdjSmoothD - 3; i++) {
            kLineList.get(i).setJ(0);
        }

        for (int i = 0; i < kLineList.size(); i++) {
            // K needs kdjSmoothK full windows, the oldest ending kdjSmoothK - 1 bars back, so it
            // starts at kdjPeriod + kdjSmoothK - 2. This overwrites some of the zeros set above.
            if (i >= kdjPeriod + kdjSmoothK - 2) {
                double k = avgStochastic(kLineList, i, kdjPeriod, kdjSmoothK);
                kLineList.get(i).setK(k);
            }
        }

        for (int i = 0; i < kLineList.size(); i++) {
            // D reads the K values stored by the previous loop, so this loop must stay after it.
            if (i >= kdjPeriod + kdjSmoothK + kdjSmoothD - 3) {
                double d = smoothK(i, kdjSmoothD, kLineList);
                kLineList.get(i).setD(d);
            }
        }

        for (int i = 0; i < kLineList.size(); i++) {
            if (i >= kdjPeriod + kdjSmoothK + kdjSmoothD - 3) {
                // J = 3K - 2D. K of 80 and D of 70 give 240 - 140 = 100, so J can fall outside the
                // 0 to 100 range.
                double j = 3 * kLineList.get(i).getK() - kLineList.get(i).getD() * 2;
                kLineList.get(i).setJ(j);
            }
        }
    }

    /**
     * Simple mean of K over the kPeriod bars ending at index; calcKdj uses it to produce D.
     */
    private static double smoothK(int index, int kPeriod, List<KlineInfo> kLineData) {
        double sum = 0;
        for (int j = index; j >= index - kPeriod + 1; j--) {
            sum += kLineData.get(j).getK();
        }
        return sum / kPeriod;
    }

    private static float avgStochastic(final List<KlineInfo> kLineData, int currentIndex,
                                       int kdjPeriod, int kdjSmoothK) {
        double sum = 0;
        // Averages kdjSmoothK raw stochastics, whose windows end at currentIndex, currentIndex - 1
        // and so on. With kdjSmoothK 1, this is just the raw value at currentIndex.
        for (int j = 0; j < kdjSmoothK; j++) {
            double max14 = 0.0;
            double min14 = 0.0;

            for (int k = currentIndex - j; k >= currentIndex - j - kdjPeriod + 1; k--) {
                double high = kLineData.get(k).getHigh();
                max14 = k == currentIndex - j ? high : (max14 < high ? high : max14);
            }

            for (int k = currentIndex - j; k >= currentIndex - j - kdjPeriod + 1; k--) {
                double low = kLineData.get(k).getLow();
                min14 = k == currentIndex - j ? low : (min14 > low ? low : min14);
            }

            double stochastic = stochasticValue(kLineData.get(currentIndex - j).getClose(), max14, min14);
            sum += stochastic;
        }

        return (float) (sum / kdjSmoothK);
    }

    private static double stochasticValue(double close, double max14, double min14) {
        // Same flat-window guard as wrValue. A close of 11 with high 12 and low 8 gives 100 * 3 /
        // 4 = 75.
        max14 = max14 - min14 == 0 ? max14 + 1 : max14;
        return (100 * (close - min14) / (max14 - min14));
    }

    public static void calcMacd(List<KlineInfo> kLineList, boolean updateLast) {
        if (CollectionUtils.isEmpty(kLineList)) {
            return;
        }
        // Requires 33 bars with the default periods. DEA and MACD are only computed from index 33,
        // so a list of exactly 33 bars gets zeros for them.
        if (kLineList.size() < macdSignalPeriod + macdSlowPeriod - 2) {
            return;
        }

        for (int i = 0; i < macdSlowPeriod - 1; i++) {
            kLineList.get(i).setDif(0);
        }

        for (int i = 0; i < kLineList.size(); i++) {
            if (i >= macdSlowPeriod - 1) {
                // Each emaClose call runs from bar 0 up to i, so both averages are rebuilt for
                // every bar rather than carried over from the last one.
                float emaFastClose = emaClose(kLineList, macdFastPeriod, i);
                float emaSLowClose = emaClose(kLineList, macdSlowPeriod, i);
                kLineList.get(i).setDif(emaFastClose - emaSLowClose);
            }
        }

        for (int i = 0; i < macdSignalPeriod + macdSlowPeriod - 2; i++) {
            kLineList.get(i).setDea(0);
        }

        for (int i = 0; i < kLineList.size(); i++) {
            // At index 33 there are 9 computed DIF values, 25..33, behind the bar.
            if (i >= macdSignalPeriod + macdSlowPeriod - 2) {
                float dea = emaDif(kLineList, macdSignalPeriod, i);
                kLineList.get(i).setDea(dea);
            }
        }

        for (int i = 0; i < macdSignalPeriod + macdSlowPeriod - 2; i++) {
            kLineList.get(i).setMacd(0);
        }
        for (int i = 0; i < kLineList.size(); i++) {
            if (i >= macdSignalPeriod + macdSlowPeriod - 2) {
                // The histogram is twice the gap between DIF and DEA: DIF 0.5 and DEA 0.3 give
                // 0.4.
                double macd = (kLineList.get(i).getDif() - kLineList.get(i).getDea()) * 2;
                kLineList.get(i).setMacd(macd);
            }
        }
    }

    public static double[] getIndexRange(final List<KlineInfo> kLineData, int beginIndex, int endIndex,
                                         CandleStickRender.SlaveChartIndex index) {
        // Long.MIN_VALUE and Long.MAX_VALUE are the start values, and they come back unchanged
        // when beginIndex is greater than endIndex. endIndex is inclusive, and both indexes must
        // be inside the list.
        double max = Long.MIN_VALUE;
        double min = Long.MAX_VALUE;
        double dataMax = 0;
        double dataMin = 0;

        for (int i = beginIndex; i <= endIndex; i++) {
            KlineInfo item = kLineData.get(i);
            // Each case reads fields set by the matching calc method. Any other index value leaves
            // dataMax and dataMin at their earlier values, which are 0 on the first bar.
            switch (index) {
                case MACD:
                    dataMax = TechnicalIndicators.maxOf(false, item.getMacd(), item.getDea(), item.getDif());
                    dataMin = TechnicalIndicators.minOf(false, item.getMacd(), item.getDea(), item.getDif());
                    break;

                case KDJ:
                    dataMax = TechnicalIndicators.maxOf(false, item.getK(), item.getD(), item.getJ());
                    dataMin = TechnicalIndicators.minOf(false, item.getK(), item.getD(), item.getJ());
                    break;

                case RSI:
                    dataMax = TechnicalIndicators.maxOf(false, item.getI());
                    dataMin = TechnicalIndicators.minOf(false, item.getI());
                    break;
                case WR:
                    dataMax = TechnicalIndicators.maxOf(false, item.getWr14());
                    dataMin = TechnicalIndicators.minOf(false, item.getWr14());
                    break;
            }

            max = max < dataMax ? dataMax : max;
            min = min > dataMin ? dataMin : min;
        }

        return new double[]{max, min};
    }

    private static float emaDif(List<KlineInfo> kLineList, int emaPeriod, int currentIndex) {
        double ema = 0, multiplier = 2;
        try {
            // Starts at the first computed DIF, macdSlowPeriod - 1, since earlier bars hold the
            // zero placeholders set in calcMacd. For example, with emaPeriod 9, each step is (2 *
            // dif + 8 * previous) / 10.
            for (int index = macdSlowPeriod - 1; index <= currentIndex; index++) {
                // YES, FOR CYCLE IS FROM LEFT TO RIGHT AMAZAING 0_o
                // Exponential average seeded with the first computed DIF; each step keeps
                // (emaPeriod - 1) / (emaPeriod + 1) of the previous value.
                ema = index == macdSlowPeriod - 1 ? kLineList.get(index).getDif()
                        : (multiplier * kLineList.get(index).getDif() + ((double) emaPeriod - 1) * ema)
                        / ((double) emaPeriod + 1);
            }
        } catch (Exception e) {
            // On failure, the average built so far is returned instead of the exception.
            e.printStackTrace();
            return (float) ema;
        }

        return (float) ema;
    }

    private static float emaClose(List<KlineInfo> kLineList, int emaPeriod, int currentIndex) {
        double ema = 0, multiplier = 2;

        try {
            // Seeds with the close of bar 0, then folds in each later close. With period 12, the
            // new value is (2 * close + 11 * previous) / 13.
            for (int index = 0; index <= currentIndex; index++) {
                // YES, FOR CYCLE IS FROM LEFT TO RIGHT AMAZAING 0_o

                ema = index == 0 ? kLineList.get(index).getClose() : (multiplier * kLineList.get(index).getClose() +
                        ((double) emaPeriod - 1) * ema) / ((double) emaPeriod + 1);

            }
        } catch (Exception e) {
            e.printStackTrace();
            return (float) ema;
        }

        return (float) ema;
    }

    public static void calcBoll(List<KlineInfo> kLineList, boolean updateLast) {
        if (CollectionUtils.isEmpty(kLineList)) {
            return;
        }
        if (kLineList.size() < 20) {
            return;
        }

        // The first band is at index 19, the first bar with 20 closes behind it. Bars 0 to 18 keep
        // whatever band values they already had.
        for (int i = 19; i < kLineList.size(); i++) {
            float avg = averageClose(kLineList, i);
            // The bands sit two standard deviations either side of the 20-bar mean: a mean of 100
            // and a deviation of 1.5 give 103 and 97.
            float high = avg + (2 * stdDev20(kLineList, i));
            float low = avg - (2 * stdDev20(kLineList, i));
            kLineList.get(i).setBollHigh(high);
            kLineList.get(i).setBollMid(avg);
            kLineList.get(i).setBollLow(low);
        }
    }

    /**
     * Returns Long.MIN_VALUE as a double when val is null or empty. It also does so when
     * ignoreInvisible is set and no value is above 0, since non-positive values are then skipped.
     */
    public static double maxOf(boolean ignoreInvisible, double... val) {
        double maxVal = Long.MIN_VALUE;
        if (null != val) {
            for (double v : val) {
                if (ignoreInvisible) {
                    maxVal = v > 0 && v > maxVal ? v : maxVal;
                } else {
                    maxVal = v > maxVal ? v : maxVal;
                }
            }
        }
        return maxVal;
    }

    /**
     * Mirror of maxOf: it returns Long.MAX_VALUE when nothing qualifies, and ignoreInvisible skips
     * values that are 0 or negative.
     */
    public static double minOf(boolean ignoreInvisible, double... val) {
        double minVal = Long.MAX_VALUE;
        if (null != val) {
            for (double v : val) {
                if (ignoreInvisible) {
                    minVal = v > 0 && v < minVal ? v : minVal;
                } else {
                    minVal = v < minVal ? v : minVal;
                }
            }
        }
        return minVal;
    }
}
