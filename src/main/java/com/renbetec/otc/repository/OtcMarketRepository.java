/*
 * Fetches OTC market prices and coin lists and keeps the last successful response of each in
 * memory. With useCache true a fetch offers the cached list first and subscribes to the network
 * only while that cache is null; with false it always goes to the network. Each network success
 * replaces the cache, and getCoins returns a copy of the cached coins.
 */
package com.renbetec.otc.repository;

import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.otc.bean.MarketCoin;
import com.renbetec.otc.bean.MarketPrice;
import com.renbetec.otc.service.OTCService;
import com.renbetec.otc.source.MarketDataSource;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class OtcMarketRepository implements MarketDataSource {

    private List<MarketPrice.Price> cachedPrices = null;
    private List<MarketCoin.Coin> cachedCoins = null;

    @Override
    public Observable<List<MarketPrice.Price>> fetchPrices(boolean useCache) {
        Observable<List<MarketPrice.Price>> observable = ApiRequestFactory.createOtc(OTCService.class).getMarketPriceList()
                .compose(ApiRequestFactory.otcStatusTransformer())
                .flatMap(marketPrice -> {
                    // The cache is a new copy of the response list, while subscribers receive the
                    // response's own list.
                    cachedPrices = new ArrayList<>();
                    cachedPrices.addAll(marketPrice.getPriceList());
                    return Observable.just(marketPrice.getPriceList());
                });
        if (useCache) {
            // Observable.just captures cachedPrices when fetchPrices is called, not at subscribe;
            // concat subscribes to the network only if that value is null, so even an empty cached
            // list counts as a hit and no request is made.
            return Observable.concat(Observable.just(cachedPrices), observable)
                .takeFirst(priceList -> priceList != null);
        } else {
            return observable;
        }
    }

    @Override
    public List<MarketCoin.Coin> getCoins() {
        List<MarketCoin.Coin> coinList = new ArrayList<>();
        // Always returns a new list, empty when nothing has been fetched yet, so callers can
        // change it without touching the cache.
        if (cachedCoins != null && !cachedCoins.isEmpty()) {
            coinList.addAll(cachedCoins);
        }
        return coinList;
    }

    @Override
    public Observable<List<MarketCoin.Coin>> fetchCoins(boolean useCache) {
        Observable<List<MarketCoin.Coin>> observable = ApiRequestFactory.createOtc(OTCService.class).getMarketCoinList()
                .compose(ApiRequestFactory.otcStatusTransformer())
                .flatMap(marketCoin -> {
                    cachedCoins = new ArrayList<>();
                    cachedCoins.addAll(marketCoin.getCoinList());
                    return Observable.just(marketCoin.getCoinList());
                });
        if (useCache) {
            // Same rule as fetchPrices: a non-null cached list at call time ends the stream before
            // any request is sent.
            return Observable.concat(Observable.just(cachedCoins), observable)
                .takeFirst(coins -> coins != null);
        } else {
            return observable;
        }
    }
}
