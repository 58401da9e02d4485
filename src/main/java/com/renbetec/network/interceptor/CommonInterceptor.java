/*
 * Adds two headers to each request: the channel from GlobalConfig and the stored language header.
 */
package com.renbetec.network.interceptor;

import com.renbetec.baselib.config2.GlobalConfig;
import com.renbetec.baselib.util.LocaleManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Headers every backend gets: the app channel and the user's language.
 */
public class CommonInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        // header() replaces any header of the same name already on the request instead of adding a
        // second one.
        return chain.proceed(chain.request().newBuilder()
                .header("HB-CHANNEL", String.valueOf(GlobalConfig.getChannel()))
                .header("Accept-Language", LocaleManager.getInstance().getStoredHeader())
                .build());
    }
}
