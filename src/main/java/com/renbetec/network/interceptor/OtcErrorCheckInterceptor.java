/*
 * Decides whether an OTC response means the login is gone, and plugs that rule into
 * BaseTokenErrorCheckInterceptor. The response body is parsed into an OTCStatusResponse and
 * wrapped, and errorKindOf marks code "401" as kind 1. Nothing is retried or refreshed: the
 * response comes back unchanged and a default RetryDecision is returned. Public trade list checks
 * always report 0.
 */
package com.renbetec.network.interceptor;

import com.google.gson.Gson;
import com.renbetec.baselib.network.response.OTCStatusResponse;

import java.io.IOException;

import okhttp3.Response;

/**
 * OTC answers a lost login with code 401; it has no token of its own to refresh, so such an
 * answer ends the login.
 */
public class OtcErrorCheckInterceptor extends BaseTokenErrorCheckInterceptor {

    @Override
    public String getInterceptorName() {
        return "OtcErrorCheckInterceptor";
    }

    @Override
    public BaseTokenErrorHandleResponse parseTokenResponse(String url, String inputData) {
        // Gson returns null for an empty body, which yields no wrapped response at all.
        final OTCStatusResponse<?> r = new Gson().fromJson(inputData, OTCStatusResponse.class);
        return r == null ? null : new BaseTokenErrorHandleResponse() {
            @Override
            public boolean isTokenError() {
                // Compared from the literal side, so a missing errCode counts as no token error
                // rather than throwing.
                return "401".equals(r.getErrCode());
            }

            @Override
            public boolean isSuccess() {
                return r.isSuccess();
            }

            @Override
            public String getStatus() {
                // The OTC envelope has no status field, so an empty string stands in.
                return "";
            }

            @Override
            public String getErrCode() {
                return r.getErrCode();
            }

            @Override
            public String getErrMsg() {
                return r.getErrMsg();
            }
        };
    }

    @Override
    protected Response proceedWithToken(Chain chain, Response response, String token, int type) {
        // With no token to swap in, the original response is handed back as is.
        return response;
    }

    @Override
    protected RetryDecision requestTokenRefresh(int type) {
        return new RetryDecision();
    }

    @Override
    public BaseTokenErrorHandleResponse parseErrorResponse(Response response, int type) throws IOException {
        return null;
    }

    @Override
    public int errorKindOf(BaseTokenErrorHandleResponse baseResponse) {
        // A null parse result is kind 0, so only a parsed body carrying "401" is treated as a
        // token error.
        return baseResponse != null && baseResponse.isTokenError() ? 1 : 0;
    }

    @Override
    public int checkPublicTradeListRequest(Chain chain) {
        return 0;
    }
}
