/*
 * Declares the Retrofit endpoints of the tenant cloud configuration and content API. Each endpoint
 * returns an RxJava Observable that issues its GET when subscribed. Most bodies arrive wrapped in
 * IntStatusResponse, but the rebate switch, update info and notice list use their own response
 * types. @QueryMap entries become query parameters. Some paths also carry fixed identifiers, such
 * as INDEX_MARKET and ZENDESK_HELPDESK, which AppMultiConfigBean maps by name.
 */
package com.renbetec.index.api;

import com.alibaba.fastjson.JSONObject;
import com.renbetec.account.entity.CloudContentBean;
import com.renbetec.account.entity.CloudContentDetailBean;
import com.renbetec.activity.contactus.bean.SNSBean;
import com.renbetec.baselib.network.response.IntStatusResponse;
import com.renbetec.entity.CloudBannerItem;
import com.renbetec.entity.CloudNotice;
import com.renbetec.entity.CloudUpdateResponse;
import com.renbetec.index.bean.AppMultiConfigBean;
import com.renbetec.index.bean.OperationContentBean;
import com.renbetec.index.bean.PartitionBean;
import com.renbetec.index.bean.RebateSwitchBean;
import com.renbetec.lock.bean.CloudLockCabinDetail;

import java.util.List;
import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * getCloudLockCabinContent and getContentDetail call the same page/content/detail path. They
 * differ only in the parameter map type and the class the body is parsed into, so the caller picks
 * the result shape by choosing the method.
 */
public interface HbCloudService {

    /**
     * Returns the payload as a raw fastjson JSONObject and leaves key lookup to the caller. The
     * caller's map alone decides which query parameters are sent.
     */
    @GET("v1/public/tenant/app/extra/get")
    Observable<IntStatusResponse<JSONObject>> getExtraInfo(@QueryMap Map<String, Object> param);

    /**
     * 获取返佣开关
     */
    @GET("v1/public/tenant/app/switch/get")
    Observable<RebateSwitchBean> getRebateSwitch();

    /**
     * 检验App更新信息
     */
    @GET("v1/public/tenant/app/version/detail/get")
    Observable<CloudUpdateResponse> requestAppUpdateInfo(@QueryMap Map<String, Object> param);

    /**
     * 获取配置信息（即时行情、zendesk是否启用）
     */
    @GET("v1/public/tenant/app/config/get?identifiers=INDEX_MARKET,ZENDESK_HELPDESK")
    Observable<IntStatusResponse<AppMultiConfigBean>> getMultiConfig();

    /**
     * 语言国际化
     */
    @GET("v1/language/converter")
    Observable<IntStatusResponse<String>> getConverterLanguage();

    /**
     * 锁仓详细数据
     **/
    @GET("v1/public/tenant/page/content/detail")
    Observable<IntStatusResponse<CloudLockCabinDetail>> getCloudLockCabinContent(@QueryMap Map<String, String> param);

    /**
     * 通过协议显示数据
     */
    @GET("v1/public/tenant/page/content/detail")
    Observable<IntStatusResponse<CloudContentDetailBean>> getContentDetail(@QueryMap Map<String, Object> param);

    /**
     * 顶部banner图
     **/
    @GET("v1/public/tenant/content/banner/list?bannerType=app")
    Observable<IntStatusResponse<List<CloudBannerItem>>> getBannerInfo();

    /**
     * 获取公告列表
     */
    @GET("v1/public/tenant/content/notice/list")
    Observable<CloudNotice> getNoticeList(@QueryMap Map<String, Object> param);

    /***
     * 获取分组内容列表
     * ***/
    @GET("v1/public/tenant/page/group/content/list")
    Observable<IntStatusResponse<List<CloudContentBean>>> getGroupContentList(@QueryMap Map<String, Object> param);

    /***
     * 获取WebView地址
     * ***/
    @GET("v1/public/operation/content")
    Observable<IntStatusResponse<String>> getOperationBean(@QueryMap Map<String, String> param);

    /***
     * 获取运营文章列表
     */
    @GET("v1/public/operation/content/list")
    Observable<IntStatusResponse<List<OperationContentBean>>> getOperationContentList(@QueryMap Map<String, String> param);

    /**
     * kyc 服务配置
     **/
    @GET("v1/public/tenant/app/config/get?identifiers=kyc_provider_id")
    Observable<IntStatusResponse<JSONObject>> getKycProviderIdConfig();

    /***
     * 获取sns配置
     * ***/
    @GET("v1/public/tenant/app/config/get?identifiers=SNS")
    Observable<IntStatusResponse<SNSBean>> getSNSConfig();

    /**
     * 获取交易区内容列表
     */
    @GET("v1/public/tenant/partition/list")
    Observable<IntStatusResponse<List<PartitionBean>>> getPartitionList();
}
