/*
 * Builds and holds the OkHttp clients the network layer uses. Callers get a builder from
 * createClientBuilder or createLoggingClientBuilder, add what they need, build it and store the
 * client under a name with registerClient. getClient then returns that client by name. Both
 * builders share one 50 MiB disk cache in the app's cache directory. The logging builder also
 * shares one persistent cookie jar and the static logging interceptor, whose level
 * configureLogging sets from GlobalConfig.
 */
package com.renbetec.baselib.network;

import com.franmontiel.persistentcookiejar.ClearableCookieJar;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.renbetec.baselib.config2.GlobalConfig;
import com.renbetec.baselib.core.BaseApplication;
import com.renbetec.baselib.network.interceptor.HeaderInterceptor;
import com.renbetec.baselib.network.interceptor.UserAgentInterceptor;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class HttpClientFactory {
    /**
     * Registry keyed by client name. Registering a second client under the same name replaces the
     * first, and the map has no locking.
     */
    private static Map<String, OkHttpClient> clients = new HashMap<>();

    /**
     * One instance shared by every client from createLoggingClientBuilder, so a level set through
     * configureLogging applies to all of them at once.
     */
    public static HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();

    /**
     * BODY logs the headers and bodies of each request and response, and NONE logs nothing. Until
     * this runs, the interceptor keeps OkHttp's default level of NONE.
     */
    public static final void configureLogging() {
        if (GlobalConfig.isEnabled()) {
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        } else {
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        }
    }

    private static ClearableCookieJar cookieJar;

    /**
     * One cookie jar for every client of createLoggingClientBuilder: the session cookies the
     * server sets (its login) go with the next requests, and the web screen copies them into its
     * pages.
     */
    public static ClearableCookieJar getCookieJar() {
        // Built on first use, so BaseApplication.getInstance() must be set by then. Because the
        // cookies are persisted through SharedPreferences, they outlive the process.
        if (cookieJar == null) {
            cookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(BaseApplication.getInstance()));
        }
        return cookieJar;
    }

    private static Cache cache;

    /**
     * Synchronized so that concurrent first calls create only one Cache for the "network"
     * directory.
     */
    private static synchronized Cache getCache() {
        if (cache == null) {
            File cacheDirectory = new File(BaseApplication.getInstance().getCacheDir(), "network");
            // The cap is 50 * 1024 * 1024 = 52,428,800 bytes, and OkHttp evicts entries to stay
            // under it.
            cache = new Cache(cacheDirectory, 50 * 1024 * 1024);
        }
        return cache;
    }

    public static void registerClient(String clientName, OkHttpClient client) {
        clients.put(clientName, client);
    }

    public static OkHttpClient getClient(String clientName) {
        OkHttpClient client = clients.get(clientName);
        // A missing name throws only when GlobalConfig.isEnabled() is true. Otherwise null is
        // handed back to the caller.
        if (null == client && GlobalConfig.isEnabled()) {
            throw new RuntimeException("you must init OkHttpClient for clientName first");
        }
        return client;
    }

    /**
     * Returns a builder without cookies or logging. It has the shared cache, 20 s connect, read
     * and write timeouts, a User-Agent on each request, and at most 5 requests in flight. It is
     * returned unbuilt so callers can add more before build().
     */
    public static OkHttpClient.Builder createClientBuilder(boolean retryOnFailure) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        Cache cache = getCache();
        // A new Dispatcher is made per builder, so the limit of 5 counts only the calls of the
        // client built from this builder.
        Dispatcher dispatcher = new Dispatcher();
        dispatcher.setMaxRequests(5);
        return builder.connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .cache(cache)
                .dispatcher(dispatcher)
                .retryOnConnectionFailure(retryOnFailure)
                .addInterceptor(new UserAgentInterceptor());

    }

    /**
     * Same timeouts and cache as above, plus the shared cookie jar and three interceptors that run
     * in the order added: headers, then User-Agent, then logging. Logging runs last, so the log
     * shows the headers the first two set. No Dispatcher is set, so OkHttp's default limits apply.
     */
    public static OkHttpClient.Builder createLoggingClientBuilder(boolean retryOnFailure) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        Cache cache = getCache();
        return builder.connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .cache(cache)
                .cookieJar(getCookieJar())
                .retryOnConnectionFailure(retryOnFailure)
                .addInterceptor(new HeaderInterceptor())
                .addInterceptor(new UserAgentInterceptor())
                .addInterceptor(loggingInterceptor);
    }
}
