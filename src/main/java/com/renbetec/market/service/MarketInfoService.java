/*
 * Retrofit builds this interface into REST calls that return rx Observables. Index, ETF and k-line
 * answers come wrapped in UcIntCodeResponse, and the coin introduction comes in IntStatusResponse.
 */
package com.renbetec.market.service;

import com.renbetec.baselib.network.response.IntStatusResponse;
import com.renbetec.baselib.network.response.UcIntCodeResponse;
import com.renbetec.kline.bean.KlineInfo;
import com.renbetec.market.bean.CurrencyIntro;
import com.renbetec.market.bean.EtfInfo;
import com.renbetec.market.bean.EtfIngredient;
import com.renbetec.market.bean.IndexDetail;

import java.util.List;
import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import rx.Observable;

/**
 * The k-line screen's REST data: index k-lines and composition, ETF holdings and facts, coin
 * introductions.
 */
public interface MarketInfoService {

    /**
     * Asks for the last size candles of the given index symbol and period.
     */
    @GET("v1/index/kline")
    Observable<UcIntCodeResponse<List<KlineInfo>>> getIndexKline(@Query("symbol") String symbol, @Query("period") String period, @Query("size") int size);

    /**
     * Takes no parameters; it returns the single index's list of ingredients.
     */
    @GET("v1/index/ingredient")
    Observable<UcIntCodeResponse<IndexDetail>> getIndexIngredient();

    /**
     * Both ETF calls take the ETF's name as etf_name.
     */
    @GET("v1/etf/ingredient")
    Observable<UcIntCodeResponse<List<EtfIngredient>>> getEtfIngredient(@Query("etf_name") String etfName);

    @GET("v1/etf/info")
    Observable<UcIntCodeResponse<EtfInfo>> getEtfInfo(@Query("etf_name") String etfName);

    /**
     * Every entry of the map becomes a query parameter of its own.
     */
    @GET("v1/currency/intro")
    Observable<IntStatusResponse<CurrencyIntro>> getCurrencyIntro(@QueryMap Map<String, Object> params);
}
