/*
 * Holds one trade push: its time and the list of trades that Gson fills from "data".
 */
package com.renbetec.market.bean;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * The trades of one trade.detail push.
 */
@Data
public class MarketInfoTradesTick implements Serializable {
    private static final long serialVersionUID = 1209948731257044562L;
    private long ts;
    private List<MarketInfoTradesItem> data;
}
