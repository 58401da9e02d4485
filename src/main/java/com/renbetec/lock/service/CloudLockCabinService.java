/*
 * Retrofit interface for the lock-position endpoints: activity list and detail, order assets,
 * orders, and lock and unlock actions. The GET calls take a query map and the POST calls take a
 * request body map. Every call returns an RxJava Observable that wraps its payload in
 * UcIntCodeResponse.
 */
package com.renbetec.lock.service;

import com.renbetec.baselib.network.response.UcIntCodeResponse;
import com.renbetec.lock.bean.CloudLockActivityList;
import com.renbetec.lock.bean.CloudLockCabinBean;
import com.renbetec.lock.bean.CloudLockOrder;
import com.renbetec.lock.bean.CloudLockOrderAsset;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface CloudLockCabinService {
    @GET("activity/v1/lockPosition/activityInfos")
    Observable<UcIntCodeResponse<CloudLockActivityList>> getActivityInfos(@QueryMap Map<String, Object> params);

    @GET("activity/v1/lockPosition/activityInfo")
    Observable<UcIntCodeResponse<CloudLockCabinBean>> getActivityInfo(@QueryMap Map<String, Object> params);

    @GET("activity/v1/lockPosition/orderAsset")
    Observable<UcIntCodeResponse<List<CloudLockOrderAsset>>> getOrderAsset();

    @GET("activity/v1/lockPosition/orders")
    Observable<UcIntCodeResponse<List<CloudLockOrder>>> getLockOrders(@QueryMap Map<String, Object> params);

    /**
     * Lock and unlock both send their parameters as the request body and get back a Long payload.
     */
    @POST("activity/v1/lockPosition/lock")
    Observable<UcIntCodeResponse<Long>> lock(@Body Map<String, Object> params);

    @POST("activity/v1/lockPosition/unlock")
    Observable<UcIntCodeResponse<Long>> unlock(@Body Map<String, Object> params);
}
