package com.renbetec.homemarket.model;

import com.renbetec.currencyconfig.pricing.CurrencyPricing;
import com.renbetec.homemarket.bean.MarketItem;
import com.renbetec.homemarket.bean.MarketOverviewResponse;
import com.renbetec.homemarket.bean.SymbolPrice;
import com.renbetec.index.api.MarketService;
import com.renbetec.network.request.ApiRequestFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * The market lists' shared state: the latest tickers of every pair (from market/overview and the
 * market.overview channel), the rows of the markets tab and of the trade drawer, and the symbols
 * the markets tab lists.
 */
public class MarketDataModel {

    private static final MarketDataModel INSTANCE = new MarketDataModel();

    private final BehaviorSubject<List<SymbolPrice>> prices = BehaviorSubject.create();
    private List<SymbolPrice> symbolPrices = new ArrayList<>();
    private final List<MarketItem> items = new ArrayList<>();
    private final List<MarketItem> marketItems = new ArrayList<>();
    private String[] symbolIds = new String[0];

    public static MarketDataModel getInstance() {
        return INSTANCE;
    }

    /** One request of market/overview; its tickers become the latest and go to getPrices. */
    public Observable<List<SymbolPrice>> requestPrices() {
        return ApiRequestFactory.createPro(MarketService.class).getSymbolPrice()
                .compose(ApiRequestFactory.stringStatusTransformer())
                .doOnNext(this::updatePrices);
    }

    /**
     * The latest tickers and each later push. With no tickers yet it requests them first (a
     * failed request ends the stream with its error).
     */
    public Observable<List<SymbolPrice>> getPrices() {
        // pushes come as fast as the socket sends them: a reader that lags gets the latest
        Observable<List<SymbolPrice>> pushes = prices.onBackpressureLatest();
        return symbolPrices.isEmpty() ? Observable.concat(requestPrices(), pushes) : pushes;
    }

    public void updateOverview(MarketOverviewResponse response) {
        if (response != null && response.getData() != null) {
            updatePrices(response.getData());
        }
    }

    private void updatePrices(List<SymbolPrice> data) {
        symbolPrices = data;
        // the pairs' prices in the pricing currency (the home tab's lists) are read from this cache
        Map<String, SymbolPrice> bySymbol = new HashMap<>();
        for (SymbolPrice price : data) {
            bySymbol.put(price.getSymbol(), price);
        }
        CurrencyPricing.cacheSymbolPrices(bySymbol);
        prices.onNext(data);
    }

    public List<SymbolPrice> getSymbolPrices() {
        return symbolPrices;
    }

    public List<MarketItem> getItems() {
        return items;
    }

    public void setItems(List<? extends MarketItem> newItems) {
        items.clear();
        items.addAll(newItems);
    }

    public List<MarketItem> getMarketItems() {
        return marketItems;
    }

    public void setMarketItems(List<? extends MarketItem> newItems) {
        marketItems.clear();
        marketItems.addAll(newItems);
    }

    public String[] getSymbolIds() {
        return symbolIds;
    }

    public void setSymbolIds(String[] symbolIds) {
        this.symbolIds = symbolIds;
    }
}
