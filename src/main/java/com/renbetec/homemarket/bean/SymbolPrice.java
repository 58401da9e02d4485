package com.renbetec.homemarket.bean;

import java.io.Serializable;

import lombok.Data;

/**
 * One ticker of the market overview: the pair and its 24h open, last (close) price and volume.
 * A null price means the pair has no ticker yet.
 */
@Data
public class SymbolPrice implements Serializable {
    private static final long serialVersionUID = -1839266414880124416L;
    private String symbol;
    private Double open;
    private Double close;
    private Double amount;
}
