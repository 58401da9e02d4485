/*
 * Drives the screen for adding a withdrawal address for one coin and chain. attach reads the coin,
 * index number, chain and display name from the launching intent, titles the view, and shows the
 * extra action only when the chain's ChainInfo requires an address tag. loadVerifySetting fills
 * three verification flags from the user's security strategy and then calls onVerifyStateLoaded,
 * so the is*Verified getters read false until it has returned. addAddress posts the address with
 * whichever codes were entered, re-queries the coin's address list, and on success returns
 * RESULT_OK to the caller and closes the activity. scanQrCode opens the scanner once camera and
 * storage permissions are held.
 */
package com.renbetec.finance.presenter;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.view.View;

import com.google.zxing.client.android.CaptureActivity;
import com.renbetec.R;
import com.renbetec.account.helper.AuthData;
import com.renbetec.app.HuobiView;
import com.renbetec.baselib.config2.TabKeys;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.util.MainThreadHandler;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.currencyconfig.bean.ChainInfo;
import com.renbetec.currencyconfig.pricing.CurrencyConfigHelper;
import com.renbetec.finance.api.FinanceService;
import com.renbetec.finance.bean.VirtualAddressInfo;
import com.renbetec.finance.data.VirtualAddressRepository;
import com.renbetec.finance.util.ChainInfoHelper;
import com.renbetec.login.usercenter.data.source.bean.SecurityStrategySet;
import com.renbetec.login.usercenter.data.source.remote.UserCenterRemoteDataSource;
import com.renbetec.network.RequestParams;
import com.renbetec.network.interceptor.TokenErrorEvent;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.network.request.ProgressSubscriber;
import com.renbetec.permission.PermissionUtils;
import com.renbetec.utils.RxTransformers;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class AddVirtualAddressPresenter extends ActivityPresenter<AddVirtualAddressPresenter.AddVirtualAddressView>
        implements PermissionUtils.PermissionCallback {

    /**
     * Read once in attach from the coin_type extra; getUpperCoinType dereferences it, so the
     * launching intent must carry that extra.
     */
    private String coinType;
    /**
     * Index passed in the number extra, defaulting to 0, and shown in the title.
     */
    private int number;
    private String chain;
    private String chainDisplay;
    private ChainInfo chainInfo;

    /**
     * Stays false when there is no intent, which hides the action view.
     */
    private boolean addressSupported;

    /**
     * Copied from the security strategy by loadVerifySetting; false until that call succeeds.
     */
    private boolean phoneVerify;
    private boolean emailVerify;
    private boolean gaVerify;

    @Override
    public void attach(BaseCoreActivity activity, AddVirtualAddressView view) {
        super.attach(activity, view);

        Intent intent = getActivity().getIntent();
        if (intent != null) {
            coinType = intent.getStringExtra("coin_type");
            number = intent.getIntExtra("number", 0);
            chain = intent.getStringExtra("chain");
            // The lookup uses both coin and chain, so the same coin on two chains can give
            // different ChainInfo and different tag rules.
            chainInfo = CurrencyConfigHelper.getChainInfo(coinType, chain);
            addressSupported = ChainInfoHelper.requiresAddressTag(chainInfo);

            // The title format gets two strings, e.g. coin btc and number 2 give "BTC" and "2".
            getView().setTitle(String.format(getStringRes(R.string.add_address_default_note),
                    getUpperCoinType(), String.valueOf(number)));

            chainDisplay = intent.getStringExtra("chain_display");
            // The chain label is optional; without the extra the view keeps whatever it already
            // shows.
            if (chainDisplay != null) {
                getView().setChainName(chainDisplay);
            }
        }

        if (addressSupported) {
            getView().setActionVisibility(View.VISIBLE);
        } else {
            getView().setActionVisibility(View.GONE);
        }
    }

    public void addAddress(VirtualAddressInfo virtualAddressInfo,
            String emailCode, String smsCode, String gaCode) {
        // The screen's chain overrides any chain already on the info object; a null info is still
        // sent as the request body.
        if (virtualAddressInfo != null && chain != null) {
            virtualAddressInfo.setChain(chain);
        }

        // Only non-empty codes are set, so an unused verification method sends no field; the whole
        // object travels as a string under the AuthData parameter.
        final AuthData authData = new AuthData();
        if (!TextUtils.isEmpty(emailCode)) {
            authData.setEmail_code(emailCode);
        }
        if (!TextUtils.isEmpty(smsCode)) {
            authData.setSms_code(smsCode);
        }
        if (!TextUtils.isEmpty(gaCode)) {
            authData.setGa_code(gaCode);
        }

        Map<String, Object> params = RequestParams.create()
                .put("AuthData", authData.toString())
                .getParams();

        ApiRequestFactory.createPro(FinanceService.class)
                .addWithdrawAddress(params, virtualAddressInfo)
                .compose(ApiRequestFactory.<String>stringStatusTransformer())
                .flatMap(new Func1<String, Observable<List<VirtualAddressInfo>>>() {
                    @Override
                    public Observable<List<VirtualAddressInfo>> call(String s) {
                        return VirtualAddressRepository.getInstance()
                                .queryVirtualAddresses(coinType, false);
                    }
                })
                .compose(RxTransformers.<List<VirtualAddressInfo>>applyIoToMainWithLifecycle(
                        getView()))
                .subscribe(
                        ProgressSubscriber.create(getView(), new Action1<List<VirtualAddressInfo>>() {
                            @Override
                            public void call(List<VirtualAddressInfo> virtualAddressInfos) {
                                ToastUtils.showSystemLong(R.string.add_address_successful);

                                // Closing is posted 50 ms later on the main thread handler, after
                                // the success toast has been queued; RESULT_OK with an empty
                                // intent is the only signal the caller gets.
                                MainThreadHandler.getInstance().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent = new Intent();
                                        getActivity().setResult(Activity.RESULT_OK, intent);
                                        getActivity().finish();
                                    }
                                }, 50);
                            }
                        }));
    }

    /**
     * Same policy params as buildVerifyParams, plus voice set to false.
     */
    public Map<String, Object> buildVoiceVerifyParams() {
        return RequestParams.create()
                .put("use_type", "VERIFY_SETTING_POLICY")
                .put("voice", false)
                .getParams();
    }

    public Map<String, Object> buildVerifyParams() {
        return RequestParams.create()
                .put("use_type", "VERIFY_SETTING_POLICY")
                .getParams();
    }

    public void loadVerifySetting() {
        UserCenterRemoteDataSource.getInstance().getSecurityStrategy()
                .compose(ApiRequestFactory.<SecurityStrategySet>ucIntCodeTransformer())
                .compose(RxTransformers.<SecurityStrategySet>applyIoToMainWithLifecycle(
                        getView()))
                .subscribe(ProgressSubscriber.create(getView(),
                        new Action1<SecurityStrategySet>() {
                            @Override
                            public void call(SecurityStrategySet securityStrategySet) {
                                // getSetting() is dereferenced for each flag, so a response
                                // without a setting fails here before onVerifyStateLoaded is
                                // called.
                                phoneVerify = securityStrategySet.getSetting().isVerify_phone();
                                emailVerify = securityStrategySet.getSetting().isVerify_email();
                                gaVerify = securityStrategySet.getSetting().isVerify_ga();
                                getView().onVerifyStateLoaded();
                            }
                        }));
    }

    public boolean isAddressSupported() {
        return addressSupported;
    }

    public boolean isPhoneVerified() {
        return phoneVerify;
    }

    public boolean isEmailVerified() {
        return emailVerify;
    }

    public boolean isGaVerified() {
        return gaVerify;
    }

    public String getUpperCoinType() {
        return coinType.toUpperCase(Locale.US);
    }

    public String getCoinType() {
        return coinType;
    }

    /**
     * The scanner needs both camera and external storage write permission; with both held it opens
     * for request code 200, otherwise it asks for them with request code 123 and does not open the
     * scanner in this call.
     */
    public void scanQrCode() {
        String[] permissions = {
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        if (PermissionUtils.hasPermissions(getActivity(), permissions)) {
            Intent intent = new Intent(getActivity(), CaptureActivity.class);
            getActivity().startActivityForResult(intent, 200);
        } else {
            PermissionUtils.requestPermissions(getActivity(), 123, permissions);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void tokenError(TokenErrorEvent event) {
        getActivity().startActivity(new Intent(TabKeys.accountKey));
        getActivity().finish();
    }

    /**
     * Callbacks the presenter drives; onVerifyStateLoaded fires only after the three verification
     * flags are set.
     */
    public interface AddVirtualAddressView extends HuobiView {
        void setTitle(String title);

        void setChainName(String chainName);

        void setActionVisibility(int visibility);

        void onVerifyStateLoaded();

    }
}
