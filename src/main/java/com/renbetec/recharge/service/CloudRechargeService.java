/*
 * Retrofit interface for the recharge project list. Query parameters come from the map, and the
 * response arrives wrapped in UcIntCodeResponse, which the presenters unwrap with
 * ucIntCodeTransformer.
 */
package com.renbetec.recharge.service;

import com.renbetec.baselib.network.response.UcIntCodeResponse;
import com.renbetec.recharge.bean.CloudRechargeBean;

import java.util.List;
import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface CloudRechargeService {
    @GET("v1/public/recharge/project/list")
    Observable<UcIntCodeResponse<List<CloudRechargeBean>>> getRechargeList(@QueryMap Map<String, Integer> params);
}
