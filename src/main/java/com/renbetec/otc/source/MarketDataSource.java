/*
 * Supplies market prices and coins as Observables, each optionally force-refreshed, plus a
 * synchronous coin getter.
 */
package com.renbetec.otc.source;

import com.renbetec.otc.bean.MarketCoin;
import com.renbetec.otc.bean.MarketPrice;

import java.util.List;

import rx.Observable;

public interface MarketDataSource {

	Observable<List<MarketPrice.Price>> fetchPrices(boolean isForceRefresh);

	Observable<List<MarketCoin.Coin>> fetchCoins(boolean isForceRefresh);

	public List<MarketCoin.Coin> getCoins();
}
