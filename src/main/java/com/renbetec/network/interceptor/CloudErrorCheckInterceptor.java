/*
 * Handles token errors for one backend by reading response bodies as an int code plus a message
 * and treating codes 403 and 30001 as token errors. On such an error, requestNewToken gets a login
 * ticket, trades it for an HBC token, stores the token in AccountHelper and reports the outcome
 * through a RetryDecision. A retry resends the original request with the token in the "token"
 * header, after closing the failed response's body. The refresh subscription is kept in a field so
 * that each new refresh cancels the one before it. A logged-in user with no stored HBC token gets
 * 1 for public trade list requests.
 */
package com.renbetec.network.interceptor;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.renbetec.account.helper.AccountHelper;
import com.renbetec.login.usercenter.data.source.bean.HBCToken;
import com.renbetec.login.usercenter.data.source.bean.LoginInfoData;
import com.renbetec.login.usercenter.data.source.remote.UserCenterRemoteDataSource;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.network.request.CallbackSubscriber;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

import rx.Subscription;

public class CloudErrorCheckInterceptor extends BaseTokenErrorCheckInterceptor {

    @Override
    public String getInterceptorName() {
        return "CloudErrorCheckInterceptor";
    }

    @Override
    public BaseTokenErrorHandleResponse parseTokenResponse(String url, String inputData) {
        // Gson maps the raw string onto code and message; the url argument plays no part in
        // parsing.
        return new Gson().fromJson(inputData, CloudErrorHandleResponse.class);
    }

    @Override
    protected Response proceedWithToken(Interceptor.Chain chain, Response response, String token, int type) throws IOException {
        // header() replaces any existing "token" header rather than adding a second one.
        Request newRequest = chain.request().newBuilder()
                .header("token", token)
                .build();
        // The failed response is closed before the chain is called again, because its body is
        // never handed on once a retry is made.
        if (response != null && response.body() != null) {
            response.body().close();
        }
        return chain.proceed(newRequest);
    }

    @Override
    protected RetryDecision requestTokenRefresh(int type) {
        return requestNewToken();
    }


    @Override
    public BaseTokenErrorHandleResponse parseErrorResponse(Response response, int type) throws IOException {
        ResponseBody body = response.body();
        if (null == body) return null;
        // Requesting Long.MAX_VALUE buffers the whole body. Reading from a clone of the buffer
        // leaves the original bytes in place, so the body can still be read downstream. The
        // charset comes from Content-Type and falls back to UTF-8.
        body.source().request(Long.MAX_VALUE);
        String bodyStr = body.source().buffer().clone().readString(body.contentType() != null ? body.contentType().charset(Util.UTF_8) : Util.UTF_8);
        return new Gson().fromJson(bodyStr, CloudErrorHandleResponse.class);
    }

    /**
     * 判断错误类型
     *
     * @return 0: 是正常错误
     * 1: 是token错误，type=1
     */
    @Override
    public int errorKindOf(BaseTokenErrorHandleResponse baseResponse) {
        // A null or successful response gives 0. For example, code 30001 fails isSuccess,
        // getErrCode returns "30001", and the result is 1; code 500 gives 0.
        if (baseResponse != null && !baseResponse.isSuccess()) {
            if ("403".equals(baseResponse.getErrCode())
                    || "30001".equals(baseResponse.getErrCode())) {
                return 1;
            }
        }
        return 0;
    }

    public RetryDecision requestNewToken() {
        // Cancelling the earlier refresh leaves only one subscriber able to write to the shared
        // token state.
        if (refreshSubscription != null) refreshSubscription.unsubscribe();
        // This decision object is returned to the caller and filled in by the subscriber
        // callbacks: the token on success, or retry type 2 when the token is empty or any step
        // fails.
        final RetryDecision decision = new RetryDecision();
        // The ticket from getLoginTicket feeds requestHbcToken; each step is unwrapped by
        // ucIntCodeTransformer, so a failure at either step reaches handleError.
        refreshSubscription = UserCenterRemoteDataSource.getInstance().getLoginTicket()
                .compose(ApiRequestFactory.<LoginInfoData>ucIntCodeTransformer())
                .flatMap(loginInfoData -> UserCenterRemoteDataSource.getInstance().requestHbcToken(loginInfoData.getTicket()))
                .compose(ApiRequestFactory.<HBCToken>ucIntCodeTransformer())
                .subscribe(new CallbackSubscriber<HBCToken>() {

                    @Override
                    public void onNext(HBCToken hbcToken) {
                        super.onNext(hbcToken);
                        handleToken(hbcToken);
                    }

                    public void handleToken(HBCToken hbcTokenData) {
                        // A null token object leaves the decision untouched, while a present but
                        // empty token marks it with retry type 2.
                        if (hbcTokenData != null) {
                            if (!TextUtils.isEmpty(hbcTokenData.getToken())) {
                                decision.setToken(hbcTokenData.getToken());
                                // Storing the token in AccountHelper makes it visible to
                                // checkPublicTradeListRequest and to later requests.
                                AccountHelper.getInstance().setHbcToken(hbcTokenData.getToken());
                            } else {
                                decision.setRetryType(2);
                            }
                        }
                    }

                    @Override
                    public void handleError(Throwable e) {
                        super.handleError(e);
                        decision.setRetryType(2);
                    }
                });
        return decision;

    }


    // 已登录但没有云端token时，公共成交列表请求返回1
    @Override
    public int checkPublicTradeListRequest(Interceptor.Chain chain) {
        // A logged-out user always gives 0, whatever the URL.
        if (!AccountHelper.getInstance().isLogin()) {
            return 0;
        }
        try {
            // Example: logged in, with an empty stored HBC token and the URL
            // ".../data/trade/list/public?page=1", the method returns 1.
            if (TextUtils.isEmpty(AccountHelper.getInstance().getHbcToken())
                    && chain.request().url().toString().contains("/data/trade/list/public")) {
                return 1;
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }


    private Subscription refreshSubscription;


    /**
     * Gson maps the body here; getErrCode turns the int code into a string so it can be compared
     * with string codes.
     */
    public static class CloudErrorHandleResponse extends BaseTokenErrorHandleResponse {
        private int code;
        private String message;

        @Override
        public boolean isTokenError() {
            // Matches the same two codes as errorKindOf, but without the success check.
            return getCode() == 403 || getCode() == 30001;
        }

        @Override
        public boolean isSuccess() {
            // Only 200 counts as success; a body without a code field deserializes to 0 and so
            // counts as failed.
            return code == 200;
        }

        @Override
        public String getStatus() {
            return "";
        }

        @Override
        public String getErrCode() {
            return code + "";
        }

        @Override
        public String getErrMsg() {
            return message;
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

    }
}
