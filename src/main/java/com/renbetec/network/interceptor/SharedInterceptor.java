/*
 * Adds the php token as the HB-OLD-TOKEN header to every request while one is stored. A null or
 * empty token forwards the request unchanged.
 */
package com.renbetec.network.interceptor;

import android.text.TextUtils;

import com.renbetec.account.helper.AccountHelper;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the php (old site) token of the login as HB-OLD-TOKEN.
 */
public class SharedInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String token = AccountHelper.getInstance().getPhpToken();
        // No token, whether null or empty, means the header is left off entirely.
        if (!TextUtils.isEmpty(token)) {
            // Any HB-OLD-TOKEN already present is replaced by header().
            request = request.newBuilder().header("HB-OLD-TOKEN", token).build();
        }
        return chain.proceed(request);
    }
}
