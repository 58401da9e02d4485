/*
 * Retrofit declarations for the legal-currency exchange rate list and an estimate request posted
 * as a string map body. Because both paths start with "/", Retrofit resolves them against the host
 * root rather than the base URL path.
 */
package com.renbetec.currencyconfig.api;

import com.renbetec.baselib.network.response.IntStatusResponse;
import com.renbetec.baselib.network.response.UcIntCodeResponse;
import com.renbetec.currencyconfig.bean.CurrencyRateBean;
import com.renbetec.entity.EstimateInfos;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

import rx.Observable;

public interface LegalCurrencyService {

    // 法币汇率
    @GET("/-/x/general/exchange_rate/list")
    Observable<UcIntCodeResponse<List<CurrencyRateBean>>> getCurrencyRateList();

    // 获取预估价
    @POST("/-/x/g")
    Observable<IntStatusResponse<EstimateInfos>> getSymbolOverView(
            @Body Map<String, String> param
    );

}
