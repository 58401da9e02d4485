/*
 * Retrofit declarations for the KYC, bank, payment-method and currency endpoints. Each method maps
 * to one HTTP call and returns an RxJava 1 Observable whose payload is wrapped in
 * UcIntCodeResponse. Retrofit sends the request only when the Observable is subscribed, so callers
 * choose threading and error handling. GET calls take query parameters, and POST calls send a JSON
 * body or a multipart part.
 */
package com.renbetec.cloud.kyc.service;

import com.renbetec.account.entity.UserLevelAuthorityBean;
import com.renbetec.baselib.network.response.UcIntCodeResponse;
import com.renbetec.cloud.kyc.bean.CloudAuthBean;
import com.renbetec.cloud.kyc.bean.CloudAuthInfo;
import com.renbetec.cloud.kyc.bean.CloudAuthState;
import com.renbetec.cloud.kyc.bean.CloudBankBean;
import com.renbetec.cloud.kyc.bean.CloudKycPrivileges;
import com.renbetec.cloud.kyc.bean.CloudLegalCurrencyBean;
import com.renbetec.cloud.kyc.bean.CloudPayMethodBean;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

import rx.Observable;

public interface CloudAuthService {
    @GET("v1/kyc/auth/state")
    Observable<UcIntCodeResponse<CloudAuthState>> getAuthState();

    @GET("v1/kyc/auth/info")
    Observable<UcIntCodeResponse<CloudAuthBean>> getAuthInfo();

    @POST("v1/kyc/data/save")
    Observable<UcIntCodeResponse<String>> saveAuthInfo(@Body CloudAuthInfo requestJson);

    /**
     * Multipart upload of a single image part; the response data is a string.
     */
    @Multipart
    @POST("v1/image/upload")
    Observable<UcIntCodeResponse<String>> imageUpload(@Part MultipartBody.Part imgFile);

    @GET("v1/bank/list")
    Observable<UcIntCodeResponse<List<CloudBankBean>>> getBankList();

    @GET("v1/kyc/level/authorities")
    Observable<UcIntCodeResponse<List<UserLevelAuthorityBean>>> getUserLevelAuthorities();

    @GET("v1/kyc/privileges")
    Observable<UcIntCodeResponse<CloudKycPrivileges>> getKycPrivileges();

    /**
     * The int type is sent as the "type" query parameter, and the payload is a boolean.
     */
    @GET("v1/user/confirm/info/currency")
    Observable<UcIntCodeResponse<Boolean>> getConfirmInfo(@Query("type") int type);

    @POST("v1/user/confirm/info/save")
    Observable<UcIntCodeResponse<Long>> confirmInfoSave(@Body Map<String, String> params);

    @GET("v1/pay/method/list")
    Observable<UcIntCodeResponse<List<CloudPayMethodBean>>> getPayMethodList();

    /**
     * Same path as the overload above, with a "channel" query parameter added to narrow the list.
     */
    @GET("v1/pay/method/list")
    Observable<UcIntCodeResponse<List<CloudPayMethodBean>>> getPayMethodList(@Query("channel") String channel);

    /**
     * Deletion takes a map with object values, while save takes string values only.
     */
    @POST("v1/pay/method/del")
    Observable<UcIntCodeResponse<String>> delPayMethod(@Body Map<String, Object> params);

    @POST("v1/pay/method/save")
    Observable<UcIntCodeResponse<String>> savePayMethod(@Body Map<String, String> params);

    @GET("v1/currency/list")
    Observable<UcIntCodeResponse<List<String>>> getLegalCurrencyList();

    /**
     * The currency code is passed as a query parameter and returns a list of settings entries.
     */
    @GET("v1/currency/setting")
    Observable<UcIntCodeResponse<List<CloudLegalCurrencyBean>>> getCurrencySetting(@Query("currency") String currency);

}
