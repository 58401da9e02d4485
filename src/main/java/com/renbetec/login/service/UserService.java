package com.renbetec.login.service;

import com.renbetec.baselib.network.response.StringStatusResponse;
import com.renbetec.login.bean.AuthCheckInfo;
import com.renbetec.login.bean.LoginResult;
import com.renbetec.login.bean.SecurityInfo;
import com.renbetec.login.bean.UnReadInfo;

import java.util.Map;

import retrofit2.a.a_2;
import retrofit2.a.d;
import retrofit2.a.f;
import retrofit2.a.o;
import retrofit2.a.t;

import rx.Observable;

/**
 * Every call returns an rx Observable of StringStatusResponse. With Retrofit nothing is sent until
 * the Observable is subscribed.
 */
public interface UserService {

    @o(a = "/v1/login")
    rx.Observable<StringStatusResponse<LoginResult>> login(@d Map<String, Object> parms);

    @f(a = "/v1/msg/unread")
    rx.Observable<StringStatusResponse<UnReadInfo>> getUnreadMsgInfo();

    /**
     * No payload type is declared, so callers can only read the response status.
     */
    @o(a = "/v1/msg/readall")
    rx.Observable<StringStatusResponse> setAllMsgRead();

    @o(a = "/v1/users/agree-pro")
    Observable<StringStatusResponse<Boolean>> agreePro();

    /**
     * 获取安全信息
     */
    @f(a = "/v1/users/security/info")
    Observable<StringStatusResponse<SecurityInfo>> getUserSecurityInfo();

    /**
     * 发送手机验证码
     */
    @o(a = "/v1/users/authCode/phone/send")
    Observable<StringStatusResponse> sendSms(@a_2 Map<String, Object> parms);

    /**
     * 验证开关
     */
    @f(a = "/v1/users/auth/check")
    Observable<StringStatusResponse<AuthCheckInfo>> getAuthCheck(@t(a = "authType") String authType);
}
