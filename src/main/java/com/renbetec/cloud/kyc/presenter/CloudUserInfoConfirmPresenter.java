/*
 * Drives a personal-information confirmation form. On attach it requests the root level of an
 * address cascade, the user's first and last names, and any confirmation data cached for the
 * current user. It then serves later requests for cities, districts, image upload and saving.
 * Province, city and district lists all come from getCascadeList2 and differ only in the parent
 * code and in the view method that receives the result. saveConfirmInfo posts every form field as
 * a string map; on success it shows a toast, sets RESULT_OK and finishes the activity.
 */
package com.renbetec.cloud.kyc.presenter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.renbetec.R;
import com.renbetec.app.HuobiView;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.util.LocaleManager;
import com.renbetec.baselib.util.PrefUtil;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.cloud.kyc.bean.CascadeBean;
import com.renbetec.cloud.kyc.bean.CloudUserConfirmBean;
import com.renbetec.cloud.kyc.cache.CacheManager;
import com.renbetec.cloud.kyc.helper.CloudServiceHelper;
import com.renbetec.cloud.kyc.service.CloudAuthService;
import com.renbetec.cloud.kyc.service.CloudUserInfoConfirmService;
import com.renbetec.currencyconfig.pricing.AppConfigUtil;
import com.renbetec.kyc.manager.KycInfoManager;
import com.renbetec.kyc.helper.ProgressRequestBody;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.network.request.ProgressSubscriber;
import com.renbetec.utils.RxTransformers;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import rx.Observable;

public class CloudUserInfoConfirmPresenter extends ActivityPresenter<CloudUserInfoConfirmPresenter.UserInfoConfirmView> {

    public interface UserInfoConfirmView extends HuobiView {
        void hideLoading();

        void showConfirmInfo(CloudUserConfirmBean bean);

        void showProvinces(List<CascadeBean> list);

        void showUploadedImage(String path);

        void showError(String code, String msg);

        void setUploadProgress(int progress);

        void showCities(List<CascadeBean> list);

        void showName(String firstName, String lastName);

        void showDistricts(List<CascadeBean> list);
    }

    @Override
    public void attach(BaseCoreActivity activity, UserInfoConfirmView view) {
        super.attach(activity, view);

        // The fixed parent code selects the level shown as provinces, while loadCities and
        // loadDistricts take their parent code from the caller.
        loadProvinces("thai_personal");
        loadUserName();
        loadUserConfirmInfo();
    }


    /**
     * Reads a CloudUserConfirmBean from the local cache under the stored current uid followed by
     * "_USER_CONFIRM_INFO". When nothing is cached under that key, the view is not called and the
     * form keeps its own contents.
     */
    private void loadUserConfirmInfo() {
        String uid = PrefUtil.getString("user_config", "config_current_uid", "");
        // The cast expects the cached object to have been stored as this bean type.
        CloudUserConfirmBean bean = (CloudUserConfirmBean) CacheManager.getInstance(getActivity())
                .getAsObject(uid + "_USER_CONFIRM_INFO");
        if (bean != null) {
            getView().showConfirmInfo(bean);
        }
    }


    /**
     * The name comes from one of two sources, picked by AppConfigUtil.isSwitchOn(): the cloud auth
     * info or the KYC info's auth_info. In both paths a null or empty part is replaced with an
     * empty string before showName, so the view always receives non-null values.
     */
    private void loadUserName() {
        if (AppConfigUtil.isSwitchOn()) {
            CloudServiceHelper.getInstance().fetchAuthInfo(false)
                    .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                    .subscribe(CallbackSubscriber.create(bean -> {
                        String firstName = "";
                        String lastName = "";
                        if (!TextUtils.isEmpty(bean.getFirstName())) {
                            firstName = bean.getFirstName();
                        }
                        if (!TextUtils.isEmpty(bean.getLastName())) {
                            lastName = bean.getLastName();
                        }
                        getView().showName(firstName, lastName);
                    }));
        } else {
            KycInfoManager.getInstance().fetchUserKycInfo(false)
                    .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                    .subscribe(CallbackSubscriber.create(ukin -> {
                        String firstName = "";
                        String lastName = "";
                        if (!TextUtils.isEmpty(ukin.getAuth_info().getPro_first_name())) {
                            firstName = ukin.getAuth_info().getPro_first_name();
                        }
                        if (!TextUtils.isEmpty(ukin.getAuth_info().getPro_last_name())) {
                            lastName = ukin.getAuth_info().getPro_last_name();
                        }
                        getView().showName(firstName, lastName);
                    }));
        }
    }

