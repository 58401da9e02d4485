package com.renbetec.trade.bean;

import java.util.List;

import lombok.Data;

/**
 * Depth tick: each level is [price, amount].
 */
@Data
public class TradeBuySellData {
    private List<Double[]> asks;
    private List<Double[]> bids;
}
