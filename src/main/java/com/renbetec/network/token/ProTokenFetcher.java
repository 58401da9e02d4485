/*
 * Gets a pro token in two steps: it requests a user-center login ticket, then exchanges it with
 * requestProToken. The token is stored in AccountHelper and returned. proceedWithProToken resends
 * the chain's request with the token in the HB-PRO-TOKEN header after closing the earlier
 * response's body.
 */
package com.renbetec.network.token;

import com.renbetec.account.helper.AccountHelper;
import com.renbetec.baselib.network.exceptions.APIStatusErrorException;
import com.renbetec.login.usercenter.data.source.bean.LoginInfoData;
import com.renbetec.login.usercenter.data.source.bean.ProUserToken;
import com.renbetec.login.usercenter.data.source.remote.UserCenterRemoteDataSource;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.network.request.CallbackSubscriber;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import rx.Observable;
import rx.functions.Func1;

/**
 * Pro的token获取工具类
 * 依次请求：
 * 1) uc获取ticket
 * 2) uc-pro登录接口，拿到pro token
 * <p>
 * 用pro token 重试
 */
public class ProTokenFetcher {

    /**
     * 获取pro token
     */
    public String fetchProToken() {
        // A one-element array lets the anonymous subscriber hand the token back to this method.
        final String[] loginInfoS = new String[1];
        UserCenterRemoteDataSource.getInstance().getLoginTicket()
                .compose(ApiRequestFactory.<LoginInfoData>ucIntCodeTransformer())
                .flatMap(new Func1<LoginInfoData, Observable<ProUserToken>>() {
                    @Override
                    public Observable<ProUserToken> call(LoginInfoData loginInfoData) {
                        // The ticket from the first call is passed on, and the reply is unwrapped
                        // by stringStatusTransformer.
                        return UserCenterRemoteDataSource.getInstance().requestProToken(loginInfoData.getTicket())
                                .compose(ApiRequestFactory.<ProUserToken>stringStatusTransformer());
                    }
                }).subscribe(new CallbackSubscriber<ProUserToken>() {
                    @Override
                    public void onNext(ProUserToken result) {
                        super.onNext(result);
                        handleToken(result);
                    }

                    public void handleToken(ProUserToken Token) {
                        loginInfoS[0] = Token.getToken();
                        // The same token is written to AccountHelper and to the array.
                        AccountHelper.getInstance().setProToken(loginInfoS[0]);
                    }

                    @Override
                    public void handleApiError(APIStatusErrorException error) {
                        // Errors are only printed and the array is left unset, so fetchProToken
                        // returns null.
                        error.printStackTrace();
                    }

                    @Override
                    public void handleError(Throwable e) {
                        e.printStackTrace();
                    }
                });
        // Returns the value stored by the time subscribe returns, or null if onNext has not run.
        return loginInfoS[0];
    }

    /**
     * 用pro token 重试
     */
    public Response proceedWithProToken(Interceptor.Chain chain, Response response, String proToken)
            throws IOException {
        // header() replaces any existing HB-PRO-TOKEN value before the request is sent again.
        Request newRequest = chain.request().newBuilder()
                .header("HB-PRO-TOKEN", proToken)
                .build();
        if (response != null && response.body() != null) {
            response.body().close();
        }
        return chain.proceed(newRequest);
    }
}
