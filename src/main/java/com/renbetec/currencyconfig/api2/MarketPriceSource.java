/*
 * Declares access to market prices, exchange rates, legal currencies and asset estimates: fetch
 * methods return Observables, and the get methods return what the last fetch stored.
 */
package com.renbetec.currencyconfig.api2;

import com.renbetec.currencyconfig.bean.CurrencyRateBean;
import com.renbetec.entity.EstimateInfos;
import com.renbetec.homemarket.bean.SymbolPrice;
import com.renbetec.trade.bean.TradeType;

import java.util.List;
import java.util.Map;

import rx.Observable;

/**
 * 主要提供实时汇率，实时价格 法币
 */
public interface  MarketPriceSource {

    Observable<Map<String, SymbolPrice>> fetchAllSymbolPrices();

    Observable<Map<String, SymbolPrice>> fetchSymbolPricesByType(TradeType type, boolean z);

    Observable<List<CurrencyRateBean>> fetchCurrencyRates(boolean z);

    void setSymbolPrices(Map<String, SymbolPrice> prices);

    Map<String, SymbolPrice> getCachedSymbolPrices();

    Observable<Map<String, SymbolPrice>> fetchCachedSymbolPrices(boolean z);

    List<String> getLegalCurrencies();

    Observable<List<String>> fetchLegalCurrencies(boolean z);

    /**
     * index picks a fallback from the default rate list when no rate is stored for currency.
     */
    String getUsdRate(String currency, int index);

    Observable<EstimateInfos> fetchEstimates();

    Map<String, EstimateInfos.Estimate> getEstimates();
}