    /**
     * loadCities and loadDistricts below repeat this request and differ only in routing the list
     * to showCities or showDistricts.
     */
    public void loadProvinces(String parentCode) {
        getCascadeList2(parentCode)
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(CallbackSubscriber.create(list -> getView().showProvinces(list)));
    }

    public void loadCities(String parentCode) {
        getCascadeList2(parentCode)
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(CallbackSubscriber.create(list -> getView().showCities(list)));
    }

    public void loadDistricts(String parentCode) {
        getCascadeList2(parentCode)
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(CallbackSubscriber.create(list -> getView().showDistricts(list)));
    }

    /**
     * Sends the parent code and the lowercased stored locale header to the cascade endpoint, then
     * unwraps the response with ucIntCodeTransformer. No schedulers are applied here, so every
     * caller adds applyIoToMainWithLifecycle itself.
     */
    public Observable<List<CascadeBean>> getCascadeList2(String parentCode) {

        Map<String, String> params = new HashMap<>();
        params.put("parentCode", parentCode);
        // For example, a stored header of "EN" is sent as "en".
        params.put("lang", LocaleManager.getInstance().getStoredHeader().toLowerCase());
        return ApiRequestFactory.createMargin(CloudUserInfoConfirmService.class)
                .getCascadeList(params)
                .compose(ApiRequestFactory.ucIntCodeTransformer());
    }

    /**
     * Uploads the file at path as the multipart field "file" under its own file name. If the file
     * does not exist, nothing is sent and the view gets no callback.
     */
    public void uploadImage(String path) {
        File file = new File(path);
        if (file != null && file.exists()) {
            ProgressRequestBody requestBody = new ProgressRequestBody(file, new ProgressRequestBody.UploadProgressListener() {
                // Starts below any real progress value, so a first report of 0 still reaches the
                // view; the counter belongs to this upload only.
                int lastProgress = -1;

                // Only report progress when it increases
                @Override
                public void onProgress(int v) {
                    if (v > lastProgress) {
                        getView().setUploadProgress(v);
                        lastProgress = v;
                    }


                }
            });
            MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), requestBody);
            ApiRequestFactory.createMargin(CloudAuthService.class)
                    .imageUpload(part)
                    .compose(ApiRequestFactory.ucIntCodeTransformer())
                    .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                    .subscribe(ProgressSubscriber.create(() -> {
                            }, s -> {
                                getView().showUploadedImage(s);
                            },
                            e -> {
                                getView().hideLoading();
                                getView().showError(e.getErrCode(), e.getErrMsg());
                            },
                            e -> {
                                getView().hideLoading();
                            },
                            () -> {

                            }));
        }
    }

    public void saveConfirmInfo(String firstName, String lastName, String countryCode, String phone,
                                String email, String positionType, String position, String positionName,
                                String address, String workAddress, String dealType, String amount,
                                String bankAccount, String purpose, String certificatesUrl) {
        // Each argument is sent unchanged under the key of the same name, and a null argument is
        // stored as a null value because HashMap allows it.
        Map<String, String> params = new HashMap<>();
        params.put("firstName", firstName);
        params.put("lastName", lastName);
        params.put("countryCode", countryCode);
        params.put("phone", phone);
        params.put("email", email);
        params.put("positionType", positionType);
        params.put("position", position);
        params.put("positionName", positionName);
        params.put("address", address);
        params.put("workAddress", workAddress);
        params.put("dealType", dealType);
        params.put("amount", amount);
        params.put("bankAccount", bankAccount);
        params.put("purpose", purpose);
        params.put("certificatesUrl", certificatesUrl);

        ApiRequestFactory.createMargin(CloudAuthService.class)
                .confirmInfoSave(params)
                .compose(ApiRequestFactory.ucIntCodeTransformer())
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(CallbackSubscriber.create(
                        l -> {
                            // The response value is ignored; success returns RESULT_OK with an
                            // empty intent and closes the screen. Both failure paths only show a
                            // toast with the exception message and leave the form open.
                            ToastUtils.showCustomShort(getActivity().getResources().getString(R.string.cloud_user_info_confirm_success));
                            Intent intent = new Intent();
                            getActivity().setResult(Activity.RESULT_OK, intent);
                            getActivity().finish();
                        },
                        e -> ToastUtils.showCustomShort(e.getMessage()),
                        e -> ToastUtils.showCustomShort(e.getMessage())));
    }
}
