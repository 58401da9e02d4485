/*
 * Retrofit declaration for fetching kline history; every entry of the map becomes a query
 * parameter, and the Observable emits a UcIntCodeResponse holding a list of SymbolPrice.
 */
package com.renbetec.trade.service;

import com.renbetec.baselib.network.response.UcIntCodeResponse;
import com.renbetec.homemarket.bean.SymbolPrice;

import java.util.List;
import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface TradeService {

    /**
     * @return SymbolPrice
     */
    @GET("quotation/market/history/kline")
    Observable<UcIntCodeResponse<List<SymbolPrice>>> historyKline(
            @QueryMap Map<String, Object> paramsMap
    );

}
