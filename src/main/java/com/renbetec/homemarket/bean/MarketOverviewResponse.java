package com.renbetec.homemarket.bean;

import java.util.List;

import lombok.Data;

/**
 * A push of the market.overview channel: every pair's ticker.
 */
@Data
public class MarketOverviewResponse {
    private String ch;
    private long ts;
    private List<SymbolPrice> data;
}
