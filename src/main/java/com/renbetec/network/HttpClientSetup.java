/*
 * Builds and registers the app's named OkHttp clients, one per backend key such as "old", "pro" or
 * "domain". initClients configures logging and then hands each configure method a fresh logging
 * builder from HttpClientFactory. Each method adds its own interceptor chain, builds the client
 * and registers it under a fixed key. OkHttp runs application interceptors in the order they are
 * added. So the error-check interceptor added first sees each request first and each response
 * last, after the header and user-agent interceptors have run. Only the domain client has no error
 * check, and it uses short timeouts.
 */
package com.renbetec.network;

import com.renbetec.baselib.network.HttpClientFactory;
import com.renbetec.baselib.network.interceptor.HeaderInterceptor;
import com.renbetec.baselib.network.interceptor.UserAgentInterceptor;
import com.renbetec.currencyconfig.pricing.AppConfigUtil;
import com.renbetec.network.interceptor.CloudErrorCheckInterceptor;
import com.renbetec.network.interceptor.CommonInterceptor;
import com.renbetec.network.interceptor.ErrorCheckInterceptor;
import com.renbetec.network.interceptor.EtfErrorCheckInterceptor;
import com.renbetec.network.interceptor.EtfInterceptor;
import com.renbetec.network.interceptor.HbcInterceptor;
import com.renbetec.network.interceptor.OtcErrorCheckInterceptor;
import com.renbetec.network.interceptor.OtcInterceptor;
import com.renbetec.network.interceptor.ProInterceptor;
import com.renbetec.network.interceptor.SecondaryInterceptor;
import com.renbetec.network.interceptor.SharedInterceptor;
import com.renbetec.network.interceptor.UserCenterInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class HttpClientSetup {

    /**
     * Each configure call gets its own builder because addInterceptor changes the builder it is
     * called on. Sharing one builder would carry every earlier chain into later clients.
     * Registration follows call order, twelve keys in all.
     */
    public static final void initClients() {
        HttpClientFactory.configureLogging();
        HttpClientSetup.configureOld(HttpClientFactory.createLoggingClientBuilder(true));
        HttpClientSetup.configureDawn(HttpClientFactory.createLoggingClientBuilder(true));
        HttpClientSetup.configurePro(HttpClientFactory.createLoggingClientBuilder(true));
        HttpClientSetup.configureHbc(HttpClientFactory.createLoggingClientBuilder(true));
        HttpClientSetup.configureHadax(HttpClientFactory.createLoggingClientBuilder(true));
        HttpClientSetup.configurePhp(HttpClientFactory.createLoggingClientBuilder(true));
        HttpClientSetup.configureUserCenter(HttpClientFactory.createLoggingClientBuilder(true));
        HttpClientSetup.configureUserCenterEos(HttpClientFactory.createLoggingClientBuilder(true));
        HttpClientSetup.configureOtc(HttpClientFactory.createLoggingClientBuilder(true));
        HttpClientSetup.configureEtf(HttpClientFactory.createLoggingClientBuilder(true));
        HttpClientSetup.configureDomain(HttpClientFactory.createLoggingClientBuilder(true));
        HttpClientSetup.configureHbSecondary(HttpClientFactory.createLoggingClientBuilder(true));
    }

    private static void configureOld(OkHttpClient.Builder builder) {
        // SharedInterceptor sits between the error check and CommonInterceptor. It acts on the
        // request before the common one and on the response after it.
        OkHttpClient client = builder
                .addInterceptor(new ErrorCheckInterceptor())
                .addInterceptor(new SharedInterceptor())
                .addInterceptor(new CommonInterceptor())
                .addInterceptor(new UserAgentInterceptor())
                .build();
        HttpClientFactory.registerClient("old", client);
    }

    private static void configureDawn(OkHttpClient.Builder builder) {
        // Same shape as "old", but with the base library's HeaderInterceptor in place of
        // SharedInterceptor.
        OkHttpClient client = builder
                .addInterceptor(new ErrorCheckInterceptor())
                .addInterceptor(new HeaderInterceptor())
                .addInterceptor(new CommonInterceptor())
                .addInterceptor(new UserAgentInterceptor())
                .build();
        HttpClientFactory.registerClient("dawn", client);
    }

    private static void configurePro(OkHttpClient.Builder builder) {
        OkHttpClient client = builder
                .addInterceptor(new ErrorCheckInterceptor())
                .addInterceptor(new ProInterceptor())
                .addInterceptor(new CommonInterceptor())
                .addInterceptor(new UserAgentInterceptor())
                .build();
        HttpClientFactory.registerClient("pro", client);
    }

    private static void configureHbc(OkHttpClient.Builder builder) {
        // Unlike the other chains, "hbc" uses CloudErrorCheckInterceptor and places HbcInterceptor
        // after CommonInterceptor, so HbcInterceptor sees the request after the common one has
        // run.
        OkHttpClient client = builder
                .addInterceptor(new CloudErrorCheckInterceptor())
                .addInterceptor(new CommonInterceptor())
                .addInterceptor(new HbcInterceptor())
                .addInterceptor(new UserAgentInterceptor())
                .build();
        HttpClientFactory.registerClient("hbc", client);
    }

    private static void configureHadax(OkHttpClient.Builder builder) {
        // "hadax" gets exactly the same chain as "pro"; only the registered key differs.
        OkHttpClient client = builder
                .addInterceptor(new ErrorCheckInterceptor())
                .addInterceptor(new ProInterceptor())
                .addInterceptor(new CommonInterceptor())
                .addInterceptor(new UserAgentInterceptor())
                .build();
        HttpClientFactory.registerClient("hadax", client);
    }

    private static void configurePhp(OkHttpClient.Builder builder) {
        // The "php" chain is identical to "hb_secondary": both stack the shared and secondary
        // interceptors ahead of the common one.
        OkHttpClient client = builder
                .addInterceptor(new ErrorCheckInterceptor())
                .addInterceptor(new SharedInterceptor())
                .addInterceptor(new SecondaryInterceptor())
                .addInterceptor(new CommonInterceptor())
                .addInterceptor(new UserAgentInterceptor())
                .build();
        HttpClientFactory.registerClient("php", client);
    }

    private static void configureUserCenter(OkHttpClient.Builder builder) {
        OkHttpClient client = builder
                .addInterceptor(new ErrorCheckInterceptor())
                .addInterceptor(new UserCenterInterceptor())
                .addInterceptor(new CommonInterceptor())
                .addInterceptor(new UserAgentInterceptor())
                .build();
        HttpClientFactory.registerClient("user_center", client);
    }

    private static void configureUserCenterEos(OkHttpClient.Builder builder) {
        OkHttpClient client;
        // On the Labuan platform the chain has no CommonInterceptor. Elsewhere CommonInterceptor
        // is added last, after the user-agent interceptor, which is the reverse of its place in
        // the other chains.
        if (AppConfigUtil.isLabuanPlatform()) {
            client = builder
                    .addInterceptor(new ErrorCheckInterceptor())
                    .addInterceptor(new UserCenterInterceptor())
                    .addInterceptor(new UserAgentInterceptor())
                    .build();
        } else {
            client = builder
                    .addInterceptor(new ErrorCheckInterceptor())
                    .addInterceptor(new UserCenterInterceptor())
                    .addInterceptor(new UserAgentInterceptor())
                    .addInterceptor(new CommonInterceptor())
                    .build();
        }

        HttpClientFactory.registerClient("user_center_eos", client);
    }

    private static void configureOtc(OkHttpClient.Builder builder) {
        // OtcErrorCheckInterceptor is added first, so it sees the response after the shared, OTC,
        // common and user-agent interceptors have all run.
        OkHttpClient client = builder
                .addInterceptor(new OtcErrorCheckInterceptor())
                .addInterceptor(new SharedInterceptor())
                .addInterceptor(new OtcInterceptor())
                .addInterceptor(new CommonInterceptor())
                .addInterceptor(new UserAgentInterceptor())
                .build();
        HttpClientFactory.registerClient("otc", client);
    }

    private static void configureEtf(OkHttpClient.Builder builder) {
        // The ETF chain swaps in its own error check and EtfInterceptor but keeps the common and
        // user-agent interceptors at the end.
        OkHttpClient client = builder
                .addInterceptor(new EtfErrorCheckInterceptor())
                .addInterceptor(new EtfInterceptor())
                .addInterceptor(new CommonInterceptor())
                .addInterceptor(new UserAgentInterceptor())
                .build();
        HttpClientFactory.registerClient("etf", client);
    }

    private static void configureDomain(OkHttpClient.Builder builder) {
        // The 5-second connect, read and write timeouts override whatever the factory builder set.
        // No error-check interceptor is added here.
        OkHttpClient client = builder
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.SECONDS)
                .addInterceptor(new CommonInterceptor())
                .addInterceptor(new UserAgentInterceptor())
                .build();
        HttpClientFactory.registerClient("domain", client);
    }

    private static void configureHbSecondary(OkHttpClient.Builder builder) {
        // Registered last, under "hb_secondary", with the same chain as "php".
        OkHttpClient client = builder
                .addInterceptor(new ErrorCheckInterceptor())
                .addInterceptor(new SharedInterceptor())
                .addInterceptor(new SecondaryInterceptor())
                .addInterceptor(new CommonInterceptor())
                .addInterceptor(new UserAgentInterceptor())
                .build();
        HttpClientFactory.registerClient("hb_secondary", client);
    }

}
