/*
 * Backs the fiat withdrawal screen for the currency named by the "currency" intent extra. attach
 * starts three loads: the user's phone and email, the account balance for that currency, and the
 * currency settings. The settings come from the helper's cache when present; otherwise they are
 * requested and the first entry is cached. Each resume reloads the withdrawal channels. Before
 * submitting, the screen can load which second factors are required and verify the entered codes,
 * and the token returned by that check is passed to submitWithdraw as authToken. Results land in
 * fields read through the getters, which hold null or false until their requests succeed.
 */
package com.renbetec.cloud.kyc.presenter;

import android.content.Intent;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.Log;

import com.renbetec.baselib.config2.TabKeys;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.util.Logger;
import com.renbetec.baselib.util.NumberUtils;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.cloud.kyc.bean.CloudLegalCurrencyBean;
import com.renbetec.cloud.kyc.bean.CloudPayChannelBean;
import com.renbetec.cloud.kyc.helper.CloudServiceHelper;
import com.renbetec.cloud.kyc.service.CloudAuthService;
import com.renbetec.currencyconfig.pricing.CurrencyConfigHelper;
import com.renbetec.app.HuobiView;
import com.renbetec.login.bean.JumpTarget;
import com.renbetec.login.usercenter.data.source.remote.UserCenterRemoteDataSource;
import com.renbetec.login.usercenter.navigation.LoginNavigator;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.network.request.ProgressSubscriber;
import com.renbetec.network.RequestParams;
import com.renbetec.network.interceptor.TokenErrorEvent;
import com.renbetec.trade.asset.AccountBalanceRepository;
import com.renbetec.trade.bean.TradeType;
import com.renbetec.utils.RxTransformers;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CloudWithdrawPresenter extends ActivityPresenter<CloudWithdrawPresenter.CloudWithdrawView> {

    public interface CloudWithdrawView extends HuobiView {
        void showCurrencySetting(CloudLegalCurrencyBean cloudLegalCurrencyBean);

        void showBalance(String legalAmount, String cloudAmount);

        void showPayChannels(List<CloudPayChannelBean> payMethodBeans);

        void onWithdrawSuccess(long orderId);

        void showError(String errorCode, String errorMessage);

        void onVerifySuccess(String token);

        void onSecuritySettingsLoaded();
    }

    /**
     * Read once in attach from the intent. loadPayChannels and the balance formatting call
     * toLowerCase and toUpperCase on it, so a missing extra makes those calls throw.
     */
    private String currency;
    private String phone, email;
    /**
     * Default to false and stay false until loadSecuritySettings succeeds. phone and email stay
     * null until loadUserInfo succeeds.
     */
    private boolean phoneVerified, emailVerified, gaVerified;

    @Override
    public void attach(BaseCoreActivity activity, CloudWithdrawView cloudWithdrawView) {
        super.attach(activity, cloudWithdrawView);
        EventBus.getDefault().register(this);
        currency = getActivity().getIntent().getStringExtra("currency");

        //获取用户信息，准备验证
        loadUserInfo();
        //获取币种余额和法币余额
        loadCurrencyPrice();

        // A cached setting is shown at once with no request. Only when the cache has none is the
        // setting requested from the server.
        CloudLegalCurrencyBean bean = CloudServiceHelper.getInstance().getLegalCurrency(currency);
        if (bean != null) {
            getView().showCurrencySetting(bean);
        } else {
            //从接口加载币种信息
            loadCurrencySetting(currency);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Running this on every resume refreshes the channels when the user comes back from
        // another screen.
        loadPayChannels();
    }

    @Override
    public void onDestroy() {
        // Unregisters before the base teardown, so no token error event reaches this presenter
        // while it is being torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 请求已开启的提现通道 channel
     */
    public void loadPayChannels(){
        CloudServiceHelper.getInstance().getWithdrawChannels(currency.toLowerCase(), false)
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(CallbackSubscriber.create(bean -> {
                    // An empty list leaves the view untouched, so channels shown earlier stay on
                    // screen. Errors get only the subscriber's default handling.
                    if (!bean.isEmpty()) {
                        getView().showPayChannels(bean);
                    }
                }));

    }

    /**
     * 请求币种设置信息
     */
    public void loadCurrencySetting(String currency) {
        ApiRequestFactory.createMargin(CloudAuthService.class).getCurrencySetting(currency.toLowerCase())
                .compose(ApiRequestFactory.ucIntCodeTransformer())
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(CallbackSubscriber.create(cloudLegalCurrencyBeans -> {
                    // Only the first entry is cached and shown. A null or empty list leaves the
                    // view without a currency setting.
                    if (cloudLegalCurrencyBeans != null && !cloudLegalCurrencyBeans.isEmpty()) {
                        CloudServiceHelper.getInstance().cacheCurrencySetting(cloudLegalCurrencyBeans.get(0));
                        getView().showCurrencySetting(cloudLegalCurrencyBeans.get(0));
                    }
                }));
    }

    private void loadCurrencyPrice() {
        AccountBalanceRepository.getInstance().getTradeBalancesNetOfCredit(TradeType.PRO, false, "")
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(CallbackSubscriber.create(balanceNetOfCreditDetailInfoMap -> {

                    // Looks up the balance under the intent currency and truncates it to that
                    // currency's precision. For example, if truncation gives "12.34" and the
                    // currency is "usd", the first argument is "12.34 USD" and the second is
                    // "12.34".
                    String legalAmount = String.format("%s %s", NumberUtils.truncate(balanceNetOfCreditDetailInfoMap.get(currency), CurrencyConfigHelper.getPrecision(currency)), currency.toUpperCase(Locale.US));
                    getView().showBalance(legalAmount, NumberUtils.truncate(balanceNetOfCreditDetailInfoMap.get(currency), CurrencyConfigHelper.getPrecision(currency)));
                }));
    }

    public void submitWithdraw(String channel, long payMethodId, String amount, String targetCurrency, String authToken) {
        // The parameters go to the server as given. On success the returned order id is passed to
        // onWithdrawSuccess.
        Map<String, Object> params = new HashMap<>();
        params.put("payMethodId", payMethodId);
        params.put("channel", channel);
        params.put("amount", amount);
        params.put("currency", targetCurrency);
        params.put("authToken", authToken);
        CloudServiceHelper.getInstance().withdraw(params)
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(ProgressSubscriber.create(id -> {
                    getView().onWithdrawSuccess(id);
                }, error -> {
                    getView().showError(error.getErrCode(), error.getErrMsg());
                }, error -> {
                    getView().showError(null, error.getMessage());
                    // Only non-server failures are also written to the log, under the tag
                    // "withdraw".
                    Log.e("withdraw", error.getMessage(), error);
                }));
    }

    /**
     * 校验安全验证码
     */
    public void verifySecurityStrategy(String emailCode, String smsCode, String gaCode) {
        // Only non-empty codes are sent, and use_type always marks the check as being for
        // withdrawal. For example, an SMS code "123456" with empty email and GA codes sends just
        // sms_code and use_type.
        Map<String, Object> map = new HashMap<>();
        if (!TextUtils.isEmpty(smsCode)) {
            map.put("sms_code", smsCode);
        }
        if (!TextUtils.isEmpty(emailCode)) {
            map.put("email_code", emailCode);
        }
        if (!TextUtils.isEmpty(gaCode)) {
            map.put("ga_code", gaCode);
        }
        map.put("use_type", "VERIFY_SETTING_POLICY_WITHDRAW");
        UserCenterRemoteDataSource.getInstance().getSecurityStrategyVerify(map)
                .compose(ApiRequestFactory.ucIntCodeTransformer())
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(ProgressSubscriber.create(getView(), withdrawVertifyBean -> {
                    // On success the token goes to the view. Both failure paths only log, so the
                    // view gets no error callback from this method.
                    getView().onVerifySuccess(withdrawVertifyBean.getToken());
                    Logger.info("StrategyDisable", "success");
                }, error -> {
                    Logger.info("StrategyDisable", error.getErrMsg());
                }, error -> {
                    Logger.info("StrategyDisable", error.toString());
                    error.printStackTrace();
                }));
    }

    public void loadUserInfo() {
        UserCenterRemoteDataSource.getInstance().getUserSecurityInfo()
                .compose(ApiRequestFactory.ucIntCodeTransformer())
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(CallbackSubscriber.create(userCenterBean -> {
                    // Stored for the getters and not pushed to the view; before this succeeds,
                    // getPhone and getEmail return null.
                    phone = userCenterBean.getPhone();
                    email = userCenterBean.getEmail();
                }));
    }

    public void loadSecuritySettings() {
        UserCenterRemoteDataSource.getInstance().getSecurityStrategy()
                .compose(ApiRequestFactory.ucIntCodeTransformer())
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(ProgressSubscriber.create(getView(), securitySettingBean -> {
                    // All three flags are set before onSecuritySettingsLoaded, so the view sees
                    // the new values when it reads the getters inside that callback.
                    phoneVerified = securitySettingBean.getSetting().isVerify_phone();
                    emailVerified =  securitySettingBean.getSetting().isVerify_email();
                    gaVerified =  securitySettingBean.getSetting().isVerify_ga();
                    getView().onSecuritySettingsLoaded();
                }));
    }

    /**
     * Both maps carry the withdrawal use_type; the voice variant also sets voice to false.
     */
    public Map<String, Object> getVerifyParams() {
        return RequestParams.create().put("use_type", "VERIFY_SETTING_POLICY_WITHDRAW").getParams();
    }
    public Map<String, Object> getVerifyParamsWithVoice() {
        return RequestParams.create().put("use_type", "VERIFY_SETTING_POLICY_WITHDRAW")
                .put("voice", false).getParams();
    }
    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public boolean isGaVerified() {
        return gaVerified;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    public boolean isPhoneVerified() {
        return phoneVerified;
    }

    /********************************* eventbus ***********************************/

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void onTokenError(TokenErrorEvent event) {
        // Opens login with a jump target built from two intents for the current tab key, then
        // closes the withdrawal screen.
        LoginNavigator.getInstance().openLogin(getActivity(),
                new JumpTarget(new Intent(TabKeys.currentTabKey),
                        new Intent(TabKeys.currentTabKey)));
        getActivity().finish();
    }
}
