/*
 * Retrofit declaration for fetching cascade list entries, with every query parameter supplied
 * through a string map.
 */
package com.renbetec.cloud.kyc.service;

import com.renbetec.baselib.network.response.UcIntCodeResponse;
import com.renbetec.cloud.kyc.bean.CascadeBean;

import java.util.List;
import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface CloudUserInfoConfirmService {
    @GET("v1/exchange/cascade/list")
    Observable<UcIntCodeResponse<List<CascadeBean>>> getCascadeList(@QueryMap Map<String, String> params);

}
