/*
 * Declares the prime-activity HTTP endpoints as a Retrofit interface. Each method maps a GET or
 * POST path under the client's base URL to an RxJava Observable of a UcIntCodeResponse that wraps
 * the typed payload. GET calls pass symbolCode or identifiers as query parameters. Order
 * placement, selling and cancellation instead send a free-form map as the request body and return
 * a string payload. The interface holds no state, and its calls need no fixed order.
 */
package com.renbetec.trade.prime.api;

import com.renbetec.baselib.network.response.UcIntCodeResponse;
import com.renbetec.trade.prime.bean.AlitokenBean;
import com.renbetec.trade.prime.bean.PositionDataBean;
import com.renbetec.trade.prime.bean.PrimeBaseSetInfoBean;
import com.renbetec.trade.prime.bean.PrimeBrandConfigBean;
import com.renbetec.trade.prime.bean.PrimeLimitBean;
import com.renbetec.trade.prime.bean.PrimeOrderDetailBean;
import com.renbetec.trade.prime.bean.PrimePositionBean;
import com.renbetec.trade.prime.bean.PrimeTradeInfoBean;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Both getPrimeInfo overloads hit the same path, and the no-argument form simply leaves out the
 * symbolCode query. getSliderAlitoken sends its scenesKey argument under the symbolCode query
 * name, so the server receives it as symbolCode.
 */
public interface PrimeTradeService {

    /**
     * 获取活动信息列表
     */
    @GET("activity/v1/list")
    Observable<UcIntCodeResponse<List<PrimeTradeInfoBean>>> getPrimeInfoList();

    /**
     * 获取活动信息
     *
     * @param symbolCode symbolCode
     */
    @GET("activity/v1/info")
    Observable<UcIntCodeResponse<PrimeTradeInfoBean>> getPrimeInfo(@Query("symbolCode") String symbolCode);

    /**
     * 获取活动信息（不带symbolCode）
     */
    @GET("activity/v1/info")
    Observable<UcIntCodeResponse<PrimeTradeInfoBean>> getPrimeInfo();

    /**
     * 获取滑块信息
     */
    @GET("activity/v1/slider/alitoken")
    Observable<UcIntCodeResponse<AlitokenBean>> getSliderAlitoken(@Query("symbolCode") String scenesKey);

    /**
     * 获取用户的额度信息
     */
    @GET("activity/v1/quota/user/limit")
    Observable<UcIntCodeResponse<PrimeLimitBean>> getUserLimit(@Query("symbolCode") String symbolCode);

    /**
     * 获取基础配置信息
     */
    @GET("activity/v1/quotaConf")
    Observable<UcIntCodeResponse<List<PrimeBaseSetInfoBean>>> getQuotaConf(@Query("symbolCode") String symbolCode);

    /**
     * Fetches the average-position data for one symbolCode as a single PrimePositionBean.
     * getPositionDataList, by contrast, uses a different path and returns a list of
     * PositionDataBean.
     */
    @GET("activity/v1/quota/averagePosition")
    Observable<UcIntCodeResponse<PrimePositionBean>> getAveragePosition(@Query("symbolCode") String symbolCode);

    /**
     * 创建订单
     */
    @POST("activity/v1/prorate/order/place")
    Observable<UcIntCodeResponse<String>> primeOrderPlace(@Body Map<String, Object> params);

    /**
     * 创建卖单
     */
    @POST("activity/v1/order/sell")
    Observable<UcIntCodeResponse<String>> primeOrderSell(@Body Map<String, Object> params);

    /**
     * 获取订购详情列表
     */
    @GET("activity/v1/prorate/order/list")
    Observable<UcIntCodeResponse<List<PrimeOrderDetailBean>>> getOrderDetailList(@Query("symbolCode") String symbolCode);

    /**
     * 获取持仓列表
     */
    @GET("activity/v1/quota/position/list")
    Observable<UcIntCodeResponse<List<PositionDataBean>>> getPositionDataList(@Query("symbolCode") String symbolCode);

    /**
     * 订购取消
     */
    @POST("activity/v1/prorate/order/cancel")
    Observable<UcIntCodeResponse<String>> orderCancel(@Body Map<String, Object> params);

    /**
     * 品牌配置
     */
    @GET("v1/public/tenant/app/config/get")
    Observable<UcIntCodeResponse<PrimeBrandConfigBean>> getPrimeBrandConfig(@Query("identifiers") String identifiers);
}
