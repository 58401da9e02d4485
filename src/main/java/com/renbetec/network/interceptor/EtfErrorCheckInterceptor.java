/*
 * Adapts BaseTokenErrorCheckInterceptor to ETF. A UcIntCodeResponse code of 403 counts as a token
 * error. Because no token refresh is available, the base never retries: it clears the login, posts
 * TokenErrorEvent and returns the original response.
 */
package com.renbetec.network.interceptor;

import com.google.gson.Gson;
import com.renbetec.baselib.network.response.UcIntCodeResponse;

import java.io.IOException;

import okhttp3.Response;

/**
 * ETF answers a lost login with code 403; it has no token of its own to refresh, so such an
 * answer ends the login.
 */
public class EtfErrorCheckInterceptor extends BaseTokenErrorCheckInterceptor {

    @Override
    public String getInterceptorName() {
        return "EtfErrorCheckInterceptor";
    }

    @Override
    public BaseTokenErrorHandleResponse parseTokenResponse(String url, String inputData) {
        // If the body is not JSON, Gson throws; the base intercept catches and logs this and
        // passes the response on.
        final UcIntCodeResponse<?> r = new Gson().fromJson(inputData, UcIntCodeResponse.class);
        return r == null ? null : new BaseTokenErrorHandleResponse() {
            @Override
            public boolean isTokenError() {
                return r.getCode() == 403;
            }

            @Override
            public boolean isSuccess() {
                return r.isSuccess();
            }

            @Override
            public String getStatus() {
                return "";
            }

            @Override
            public String getErrCode() {
                return String.valueOf(r.getCode());
            }

            @Override
            public String getErrMsg() {
                return r.getMessage();
            }
        };
    }

    @Override
    protected Response proceedWithToken(Chain chain, Response response, String token, int type) {
        return response;
    }

    @Override
    protected RetryDecision requestTokenRefresh(int type) {
        // The token stays null, so the base's isEmpty check skips proceedWithToken and
        // parseErrorResponse, and its first parse result decides the outcome.
        return new RetryDecision();
    }

    @Override
    public BaseTokenErrorHandleResponse parseErrorResponse(Response response, int type) throws IOException {
        return null;
    }

    @Override
    public int errorKindOf(BaseTokenErrorHandleResponse baseResponse) {
        // Returns type 1 for a 403 body and 0 otherwise, including when the parse gave null. Since
        // checkPublicTradeListRequest returns 0, this value alone decides whether the base acts.
        return baseResponse != null && baseResponse.isTokenError() ? 1 : 0;
    }

    @Override
    public int checkPublicTradeListRequest(Chain chain) {
        return 0;
    }
}
