/*
 * A single shared instance serves the fiat screens. Each network method builds its service through
 * ApiRequestFactory.createMargin and composes ucIntCodeTransformer, which turns the service reply
 * into the data the method returns. The memory caches are filled in doOnNext, so only when a reply
 * passes through a subscription, and the useCache or remote flags decide whether a call may answer
 * from them. The entry points at the end chain the identity fetch with screen starts on the main
 * thread.
 */
package com.renbetec.cloud.kyc.helper;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.renbetec.R;
import com.renbetec.account.helper.AccountHelper;
import com.renbetec.account.entity.UserLevelAuthorityBean;
import com.renbetec.account.ui.SecuritySetActivity;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.cloud.kyc.api.DepositWithdrawService;
import com.renbetec.cloud.kyc.bean.CloudAuthBean;
import com.renbetec.cloud.kyc.bean.CloudAuthInfo;
import com.renbetec.cloud.kyc.bean.CloudBankBean;
import com.renbetec.cloud.kyc.bean.CloudDepositInfo;
import com.renbetec.cloud.kyc.bean.CloudIdBean;
import com.renbetec.cloud.kyc.bean.CloudLegalCurrencyBean;
import com.renbetec.cloud.kyc.bean.CloudPayChannelBean;
import com.renbetec.cloud.kyc.bean.CloudPayFormBean;
import com.renbetec.cloud.kyc.bean.CloudPayMethodBean;
import com.renbetec.cloud.kyc.bean.CloudPayStatus;
import com.renbetec.cloud.kyc.bean.CloudPayUrl;
import com.renbetec.cloud.kyc.bean.CloudSecurityBean;
import com.renbetec.cloud.kyc.bean.CloudWithdrawInfo;
import com.renbetec.cloud.kyc.service.CloudAuthService;
import com.renbetec.cloud.kyc.ui.CloudAuthBaseInfoActivity;
import com.renbetec.cloud.kyc.ui.CloudDepositActivity;
import com.renbetec.cloud.kyc.ui.CloudWithdrawActivity;
import com.renbetec.currencyconfig.bean.CurrencyBean;
import com.renbetec.currencyconfig.pricing.CurrencyConfigHelper;
import com.renbetec.currencyconfig.pricing.CurrencyPricing;
import com.renbetec.login.usercenter.data.source.bean.SecurityStrategySet;
import com.renbetec.login.usercenter.data.source.remote.UserCenterRemoteDataSource;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.view.DialogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import rx.Observable;

/**
 * The fiat (cloud) side of the app: identity check, currency settings, channels, pay methods,
 * deposits and withdrawals. Keeps the last identity check, currency settings, pay forms and
 * channels in memory; the entry points check the identity before a deposit or withdrawal opens.
 */
public class CloudServiceHelper {

    /**
     * open maps any action other than 3 to 2, and startDeposit treats anything but 3 as a deposit.
     */
    public static final int ACTION_DEPOSIT = 2;
    public static final int ACTION_WITHDRAW = 3;
    /**
     * Returned by getMinDepositAmount when no setting is kept or its amount is empty.
     */
    private static final String DEFAULT_MIN_DEPOSIT = "100";

    private static final CloudServiceHelper instance = new CloudServiceHelper();

    /**
     * authToken is the cloud token the kept check was loaded with, and a different signed-in token
     * makes fetchAuthInfo go to the server again.
     */
    private CloudAuthBean authInfo;
    private String authToken;
    /**
     * Null until getPayForms first gets a reply, and getBankIconUrl finds nothing while it is
     * null.
     */
    private List<CloudPayFormBean> payForms;
    /**
     * Keyed through key(), so "USD" and "usd" share one entry.
     */
    private final Map<String, CloudLegalCurrencyBean> currencySettings = new HashMap<>();
    /**
     * These two maps use the currency exactly as given, not key(), so "USD" and "usd" are separate
     * entries and separate requests.
     */
    private final Map<String, List<CloudPayChannelBean>> depositChannels = new HashMap<>();
    private final Map<String, List<CloudPayChannelBean>> withdrawChannels = new HashMap<>();

    public static CloudServiceHelper getInstance() {
        return instance;
    }

    private static CloudAuthService auth() {
        return ApiRequestFactory.createMargin(CloudAuthService.class);
    }

    private static DepositWithdrawService legal() {
        return ApiRequestFactory.createMargin(DepositWithdrawService.class);
    }

