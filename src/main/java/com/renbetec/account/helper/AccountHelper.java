package com.renbetec.account.helper;

import android.text.TextUtils;

import com.renbetec.baselib.network.ServiceFactory;
import com.renbetec.baselib.util.PrefUtil;
import com.renbetec.login.usercenter.data.source.bean.UserInfo;
import com.renbetec.login.usercenter.data.source.bean.UserProfile;
import com.renbetec.login.usercenter.data.source.remote.UserCenterService;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Login state of the user: the user center token (set on login), the token of each backend
 * (fetched with a user center ticket) and the profile. Kept in the "account_config" preferences
 * so a login survives a restart; clearLoginInfo is the logout.
 */
public class AccountHelper {

    private static final String PREF = "account_config";
    private static AccountHelper instance;

    private String ucToken;
    private String proToken;
    private String phpToken;
    private String hbcToken;
    private UserProfile userProfile;
    private boolean profileStale;

    private AccountHelper() {
        ucToken = PrefUtil.getString(PREF, "uc_token", "");
        proToken = PrefUtil.getString(PREF, "pro_token", "");
        phpToken = PrefUtil.getString(PREF, "php_token", "");
        hbcToken = PrefUtil.getString(PREF, "hbc_token", "");
        String uid = PrefUtil.getString(PREF, "uid", "");
        if (!TextUtils.isEmpty(uid)) {
            userProfile = new UserProfile();
            userProfile.loadProfile(uid);
        }
    }

    public static synchronized AccountHelper getInstance() {
        if (instance == null) {
            instance = new AccountHelper();
        }
        return instance;
    }

    /**
     * Logged in while a user center token is held.
     */
    public boolean isLogin() {
        return !TextUtils.isEmpty(ucToken);
    }

    /**
     * The user center token of the login; the web pages get it as the app token.
     */
    public String getUcToken() {
        return ucToken;
    }

    public void setUcToken(String ucToken) {
        this.ucToken = ucToken;
        PrefUtil.putString(PREF, "uc_token", ucToken);
        // the session of the last login stays on this device past a logout, for the gesture check
        if (!TextUtils.isEmpty(ucToken)) {
            PrefUtil.putString(PREF, "device_uc_token", ucToken);
        }
    }

    /**
     * Logs in again with the user center session kept on this device and keeps its profile; fails,
     * logged out, when none is kept or the user center has ended it.
     */
    public Observable<UserProfile> resumeSession() {
        String kept = PrefUtil.getString(PREF, "device_uc_token", "");
        if (TextUtils.isEmpty(kept)) {
            return Observable.error(new IllegalStateException("no session on this device"));
        }
        setUcToken(kept);
        return fetchUserInfo(true).doOnNext(this::saveUserInfo).doOnError(e -> clearLoginInfo());
    }

    public String getProToken() {
        return proToken;
    }

    public void setProToken(String proToken) {
        this.proToken = proToken;
        PrefUtil.putString(PREF, "pro_token", proToken);
    }

    public String getPhpToken() {
        return phpToken;
    }

    public void setPhpToken(String phpToken) {
        this.phpToken = phpToken;
        PrefUtil.putString(PREF, "php_token", phpToken);
    }

    public String getHbcToken() {
        return hbcToken;
    }

    public void setHbcToken(String hbcToken) {
        this.hbcToken = hbcToken;
        PrefUtil.putString(PREF, "hbc_token", hbcToken);
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }

    /**
     * Keeps the profile of the logged-in user (its uid names the saved copy).
     */
    public void saveUserInfo(UserProfile profile) {
        userProfile = profile;
        profile.saveProfile();
        PrefUtil.putString(PREF, "uid", profile.getUid());
    }

    /**
     * The profile from the user center; force (or a mark from markKycEntry) skips the kept copy.
     */
    public Observable<UserProfile> fetchUserInfo(boolean force) {
        if (!force && !profileStale && userProfile != null) {
            return Observable.just(userProfile);
        }
        return ServiceFactory.userCenterService(UserCenterService.class).fetchProfile()
                .compose(ServiceFactory.<UserProfile>ucIntCodeTransformer())
                .doOnNext(profile -> profileStale = false);
    }

    /**
     * Reloads the profile in the background and keeps it.
     */
    public void refreshProfile() {
        if (isLogin()) {
            fetchUserInfo(true).subscribeOn(Schedulers.io()).subscribe(this::saveUserInfo, Throwable::printStackTrace);
        }
    }

    /**
     * The account record of this session's profile (its identity checks); null until fetched.
     */
    public UserInfo getUserInfo() {
        return userProfile == null || userProfile.getAuthTypes() == null ? null : userProfile;
    }

    /**
     * The identity check is being entered: its outcome changes the profile, so the next fetch
     * reloads it.
     */
    public void markKycEntry() {
        profileStale = true;
    }

    public String getUserId() {
        return userProfile == null ? null : userProfile.getUid();
    }

    /**
     * The login name shown to the user: the email, or the phone when there is none.
     */
    public String getAccount() {
        if (userProfile == null) {
            return "";
        }
        return TextUtils.isEmpty(userProfile.getEmail()) ? userProfile.getPhone() : userProfile.getEmail();
    }

    /**
     * Every login here is the account owner's own; no trader (sub-account) logins are kept.
     */
    public boolean isTrader() {
        return false;
    }

    /**
     * AppLifecycleTracker tells that a login flow has just ended; the login state itself was set
     * by that flow, so nothing is left to change here.
     */
    public void onLoginSuppressed() {
    }

    /**
     * Logout: drops every token and the profile.
     */
    public void clearLoginInfo() {
        setUcToken("");
        setProToken("");
        setPhpToken("");
        setHbcToken("");
        if (userProfile != null) {
            UserProfile.clearProfile(userProfile.getUid());
        }
        userProfile = null;
        PrefUtil.putString(PREF, "uid", "");
    }
}
