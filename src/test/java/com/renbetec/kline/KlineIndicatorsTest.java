package com.renbetec.kline;

import com.renbetec.kline.bean.KlineInfo;
import com.renbetec.kline.indicator.TechnicalIndicators;
import com.renbetec.kline.render.CandleStickRender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The chart's indicators on series whose values can be worked out by hand. */
@RunWith(RobolectricTestRunner.class)
public class KlineIndicatorsTest {

    /** Bars whose close rises by one per bar (close = i + offset), high one above, low one below. */
    private static List<KlineInfo> rising(int count, int offset) {
        List<KlineInfo> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            KlineInfo info = new KlineInfo();
            info.setId(i * 60L);
            info.setClose(i + offset);
            info.setOpen(i + offset);
            info.setHigh(i + offset + 1);
            info.setLow(i + offset - 1);
            info.setAmount(10 * (i + 1));
            list.add(info);
        }
        return list;
    }

    @Test
    public void movingAveragesStartAtAFullPeriod() {
        List<KlineInfo> list = rising(10, 1);
        CandleStickRender.computeIndicators(list);
        assertEquals(0, list.get(3).getPriceMa5(), 1e-9);
        assertEquals(3, list.get(4).getPriceMa5(), 1e-9);
        assertEquals(5.5, list.get(9).getPriceMa10(), 1e-9);
        assertEquals(80, list.get(9).getAmountMa5(), 1e-9);
    }

    @Test
    public void bollingerBandsAreTwoPopulationDeviationsAroundTheMean() {
        List<KlineInfo> list = rising(20, 1);
        TechnicalIndicators.calcBoll(list, false);
        double sd = Math.sqrt(399 / 12.0);
        assertEquals(10.5, list.get(19).getBollMid(), 1e-4);
        assertEquals(10.5 + 2 * sd, list.get(19).getBollHigh(), 1e-4);
        assertEquals(10.5 - 2 * sd, list.get(19).getBollLow(), 1e-4);
    }

    @Test
    public void macdOfALinearSeriesIsTheGapBetweenItsWeightedMeans() {
        // An n-bar EMA seeded with the first close lags the line t by lag(n, t); DEA is the 9-bar
        // EMA of DIF seeded with the first DIF, at bar 25.
        List<KlineInfo> list = rising(40, 0);
        TechnicalIndicators.calcMacd(list, false);
        assertEquals(0, list.get(24).getDif(), 1e-9);
        assertEquals(lag(26, 39) - lag(12, 39), list.get(39).getDif(), 1e-4);
        double dea = lag(26, 25) - lag(12, 25);
        for (int t = 26; t <= 39; t++) {
            dea = (2 * (lag(26, t) - lag(12, t)) + 8 * dea) / 10;
        }
        assertEquals(dea, list.get(39).getDea(), 1e-4);
        assertEquals(2 * (list.get(39).getDif() - dea), list.get(39).getMacd(), 1e-4);
    }

    /** (n - 1) / 2 * (1 - ((n - 1) / (n + 1))^t). */
    private static double lag(int n, int t) {
        return (n - 1) / 2.0 * (1 - Math.pow((n - 1.0) / (n + 1), t));
    }

    @Test
    public void kdjOfARisingSeries() {
        List<KlineInfo> list = rising(20, 0);
        TechnicalIndicators.calcKdj(list, false);
        // Window of 14 bars: highest high t + 1, lowest low t - 14, close t.
        assertEquals(100 * 14 / 15.0, list.get(19).getK(), 1e-3);
        assertEquals(100 * 14 / 15.0, list.get(19).getD(), 1e-3);
        assertEquals(100 * 14 / 15.0, list.get(19).getJ(), 1e-3);
    }

    @Test
    public void rsiOfEqualGainsAndLossesIsFifty() {
        List<KlineInfo> list = rising(15, 0);
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setClose(i % 2 == 0 ? 10 : 11);
        }
        TechnicalIndicators.calcRsi(list, false);
        assertEquals(0, list.get(13).getI(), 1e-9);
        assertEquals(50, list.get(14).getI(), 1e-4);
    }

    @Test
    public void williamsRIsTheCloseDistanceFromTheHigh() {
        List<KlineInfo> list = rising(14, 0);
        TechnicalIndicators.calcWr(list, false);
        assertEquals(0, list.get(12).getWr14(), 1e-9);
        assertEquals(100 / 15.0, list.get(13).getWr14(), 1e-4);
    }
}
