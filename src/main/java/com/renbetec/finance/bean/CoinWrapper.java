/*
 * Holds a single public, mutable MarketCoin.Coin reference, with no accessors.
 */
package com.renbetec.finance.bean;

import com.renbetec.otc.bean.MarketCoin;

public class CoinWrapper {
    public MarketCoin.Coin coin;
}
