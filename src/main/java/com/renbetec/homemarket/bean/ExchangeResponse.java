package com.renbetec.homemarket.bean;

/**
 * Answer of MarketService.getExchange; no caller reads a field of it.
 */
public class ExchangeResponse {
}
