/*
 * Rewrites the headers of each outgoing request with language, connection, app type, platform,
 * content type, app details and device details. set replaces any value the request already carried
 * for that name, so these override headers given per call.
 */
package com.renbetec.baselib.network.interceptor;

import android.os.Build;

import com.renbetec.baselib.config2.GlobalConfig;
import com.renbetec.baselib.config2.HeaderNames;
import com.renbetec.baselib.util.LocaleManager;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeaderInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        Headers.Builder builder = originalRequest.headers().newBuilder();
        //language
        builder.set("Accept-Language", LocaleManager.getInstance().getStoredHeader());
        //keep connection
        builder.set("Connection", "keep-alive");
        builder.set("appType", "1");
        builder.set("platform", "app");
        builder.set("Content-Type", "application/json;charset=UTF-8");
        builder.set("appVersion", String.valueOf(GlobalConfig.getTimeout()));
        //website
        builder.set("Huobi-Website", "exchange.example");

        // If a HeaderNames value equals a name set above, this later set overwrites the earlier
        // value.
        builder.set(HeaderNames.appTypeHeader, "1");
        builder.set(HeaderNames.appClientHeader, "2");
        builder.set(HeaderNames.appVersionHeader, GlobalConfig.getLocale());
        builder.set(HeaderNames.osVersionHeader, Build.VERSION.RELEASE);
        builder.set(HeaderNames.deviceTypeHeader, Build.MODEL);
        // Same value as Accept-Language.
        builder.set(HeaderNames.deviceLangHeader, LocaleManager.getInstance().getStoredHeader());

        // OkHttp requests are immutable, so a copy carrying the new headers is built and sent on.
        Request compressedRequest = originalRequest.newBuilder()
                .headers(builder.build())
                .build();
        return chain.proceed(compressedRequest);
    }
}
