/*
 * Retrofit declarations for currency and chain endpoints, each returning an RxJava Observable of a
 * string-status response wrapper with the language as a query parameter. Both chain methods hit
 * the same path. One sends only the language. The other adds a currency filter.
 */
package com.renbetec.currencyconfig.api;

import com.renbetec.baselib.network.response.StringStatusResponse;
import com.renbetec.currencyconfig.bean.ChainInfo;
import com.renbetec.currencyconfig.bean.CurrencyBean;

import java.util.ArrayList;
import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Description:币种服务，只做网络请求，直接返回服务器数据或异常
 */
public interface CurrencyConfigService {

    // 获取币列表数据
    @GET("v2/beta/common/currencies")
    Observable<StringStatusResponse<ArrayList<CurrencyBean>>> getCurrencys(
            @Query("language") String language
    );

    /**
     * Same response type and language parameter as the currency list above, but served from a
     * separate settings path.
     */
    @GET("v1/hadax/settings/currencys")
    Observable<StringStatusResponse<ArrayList<CurrencyBean>>> getHadaxCurrencys(
            @Query("language") String language
    );

    //获取所有链信息
    @GET("v1/settings/chains")
    Observable<StringStatusResponse<List<ChainInfo>>> getAllChainList(
            @Query("language") String language
    );

    //获取某种货币对应的链信息
    @GET("v1/settings/chains")
    Observable<StringStatusResponse<List<ChainInfo>>> getChainList(
            @Query("language") String language,
            @Query("currency") String currency
    );

}
