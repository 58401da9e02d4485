/*
 * Gets a PHP token in two steps: it requests a user-center login ticket, then posts that ticket
 * with method "login" to the secondary KycService. The token is stored in AccountHelper and
 * returned. proceedWithOldToken resends the chain's request with the token in the HB-OLD-TOKEN
 * header after closing the earlier response's body.
 */
package com.renbetec.network.token;

import com.renbetec.account.helper.AccountHelper;
import com.renbetec.baselib.network.exceptions.APIStatusErrorException;
import com.renbetec.kyc.bean.PhpLogin;
import com.renbetec.kyc.service.KycService;
import com.renbetec.login.usercenter.data.source.bean.LoginInfoData;
import com.renbetec.login.usercenter.data.source.remote.UserCenterRemoteDataSource;
import com.renbetec.network.RequestParams;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.network.request.CallbackSubscriber;

import java.io.IOException;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import rx.Observable;
import rx.functions.Func1;

/**
 * php token获取工具类
 * 依次请求：
 * 1) uc获取ticket
 * 2) php登录接口
 */
public class PhpTokenFetcher {

    /**
     * 获取php token
     */
    public String fetchPhpToken() {
        // The token goes into a one-element array because the anonymous subscriber cannot assign a
        // local variable.
        final String[] loginInfoS = new String[1];
        // The ticket is unwrapped by ucIntCodeTransformer and the login result by
        // stringStatusTransformer, so an error at either step reaches the error handlers.
        UserCenterRemoteDataSource.getInstance().getLoginTicket()
                .compose(ApiRequestFactory.<LoginInfoData>ucIntCodeTransformer())
                .flatMap(new Func1<LoginInfoData, Observable<PhpLogin>>() {
                    @Override
                    public Observable<PhpLogin> call(LoginInfoData loginInfoData1) {
                        Map<String, Object> params = RequestParams.create().put("method", "login")
                                .put("ticket", loginInfoData1.getTicket())
                                .getParams();
                        return ApiRequestFactory.createSecondary(KycService.class).ucLogin(params).compose(ApiRequestFactory.<PhpLogin>stringStatusTransformer());
                    }
                }).subscribe(new CallbackSubscriber<PhpLogin>() {
                    @Override
                    public void onNext(PhpLogin result) {
                        super.onNext(result);
                        handleLogin(result);
                    }

                    public void handleLogin(PhpLogin Login) {
                        // The token is written both to the array read by the return statement and
                        // to AccountHelper.
                        loginInfoS[0] = Login.getToken();
                        AccountHelper.getInstance().setPhpToken(loginInfoS[0]);
                    }

                    @Override
                    public void handleApiError(APIStatusErrorException error) {
                        super.handleApiError(error);
                    }

                    @Override
                    public void handleError(Throwable e) {
                        super.handleError(e);
                    }
                });
        // Returns whatever onNext has stored by the time subscribe returns; after an error nothing
        // is written, so the result is null, which callers treat as a failed fetch.
        return loginInfoS[0];
    }

    /**
     * 用php token 重试
     */
    public Response proceedWithOldToken(Interceptor.Chain chain, Response response, String phpToken)
            throws IOException {
        // header() replaces any existing HB-OLD-TOKEN value.
        Request newRequest = chain.request().newBuilder()
                .header("HB-OLD-TOKEN", phpToken)
                .build();
        // The earlier response is closed here because the new response from proceed takes its
        // place.
        if (response != null && response.body() != null) {
            response.body().close();

        }
        return chain.proceed(newRequest);
    }
}
