/*
 * Replaces any User-Agent on each request with the value from UserAgentUtils.getUserAgent() before
 * passing the request on.
 */
package com.renbetec.baselib.network.interceptor;

import com.renbetec.baselib.util.UserAgentUtils;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class UserAgentInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // In createLoggingClientBuilder this runs after HeaderInterceptor, so this User-Agent is
        // the one sent and logged.
        Headers.Builder builder = request.headers().newBuilder()
                .removeAll("User-Agent")
                .set("User-Agent", UserAgentUtils.getUserAgent());
        // The request is copied with the new headers because OkHttp requests cannot be changed in
        // place.
        Request requestWx = request.newBuilder()
                .headers(builder.build())
                .build();
        return chain.proceed(requestWx);
    }
}
