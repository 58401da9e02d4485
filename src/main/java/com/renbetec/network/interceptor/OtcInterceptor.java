/*
 * Adds the user center token as the HB-UC-TOKEN header to each outgoing request. When no token is
 * present, the request passes on untouched.
 */
package com.renbetec.network.interceptor;

import android.text.TextUtils;

import com.renbetec.account.helper.AccountHelper;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The OTC backend takes the user center login: sends it as HB-UC-TOKEN.
 */
public class OtcInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String token = AccountHelper.getInstance().getUcToken();
        // TextUtils.isEmpty covers both null and "", so a signed-out user sends no header.
        if (!TextUtils.isEmpty(token)) {
            // header() replaces any earlier HB-UC-TOKEN value rather than adding a second one.
            request = request.newBuilder().header("HB-UC-TOKEN", token).build();
        }
        return chain.proceed(request);
    }
}
