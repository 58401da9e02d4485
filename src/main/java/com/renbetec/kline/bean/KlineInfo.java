/*
 * One bar of the chart: the feed fields are set first, then CandleStickRender.computeIndicators
 * writes the moving averages and the MACD, KDJ, RSI, WR and BOLL values into the same object.
 * getChange and getChangeRatio are derived from open and close on every call rather than stored.
 */
package com.renbetec.kline.bean;

import java.io.Serializable;

/**
 * One k-line bar as the market feed sends it (id = bar start in Unix seconds, open, close, high,
 * low, amount, vol), plus the indicator values the chart computes into it.
 */
public class KlineInfo implements Serializable {

    /**
     * Fixed so that instances serialized earlier stay readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Doubles as the bar time: getTime returns it as is and getTimeMs scales it to milliseconds.
     */
    private long id;
    private double open;
    private double close;
    private double high;
    private double low;
    private double amount;
    private double vol;

    /**
     * 0 until a full period of bars exists, because the averaging code writes 0 for the first
     * period minus one bars.
     */
    private double priceMa5;
    private double priceMa10;
    private double priceMa30;
    private double priceMa60;
    private double amountMa5;
    private double amountMa10;
    /**
     * Kept as float while the getters return double, so a value read back carries only float
     * precision.
     */
    private float bollHigh;
    private float bollMid;
    private float bollLow;
    private double dif;
    private double dea;
    private double macd;
    private double k;
    private double d;
    private double j;
    private double i;
    private float wr14;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /** Bar start in Unix seconds. */
    public long getTime() {
        return id;
    }

    /**
     * Seconds times 1000 in long arithmetic, e.g. 1700000000 becomes 1700000000000, far from
     * overflow.
     */
    public long getTimeMs() {
        return id * 1000;
    }

    public double getOpen() {
        return open;
    }

    public void setOpen(double open) {
        this.open = open;
    }

    public double getClose() {
        return close;
    }

    public void setClose(double close) {
        this.close = close;
    }

    public double getHigh() {
        return high;
    }

    public void setHigh(double high) {
        this.high = high;
    }

    public double getLow() {
        return low;
    }

    public void setLow(double low) {
        this.low = low;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getVol() {
        return vol;
    }

    public void setVol(double vol) {
        this.vol = vol;
    }

    /** Close minus open. */
    public double getChange() {
        return close - open;
    }

    /** The change as a fraction of the open (0 for a zero open). */
    public double getChangeRatio() {
        // Example: open 100 and close 105 give 5 / 100 = 0.05; the zero check keeps a bar with no
        // open from returning Infinity or NaN.
        return open == 0 ? 0 : (close - open) / open;
    }

    public double getPriceMa5() {
        return priceMa5;
    }

    public void setPriceMa5(double priceMa5) {
        this.priceMa5 = priceMa5;
    }

    public double getPriceMa10() {
        return priceMa10;
    }

    public void setPriceMa10(double priceMa10) {
        this.priceMa10 = priceMa10;
    }

    public double getPriceMa30() {
        return priceMa30;
    }

    public void setPriceMa30(double priceMa30) {
        this.priceMa30 = priceMa30;
    }

    public double getPriceMa60() {
        return priceMa60;
    }

    public void setPriceMa60(double priceMa60) {
        this.priceMa60 = priceMa60;
    }

    public double getAmountMa5() {
        return amountMa5;
    }

    public void setAmountMa5(double amountMa5) {
        this.amountMa5 = amountMa5;
    }

    public double getAmountMa10() {
        return amountMa10;
    }

    public void setAmountMa10(double amountMa10) {
        this.amountMa10 = amountMa10;
    }

    public double getBollHigh() {
        return bollHigh;
    }

    public void setBollHigh(float bollHigh) {
        this.bollHigh = bollHigh;
    }

    public double getBollMid() {
        return bollMid;
    }

    public void setBollMid(float bollMid) {
        this.bollMid = bollMid;
    }

    public double getBollLow() {
        return bollLow;
    }

    public void setBollLow(float bollLow) {
        this.bollLow = bollLow;
    }

    public double getDif() {
        return dif;
    }

    public void setDif(double dif) {
        this.dif = dif;
    }

    public double getDea() {
        return dea;
    }

    public void setDea(double dea) {
        this.dea = dea;
    }

    public double getMacd() {
        return macd;
    }

    public void setMacd(double macd) {
        this.macd = macd;
    }

    public double getK() {
        return k;
    }

    public void setK(double k) {
        this.k = k;
    }

    public double getD() {
        return d;
    }

    public void setD(double d) {
        this.d = d;
    }

    public double getJ() {
        return j;
    }

    public void setJ(double j) {
        this.j = j;
    }

    /** RSI. */
    public double getI() {
        return i;
    }

    public void setI(double i) {
        this.i = i;
    }

    /**
     * Stored as float and widened to double on read, like the BOLL values.
     */
    public double getWr14() {
        return wr14;
    }

    public void setWr14(float wr14) {
        this.wr14 = wr14;
    }
}
