/*
 * Tests the OTC HTTP client assembled with its interceptors against a local TLS MockWebServer that
 * api.host points at. Each call to service() registers the client under "otc" in HttpClientFactory
 * and gets the Retrofit service through ServiceFactory.otcService. Each test queues one JSON body
 * and runs the ads call through otcStatusTransformer. On success the data is emitted. An error
 * code becomes an APIStatusErrorException. Code 401 also logs the user out and posts a
 * TokenErrorEvent, which this instance collects through EventBus. A custom Application sets the
 * global settings when Robolectric creates it.
 */
package com.renbetec.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.os.Looper;

import com.renbetec.account.helper.AccountHelper;
import com.renbetec.baselib.config.ServerUrls;
import com.renbetec.baselib.config2.GlobalConfig;
import com.renbetec.baselib.core.BaseApplication;
import com.renbetec.baselib.network.HttpClientFactory;
import com.renbetec.baselib.network.ServiceFactory;
import com.renbetec.baselib.network.exceptions.APIStatusErrorException;
import com.renbetec.baselib.network.interceptor.UserAgentInterceptor;
import com.renbetec.baselib.network.response.OTCStatusResponse;
import com.renbetec.network.interceptor.CommonInterceptor;
import com.renbetec.network.interceptor.OtcErrorCheckInterceptor;
import com.renbetec.network.interceptor.OtcInterceptor;
import com.renbetec.network.interceptor.SharedInterceptor;
import com.renbetec.network.interceptor.TokenErrorEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import retrofit2.http.GET;
import rx.Observable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The OTC client as HttpClientSetup builds it, behind ServiceFactory with api.host pointing at a
 * local TLS server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = OtcHttpLayerTest.App.class)
public class OtcHttpLayerTest {

    public static class App extends BaseApplication {
        @Override
        public void onCreate() {
            super.onCreate();
            GlobalConfig.setSettings(new GlobalConfig.Settings().setLocale("1.0").setChannel("test"));
        }
    }

    /**
     * One GET to "ads", resolved against the service's base URL; its data field is a String.
     */
    public interface AdsService {
        @GET("ads")
        Observable<OTCStatusResponse<String>> ads();
    }

    /**
     * Static and shared by all tests; it serves the queued responses in the order they were
     * enqueued.
     */
    private static final MockWebServer server = new MockWebServer();
    private static HandshakeCertificates clientCerts;
    private final List<TokenErrorEvent> events = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        HeldCertificate cert = new HeldCertificate.Builder().addSubjectAlternativeName("127.0.0.1").build();
        // The second argument false turns off tunnel-proxy mode, so the server speaks TLS
        // directly.
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(cert).build().sslSocketFactory(), false);
        server.start();
        // The client trusts the server's self-signed certificate through this material.
        clientCerts = new HandshakeCertificates.Builder().addTrustedCertificate(cert.certificate()).build();
        // Host and port only, with no scheme.
        System.setProperty("api.host", "127.0.0.1:" + server.getPort());
    }

    @AfterClass
    public static void stopServer() throws Exception {
        System.clearProperty("api.host");
        server.shutdown();
    }

    private AdsService service() {
        // Called on every service() call, so each test sets the URLs again before the client is
        // built.
        ServerUrls.initUrls("www.primary-host.example");
        // The client uses the test's trust material, and its interceptors are added in this order;
        // OkHttp runs application interceptors on a request in the order they were added.
        HttpClientFactory.registerClient("otc", HttpClientFactory.createLoggingClientBuilder(true)
                .sslSocketFactory(clientCerts.sslSocketFactory(), clientCerts.trustManager())
                .addInterceptor(new OtcErrorCheckInterceptor())
                .addInterceptor(new SharedInterceptor())
                .addInterceptor(new OtcInterceptor())
                .addInterceptor(new CommonInterceptor())
                .addInterceptor(new UserAgentInterceptor())
                .build());
        return ServiceFactory.otcService(AdsService.class);
    }

    private Observable<String> ads() {
        // The transformer turns the status response into its data or into an error.
        return service().ads().compose(ServiceFactory.<String>otcStatusTransformer());
    }

    @Test
    public void success_emitsData_withLoginToken() throws Exception {
        AccountHelper.getInstance().setUcToken("uc-1");
        // A 200 code with a string data field.
        server.enqueue(new MockResponse().setBody("{\"code\":200,\"data\":\"ad-list\"}"));

        assertEquals("ad-list", ads().toBlocking().single());
        assertEquals("uc-1", server.takeRequest().getHeader("HB-UC-TOKEN"));
    }

    @Test
    public void errorCode_failsWithApiStatusError() {
        // 1010 is not a success code; the exception carries the code as the string "1010".
        server.enqueue(new MockResponse().setBody("{\"code\":1010,\"message\":\"gone\"}"));
        try {
            ads().toBlocking().single();
            fail();
        } catch (APIStatusErrorException e) {
            assertEquals("1010", e.getErrCode());
        }
    }

    @Test
    public void tokenError_logsOut_andPostsTokenErrorEvent() {
        AccountHelper.getInstance().setUcToken("uc-1");
        EventBus.getDefault().register(this);
        server.enqueue(new MockResponse().setBody("{\"code\":401,\"message\":\"log in\"}"));

        // The exception is swallowed, because only its side effects are checked.
        try {
            ads().toBlocking().single();
        } catch (APIStatusErrorException expected) {
        }
        // Gives work posted to the main looper 200 ms to run before the login state and the events
        // are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        assertFalse(AccountHelper.getInstance().isLogin());
        assertEquals("401", events.get(0).getErrCode());
        EventBus.getDefault().unregister(this);
    }

    /**
     * With no thread mode given, EventBus calls this on the posting thread.
     */
    @Subscribe
    public void onTokenError(TokenErrorEvent event) {
        events.add(event);
    }
}
