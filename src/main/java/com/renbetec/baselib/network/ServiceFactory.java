/*
 * Hands out Retrofit service proxies, with one cached Retrofit per service key. Each Retrofit is
 * tied to a client registered by name in HttpClientFactory and to a host. Every service method
 * first calls cache(), which empties the map when ServerUrls.getBaseUrl() has changed, and then
 * builds the Retrofit on the first call for its key. The host is a UrlConstants value, except when
 * SystemProps.isAllowed() is true; then it comes from ServerUrls, mostly in https form. The four
 * transformers unwrap a status envelope into its data or an error, for use with compose on the
 * proxies' Observables.
 */
package com.renbetec.baselib.network;

import com.renbetec.baselib.config2.UrlConstants;
import com.renbetec.baselib.config.ServerUrls;
import com.renbetec.baselib.network.converter.NullOnEmptyConverterFactory;
import com.renbetec.baselib.network.exceptions.APIStatusErrorException;
import com.renbetec.baselib.network.exceptions.NullResponseException;
import com.renbetec.baselib.network.response.IntStatusResponse;
import com.renbetec.baselib.network.response.OTCStatusResponse;
import com.renbetec.baselib.network.response.StringStatusResponse;
import com.renbetec.baselib.network.response.UcIntCodeResponse;
import com.renbetec.baselib.util.SystemProps;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class ServiceFactory {
    // Retrofit instances, built lazily and cached per service key
    private static Map<String, Retrofit> retrofitCache = new HashMap<>();
    // The host the cached instances were built for
    private static String cachedBaseUrl;

    /**
     * A new host setting (ServerUrls.initUrls) drops the instances built for the old one, so the
     * next call of each service builds it for the new host.
     */
    private static Map<String, Retrofit> cache() {
        String baseUrl = ServerUrls.getBaseUrl();
        // This is a null-safe "has it changed" test. Old "a" and new "b", old null and new "a", or
        // old "a" and new null all clear the map. Two nulls or equal strings keep it.
        if (baseUrl == null ? cachedBaseUrl != null : !baseUrl.equals(cachedBaseUrl)) {
            // Clearing drops every key, including services whose host does not come from
            // getBaseUrl, so all of them rebuild on their next call.
            retrofitCache.clear();
            cachedBaseUrl = baseUrl;
        }
        return retrofitCache;
    }

    /**
     * Always uses UrlConstants.fundHost, with no SystemProps switch. It also has no
     * NullOnEmptyConverterFactory, so an empty body goes straight to Gson.
     */
    public static <T extends Object> T dawnService(Class<T> service){
        // Each Retrofit is built on the first call for its key; the host and client chosen then
        // stay until the host setting changes.
        if (cache().get("dawn") == null) {
            // HttpClientFactory.getClient("dawn") must have been registered before this first
            // call. If it was not, it throws or yields null, depending on GlobalConfig.
            Retrofit retrofit = new Retrofit.Builder()
                    .client(HttpClientFactory.getClient("dawn"))
                    .baseUrl(UrlConstants.fundHost)
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            retrofitCache.put("dawn", retrofit);
        }
        // create() makes a new proxy on every call; only the Retrofit is cached.
        return retrofitCache.get("dawn").create(service);
    }

    /**
     * Host is statusHost, or getProUrl() in https form when allowed, on the "pro" client.
     */
    public static <T extends Object> T proService(Class<T> service){
        if (cache().get("pro") == null) {
            String host = UrlConstants.statusHost;
            // when enabled, the host comes from the configurable server list
            if (SystemProps.isAllowed()) {
                host = ServerUrls.toHttpsUrl(ServerUrls.getProUrl());
            }
            // NullOnEmptyConverterFactory is added before Gson, so Retrofit asks it first. It
            // passes non-empty bodies on to Gson and turns empty ones into null.
            Retrofit retrofit = new Retrofit.Builder()
                    .client(HttpClientFactory.getClient("pro"))
                    .baseUrl(host)
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .addConverterFactory(NullOnEmptyConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            retrofitCache.put("pro", retrofit);
        }
        return retrofitCache.get("pro").create(service);
    }

    /**
     * Host is uploadHost, or getHbcUrl() in https form when allowed, on the "hbc" client, with the
     * null-on-empty converter.
     */
    public static <T extends Object> T hbcService(Class<T> service){
        if (cache().get("hbc") == null) {
            String host = UrlConstants.uploadHost;
            if (SystemProps.isAllowed()) {
                host = ServerUrls.toHttpsUrl(ServerUrls.getHbcUrl());
            }
            Retrofit retrofit = new Retrofit.Builder()
                    .client(HttpClientFactory.getClient("hbc"))
                    .baseUrl(host)
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .addConverterFactory(NullOnEmptyConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            retrofitCache.put("hbc", retrofit);
        }
        return retrofitCache.get("hbc").create(service);
    }

    /**
     * Host is wsHost, or getOtcUrl() in https form when allowed, on the "otc" client.
     */
    public static <T extends Object> T otcService(Class<T> service){
        if (cache().get("otc") == null) {
            String host = UrlConstants.wsHost;
            if (SystemProps.isAllowed()) {
                host = ServerUrls.toHttpsUrl(ServerUrls.getOtcUrl());
            }
            Retrofit retrofit = new Retrofit.Builder()
                    .client(HttpClientFactory.getClient("otc"))
                    .baseUrl(host)
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .addConverterFactory(NullOnEmptyConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            retrofitCache.put("otc", retrofit);
        }
        return retrofitCache.get("otc").create(service);
    }

    /**
     * Host is helpHost; when allowed it is getOtcUrl(), the same host otcService uses. It is still
     * its own Retrofit on the "etf" client under the "etf" key.
     */
    public static <T extends Object> T etfService(Class<T> service){
        if (cache().get("etf") == null) {
            String host = UrlConstants.helpHost;
            if (SystemProps.isAllowed()) {
                host = ServerUrls.toHttpsUrl(ServerUrls.getOtcUrl());
            }
            Retrofit retrofit = new Retrofit.Builder()
                    .client(HttpClientFactory.getClient("etf"))
                    .baseUrl(host)
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .addConverterFactory(NullOnEmptyConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            retrofitCache.put("etf", retrofit);
        }
        return retrofitCache.get("etf").create(service);
    }


    /**
     * Host is aboutHost, or getHdxUrl() in https form when allowed, on the "hadax" client.
     * hadaxAltService builds an identical but separately cached Retrofit.
     */
    public static <T extends Object> T hadaxService(Class<T> service){
        if (cache().get("hadax") == null) {
            String host = UrlConstants.aboutHost;
            if (SystemProps.isAllowed()) {
                host = ServerUrls.toHttpsUrl(ServerUrls.getHdxUrl());
            }
            Retrofit retrofit = new Retrofit.Builder()
                    .client(HttpClientFactory.getClient("hadax"))
                    .baseUrl(host)
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .addConverterFactory(NullOnEmptyConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            retrofitCache.put("hadax", retrofit);
        }
        return retrofitCache.get("hadax").create(service);
    }

    /**
     * Host is kycHost, or getHdxSyncUrl() in https form when allowed. This one has no
     * null-on-empty converter, so empty bodies go to Gson.
     */
    public static <T extends Object> T hbSecondaryService(Class<T> service){
        if (cache().get("hb_secondary") == null) {
            String host = UrlConstants.kycHost;
            if (SystemProps.isAllowed()) {
                host = ServerUrls.toHttpsUrl(ServerUrls.getHdxSyncUrl());
            }
            Retrofit retrofit = new Retrofit.Builder()
                    .client(HttpClientFactory.getClient("hb_secondary"))
                    .baseUrl(host)
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            retrofitCache.put("hb_secondary", retrofit);
        }
        return retrofitCache.get("hb_secondary").create(service);
    }

    /**
     * Host is tradeHost, or getUcUrl() in https form when allowed, on the "user_center" client. It
     * has only the Gson converter.
     */
    public static <T extends Object> T userCenterService(Class<T> service){
        if (cache().get("user_center") == null) {
            String host = UrlConstants.tradeHost;
            if (SystemProps.isAllowed()) {
                host = ServerUrls.toHttpsUrl(ServerUrls.getUcUrl());
            }
            Retrofit retrofit = new Retrofit.Builder()
                    .client(HttpClientFactory.getClient("user_center"))
                    .baseUrl(host)
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            retrofitCache.put("user_center", retrofit);
        }
        return retrofitCache.get("user_center").create(service);
    }

    /**
     * Host is reportHost, or getBaseUrl() in https form when allowed. It is built on the "pro"
     * client, so it shares that client's connection pool, cache and interceptors with proService.
     */
    public static <T extends Object> T apiService(Class<T> service){
        if (cache().get("api") == null) {
            String host = UrlConstants.reportHost;
            if (SystemProps.isAllowed()) {
                host = ServerUrls.toHttpsUrl(ServerUrls.getBaseUrl());
            }
            Retrofit retrofit = new Retrofit.Builder()
                    .client(HttpClientFactory.getClient("pro"))
                    .baseUrl(host)
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            retrofitCache.put("api", retrofit);
        }
        return retrofitCache.get("api").create(service);
    }

    /**
     * Same host choice and "pro" client as apiService. When allowed, it therefore resolves to the
     * same host as apiService and domainService, but under its own key.
     */
    public static <T extends Object> T graphqlService(Class<T> service){
        if (cache().get("graphql") == null) {
            String host = UrlConstants.assetHost;
            if (SystemProps.isAllowed()) {
                host = ServerUrls.toHttpsUrl(ServerUrls.getBaseUrl());
            }
            Retrofit retrofit = new Retrofit.Builder()
                    .client(HttpClientFactory.getClient("pro"))
                    .baseUrl(host)
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            retrofitCache.put("graphql", retrofit);
        }
        return retrofitCache.get("graphql").create(service);
    }

    /**
     * Has no UrlConstants fallback: the host always comes from getUcBaseUrl(). It is converted
     * with toHttpsUrl when allowed and with toHttpUrl otherwise.
     */
    public static <T extends Object> T userCenterEosService(Class<T> service){
        if (cache().get("user_center_eos") == null) {
            String host;
            if (SystemProps.isAllowed()) {
                host = ServerUrls.toHttpsUrl(ServerUrls.getUcBaseUrl());
            } else {
                host = ServerUrls.toHttpUrl(ServerUrls.getUcBaseUrl());
            }
            Retrofit retrofit = new Retrofit.Builder()
                    .client(HttpClientFactory.getClient("user_center_eos"))
                    .baseUrl(host)
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            retrofitCache.put("user_center_eos", retrofit);
        }
        return retrofitCache.get("user_center_eos").create(service);
    }

    /**
     * Same host choice as defaultService, but on the "php" client and without the null-on-empty
     * converter.
     */
    public static <T extends Object> T phpService(Class<T> service){
        if (cache().get("php") == null) {
            String host = UrlConstants.proHost;
            if (SystemProps.isAllowed()) {
                host = ServerUrls.toHttpsUrl(ServerUrls.getHbUrl());
            }
            Retrofit retrofit = new Retrofit.Builder()
                    .client(HttpClientFactory.getClient("php"))
                    .baseUrl(host)
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            retrofitCache.put("php", retrofit);
        }
        return retrofitCache.get("php").create(service);
    }

    /**
     * The old site on the "old" client: proHost, or the https form of getHbUrl() when allowed.
     */
    public static <T extends Object> T defaultService(Class<T> service){
        if (cache().get("old") == null) {
            String host = UrlConstants.proHost;
            if (SystemProps.isAllowed()) {
                host = ServerUrls.toHttpsUrl(ServerUrls.getHbUrl());
            }
            Retrofit retrofit = new Retrofit.Builder()
                    .client(HttpClientFactory.getClient("old"))
                    .baseUrl(host)
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .addConverterFactory(NullOnEmptyConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            retrofitCache.put("old", retrofit);
        }
        return retrofitCache.get("old").create(service);
    }

    /**
     * Hadax trading (createForTradeType) on the "hadax" client, cached apart from hadaxService.
     */
    public static <T extends Object> T hadaxAltService(Class<T> service){
        if (cache().get("hadax_alt") == null) {
            String host = UrlConstants.aboutHost;
            if (SystemProps.isAllowed()) {
                host = ServerUrls.toHttpsUrl(ServerUrls.getHdxUrl());
            }
            Retrofit retrofit = new Retrofit.Builder()
                    .client(HttpClientFactory.getClient("hadax"))
                    .baseUrl(host)
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .addConverterFactory(NullOnEmptyConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            retrofitCache.put("hadax_alt", retrofit);
        }
        return retrofitCache.get("hadax_alt").create(service);
    }

    /**
     * Domain lookups on the "domain" client (short timeouts): the site root.
     */
    public static <T extends Object> T domainService(Class<T> service){
        if (cache().get("domain") == null) {
            String host = UrlConstants.reportHost;
            if (SystemProps.isAllowed()) {
                host = ServerUrls.toHttpsUrl(ServerUrls.getBaseUrl());
            }
            Retrofit retrofit = new Retrofit.Builder()
                    .client(HttpClientFactory.getClient("domain"))
                    .baseUrl(host)
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .addConverterFactory(NullOnEmptyConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            retrofitCache.put("domain", retrofit);
        }
        return retrofitCache.get("domain").create(service);
    }

    /**
     * Unwraps each StringStatusResponse. On success it emits getData() and completes; on failure
     * it ends with APIStatusErrorException carrying getErrCode() and getErrMsg(). Because this
     * runs inside flatMap, an error terminates the composed stream.
     */
    public static <T extends Object> Observable.Transformer<StringStatusResponse<T>, T> stringStatusTransformer() {
        return new Observable.Transformer<StringStatusResponse<T>, T>() {
            @Override
            public Observable<T> call(Observable<StringStatusResponse<T>> observable) {
                return observable.flatMap(new Func1<StringStatusResponse<T>, Observable<T>>() {
                    @Override
                    public Observable<T> call(final StringStatusResponse<T> response) {
                        return Observable.create(new Observable.OnSubscribe<T>() {
                            @Override
                            public void call(Subscriber<? super T> subscriber) {
                                subscriber.onStart();
                                // The response can be null, for example when
                                // NullOnEmptyConverterFactory turned an empty body into null. That
                                // case becomes NullResponseException instead of a
                                // NullPointerException.
                                if (response == null) {
                                    subscriber.onError(new NullResponseException());
                                } else {
                                    if (response.isSuccess()) {
                                        // getData() is emitted as is, so a success with no data
                                        // reaches onNext as null.
                                        subscriber.onNext(response.getData());
                                        subscriber.onCompleted();
                                    } else {
                                        subscriber.onError(new APIStatusErrorException(response.getErrCode(), response.getErrMsg()));
                                    }
                                }
                            }
                        });
                    }
                });
            }
        };
    }

    /**
     * Same unwrapping as stringStatusTransformer, for the OTCStatusResponse envelope and its
     * getErrCode()/getErrMsg().
     */
    public static <T extends Object> Observable.Transformer<OTCStatusResponse<T>, T> otcStatusTransformer() {
        return new Observable.Transformer<OTCStatusResponse<T>, T>() {
            @Override
            public Observable<T> call(Observable<OTCStatusResponse<T>> observable) {
                return observable.flatMap(new Func1<OTCStatusResponse<T>, Observable<T>>() {
                    @Override
                    public Observable<T> call(final OTCStatusResponse<T> response) {
                        return Observable.create(new Observable.OnSubscribe<T>() {
                            @Override
                            public void call(Subscriber<? super T> subscriber) {
                                subscriber.onStart();
                                if (response == null) {
                                    subscriber.onError(new NullResponseException());
                                } else {
                                    if (response.isSuccess()) {
                                        subscriber.onNext(response.getData());
                                        subscriber.onCompleted();
                                    } else {
                                        subscriber.onError(new APIStatusErrorException(response.getErrCode(), response.getErrMsg()));
                                    }
                                }
                            }
                        });
                    }
                });
            }
        };
    }

    /**
     * Same flow for IntStatusResponse. The int status becomes the error code as text: status 1001
     * gives "1001", paired with getMessage().
     */
    public static <T extends Object> Observable.Transformer<IntStatusResponse<T>, T> intStatusTransformer() {
        return new Observable.Transformer<IntStatusResponse<T>, T>() {
            @Override
            public Observable<T> call(Observable<IntStatusResponse<T>> observable) {
                return observable.flatMap(new Func1<IntStatusResponse<T>, Observable<T>>() {
                    @Override
                    public Observable<T> call(final IntStatusResponse<T> response) {
                        return Observable.create(new Observable.OnSubscribe<T>() {
                            @Override
                            public void call(Subscriber<? super T> subscriber) {
                                subscriber.onStart();
                                if (response == null) {
                                    subscriber.onError(new NullResponseException());
                                } else {
                                    if (response.isSuccess()) {
                                        subscriber.onNext(response.getData());
                                        subscriber.onCompleted();
                                    } else {
                                        subscriber.onError(new APIStatusErrorException("" + response.getStatus(), response.getMessage()));
                                    }
                                }
                            }
                        });
                    }
                });
            }
        };
    }

    /**
     * Same flow for UcIntCodeResponse. getCode() is turned into text with String.valueOf and
     * paired with getMessage().
     */
    public static <T extends Object> Observable.Transformer<UcIntCodeResponse<T>, T> ucIntCodeTransformer() {
        return new Observable.Transformer<UcIntCodeResponse<T>, T>() {
            @Override
            public Observable<T> call(Observable<UcIntCodeResponse<T>> observable) {
                return observable.flatMap(new Func1<UcIntCodeResponse<T>, Observable<T>>() {
                    @Override
                    public Observable<T> call(final UcIntCodeResponse<T> response) {
                        return Observable.create(new Observable.OnSubscribe<T>() {
                            @Override
                            public void call(Subscriber<? super T> subscriber) {
                                subscriber.onStart();
                                if (response == null) {
                                    subscriber.onError(new NullResponseException());
                                } else {
                                    if (response.isSuccess()) {
                                        subscriber.onNext(response.getData());
                                        subscriber.onCompleted();
                                    } else {
                                        subscriber.onError(new APIStatusErrorException(String.valueOf(response.getCode()), response.getMessage()));
                                    }
                                }
                            }
                        });
                    }
                });
            }
        };
    }

}
