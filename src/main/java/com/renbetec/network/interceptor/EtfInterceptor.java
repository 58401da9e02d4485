/*
 * Attaches the pro account's token as HB-PRO-TOKEN to every request on the ETF client.
 */
package com.renbetec.network.interceptor;

import android.text.TextUtils;

import com.renbetec.account.helper.AccountHelper;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * ETF runs on the pro account: sends the pro token as HB-PRO-TOKEN.
 */
public class EtfInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String token = AccountHelper.getInstance().getProToken();
        // With no token stored, the request goes out unchanged and without the header. When a
        // token is present, the header replaces any earlier value.
        if (!TextUtils.isEmpty(token)) {
            request = request.newBuilder().header("HB-PRO-TOKEN", token).build();
        }
        return chain.proceed(request);
    }
}
