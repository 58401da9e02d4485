/*
 * Retrofit declarations of the points endpoints, relative to the base URL of the factory's pro
 * client. Each call returns an rx Observable of StringStatusResponse for PointsApi to unwrap.
 */
package com.renbetec.points.api;

import com.renbetec.baselib.network.response.StringStatusResponse;
import com.renbetec.points.entity.Points;
import com.renbetec.points.entity.PointsAction;
import com.renbetec.points.entity.PointsPack;

import java.util.List;
import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * Points endpoints of the pro host.
 */
public interface PointsService {

    /**
     * The id is a String here but a long in submitPoints; both end up as the same text in the
     * path.
     */
    @GET("v1/points/orders/{id}")
    Observable<StringStatusResponse<Points>> getPoints(@Path("id") String id);

    @POST("v1/points/orders/{id}/submit")
    Observable<StringStatusResponse<Object>> submitPoints(@Path("id") long id);

    /**
     * Each map entry becomes a query parameter.
     */
    @GET("v1/points/actions")
    Observable<StringStatusResponse<List<PointsAction>>> getPointsActions(@QueryMap Map<String, Object> params);

    @GET("v1/points/packs")
    Observable<StringStatusResponse<List<PointsPack>>> getPointsPacks(@QueryMap Map<String, Object> params);

    @GET("v1/points/orders")
    Observable<StringStatusResponse<List<Points>>> getPointsList(@QueryMap Map<String, Object> params);

    /**
     * params: account (receiver), points, price (USDT per point); answers the order id.
     */
    @POST("v1/points/orders")
    Observable<StringStatusResponse<Long>> createTransfer(@retrofit2.http.Body Map<String, Object> params);

    /**
     * PointsApi has no wrapper for this call.
     */
    @GET("v1/points/balance")
    Observable<StringStatusResponse<Long>> getPointsBalance();
}
