/*
 * Sends email or SMS verification codes for registration, challenges the user with a captcha when
 * the server reports risk, and routes server errors to the view. attach reads the register type
 * from the launching Intent and shows it at once, so the view must be ready when attach runs.
 * sendCode and sendPhoneCode check the captcha status first, then send directly through submit or
 * submitForm, fetch an image captcha, or report a verify error. The latest captcha key lives in
 * token and is read back through getToken. Both send paths end in the shared observer from
 * createObserver, which maps error codes to view actions.
 */
package com.renbetec.login.presenter;

import android.content.Intent;
import android.graphics.Bitmap;

import com.renbetec.R;
import com.renbetec.app.HuobiView;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.network.exceptions.APIStatusErrorException;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.login.usercenter.data.source.remote.UserCenterRemoteDataSource;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.utils.BitmapUtils;
import com.renbetec.utils.NetworkStatus;
import com.renbetec.utils.RxTransformers;

import java.util.Map;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class VerifyCodePresenter extends ActivityPresenter<VerifyCodePresenter.VerifyCodeView> {
    /**
     * Holds the top-level request subscriptions, so unsubscribing it cancels them all at once.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Value of the register_type extra, read once in attach and only passed to the view. The
     * registerType parameter of submit shadows it.
     */
    private String registerType;
    /**
     * Key of the latest image captcha, replaced by each fetch. The token parameters of submit and
     * submitForm shadow it.
     */
    private String token;
    private Intent intent;

    public VerifyCodePresenter() {
    }

    @Override
    public void attach(BaseCoreActivity activityContext, VerifyCodeView view) {
        super.attach(activityContext, view);
        intent = getActivity().getIntent();
        registerType = intent.getStringExtra("register_type");
        getView().showRegisterType(registerType);
    }

    public void sendCode(final String account) {
        Subscription s = UserCenterRemoteDataSource.getInstance().getCaptchaStatus(account, 1)
                .compose(ApiRequestFactory.ucIntCodeTransformer())
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(CallbackSubscriber.create(o -> {
                    // With risk above zero the user is challenged: captcha type 0 fetches an image
                    // captcha, and any other type goes to showVerifyError with the account.
                    if (o.getRisk() > 0) {
                        if (o.getCaptchaType() == 0) {
                            UserCenterRemoteDataSource.getInstance().getImageCaptcha()
                                    .compose(ApiRequestFactory.ucIntCodeTransformer())
                                    .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                                    .subscribe(CallbackSubscriber.create(() -> {

                                    }, success -> {
                                        token = success.getKey();
                                        // Passes the undecoded image string and the account, with
                                        // nulls for the phone fields.
                                        getView().showCodeError(success.getImage(), account, null, null);
                                    }, fail -> {

                                    }, error -> {

                                    }, () -> {
                                        getView().dismissProgress();
                                    }));
                        } else {
                            getView().showVerifyError(account, null, null);
                        }
                    } else {

                        // With no risk the email code is sent right away, with no args, token or
                        // answer.
                        submit(account, null, null, null);
                    }
                }));
        subscriptions.add(s);
    }

    /**
     * Also called from handleApiError on code 10039, so that error refreshes the captcha. Each
     * call replaces token and gives the view a Bitmap decoded from Base64.
     */
    public void loadCountryCodes() {
        Subscription sub = UserCenterRemoteDataSource.getInstance().getImageCaptcha()
                .compose(ApiRequestFactory.ucIntCodeTransformer())
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(CallbackSubscriber.create(success -> {
                    token = success.getKey();
                    getView().showQrCode(BitmapUtils.decodeBase64Bitmap(success.getImage()));
                }));
        subscriptions.add(sub);
    }

    public void submit(String registerType, Map<String, String> afc, String token, String captcha) {
        Subscription s = UserCenterRemoteDataSource.getInstance().sendEmailCode(registerType, afc, token, captcha)
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .compose(ApiRequestFactory.ucIntCodeTransformer())
                .subscribe(createObserver());

        subscriptions.add(s);
    }

    public void sendPhoneCode(final String countryCode, final String phone) {
        // The status check keys on country code and phone joined by a hyphen, so 1 and 5550100
        // become 1-5550100.
        Subscription s = UserCenterRemoteDataSource.getInstance().getCaptchaStatus(countryCode + "-" + phone, 1)
                .compose(ApiRequestFactory.ucIntCodeTransformer())
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(CallbackSubscriber.create(o -> {
                    if (o.getRisk() > 0) {
                        if (o.getCaptchaType() == 0) {
                            UserCenterRemoteDataSource.getInstance().getImageCaptcha()
                                    .compose(ApiRequestFactory.ucIntCodeTransformer())
                                    .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                                    .subscribe(CallbackSubscriber.create(() -> {

                                    }, success -> {
                                        token = success.getKey();
                                        getView().showCodeError(success.getImage(), null, countryCode, phone);
                                    }, fail -> {

                                    }, error -> {

                                    }, () -> {
                                        // This completion dismisses both progress and loading,
                                        // while the email path's completion dismisses only
                                        // progress.
                                        getView().dismissProgress();
                                        getView().dismissLoading();
                                    }));
                        } else {
                            getView().showVerifyError(null, countryCode, phone);
                        }
                    } else {
                        submitForm(countryCode, phone, null, null, null);
                    }
                }));
        subscriptions.add(s);
    }

    public void submitForm(String codeChoice, String phone, Map<String, String> afc, String token, String captcha) {
        // When offline, only a toast is shown and no subscription is added.
        if (!NetworkStatus.isNetworkConnected(getActivity())) {
            ToastUtils.showCustomShort(getActivity(), R.string.string_network_disconnect);
        } else {
            Subscription s = UserCenterRemoteDataSource.getInstance().sendSmsCode(codeChoice, phone, afc, token, captcha)
                    .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                    .compose(ApiRequestFactory.ucIntCodeTransformer())
                    .subscribe(createObserver());
            subscriptions.add(s);
        }
    }

    /**
     * Shared by submit and submitForm. On a value the view gets onSuccess, then dismissProgress,
     * then onCodeSent, in that order.
     */
    private CallbackSubscriber<Object> createObserver() {
        return new CallbackSubscriber<Object>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onNext(Object o) {
                super.onNext(o);
                VerifyCodePresenter.this.getView().onSuccess();
                VerifyCodePresenter.this.getView().dismissProgress();
                VerifyCodePresenter.this.getView().onCodeSent();
            }

            @Override
            public void handleApiError(APIStatusErrorException error) {
                VerifyCodePresenter.this.getView().dismissProgress();
                // A non-numeric or null error code leaves code at 0, which falls through to the
                // default toast.
                int code = 0;
                try {
                    code = Integer.parseInt(error.getErrCode());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 10039 reloads the image captcha before toasting the message. 10051 and 10061
                // both pass the server message to showCountryCode. Any other code only toasts it.
                switch (code) {
                    case 10039:
                        loadCountryCodes();
                        ToastUtils.showCustomShort(error.getErrMsg());
                        break;
                    case 10051:
                        VerifyCodePresenter.this.getView().showCountryCode(error.getErrMsg());
                        break;
                    case 10061:
                        VerifyCodePresenter.this.getView().showCountryCode(error.getErrMsg());
                        break;
                    default:
                        ToastUtils.showCustomShort(error.getErrMsg());
                        break;
                }

            }

            @Override
            public void handleError(Throwable e) {
                // Non-API failures keep the base handling and also dismiss progress;
                // handleApiError dismisses progress itself without calling super.
                super.handleError(e);
                VerifyCodePresenter.this.getView().dismissProgress();
            }

            @Override
            public void onAfter() {
                super.onAfter();
                VerifyCodePresenter.this.getView().dismissLoading();
            }
        };
    }

    /**
     * Returns the latest captcha key, or null if none has been fetched yet.
     */
    public String getToken() {
        return token;
    }

    public interface VerifyCodeView extends HuobiView {
        void onSuccess();

        void dismissProgress();

        void showCountryCode(String codeList);

        void showRegisterType(String type);

        void showQrCode(Bitmap bitmap);

        void showCodeError(String gtServerStatusKey, String countryCode, String codeChoice, String phone);

        void showVerifyError(String countryCode, String codeChoice, String phone);

        void onCodeSent();
    }
}
