/*
 * Looks at every successful HTTP response body and routes it by host. User-center URLs are checked
 * for code 512, core-API URLs are mapped to an err-code and checked against a list of token-error
 * codes, and all other URLs are parsed as status/err-code bodies. In that last group, a numeric
 * status goes to a status-code check. Err-codes from the login/token group trigger a pro-token
 * fetch and retry, and "555" triggers a php-token fetch and retry. A confirmed token error clears
 * login info, posts a TokenErrorEvent to the main thread after 200 ms and shows the message as a
 * toast.
 */
package com.renbetec.network.interceptor;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.renbetec.account.helper.AccountHelper;
import com.renbetec.app.HuobiApplication;
import com.renbetec.baselib.config.ApiHosts;
import com.renbetec.baselib.network.response.IResponse;
import com.renbetec.baselib.network.response.UcIntCodeResponse;
import com.renbetec.baselib.util.Logger;
import com.renbetec.baselib.util.MainThreadHandler;
import com.renbetec.baselib.util.NumberUtils;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.network.token.PhpTokenFetcher;
import com.renbetec.network.token.ProTokenFetcher;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

/**
 * 请求只要失败，就检测一下是否是token失效状态
 * <p>
 * 若是进行PRO token 错误检测，那么在此检测
 */
public class ErrorCheckInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // The request is always sent first; responses that are not 2xx are returned untouched.
        Response response = chain.proceed(request);
        if (response != null && response.isSuccessful()) {
            ResponseBody responseBody = response.body();
            if (null == responseBody) return response;
            // The whole body is buffered and then read from a cloned buffer, so the caller can
            // still consume the body.
            responseBody.source().request(Long.MAX_VALUE);
            String bodyStr = "";
            try {
                bodyStr = responseBody.source().buffer().clone().readString(responseBody.contentType() != null ? responseBody.contentType().charset(Util.UTF_8) : Util.UTF_8);
                //通过接口地址判断服务端
                //Uc错误
                if (ApiHosts.isUcUrl(request.url().toString())) {
                    handleTokenLose(bodyStr, request.url().toString());
                    //Core-Api错误
                } else if (ApiHosts.isApiUrl(request.url().toString())) {
                    // Core-API bodies carry an int code. It is copied into an ErrorHandleResponse
                    // whose status stays null, so isSuccess is false and only the code decides.
                    // For example, code 403 becomes "403" and leads to notifyError.
                    UcIntCodeResponse ucIntCodeResponse = new Gson().fromJson(bodyStr, UcIntCodeResponse.class);
                    ErrorHandleResponse errorHandleResponse = new ErrorHandleResponse();
                    errorHandleResponse.setErrCode(String.valueOf(ucIntCodeResponse.getCode()));
                    errorHandleResponse.setErrMsg(ucIntCodeResponse.getMessage());
                    dispatchIfTokenError(errorHandleResponse);
                    //PHP错误
                } else {
                    ErrorHandleResponse errorHandleResponse = new Gson().fromJson(bodyStr, ErrorHandleResponse.class);
                    // A numeric status such as "10001" goes to the status check. Status "0" also
                    // goes there but counts as success, so nothing happens; "ok" falls through to
                    // err-code handling.
                    if (NumberUtils.isDecimal(errorHandleResponse.getStatus())) {
                        dispatchStatusError(errorHandleResponse);
                    } else {
                        int errorKind = classifyErrorCode(errorHandleResponse);
                        if (errorKind == 1) {
                            Logger.info("ProToken", "1 . token is error url [" + request.url().toString() + "]");
                            // A non-null retry result is passed up the chain in place of the first
                            // response.
                            Response retryResponse = retryWithProToken(chain, response, errorHandleResponse);
                            if (retryResponse != null) {
                                return retryResponse;
                            }
                        } else if (errorKind == 2) {
                            final Response retryResponse = retryWithPhpToken(chain, response, errorHandleResponse);
                            if (retryResponse != null) {
                                return retryResponse;
                            }
                        } else {
                            // Kind 0 still goes through the dispatch list, which also holds "403".
                            dispatchIfTokenError(errorHandleResponse);
                        }
                    }
                }
            } catch (Exception e) {
                // Parse failures, including null results from Gson, end up here; the first
                // response is then returned.
                Logger.logException(e);
            }
        }
        return response;
    }

    //php token是否失效，从而用新的token重试
    private Response retryWithPhpToken(Chain chain, Response response, ErrorHandleResponse errorHandleResponse) throws IOException {
        //通过老的Token 去重试
        PhpTokenFetcher phpTokenFetcher = new PhpTokenFetcher();
        // The fetch result is read straight away; an empty or null token counts as a failed fetch.
        String phpToken = phpTokenFetcher.fetchPhpToken();
        if (TextUtils.isEmpty(phpToken)) {
            // The request URL is recorded under PHP_TOKEN_GET_FAIL before the original "555" error
            // is dispatched, which leads to notifyError.
            if (errorHandleResponse != null) {
                Map<String, String> reportMap = new ArrayMap<>();
                reportMap.put("PHP_TOKEN_GET_FAIL", chain.request().url().toString());
                errorHandleResponse.reportMap = reportMap;
            }
            dispatchIfTokenError(errorHandleResponse);
        } else {
            // The original request is resent with the new token in the HB-OLD-TOKEN header, and
            // the retry's own body is then checked for token errors.
            final Response retryRepsone = phpTokenFetcher.proceedWithOldToken(chain, response, phpToken);
            ErrorHandleResponse retryResponse = parseErrorBody(retryRepsone);
            if (retryRepsone == null || retryResponse == null) {
                dispatchIfTokenError(errorHandleResponse);
            } else {
                dispatchIfTokenError(retryResponse);
                // The retry response is returned even when its body reports an error, since that
                // error has already been dispatched.
                return retryRepsone;
            }
        }
        // Null tells intercept to keep the first response.
        return null;
    }

    //pro token是否失效，从而用新的token重试
    private Response retryWithProToken(Chain chain, Response response, ErrorHandleResponse errorHandleResponse) throws IOException {
        ProTokenFetcher proTokenFetcher = new ProTokenFetcher();
        // Follows the same steps as the php path, using ProTokenFetcher and the HB-PRO-TOKEN
        // header.
        String proToken = proTokenFetcher.fetchProToken();

        Logger.info("ProToken", "2 . getProToken token is " + (TextUtils.isEmpty(proToken) ? "empty" : "obtained") + " url [" + chain.request().url().toString() + "]");

        if (TextUtils.isEmpty(proToken)) {
            if (errorHandleResponse != null) {
                Map<String, String> reportMap = new ArrayMap<>();
                // The URL is recorded under PRO_TOKEN_GET_FAIL, so the failed fetch is carried on
                // the error that is dispatched.
                reportMap.put("PRO_TOKEN_GET_FAIL", chain.request().url().toString());
                errorHandleResponse.reportMap = reportMap;
            }
            dispatchIfTokenError(errorHandleResponse);
        } else {//pro token不空，重试
            final Response retryRepsone = proTokenFetcher.proceedWithProToken(chain, response, proToken);
            ErrorHandleResponse retryResponse = parseErrorBody(retryRepsone);
            // If the retry body cannot be parsed, the original error is dispatched instead of the
            // retry's.
            if (retryRepsone == null || retryResponse == null) {
                Logger.info("ProToken", "4.3 . auto retry utl [" + chain.request().url().toString() + "]");
                dispatchIfTokenError(errorHandleResponse);
            } else {
                Logger.info("ProToken", "4.1 . auto retry utl [" + chain.request().url().toString() + "] retryRep = " + retryResponse.getErrCode() + " retryRep = " + retryResponse.getErrMsg());
                dispatchIfTokenError(retryResponse);
                Logger.info("ProToken", "4.2 . auto retry utl [" + chain.request().url().toString() + "]");
                return retryRepsone;
            }
        }
        return null;
    }

    /**
     * Buffers and clones the same way as intercept, so the returned response's body can still be
     * read by the caller.
     */
    private ErrorHandleResponse parseErrorBody(Response response) throws IOException {
        ResponseBody retryResponseBody = response.body();
        if (retryResponseBody == null) return null;
        retryResponseBody.source().request(Long.MAX_VALUE);
        String retryBodyStr = retryResponseBody.source().buffer().clone().readString(retryResponseBody.contentType() != null ? retryResponseBody.contentType().charset(Util.UTF_8) : Util.UTF_8);
        return new Gson().fromJson(retryBodyStr, ErrorHandleResponse.class);
    }

    private void handleTokenLose(String bodyStr, String url) {
        // The "data" field is skipped, so its shape has no effect on parsing the code and message.
        UcIntCodeResponse ucIntCodeResponse = new GsonBuilder()
                .setExclusionStrategies(new ExclusionStrategy() {
                    @Override
                    public boolean shouldSkipField(FieldAttributes f) {
                        return "data".equals(f.getName());
                    }

                    @Override
                    public boolean shouldSkipClass(Class<?> clazz) {
                        return false;
                    }
                })
                .create().fromJson(bodyStr, UcIntCodeResponse.class);
        if (!ucIntCodeResponse.isSuccess()) {
            // Only a failed body with code 512 leads to a logout; the report records the URL under
            // TOKEN_LOSE.
            if (512 == ucIntCodeResponse.getCode()) {
                Map<String, String> report = new ArrayMap<>();
                report.put("TOKEN_LOSE", url);
                postErrorEvent(String.valueOf(ucIntCodeResponse.getCode()), ucIntCodeResponse.getMessage(), report);
            }
        }
    }

    private void dispatchIfTokenError(ErrorHandleResponse errorHandleResponse) {
        // Does nothing for a null response, a successful one or one without an err-code; the
        // switch matches strings exactly and is case-sensitive.
        if (null != errorHandleResponse && !errorHandleResponse.isSuccess() && null != errorHandleResponse.getErrCode()) {
            switch (errorHandleResponse.getErrCode()) {
                case "login-required":
                case "login-failed":
                case "token-not-exist":
                case "token-not-valid":
                case "uc-invalid-identity":
                case "555":
                case "403":
                    notifyError(errorHandleResponse);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * @return 0: 是正常错误
     * 1: 是token错误，type=1
     * 2: 是token错误，type=2
     */
    private int classifyErrorCode(ErrorHandleResponse errorHandleResponse) {
        // Returns 1 for the five login/token codes, 2 for "555" and 0 for everything else,
        // including "403", which dispatchIfTokenError handles directly.
        if (null != errorHandleResponse && !errorHandleResponse.isSuccess() && null != errorHandleResponse.getErrCode()) {
            switch (errorHandleResponse.getErrCode()) {
                case "login-required":
                case "login-failed":
                case "token-not-exist":
                case "token-not-valid":
                case "uc-invalid-identity":
                    return 1;
                case "555":
                    return 2;

                default:
            }
        }
        return 0;
    }

    private void dispatchStatusError(ErrorHandleResponse errorHandleResponse) {
        if (null != errorHandleResponse && !errorHandleResponse.isSuccess()) {
            // Only statuses that pass NumberUtils.isDecimal reach this point; a parse exception
            // here is caught by intercept.
            int errorCode = Integer.parseInt(errorHandleResponse.getStatus());
            switch (errorCode) {
                case 10001:
                case -7:
                case 10017:
                case -9:
                    // Only these four status codes log the user out; every other failing status is
                    // ignored.
                    notifyError(errorHandleResponse);
                    break;
                default:
                    break;
            }
        }
    }

    private void notifyError(ErrorHandleResponse errorHandleResponse) {
        // Passes on the reportMap set by the retry methods, or null if none was set.
        postErrorEvent(errorHandleResponse.errCode, errorHandleResponse.errMsg, errorHandleResponse.reportMap);
    }

    private void postErrorEvent(final String errCode, final String errMsg, Map<String, String> seConfig) {
        // Login info is cleared right away, while the event is posted on the main thread 200 ms
        // later.
        AccountHelper.getInstance().clearLoginInfo();
        MainThreadHandler.getInstance().postDelayed(() -> EventBus.getDefault().post(new TokenErrorEvent(errCode, errMsg)), 200);

        // The toast is shown only when there is a non-empty message.
        if (!TextUtils.isEmpty(errMsg)) {
            ToastUtils.showCustomShort(HuobiApplication.getInstance2(), errMsg);
        }

        if (seConfig != null && !seConfig.isEmpty()) {
        }
    }

    /**
     * Gson fills status, err-code and err-msg from the body; reportMap is set only by the retry
     * methods when a token fetch fails.
     */
    public static class ErrorHandleResponse implements IResponse {
        private String status;

        @SerializedName("err-code")
        private String errCode;

        @SerializedName("err-msg")
        private String errMsg;

        private Map<String, String> reportMap;

        private String message;

        @Override
        public boolean isSuccess() {
            // Success means a status of "ok" in any case, or exactly "0"; a null or empty status
            // counts as failure.
            return (!TextUtils.isEmpty(status)) && (status.equalsIgnoreCase("ok") || status.equals("0"));
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getStatus() {
            return status;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getErrCode() {
            return errCode;
        }

        public void setErrCode(String errCode) {
            this.errCode = errCode;
        }

        public String getErrMsg() {
            return errMsg;
        }

        public void setErrMsg(String errMsg) {
            this.errMsg = errMsg;
        }
    }

}
