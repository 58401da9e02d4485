/*
 * One instance, made when the class loads, wraps UserCenterService, which is looked up through
 * ApiRequestFactory on every call. Most methods only build or cast a request body and return the
 * service's Observable. The send-code methods add the image captcha and slide check fields through
 * withCaptcha, and register hashes the password before sending it. The only state held is the
 * userSwitches map, which getUserSwitches refreshes in the background. The Pro token and HADAX
 * calls go to their own services rather than to the user center.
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
import com.renbetec.network.RequestParams;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.trade.bean.HadaxAllowBean;
import com.renbetec.trade.service.HadaxService;
import com.renbetec.utils.RxTransformers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;

/**
 * The user-center client: login, registration, password reset, second factors, tickets and the
 * user's settings kept on the user center. Calls return the raw envelope unless noted; callers
 * unwrap it with ApiRequestFactory.ucIntCodeTransformer().
 */
public class UserCenterRemoteDataSource {

    /**
     * The private constructor makes this the only instance.
     */
    private static final UserCenterRemoteDataSource instance = new UserCenterRemoteDataSource();

    /**
     * Each getUserSwitches answer replaces this reference; this class never changes the map in
     * place.
     */
    private Map<String, Object> userSwitches = new HashMap<>();

    private UserCenterRemoteDataSource() {
    }

    public static UserCenterRemoteDataSource getInstance() {
        return instance;
    }

