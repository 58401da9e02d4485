/*
 * Routes the user from any screen into the right sign-in flow and back out again, through one
 * shared instance. routeLogin and relogin choose between security verification, fingerprint login,
 * and the native or web login page in that order of priority. Each opener builds an Intent,
 * attaches the caller's request with attachTarget and starts it. finishWithTarget closes the login
 * screen and goes to the request's destination or the home tab. Reading cookies and checking login
 * state remotely use the shared HTTP client's cookie jar and the user-center data source.
 */
package com.renbetec.login.usercenter.navigation;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;

import com.franmontiel.persistentcookiejar.ClearableCookieJar;
import com.renbetec.R;
import com.renbetec.account.helper.AccountHelper;
import com.renbetec.activity.WebViewActivity;
import com.renbetec.baselib.config2.TabKeys;
import com.renbetec.baselib.network.HttpClientFactory;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.constants.ApiConstants;
import com.renbetec.lifecycle.AppLifecycleTracker;
import com.renbetec.login.bean.JumpTarget;
import com.renbetec.login.bean.LoginRequest;
import com.renbetec.login.nav.LoginTypeChecker;
import com.renbetec.login.ui.FingerprintLoginActivity;
import com.renbetec.login.ui.SecurityVerificationActivity;
import com.renbetec.login.ui.UserLoginActivity;
import com.renbetec.login.usercenter.data.source.remote.UserCenterRemoteDataSource;
import com.renbetec.login.usercenter.token.UserToken;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.utils.NetworkStatus;
import com.renbetec.utils.SecurityVerificationHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import rx.Emitter;
import rx.Observable;

public class LoginNavigator {

    /**
     * Eagerly created singleton, so fields such as loginType and host are shared by every caller.
     */
    private static final LoginNavigator instance = new LoginNavigator();
    /**
     * The cookie jar is captured once when the instance is built; getCookies treats a null jar as
     * having no cookies.
     */
    private ClearableCookieJar cookieJar = HttpClientFactory.getCookieJar();

    private LoginNavigator() {}

    public static LoginNavigator getInstance() {

        return instance;
    }

    private String host;
    private String loginType;
    private UserToken userToken = null;

    public void openSecurityVerification(Activity activity, LoginRequest target) {
        Intent intent = new Intent(activity, SecurityVerificationActivity.class);
        attachTarget(intent, target);
        activity.startActivity(intent);
    }

    public void openLogin(Activity activity, LoginRequest target) {
        Intent intent;
        // Web login needs a connection, so when offline it shows a toast and returns without
        // starting anything, while the native page opens even offline.
        if (isWebLogin()) {
            if (!NetworkStatus.isNetworkConnected(activity)) {
                ToastUtils.showCustomShort(activity, R.string.string_network_disconnect);
                return;
            }
            intent = buildWebViewIntent(activity);
        } else {
            intent = new Intent(activity, UserLoginActivity.class);
        }
        attachTarget(intent, target);
        activity.startActivity(intent);
    }

