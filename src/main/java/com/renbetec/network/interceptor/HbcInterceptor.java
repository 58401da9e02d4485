package com.renbetec.network.interceptor;

import android.text.TextUtils;

import com.renbetec.account.helper.AccountHelper;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the cloud (hbc) token of the login as "token", the header CloudErrorCheckInterceptor retries with.
 */
public class HbcInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String token = AccountHelper.getInstance().getHbcToken();
        if (!TextUtils.isEmpty(token)) {
            request = request.newBuilder().header("token", token).build();
        }
        return chain.proceed(request);
    }
}
