/*
 * Per-coin price lists in a fiat currency, with Lombok accessors.
 */
package com.renbetec.otc.bean;

import java.util.List;

import lombok.Data;

@Data
public class MarketPrice {
    private List<Price> priceList;

    @Data
    public static class Price {
        private int coinId;
        private String currency;
        private double price;
    }
}