    /**
     * Maps null to "" so map lookups and comparisons never throw; for example "EUR" becomes "eur".
     */
    private static String key(String currency) {
        return currency == null ? "" : currency.toLowerCase();
    }

    // ---- identity check

    /**
     * remote false answers the kept check when there is one for the signed-in cloud token.
     */
    public Observable<CloudAuthBean> fetchAuthInfo(boolean remote) {
        String token = AccountHelper.getInstance().getHbcToken();
        // A cache hit needs all three conditions. TextUtils.equals counts two nulls as equal, so a
        // check loaded with no token is also reused while no token is set.
        if (!remote && authInfo != null && TextUtils.equals(token, authToken)) {
            return Observable.just(authInfo);
        }
        return auth().getAuthInfo().compose(ApiRequestFactory.ucIntCodeTransformer())
                .doOnNext(bean -> {
                    // The token stored is the one read when the call was made, not when the reply
                    // came.
                    authInfo = bean;
                    authToken = token;
                });
    }

    /**
     * The kept check, null before the first load.
     */
    public CloudAuthBean getAuthInfo() {
        return authInfo;
    }

    public Observable<String> submitAuth(CloudAuthInfo info) {
        // Clearing the kept check makes the next fetchAuthInfo(false) ask the server, so the new
        // status shows.
        return auth().saveAuthInfo(info).compose(ApiRequestFactory.ucIntCodeTransformer())
                .doOnNext(s -> authInfo = null);
    }

    public Observable<List<UserLevelAuthorityBean>> loadUserLevelAuthorities() {
        return auth().getUserLevelAuthorities().compose(ApiRequestFactory.ucIntCodeTransformer());
    }

    /**
     * The fiat privileges of the check with the second factors: twoStrategy when at least two of
     * phone, email and GA are switched on.
     */
    public Observable<CloudSecurityBean> getKycInfo() {
        // zip waits for both requests, and an error in either one fails the combined result.
        return Observable.zip(auth().getKycPrivileges().compose(ApiRequestFactory.ucIntCodeTransformer()),
                UserCenterRemoteDataSource.getInstance().getSecurityStrategy().compose(ApiRequestFactory.ucIntCodeTransformer()),
                (privileges, strategy) -> {
                    CloudSecurityBean bean = new CloudSecurityBean();
                    bean.setMKycPrivileges(privileges);
                    bean.setStrategySet(strategy);
                    SecurityStrategySet.Setting setting = strategy == null ? null : strategy.getSetting();
                    // A null strategy or setting counts 0; phone and GA on with email off counts
                    // 2, so twoStrategy is true.
                    int count = setting == null ? 0 : (setting.isVerify_phone() ? 1 : 0)
                            + (setting.isVerify_email() ? 1 : 0) + (setting.isVerify_ga() ? 1 : 0);
                    bean.setTwoStrategy(count >= 2);
                    return bean;
                });
    }

    /**
     * Whether the user must confirm the personal info first (type 1 deposit, 2 withdraw).
     */
    public Observable<Boolean> needConfirmUserInfo(int type) {
        return auth().getConfirmInfo(type).compose(ApiRequestFactory.ucIntCodeTransformer());
    }

    // ---- pay forms, pay methods

    public Observable<List<CloudPayFormBean>> getPayForms(boolean useCache) {
        // useCache false always reloads and replaces the kept list.
        if (useCache && payForms != null) {
            return Observable.just(payForms);
        }
        return legal().getLegalPayChannel().compose(ApiRequestFactory.ucIntCodeTransformer())
                .doOnNext(list -> payForms = list);
    }

    /**
     * The icon of a bank of the loaded pay forms, null when unknown.
     */
    public String getBankIconUrl(String bankCode) {
        if (payForms != null && bankCode != null) {
            // Forms without a bank list are skipped, the code is compared with case ignored, and
            // the first matching bank over all forms wins.
            for (CloudPayFormBean form : payForms) {
                if (form.getBankList() == null) {
                    continue;
                }
                for (CloudBankBean bank : form.getBankList()) {
                    if (bankCode.equalsIgnoreCase(bank.getBankCode())) {
                        return bank.getBankIcon();
                    }
                }
            }
        }
        return null;
    }

    public Observable<List<CloudPayMethodBean>> getPayMethods() {
        return auth().getPayMethodList().compose(ApiRequestFactory.ucIntCodeTransformer());
    }

