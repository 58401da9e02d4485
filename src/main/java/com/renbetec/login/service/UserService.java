/*
 * Declares the Retrofit endpoints for login, unread messages, marking all messages read, accepting
 * terms, security info, sending a phone code and checking an auth switch. Each call returns an
 * RxJava 1 Observable that emits the server's StringStatusResponse wrapper.
 */
package com.renbetec.login.service;

import com.renbetec.baselib.network.response.StringStatusResponse;
import com.renbetec.login.bean.AuthCheckInfo;
import com.renbetec.login.bean.LoginResult;
import com.renbetec.login.bean.SecurityInfo;
import com.renbetec.login.bean.UnReadInfo;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface UserService {

    /**
     * FormUrlEncoded with FieldMap sends each map entry as a form field, unlike sendSms, whose map
     * is serialized as the request body.
     */
    @FormUrlEncoded
    @POST("/v1/login")
    rx.Observable<StringStatusResponse<LoginResult>> login(@FieldMap Map<String, Object> parms);

    @GET("/v1/msg/unread")
    rx.Observable<StringStatusResponse<UnReadInfo>> getUnreadMsgInfo();

    @POST("/v1/msg/readall")
    rx.Observable<StringStatusResponse> setAllMsgRead();

    @POST("/v1/users/agree-pro")
    Observable<StringStatusResponse<Boolean>> agreePro();

    /**
     * 获取安全信息
     */
    @GET("/v1/users/security/info")
    Observable<StringStatusResponse<SecurityInfo>> getUserSecurityInfo();

    /**
     * 发送手机验证码
     */
    @POST("/v1/users/authCode/phone/send")
    Observable<StringStatusResponse> sendSms(@Body Map<String, Object> parms);

    /**
     * 验证开关
     */
    @GET("/v1/users/auth/check")
    Observable<StringStatusResponse<AuthCheckInfo>> getAuthCheck(@Query("authType") String authType);
}
