package com.renbetec.finance;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renbetec.account.helper.AccountHelper;
import com.renbetec.baselib.config.ServerUrls;
import com.renbetec.baselib.network.response.StringStatusResponse;
import com.renbetec.currencyconfig.pricing.CurrencyConfigHelper;
import com.renbetec.currencyconfig.pricing.SymbolHelper;
import com.renbetec.finance.api.FinanceService;
import com.renbetec.lifecycle.AppLifecycleTracker;
import com.renbetec.login.bean.LoginResult;
import com.renbetec.login.usercenter.data.source.remote.UserCenterRemoteDataSource;
import com.renbetec.network.HttpClientSetup;
import com.renbetec.network.RequestParams;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.utils.ContextUtils;
import com.renbetec.server.StubServer;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import rx.Observable;

/** The replacement server of one test class, with the app's services pointed at it. */
final class FinanceServer {

    static StubServer server;

    static void start() throws Exception {
        server = new StubServer();
        System.setProperty("api.host", server.start());
    }

    /** Signs a new user in through the app's login and pro-token calls; the server's ledger also takes its name. */
    static void signIn(String user) {
        server.user.addUser(user, "secret", 0);
        LoginResult login = UserCenterRemoteDataSource.getInstance().login(RequestParams.create()
                .put("login_name", user).put("password", "secret").getParams())
                .compose(ApiRequestFactory.<LoginResult>ucIntCodeTransformer()).toBlocking().single();
        AccountHelper.getInstance().setUcToken(login.getTicket());
        AccountHelper.getInstance().setProToken(UserCenterRemoteDataSource.getInstance().requestProToken(login.getTicket())
                .compose(ApiRequestFactory.stringStatusTransformer()).toBlocking().single().getToken());
        // the app was in use a moment ago (an hour idle since the last pause asks for a new login)
        AppLifecycleTracker.getInstance().onActivityPaused(null);
        AppLifecycleTracker.getInstance().resetSession();
        // the currency and symbol lists the app loads at start
        CurrencyConfigHelper.fetchProCurrencies(true, ContextUtils.getLanguage()).toBlocking().single();
        SymbolHelper.fetchSymbols(true).toBlocking().single();
    }

    /** The app's finance service, for the signed-in user. */
    static FinanceService finance() {
        ServerUrls.initUrls("www.primary-host.example");
        HttpClientSetup.initClients();
        return ApiRequestFactory.createPro(FinanceService.class);
    }

    static <T> T call(Observable<StringStatusResponse<T>> request) {
        return request.compose(ApiRequestFactory.<T>stringStatusTransformer()).toBlocking().single();
    }

    /** The security sheet's codes (AuthData) of the signed-in user, sent to its phone through the app's own call. */
    static Map<String, Object> smsCodes(String user) {
        UserCenterRemoteDataSource.getInstance().sendSmsCode(RequestParams.create().put("use_type", "VERIFY_SETTING_POLICY").getParams())
                .toBlocking().single();
        return RequestParams.create().put("AuthData", "{\"sms_code\":\"" + server.user.codeFor("VERIFY_SETTING_POLICY", user) + "\"}").getParams();
    }

    /** Runs the main looper until the condition holds (5 s at most) and returns it. */
    static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    static void stop() throws Exception {
        // the coin detail reloads its balance about 1, 2 and 3 s after a change
        // (CurrencyDetailPresenter.scheduleBalanceRefresh): signed out, a late reload's token error
        // would sign out the user of the next class
        Thread.sleep(3500);
        System.clearProperty("api.host");
        server.stop();
        StubServer.forgetAppServices();
        AccountHelper.getInstance().clearLoginInfo();
    }
}
