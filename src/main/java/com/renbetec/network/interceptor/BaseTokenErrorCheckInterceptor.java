package com.renbetec.network.interceptor;

import android.text.TextUtils;

import com.renbetec.account.helper.AccountHelper;
import com.renbetec.baselib.network.response.IResponse;
import com.renbetec.baselib.util.Logger;
import com.renbetec.baselib.util.MainThreadHandler;
import com.renbetec.baselib.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

/**
 * Token check of one backend, in the manner of ErrorCheckInterceptor: a successful HTTP response
 * whose body is a token error (errorKindOf 1), or a request the backend needs a token for
 * (checkPublicTradeListRequest 1), gets a fresh token and one retry with it; a token error left
 * after that clears the login and posts TokenErrorEvent.
 */
public abstract class BaseTokenErrorCheckInterceptor implements Interceptor {

    public abstract String getInterceptorName();

    public abstract BaseTokenErrorHandleResponse parseTokenResponse(String url, String inputData);

    protected abstract Response proceedWithToken(Interceptor.Chain chain, Response response, String token, int type) throws IOException;

    protected abstract RetryDecision requestTokenRefresh(int type);

    public abstract BaseTokenErrorHandleResponse parseErrorResponse(Response response, int type) throws IOException;

    public abstract int errorKindOf(BaseTokenErrorHandleResponse baseResponse);

    public abstract int checkPublicTradeListRequest(Interceptor.Chain chain);

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        ResponseBody body = response.body();
        if (!response.isSuccessful() || body == null) return response;
        try {
            body.source().request(Long.MAX_VALUE);
            String bodyStr = body.source().buffer().clone().readString(body.contentType() != null ? body.contentType().charset(Util.UTF_8) : Util.UTF_8);
            BaseTokenErrorHandleResponse result = parseTokenResponse(chain.request().url().toString(), bodyStr);
            int type = Math.max(errorKindOf(result), checkPublicTradeListRequest(chain));
            if (type == 0) return response;
            String token = requestTokenRefresh(type).token;
            if (!TextUtils.isEmpty(token)) {
                response = proceedWithToken(chain, response, token, type);
                result = parseErrorResponse(response, type);
            }
            if (result != null && result.isTokenError()) {
                Logger.info(getInterceptorName(), "token error " + result.getErrCode());
                // As ErrorCheckInterceptor: logout first, the event 200 ms later on the main thread.
                final String errCode = result.getErrCode(), errMsg = result.getErrMsg();
                AccountHelper.getInstance().clearLoginInfo();
                MainThreadHandler.getInstance().postDelayed(() -> EventBus.getDefault().post(new TokenErrorEvent(errCode, errMsg)), 200);
                if (!TextUtils.isEmpty(errMsg)) {
                    ToastUtils.showCustomShort(errMsg);
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return response;
    }

    /**
     * Outcome of a token refresh: the new token, or retry type 2 when none was had.
     */
    public static class RetryDecision {
        private String token;
        private int retryType;

        public void setToken(String token) {
            this.token = token;
        }

        public void setRetryType(int retryType) {
            this.retryType = retryType;
        }
    }

    public abstract static class BaseTokenErrorHandleResponse implements IResponse {

        public abstract boolean isTokenError();

        public abstract String getStatus();

        public abstract String getErrCode();

        public abstract String getErrMsg();
    }
}