    public Observable<List<CloudPayMethodBean>> getPayMethods(String channel) {
        return auth().getPayMethodList(channel).compose(ApiRequestFactory.ucIntCodeTransformer());
    }

    public Observable<String> savePayMethod(Map<String, String> params) {
        return auth().savePayMethod(params).compose(ApiRequestFactory.ucIntCodeTransformer());
    }

    public Observable<String> deletePayMethod(Map<String, Object> params) {
        return auth().delPayMethod(params).compose(ApiRequestFactory.ucIntCodeTransformer());
    }

    // ---- currencies

    public void cacheCurrencySetting(CloudLegalCurrencyBean bean) {
        // A later bean for the same currency, in any case, replaces the earlier one.
        currencySettings.put(key(bean.getCurrency()), bean);
    }

    public CloudLegalCurrencyBean getLegalCurrency(String currency) {
        return currencySettings.get(key(currency));
    }

    /**
     * The minimum deposit of the kept setting, 100 when none is kept.
     */
    public String getMinDepositAmount(String currency) {
        CloudLegalCurrencyBean bean = getLegalCurrency(currency);
        // A kept amount of "50" gives "50", while no setting or an empty amount gives "100".
        return bean == null || TextUtils.isEmpty(bean.getDepositMinAmount()) ? DEFAULT_MIN_DEPOSIT : bean.getDepositMinAmount();
    }

    /**
     * A fiat currency of the fiat side: one of the legal currencies the server lists.
     */
    public boolean isCloudCurrency(String currency) {
        List<String> legal = CurrencyPricing.getCachedSymbolList();
        // Only the currency is lowercased, not the list entries, so the list must hold lowercase
        // names to match; a null list or currency gives false.
        return legal != null && currency != null && legal.contains(key(currency));
    }

    public CurrencyBean getCurrencyBean(String currency) {
        List<CurrencyBean> all = CurrencyConfigHelper.getDefaultCurrencies();
        if (all != null) {
            for (CurrencyBean bean : all) {
                // Both sides are lowercased and null entries are skipped, so "BTC" matches a bean
                // named "btc"; the first match wins.
                if (bean != null && key(currency).equals(key(bean.getName()))) {
                    return bean;
                }
            }
        }
        return null;
    }

    // ---- channels

    public Observable<List<CloudPayChannelBean>> getDepositChannels(String currency, boolean useCache) {
        // containsKey counts a stored entry as cached even when the stored list is null.
        if (useCache && depositChannels.containsKey(currency)) {
            return Observable.just(depositChannels.get(currency));
        }
        return legal().getDepositChannelList(currency).compose(ApiRequestFactory.ucIntCodeTransformer())
                .doOnNext(list -> depositChannels.put(currency, list));
    }

    public Observable<List<CloudPayChannelBean>> getWithdrawChannels(String currency, boolean useCache) {
        if (useCache && withdrawChannels.containsKey(currency)) {
            return Observable.just(withdrawChannels.get(currency));
        }
        return legal().getWithdrawChannelList(currency).compose(ApiRequestFactory.ucIntCodeTransformer())
                .doOnNext(list -> withdrawChannels.put(currency, list));
    }

    // ---- deposits

    public Observable<CloudIdBean> createDeposit(Map<String, Object> params) {
        return legal().deposit(params).compose(ApiRequestFactory.ucIntCodeTransformer());
    }

    /**
     * Cancels the deposit {id}.
     */
    public Observable<Long> confirmDeposit(Map<String, Object> params) {
        return legal().cancelDepositOrder(params).compose(ApiRequestFactory.ucIntCodeTransformer());
    }

    /**
     * Confirms the deposit {id[, imageUrl]} and answers how to pay it.
     */
    public Observable<CloudPayUrl> requestPayUrl(Map<String, Object> params) {
        return legal().confirmDeposit(params).compose(ApiRequestFactory.ucIntCodeTransformer());
    }

    /**
     * Asks for the payment URL of the deposit id without the confirm step of the map overload.
     */
    public Observable<CloudPayUrl> requestPayUrl(long id) {
        return legal().getPayUrl(id).compose(ApiRequestFactory.ucIntCodeTransformer());
    }

    public Observable<CloudPayStatus> payFinish(Map<String, Object> params) {
        return legal().payFinish(params).compose(ApiRequestFactory.ucIntCodeTransformer());
    }

