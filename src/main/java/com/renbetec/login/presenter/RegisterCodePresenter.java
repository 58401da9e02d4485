/*
 * Requests registration verification codes by email or SMS and checks the code the user enters.
 * sendRegisterCode and sendPhoneCode first ask the server for the captcha status of the account,
 * or of the country code and phone joined with a hyphen. With no risk they send the code directly
 * through submit or submitForm; otherwise they fetch an image captcha or report a verify error so
 * the view can challenge the user. The key of the latest image captcha is held in token and
 * exposed by getToken for the next attempt. Every top-level request is added to one
 * CompositeSubscription, and both send paths finish through the shared observer from
 * createObserver.
 */
package com.renbetec.login.presenter;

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
import com.renbetec.network.request.ProgressSubscriber;
import com.renbetec.utils.BitmapUtils;
import com.renbetec.utils.NetworkStatus;
import com.renbetec.utils.RxTransformers;

import java.util.Map;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class RegisterCodePresenter extends ActivityPresenter<RegisterCodePresenter.RegisterCodeView> {
    /**
     * Holds the subscriptions started by the public request methods; unsubscribing it cancels all
     * of them at once.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * Key of the latest image captcha, set by the nested fetch in either send path or by
     * loadCountryCodes. The token parameters of submit and submitForm shadow this field.
     */
    private String token;

    public RegisterCodePresenter() {

    }

    @Override
    public void attach(BaseCoreActivity activityContext, RegisterCodeView view) {
        super.attach(activityContext, view);

    }

    public void verifyRegisterCode(Map<String, Object> map) {
        // Sends the entered code map as given and calls onSuccess on the view when a value
        // arrives.
        Subscription sub = UserCenterRemoteDataSource.getInstance().registerCodeVerify(map)
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .compose(ApiRequestFactory.ucIntCodeTransformer())
                .subscribe(ProgressSubscriber.create(getView(), o -> {
                    getView().onSuccess();
                }));
        subscriptions.add(sub);
    }


    public void sendRegisterCode(final String account) {
        // When offline, a toast is shown, no request is made and nothing is added to
        // subscriptions.
        if (!NetworkStatus.isNetworkConnected(getActivity())) {
            ToastUtils.showCustomShort(getActivity(), R.string.string_network_disconnect);
        } else {
            Subscription s = UserCenterRemoteDataSource.getInstance().getCaptchaStatus(account, 1)
                    .compose(ApiRequestFactory.ucIntCodeTransformer())
                    .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                    .subscribe(CallbackSubscriber.create(o -> {
                        // A risk above zero triggers a challenge: captcha type 0 fetches an image
                        // captcha, and any other type calls showVerifyError with the account.
                        if (o.getRisk() > 0) {
                            if (o.getCaptchaType() == 0) {
                                UserCenterRemoteDataSource.getInstance().getImageCaptcha()
                                        .compose(ApiRequestFactory.ucIntCodeTransformer())
                                        .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                                        .subscribe(CallbackSubscriber.create(() -> {

                                        }, success -> {
                                            token = success.getKey();
                                            // The undecoded image string goes to the view with the
                                            // account, and the two trailing arguments stay null on
                                            // this email path.
                                            getView().showCodeError(success.getImage(), account, null, null);
                                        }, fail -> {

                                        }, error -> {

                                        }, () -> {

                                        }));
                            } else {
                                getView().showVerifyError(account, null, null);
                            }
                        } else {
                            // With no risk the code is sent right away with no args, token or
                            // answer, and the account string is passed as submit's first
                            // parameter.
                            submit(account, null, null, null);
                        }
                    }));
            subscriptions.add(s);
        }
    }

    /**
     * Fetches a new image captcha, replaces token, and hands the view a Bitmap decoded from the
     * Base64 image.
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

    /**
     * The token parameter shadows the field, so callers must pass the captcha key themselves, for
     * example the value from getToken.
     */
    public void submit(String registerType, Map<String, String> afc, String token, String captcha) {
        if (!NetworkStatus.isNetworkConnected(getActivity())) {
            ToastUtils.showCustomShort(getActivity(), R.string.string_network_disconnect);
        } else {
            Subscription s = UserCenterRemoteDataSource.getInstance().sendEmailCode(registerType, afc, token, captcha)
                    .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                    .compose(ApiRequestFactory.ucIntCodeTransformer())
                    .subscribe(createObserver());
            subscriptions.add(s);
        }
    }

    public void sendPhoneCode(final String countryCode, final String phone) {
        if (!NetworkStatus.isNetworkConnected(getActivity())) {
            ToastUtils.showCustomShort(getActivity(), R.string.string_network_disconnect);
        } else {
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
                                            // Only this phone path dismisses loading when the
                                            // nested captcha fetch completes; the email path's
                                            // completion callback is empty.
                                            getView().dismissLoading();
                                        }));
                            } else {
                                getView().showVerifyError(null, countryCode, phone);
                            }
                        } else {
                            // With no risk the SMS code is sent at once, with null args, token and
                            // answer.
                            submitForm(countryCode, phone, null, null, null);
                        }
                    }));
            subscriptions.add(s);
        }
    }

    public void submitForm(String codeChoice, String phone, Map<String, String> afc, String token, String captcha) {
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
     * Shared by submit and submitForm. On a value it dismisses progress and then tells the view
     * the code was sent. An API error becomes a toast of its message, and onAfter dismisses
     * loading.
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
                RegisterCodePresenter.this.getView().dismissProgress();
                RegisterCodePresenter.this.getView().onCodeSent();
            }

            @Override
            public void handleApiError(APIStatusErrorException error) {
                // Super is not called, so the base class's API-error handling is replaced by this
                // toast of the server message.
                ToastUtils.showCustomShort(RegisterCodePresenter.this.getActivity(), error.getErrMsg());
            }

            @Override
            public void handleError(Throwable e) {
                super.handleError(e);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                RegisterCodePresenter.this.getView().dismissLoading();
            }
        };
    }

    /**
     * Returns the key of the latest image captcha, or null before any has been fetched.
     */
    public String getToken() {
        return token;
    }

    public interface RegisterCodeView extends HuobiView {
        void onSuccess();

        void dismissProgress();

        void showQrCode(Bitmap bitmap);

        void showCodeError(String gtServerStatusKey, String countryCode, String codeChoice, String phone);

        void showVerifyError(String countryCode, String codeChoice, String phone);

        void onCodeSent();
    }
}
