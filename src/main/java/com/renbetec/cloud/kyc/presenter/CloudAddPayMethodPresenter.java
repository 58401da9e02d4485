/*
 * Drives an add-payment-method screen. On attach it subscribes to token-error events and starts
 * three separate loads: the profile's phone and email, the holder name, and the pay forms. Each
 * load passes its result to the view through the io-to-main lifecycle transformer.
 * loadSecuritySettings fills three verify flags, then calls refreshView so the view can read them
 * back through the getters before it sends codes to verifyCodes, whose token goes back to the
 * view. Photos are captured or picked once permissions are granted, then compressed, previewed and
 * uploaded in onActivityResult. onDestroy must run to undo the event-bus registration.
 */
package com.renbetec.cloud.kyc.presenter;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.renbetec.app.HuobiView;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.e.picker.ImagePicker;
import com.renbetec.baselib.e.picker.PickCallback;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.util.Logger;
import com.renbetec.cloud.kyc.bean.CloudAuthBean;
import com.renbetec.cloud.kyc.bean.CloudPayFormBean;
import com.renbetec.cloud.kyc.helper.CloudServiceHelper;
import com.renbetec.cloud.kyc.service.CloudAuthService;
import com.renbetec.currencyconfig.pricing.AppConfigUtil;
import com.renbetec.permission.PermissionUtils;
import com.renbetec.kyc.manager.KycInfoManager;
import com.renbetec.kyc.helper.ProgressRequestBody;
import com.renbetec.kyc.bean.UserKycInfoNew;
import com.renbetec.login.usercenter.data.source.remote.UserCenterRemoteDataSource;
import com.renbetec.login.usercenter.navigation.LoginNavigator;
import com.renbetec.network.RequestParams;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.network.request.ProgressSubscriber;
import com.renbetec.network.interceptor.TokenErrorEvent;
import com.renbetec.utils.BitmapUtils;
import com.renbetec.utils.RxTransformers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CloudAddPayMethodPresenter extends ActivityPresenter<CloudAddPayMethodPresenter.CloudAddPayMethodView> {
    /**
     * Null until loadUserContact's profile request succeeds; getPhone and getEmail return whatever
     * is stored at the moment they are called.
     */
    private String phone;
    private String email;
    /**
     * These three flags stay false until loadSecuritySettings succeeds, so a view that reads them
     * earlier sees no verification required.
     */
    private boolean gaVerify;
    private boolean emailVerify;
    private boolean phoneVerify;

    @Override
    public void attach(BaseCoreActivity activity, CloudAddPayMethodView view) {
        super.attach(activity, view);
        // Registration is what lets onTokenError receive events; onDestroy removes it, and
        // skipping that would keep this presenter subscribed after the screen is gone.
        EventBus.getDefault().register(this);
        loadUserContact();
        loadHolderName();
        loadPayForms();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void loadPayForms() {
        CloudServiceHelper.getInstance().getPayForms(false)
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(CallbackSubscriber.create(list -> {
                    // An empty list leaves the view untouched, so it keeps whatever it was already
                    // showing.
                    if (!list.isEmpty()) {
                        getView().showPayForms(list);
                    }
                }));
    }

    private void loadHolderName() {
        // Switch on means the remote auth record goes to showAuthInfo; switch off means the cached
        // KYC names go to showName. The view receives only one of the two per attach.
        if (AppConfigUtil.isSwitchOn()) {
            loadAuthInfo();
        } else {
            loadNameFromKyc();
        }
    }

    private void loadNameFromKyc() {
        // First and last names are joined with a space, e.g. "Ann" and "Lee" give "Ann Lee".
        // With no profile, no auth_info or both names empty, the view still gets called, with an
        // empty string.
        StringBuilder builder = new StringBuilder();
        UserKycInfoNew ukin = KycInfoManager.getInstance().getUserKycInfo();
        if (ukin != null && ukin.getAuth_info() != null) {
            String pro_first_name = ukin.getAuth_info().getPro_first_name();
            if (!TextUtils.isEmpty(pro_first_name)) {
                builder.append(pro_first_name);
            }
            String pro_last_name = ukin.getAuth_info().getPro_last_name();
            if (!TextUtils.isEmpty(pro_last_name)) {
                // The space is added only when a first name is already in the builder, so a lone
                // last name "Lee" gives "Lee" with no leading space.
                builder.append(builder.length() > 0 ? " " + pro_last_name : pro_last_name);
            }
        }

        getView().showName(builder.toString());
    }

    private void loadAuthInfo() {
        CloudServiceHelper.getInstance()
                .fetchAuthInfo(false).compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(CallbackSubscriber.create(bean -> getView().showAuthInfo(bean)));
    }

    /**
     * Only non-empty codes go into the request. For example, sms "123456" with empty email and GA
     * codes sends just sms_code plus use_type. The use_type matches the one in buildVerifyParams,
     * so the codes are checked against the same policy they were sent for.
     */
    public void verifyCodes(String emailCode, String smsCode, String gaCode) {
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
        map.put("use_type", "VERIFY_SETTING_POLICY_WITHDRAW_ADD_BANK");
        UserCenterRemoteDataSource.getInstance().getSecurityStrategyVerify(map)
                .compose(ApiRequestFactory.ucIntCodeTransformer())
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(ProgressSubscriber.create(getView(), result -> {
                    // Only success reaches the view. The two failure callbacks below, one for API
                    // errors and one for other throwables, just log.
                    getView().showVerifyResult(result.getToken());
                    Logger.info("StrategyDisable", "success");
                }, e -> {
                    Logger.info("StrategyDisable", e.getErrMsg());

                }, e -> {
                    Logger.info("StrategyDisable", e.toString());
                    e.printStackTrace();

                }));
    }

    /**
     * Public so it can be run again. Each success overwrites both phone and email, including with
     * null if the profile lacks them.
     */
    public void loadUserContact() {
        UserCenterRemoteDataSource.getInstance().fetchProfile()
                .compose(ApiRequestFactory.ucIntCodeTransformer())
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView())).subscribe(CallbackSubscriber.create(data -> {
            phone = data.getPhone();
            email = data.getEmail();
        }));
    }

    public void loadSecuritySettings() {
        UserCenterRemoteDataSource.getInstance().getSecurityStrategy()
                .compose(ApiRequestFactory.ucIntCodeTransformer())
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView())).
                subscribe(ProgressSubscriber.create(getView(), set -> {
                    // The flags are stored before refreshView so the view's redraw reads the new
                    // values through the getters.
                    phoneVerify = set.getSetting().isVerify_phone();
                    emailVerify = set.getSetting().isVerify_email();
                    gaVerify = set.getSetting().isVerify_ga();
                    getView().refreshView();
                }));
    }

    /**
     * Both builders use the same use_type as verifyCodes. The voice variant only adds voice=false.
     */
    public Map<String, Object> buildVerifyParams() {
        return RequestParams.create()
                .put("use_type", "VERIFY_SETTING_POLICY_WITHDRAW_ADD_BANK").getParams();
    }

    public Map<String, Object> buildVoiceVerifyParams() {
        return RequestParams.create()
                .put("use_type", "VERIFY_SETTING_POLICY_WITHDRAW_ADD_BANK")
                .put("voice", false)
                .getParams();
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public boolean isGaVerify() {
        return gaVerify;
    }

    public boolean isEmailVerify() {
        return emailVerify;
    }

    public boolean isPhoneVerify() {
        return phoneVerify;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void onTokenError(TokenErrorEvent event) {
        // Login opens without a jump target, and this activity finishes right after, whatever
        // state the form was in.
        LoginNavigator.getInstance().openLogin(getActivity(), null);
        getActivity().finish();
    }

    /**
     * If camera and storage are both granted, capture starts at once. Otherwise only the
     * permission request with code 123 is made, and nothing is captured until this is called
     * again.
     */
    public void requestPhotoPermissions() {
        String permission1 = Manifest.permission.CAMERA;
        String permission2 = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        String[] permissions = new String[]{permission1, permission2};
        if (PermissionUtils.hasPermissions(getActivity(), permissions)) {
            ImagePicker.getInstance().setCropEnabled(false).captureImage(getActivity());
        } else {
            PermissionUtils.requestPermissions(getActivity(), 123, permissions);
        }
    }

    /**
     * Same pattern with storage only and code 124, launching the gallery picker instead of the
     * camera.
     */
    public void requestStoragePermission() {
        String permission2 = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        String[] permissions = new String[]{permission2};
        if (PermissionUtils.hasPermissions(getActivity(), permissions)) {
            ImagePicker.getInstance().setCropEnabled(false).pickImage(getActivity());
        } else {
            PermissionUtils.requestPermissions(getActivity(), 124, permissions);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results are dropped here. A fresh callback is set on each OK result, before
        // delegating to ImagePicker, so the picked image reaches this presenter's handling.
        if (resultCode == Activity.RESULT_OK) {
            ImagePicker.getInstance().setCallback(new PickCallback() {
                @Override
                public void onPicked(Uri uri) {
                    // Just(0) only triggers the chain. Compression and the preview run on the
                    // subscribing thread, the upload is subscribed on io, and the results come
                    // back on the main thread. The compressed file, not the original, is what gets
                    // previewed and uploaded.
                    Observable.just(0).map(integer -> BitmapUtils.compressImageFile(getActivity(), uri.getPath(), 5.0)).doOnNext(file -> getView().showImage(Uri.fromFile(file))).observeOn(Schedulers.io()).flatMap(file -> {
                        ProgressRequestBody progressRequestBody = new ProgressRequestBody(file, new ProgressRequestBody.UploadProgressListener() {
                            // Starting at -1 lets a first report of 0 through. After that only
                            // strictly higher values reach the view, so reports 10, 10, 25 show 10
                            // and 25.
                            int lastProgress = -1;

                            @Override
                            public void onProgress(int progress) {
                                if (progress > lastProgress) {
                                    getView().showUploadProgress(progress);
                                    lastProgress = progress;
                                }
                            }
                        });
                        // The form field is "file", and the part is named after the compressed
                        // file.
                        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), progressRequestBody);
                        return ApiRequestFactory.createMargin(CloudAuthService.class).imageUpload(part).compose(ApiRequestFactory.ucIntCodeTransformer());
                    }).observeOn(AndroidSchedulers.mainThread()).
                            subscribe(CallbackSubscriber.create(() -> {
                            }, url -> getView().showUploadSuccess(url), e -> getView().showUploadFailed(), e -> getView().showUploadFailed(), () -> {

                            }));

                }

                // Picker cancel and error are ignored, so the view gets no callback in either
                // case.
                @Override
                public void onCancel() {

                }

                @Override
                public void onError(String message) {

                }
            }).onActivityResult(getActivity(), requestCode, resultCode, data);
        }
    }

    public interface CloudAddPayMethodView extends HuobiView{
        void refreshView();

        void showUploadProgress(int progress);

        void showImage(Uri uri);

        void showAuthInfo(CloudAuthBean bean);

        void showVerifyResult(String result);

        void showPayForms(List<CloudPayFormBean> payFormBeans);

        void showName(String name);

        void showUploadSuccess(String url);

        void showUploadFailed();
    }
}