    public Observable<CloudDepositInfo> getDepositInfo(long id) {
        return legal().getDepositDetail(id).compose(ApiRequestFactory.ucIntCodeTransformer());
    }

    // ---- withdrawals

    public Observable<Long> withdraw(Map<String, Object> params) {
        return legal().withdraw(params).compose(ApiRequestFactory.ucIntCodeTransformer());
    }

    /**
     * Cancels the withdrawal {id}.
     */
    public Observable<Void> updateWithdraw(Map<String, Object> params) {
        return legal().cancelWithdrawOrder(params).compose(ApiRequestFactory.ucIntCodeTransformer());
    }

    public Observable<CloudWithdrawInfo> getWithdrawInfo(long id) {
        return legal().getWithdrawDetail(id).compose(ApiRequestFactory.ucIntCodeTransformer());
    }

    // ---- entry points

    /**
     * A fiat currency whose deposits are open; otherwise says why and answers false.
     */
    public boolean checkDepositEnabled(Activity activity, String currency) {
        CurrencyBean bean = getCurrencyBean(currency);
        // Only a known currency with deposits switched off blocks. An unknown currency (no bean)
        // passes, and the toast uppercases with Locale.US so the name does not take the letters of
        // the device language.
        if (bean != null && !bean.isDepositEnabled()) {
            ToastUtils.showCustomShort(activity, activity.getString(R.string.cloud_currency_deposit_disable,
                    currency == null ? "" : currency.toUpperCase(Locale.US)));
            return false;
        }
        return true;
    }

    public boolean isAvailable(Activity activity, String currency) {
        // An empty or null currency gives false without a toast; otherwise the deposit check
        // decides and may show its toast.
        return !TextUtils.isEmpty(currency) && checkDepositEnabled(activity, currency);
    }

    public void open(Activity activity, int action, String currency) {
        // Any action other than withdraw becomes a deposit.
        startCloudAction(activity, action == ACTION_WITHDRAW ? ACTION_WITHDRAW : ACTION_DEPOSIT, currency);
    }

    public void startCloudAction(Activity activity, int action, String currency) {
        startDeposit(activity, action, currency, null);
    }

    /**
     * Loads the identity check: passed opens the deposit (2) or withdraw (3) screen and runs
     * onStarted, otherwise the identity check opens.
     */
    public void startDeposit(Activity activity, int action, String currency, Runnable onStarted) {
        // remote true always asks the server, so a check passed a moment ago counts at once. The
        // request runs on the io scheduler and the callback on the main thread, where the
        // activities are started; an error shows its message as a toast.
        fetchAuthInfo(true).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .subscribe(bean -> {
                    // A missing or not passed check opens the identity screen, and onStarted does
                    // not run.
                    if (bean == null || !bean.isAuthPassed()) {
                        activity.startActivity(new Intent(activity, CloudAuthBaseInfoActivity.class));
                        return;
                    }
                    if (action == ACTION_WITHDRAW) {
                        CloudWithdrawActivity.start(activity, currency);
                    } else {
                        CloudDepositActivity.start(activity, currency);
                    }
                    // Runs only after the deposit or withdraw screen was started.
                    if (onStarted != null) {
                        onStarted.run();
                    }
                }, e -> ToastUtils.showCustomShort(activity, e.getMessage()));
    }

    /**
     * Two buttons with an empty title: cancel only closes the dialog, and the positive button
     * closes it and opens the identity check.
     */
    public static void showKycDialog(Activity activity, String message) {
        DialogUtils.showTwoButtonDialog(activity, "", message,
                activity.getString(R.string.bottom_menu_cancel), activity.getString(R.string.cloud_go_verify),
                new DialogUtils.DialogClickListener() {
                    @Override
                    public void onNegativeBtnClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onPositiveBtnClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity.startActivity(new Intent(activity, CloudAuthBaseInfoActivity.class));
                    }
                });
    }

    /**
     * Same shape as showKycDialog with a fixed message, but the positive button opens the security
     * settings.
     */
    public static void showSecurityDialog(Activity activity) {
        DialogUtils.showTwoButtonDialog(activity, "", activity.getString(R.string.cloud_security_tips),
                activity.getString(R.string.bottom_menu_cancel), activity.getString(R.string.cloud_go_setting),
                new DialogUtils.DialogClickListener() {
                    @Override
                    public void onNegativeBtnClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onPositiveBtnClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity.startActivity(new Intent(activity, SecuritySetActivity.class));
                    }
                });
    }
}
