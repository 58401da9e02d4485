/*
 * Retrofit declarations for two GET endpoints, exchange info and server timestamp, each returning
 * an RxJava Observable of a string-status response wrapper.
 */
package com.renbetec.currencyconfig.api;

import com.renbetec.baselib.network.response.StringStatusResponse;
import com.renbetec.currencyconfig.bean.ExchangeInfoBean;

import retrofit2.http.GET;

import rx.Observable;

public interface AppConfigService {

    @GET("v1/common/exchange-info")
    Observable<StringStatusResponse<ExchangeInfoBean>> getExchangeInfo();

    //服务器时戳
    @GET("api/v1/common/timestamp")
    Observable<StringStatusResponse<Long>> getTimeStamp();
}
