/*
 * Declares the user-center HTTP calls as a Retrofit interface, each returning an RxJava 1
 * Observable that issues the request when subscribed. Most replies come in a UcIntCodeResponse
 * envelope with an int code. requestProToken uses StringStatusResponse instead, and
 * fetchByCallback returns the raw body with no envelope. Most POST calls take an untyped Map body,
 * so callers must put in every key the server expects. The interface keeps no state and enforces
 * no call order: sequences such as a code check before register, or account and security checks
 * before a password reset, are left to callers.
 */
package com.renbetec.login.usercenter.data.source.remote;

import com.renbetec.baselib.network.response.StringStatusResponse;
import com.renbetec.baselib.network.response.UcIntCodeResponse;
import com.renbetec.login.bean.AccountVerifyBean;
import com.renbetec.login.bean.LoginResult;
import com.renbetec.login.usercenter.data.source.bean.CallbackInfo;
import com.renbetec.login.usercenter.data.source.bean.CaptchaInfo;
import com.renbetec.login.usercenter.data.source.bean.CountryInfo;
import com.renbetec.login.usercenter.data.source.bean.HBCToken;
import com.renbetec.login.usercenter.data.source.bean.LoginInfoData;
import com.renbetec.login.usercenter.data.source.bean.ProUserToken;
import com.renbetec.login.usercenter.data.source.bean.RiskInfo;
import com.renbetec.login.usercenter.data.source.bean.SecurityStrategySet;
import com.renbetec.login.usercenter.data.source.bean.StateInfo;
import com.renbetec.login.usercenter.data.source.bean.TokenInfo;
import com.renbetec.login.usercenter.data.source.bean.UserProfile;
import com.renbetec.login.usercenter.data.source.bean.UserSecurityInfoData;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

import rx.Observable;

/**
 * User-center endpoints, relative to the user-center base URL (ApiRequestFactory.createUserCenter);
 * requestProToken goes to the pro host.
 */
public interface UserCenterService {

    /**
     * Both values go as query parameters: the account name, and an int use type that the server
     * reads.
     */
    @GET("uc/open/risk/get")
    Observable<UcIntCodeResponse<RiskInfo>> getCaptchaStatus(@Query("account_name") String account, @Query("use_type") int useType);

    /**
     * Takes no input and returns the captcha as a CaptchaInfo.
     */
    @GET("uc/open/captcha/get")
    Observable<UcIntCodeResponse<CaptchaInfo>> getImageCaptcha();

    /**
     * The map is serialized as the JSON body, so its keys become the request fields.
     */
    @POST("uc/open/verify_code/email/send")
    Observable<UcIntCodeResponse<Object>> sendEmailCode(@Body Map<String, Object> body);

    /**
     * Same map-body form as the email call, sent to the sms path.
     */
    @POST("uc/open/verify_code/sms/send")
    Observable<UcIntCodeResponse<Object>> sendSmsCode(@Body Map<String, Object> body);

    @POST("uc/open/register/verify_code/check")
    Observable<UcIntCodeResponse<Object>> registerCodeVerify(@Body Map<String, Object> body);

    @POST("uc/open/register")
    Observable<UcIntCodeResponse<Object>> register(@Body Map<String, Object> body);

    /**
     * The AccountVerifyBean reply is the only typed result in the password-reset group;
     * resetPassword and the code checks answer with an untyped Object.
     */
    @POST("uc/open/password/account/verify")
    Observable<UcIntCodeResponse<AccountVerifyBean>> accountVerify(@Body Map<String, Object> body);

    /**
     * Answers a TokenInfo, the same type as getSecurityStrategyVerify.
     */
    @POST("uc/open/password/security/verify")
    Observable<UcIntCodeResponse<TokenInfo>> securityVerify(@Body Map<String, Object> body);

    @POST("uc/open/password/reset")
    Observable<UcIntCodeResponse<Object>> resetPassword(@Body Map<String, Object> body);

    /**
     * Answers the ticket, or the second factor still due with its session token.
     */
    @POST("uc/open/login")
    Observable<UcIntCodeResponse<LoginResult>> login(@Body Map<String, Object> body);

    /**
     * Shares the LoginResult type with login, so one handler can read the reply of either step.
     */
    @POST("uc/open/login/verify")
    Observable<UcIntCodeResponse<LoginResult>> loginVerify(@Body Map<String, Object> body);

    @POST("uc/user/trading_pair/add")
    Observable<UcIntCodeResponse<Object>> addTradingPair(@Body Map<String, Object> body);

    @POST("uc/user/trading_pair/cancel")
    Observable<UcIntCodeResponse<Object>> cancelTradingPair(@Body Map<String, Object> body);

    @POST("uc/user/trading_pair/edit")
    Observable<UcIntCodeResponse<Object>> editTradingPair(@Body Map<String, Object> body);

    /**
     * Returns the pair names as plain strings, filtered by the website query value.
     */
    @GET("uc/user/trading_pair/get")
    Observable<UcIntCodeResponse<List<String>>> getTradingPair(@Query("website") String website);

    @GET("uc/user/callback/get")
    Observable<UcIntCodeResponse<CallbackInfo>> fetchCallback();

    @GET
    Observable<Object> fetchByCallback(@Url String callback);

    /**
     * A POST with no parameters, so the request carries no fields from the caller.
     */
    @POST("uc/user/ticket/get")
    Observable<UcIntCodeResponse<LoginInfoData>> getLoginTicket();

    @POST("uc/open/hbc/token")
    Observable<UcIntCodeResponse<HBCToken>> requestHbcToken(@Body Map<String, Object> body);

    /**
     * The StringStatusResponse envelope carries its status as a string, not as the int code the uc
     * calls use.
     */
    @POST("v1/users/ticket/login")
    Observable<StringStatusResponse<ProUserToken>> requestProToken(@Body Map<String, Object> body);

    @POST("uc/user/license/agree")
    Observable<UcIntCodeResponse<Object>> requestLicenseAgree(@Body Map<String, Object> body);

    /**
     * The type query picks which license's state comes back.
     */
    @GET("uc/user/license/state")
    Observable<UcIntCodeResponse<StateInfo>> requestLicenseState(@Query("type") String type);

    @GET("uc/open/countries")
    Observable<UcIntCodeResponse<List<CountryInfo>>> fetchCountries();

    @GET("uc/user/profile")
    Observable<UcIntCodeResponse<UserProfile>> fetchProfile();

    @GET("uc/user/security/strategy")
    Observable<UcIntCodeResponse<SecurityStrategySet>> getSecurityStrategy();

    /**
     * Returns a TokenInfo once the strategy checks pass, like securityVerify.
     */
    @POST("uc/user/security/strategy/verify")
    Observable<UcIntCodeResponse<TokenInfo>> getSecurityStrategyVerify(@Body Map<String, Object> body);

    @GET("uc/user/security/info")
    Observable<UcIntCodeResponse<UserSecurityInfoData>> getUserSecurityInfo();

    /**
     * type "phone" (phone, sms_code) or "email" (email, email_code).
     */
    @POST("uc/user/security/bind")
    Observable<UcIntCodeResponse<Object>> bind(@Body Map<String, Object> body);

    /**
     * The switches come back as a loose name-to-value map, so callers must cast each value
     * themselves.
     */
    @GET("uc/user/switches")
    Observable<UcIntCodeResponse<Map<String, Object>>> getUserSwitches();
}