    private UserCenterService service() {
        return ApiRequestFactory.createUserCenter(UserCenterService.class);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> body(Map<String, ?> map) {
        // The cast only changes the static type: the same map object goes on to the service, with
        // its values treated as Object.
        return (Map<String, Object>) map;
    }

    /**
     * useType: 1 register, 2 login, 3 password reset. risk > 0 asks for a captcha; captcha_type 0
     * is the image captcha.
     */
    public Observable<UcIntCodeResponse<RiskInfo>> getCaptchaStatus(String account, int useType) {
        return service().getCaptchaStatus(account, useType);
    }

    /**
     * image is the base64 picture, key goes back with the typed code.
     */
    public Observable<UcIntCodeResponse<CaptchaInfo>> getImageCaptcha() {
        return service().getImageCaptcha();
    }

    /**
     * Sends a register code by email; afs carries a slide check result, and captchaKey with
     * captchaCode carries an image captcha answer.
     */
    public Observable<UcIntCodeResponse<Object>> sendEmailCode(String email, Map<String, String> afs, String captchaKey, String captchaCode) {
        // use_type is fixed to "REGISTER", so this overload serves only registration; the Map
        // overloads below carry the other uses.
        Map<String, Object> params = RequestParams.create().put("email", email).put("use_type", "REGISTER").getParams();
        return service().sendEmailCode(withCaptcha(params, afs, captchaKey, captchaCode));
    }

    /**
     * Same as the email overload, with country_code and phone in place of email.
     */
    public Observable<UcIntCodeResponse<Object>> sendSmsCode(String countryCode, String phone, Map<String, String> afs, String captchaKey, String captchaCode) {
        Map<String, Object> params = RequestParams.create().put("country_code", countryCode).put("phone", phone)
                .put("use_type", "REGISTER").getParams();
        return service().sendSmsCode(withCaptcha(params, afs, captchaKey, captchaCode));
    }

    /**
     * The codes of the two-factor sheet; params name the use ("use_type") and the session
     * ("token").
     */
    public Observable<UcIntCodeResponse<Object>> sendSmsCode(Map<String, ?> params) {
        // params must already hold use_type and token; nothing is added here.
        return service().sendSmsCode(body(params));
    }

    public Observable<UcIntCodeResponse<Object>> sendEmailCode(Map<String, ?> params) {
        return service().sendEmailCode(body(params));
    }

    private static Map<String, Object> withCaptcha(Map<String, Object> params, Map<String, String> afs, String captchaKey, String captchaCode) {
        // The image captcha pair is added only when a code was typed; a null or empty code leaves
        // out both keys, even if a key is given.
        if (captchaCode != null && !captchaCode.isEmpty()) {
            params.put("captcha_key", captchaKey);
            params.put("captcha_code", captchaCode);
        }
        // Called whatever the captcha code was, so the slide result, if one is given, goes into
        // the same map.
        com.renbetec.login.nav.CaptchaVerifier.buildAfsParams(params, afs);
        return params;
    }

    public Observable<UcIntCodeResponse<Object>> registerCodeVerify(Map<String, ?> params) {
        return service().registerCodeVerify(body(params));
    }

    public Observable<UcIntCodeResponse<Object>> register(String password, String phone, String email, String authCode,
                                                          String countryCode, String countryId, String inviteCode) {
        // Hashed as the login and the password reset send it.
        Map<String, Object> params = RequestParams.create()
                .put("password", com.renbetec.baselib.e.digest.Md5Utils.md5WithMotoSalt(password))
                .put("invite_code", inviteCode)
                .put("phone", phone)
                .put("email", email)
                .put("verify_code", authCode)
                .put("country_code", countryCode)
                .put("country_id", countryId)
                .getParams();
        return service().register(params);
    }

    public Observable<UcIntCodeResponse<AccountVerifyBean>> accountVerify(Map<String, ?> params) {
        return service().accountVerify(body(params));
    }

    /**
     * The answer's token is the reset token of SetForgetPswActivity.
     */
    public Observable<UcIntCodeResponse<TokenInfo>> securityVerify(Map<String, ?> params) {
        return service().securityVerify(body(params));
    }

    public Observable<UcIntCodeResponse<Object>> resetPassword(Map<String, ?> params) {
        return service().resetPassword(body(params));
    }

    public Observable<UcIntCodeResponse<LoginResult>> login(Map<String, ?> params) {
        return service().login(body(params));
    }

    public Observable<UcIntCodeResponse<LoginResult>> loginVerify(Map<String, ?> params) {
        return service().loginVerify(body(params));
    }

    /**
     * The three trading pair write calls pass their params on unchanged, and getTradingPair reads
     * the list for one website.
     */
    public Observable<UcIntCodeResponse<Object>> addTradingPair(Map<String, ?> params) {
        return service().addTradingPair(body(params));
    }

    public Observable<UcIntCodeResponse<Object>> cancelTradingPair(Map<String, ?> params) {
        return service().cancelTradingPair(body(params));
    }

    public Observable<UcIntCodeResponse<Object>> editTradingPair(Map<String, ?> params) {
        return service().editTradingPair(body(params));
    }

    public Observable<UcIntCodeResponse<List<String>>> getTradingPair(String website) {
        return service().getTradingPair(website);
    }

    public Observable<UcIntCodeResponse<CallbackInfo>> fetchCallback() {
        return service().fetchCallback();
    }

    /**
     * Opens the callback URL, which sets the session cookies of the other hosts.
     */
    public Observable<Object> fetchByCallback(String callback) {
        return service().fetchByCallback(callback);
    }

    /**
     * Fails (token error) when the session is gone.
     */
    public Observable<UserSecurityInfoData> checkLoginState() {
        // Unlike most calls here, the envelope is unwrapped before returning, so callers get the
        // data itself or an error.
        return getUserSecurityInfo().compose(ApiRequestFactory.<UserSecurityInfoData>ucIntCodeTransformer());
    }

    public Observable<UserProfile> fetchAccountInfo() {
        // Reuses fetchProfile and unwraps it for callers that want the profile without the
        // envelope.
        return fetchProfile().compose(ApiRequestFactory.<UserProfile>ucIntCodeTransformer());
    }

    public Observable<UcIntCodeResponse<LoginInfoData>> getLoginTicket() {
        return service().getLoginTicket();
    }

    public Observable<UcIntCodeResponse<HBCToken>> requestHbcToken(String ticket) {
        // Exchanges a ticket from getLoginTicket on the user center host, with the ticket as the
        // only parameter.
        return service().requestHbcToken(RequestParams.create().put("ticket", ticket).getParams());
    }

    public Observable<StringStatusResponse<ProUserToken>> requestProToken(String ticket) {
        // Goes to the Pro host through createPro with the same service interface, and its answer
        // uses the string-status envelope rather than the int-code one.
        return ApiRequestFactory.createPro(UserCenterService.class)
                .requestProToken(RequestParams.create().put("ticket", ticket).getParams());
    }

    public Observable<UcIntCodeResponse<Object>> requestLicenseAgree(Map<String, ?> params) {
        return service().requestLicenseAgree(body(params));
    }

    /**
     * Unwrapped; state "1" means the licence of this type was accepted. The user center always
     * answers the current state, so refresh changes nothing.
     */
    public Observable<StateInfo> requestLicenseState(String type, boolean refresh) {
        return service().requestLicenseState(type).compose(ApiRequestFactory.<StateInfo>ucIntCodeTransformer());
    }

    public Observable<UcIntCodeResponse<List<CountryInfo>>> fetchCountries() {
        return service().fetchCountries();
    }

    public Observable<UcIntCodeResponse<UserProfile>> fetchProfile() {
        return service().fetchProfile();
    }

    public Observable<UcIntCodeResponse<SecurityStrategySet>> getSecurityStrategy() {
        return service().getSecurityStrategy();
    }

    /**
     * The answer's token proves the second factors for the action named by "use_type".
     */
    public Observable<UcIntCodeResponse<TokenInfo>> getSecurityStrategyVerify(Map<String, ?> params) {
        return service().getSecurityStrategyVerify(body(params));
    }

    /**
     * The raw envelope; checkLoginState makes this same request and unwraps it.
     */
    public Observable<UcIntCodeResponse<UserSecurityInfoData>> getUserSecurityInfo() {
        return service().getUserSecurityInfo();
    }

    /**
     * Binds a phone or email to the account once its code is checked.
     */
    public Observable<UcIntCodeResponse<Object>> bind(Map<String, ?> params) {
        return service().bind(body(params));
    }

    /**
     * The switches last loaded (empty before the first answer); each call reloads them in the
     * background.
     */
    public Map<String, Object> getUserSwitches() {
        // The request only starts here, so the method returns the map from before this call's
        // answer. The first call returns the empty HashMap; once its answer arrives it replaces
        // the field, and the second call returns that answer. A failure only prints the stack
        // trace and keeps the old map.
        service().getUserSwitches()
                .compose(ApiRequestFactory.<Map<String, Object>>ucIntCodeTransformer())
                .compose(RxTransformers.<Map<String, Object>>applyIoToMainWithLifecycle(null))
                .subscribe(map -> userSwitches = map, Throwable::printStackTrace);
        return userSwitches;
    }

    /**
     * query true reads the HADAX access state; false asks for access.
     */
    public static Observable<HadaxAllowBean> getHadaxAllow(boolean query) {
        // The HADAX service is built on each call, and its answer is unwrapped with the
        // string-status transformer instead of the int-code one.
        HadaxService hadax = ApiRequestFactory.createHadax(HadaxService.class);
        return (query ? hadax.allowAccess() : hadax.postAllowAccess())
                .compose(ApiRequestFactory.<HadaxAllowBean>stringStatusTransformer());
    }

    public static Observable<HadaxAllowBean> requestHadaxAllow() {
        // Same as getHadaxAllow(false): it asks for access rather than reading the state.
        return getHadaxAllow(false);
    }
}