    private Intent buildWebViewIntent(Activity activity) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        // CLEAR_TOP brings back an existing web view in the task and clears the activities above
        // it instead of stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The page URL is https plus the current host plus the fixed login path, so host must be
        // set before this is built.
        intent.putExtra("url", "https://" + host + ApiConstants.LOGIN_WEB_PATH);
        intent.putExtra("title", activity.getResources().getString(R.string.login_button));
        intent.putExtra("login_webview_type", 1);
        return intent;
    }


    public void openFingerprintLogin(Activity activity, LoginRequest target) {
        Intent intent = new Intent(activity, FingerprintLoginActivity.class);
        attachTarget(intent, target);
        activity.startActivity(intent);
    }

    /**
     * 用户中心登录状态保持检查
     */
    public Observable<Boolean> checkLoginState() {
        // Fetches a callback, runs it through the user-center code transformer, then calls the
        // callback endpoint but passes on the first response. The result is true when that object
        // is non-null, and any error becomes false rather than an error signal.
        return UserCenterRemoteDataSource.getInstance().fetchCallback()
                .compose(ApiRequestFactory.ucIntCodeTransformer())
                .flatMap(ucint -> UserCenterRemoteDataSource.getInstance().fetchByCallback(ucint.getCallback())
                        .onErrorReturn(t -> Observable.just(ucint))
                        .map(callbackInfo -> ucint))
                .map(b -> b != null).onErrorReturn(t -> false);
    }

    // returns false if already logged in, true if a login page was opened
    public boolean routeLogin(Activity activity, LoginRequest target) {
        boolean loggedIn = false;
        LoginTypeChecker checker = new LoginTypeChecker();
        if (AccountHelper.getInstance().isLogin()) {
            loggedIn = true;
            // An already logged-in user goes straight to the target instead of a login page, and
            // this branch makes the method return false.
            showTargetIfAllowed(activity, target);
        } else if (SecurityVerificationHelper.isVerificationRequired()) {
            openSecurityVerification(activity, target);
        } else if (checker.isFingerprintLoginEnabled()) {
            openFingerprintLogin(activity, target);
        } else {
            openLogin(activity, target);
        }
        return !loggedIn;
    }

    public void finishWithTarget(JumpTarget target, Activity activity) {

        // Suspends auto-login before leaving the login flow.
        AppLifecycleTracker.getInstance().suspendAutoLogin();

        if (target != null) {
            target.back(activity);
        } else {
            // With no target, an implicit intent for the home tab action is used instead.
            activity.startActivity(new Intent(TabKeys.homeKey));
        }
        // Finishing after starting the next screen removes the login screen from the back stack.
        activity.finish();
    }


    public void setUserToken(UserToken t) {
        userToken = t;
    }

    private Intent attachTarget(Intent intent, LoginRequest target) {
        if (target != null) {
            // Serializable is checked first, so a request implementing both is sent as
            // Serializable. A request implementing neither, or a null one, adds no "target" extra,
            // but the intent is still returned.
            if (target instanceof Serializable) {
                intent.putExtra("target", (Serializable) target);
            } else if (target instanceof Parcelable) {
                intent.putExtra("target", (Parcelable) target);
            }
        }
        return intent;
    }

    private Map<String, Emitter<Object>> pendingEmitters = new HashMap<>();


    public void relogin(Activity activity, LoginRequest target) {
        // Stored login info is cleared first, so the routing below never takes the logged-in
        // shortcut that routeLogin has.
        AccountHelper.getInstance().clearLoginInfo();

        LoginTypeChecker checker = new LoginTypeChecker();

        if (SecurityVerificationHelper.isVerificationRequired()) {
            openSecurityVerification(activity, target);
        } else if (checker.isFingerprintLoginEnabled()) {
            openFingerprintLogin(activity, target);
        } else {
            openLogin(activity, target);
        }
    }

    private void showTargetIfAllowed(Activity activity, LoginRequest target) {
        if (target != null) {
            // Traders see the target only if it allows traders, non-traders always see it, and a
            // null target shows nothing.
            if (target.allowTrader() || !AccountHelper.getInstance().isTrader()) {
                target.show(activity);
            }
        }
    }

    /**
     * 获取cookie
     */
    public List<Cookie> getCookies() {
        List<Cookie> cookies = new ArrayList<Cookie>();
        if (null != cookieJar) {
            // Only cookies the jar would send to the base URL are returned.
            cookies = cookieJar.loadForRequest(HttpUrl.parse(ApiConstants.BASE_URL));
        }
        return cookies;
    }

    /**
     * 根据loginType判断是否是Web登录
     */
    public boolean isWebLogin() {
        // The match is exact and case-sensitive, so a null or empty value, or "web", means native
        // login.
        return !TextUtils.isEmpty(loginType) && "WEB".equals(loginType);
    }

    /**
     * 创建登录页面的Intent（不带参数）
     */
    public Intent createLoginIntent(Activity activity) {
        // Makes the same choice as openLogin, but does no network check and attaches no target.
        return isWebLogin() ? buildWebViewIntent(activity) : new Intent(activity, UserLoginActivity.class);
    }



}
