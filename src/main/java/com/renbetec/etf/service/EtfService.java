/*
 * Declares the Retrofit endpoints for the ETF service as RxJava Observables, each wrapping its
 * payload in EtfCodeResponse. Login trades a ticket for an EtfToken. Configuration is fetched for
 * one ETF name. The purchase/redemption list takes its filters as a query map, and purchase and
 * redemption submissions post their fields as a JSON body map.
 */
package com.renbetec.etf.service;

import com.renbetec.etf.entity.EtfConfigInfo;
import com.renbetec.etf.entity.EtfPurchaseRedemption;
import com.renbetec.etf.entity.EtfToken;
import com.renbetec.network.response.EtfCodeResponse;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * GET methods put their arguments in the URL, while the two save methods send the map as the
 * request body.
 */
public interface EtfService {

    /**
     * etf登录
     */
    @GET("open/login")
    Observable<EtfCodeResponse<EtfToken>> getEtfToken(@Query("ticket") String ticket);

    /**
     * etf申购/赎回配置信息
     */
    @GET("open/purchase_redemption/config/info")
    Observable<EtfCodeResponse<EtfConfigInfo>> getConfigInfo(@Query("etf_name") String etf_name);

    /**
     * etf查询申购/赎回列表
     */
    @GET("open/purchase_redemption/list")
    Observable<EtfCodeResponse<List<EtfPurchaseRedemption>>> purchaseRedemptionList(@QueryMap Map<String, Object> params);

    /**
     * etf申购接口
     */
    @POST("open/purchase_redemption/purchase/save")
    Observable<EtfCodeResponse<Object>> purchaseSave(@Body Map<String, Object> params);

    /**
     * etf赎回接口
     */
    @POST("open/purchase_redemption/redemption/save")
    Observable<EtfCodeResponse<Object>> redemptionSave(@Body Map<String, Object> params);
}
