/*
 * Backs the photo step of authentication. It checks permissions, launches camera capture or the
 * gallery, and uploads each chosen file tagged with an uploadType, so the view can tell which slot
 * a progress, success or error callback belongs to. submitAuthInfo sends the collected info and
 * then moves to the base-info screen with a step flag, finishing this one. While resumed, a token
 * error opens login with this screen as the return target and cancels further delivery of the
 * event.
 */
package com.renbetec.cloud.kyc.presenter;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Keep;

import com.renbetec.account.helper.AccountHelper;
import com.renbetec.baselib.config2.TabKeys;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.e.picker.ImagePicker;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.cloud.kyc.bean.CloudAuthInfo;
import com.renbetec.cloud.kyc.helper.CloudServiceHelper;
import com.renbetec.cloud.kyc.service.CloudAuthService;
import com.renbetec.cloud.kyc.ui.CloudAuthBaseInfoActivity;
import com.renbetec.cloud.kyc.ui.CloudAuthUploadPhotoActivity;
import com.renbetec.permission.PermissionUtils;
import com.renbetec.app.HuobiView;
import com.renbetec.kyc.helper.ProgressRequestBody;
import com.renbetec.login.bean.JumpTarget;
import com.renbetec.login.usercenter.data.source.remote.UserCenterRemoteDataSource;
import com.renbetec.login.usercenter.navigation.LoginNavigator;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.network.request.ProgressSubscriber;
import com.renbetec.network.interceptor.TokenErrorEvent;
import com.renbetec.utils.RxTransformers;

import java.io.File;

import okhttp3.MultipartBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CloudBaseInfoUploadPhotoPresenter extends ActivityPresenter<CloudBaseInfoUploadPhotoPresenter.CloudBaseInfoUploadPhotoView> implements PermissionUtils.PermissionCallback {
    /**
     * True between onResume and onPause; tokenError acts only when it is set.
     */
    boolean resumed;

    @Override
    public void attach(BaseCoreActivity activity, CloudBaseInfoUploadPhotoView view) {
        super.attach(activity, view);
        EventBus.getDefault().register(this);
    }

    public void submitAuthInfo(CloudAuthInfo authInfo) {
        // The account info result is discarded; submitAuth runs only after that request succeeds,
        // and a failure in either skips the navigation below.
        UserCenterRemoteDataSource.getInstance().fetchAccountInfo()
                .flatMap(s -> CloudServiceHelper.getInstance().submitAuth(authInfo))
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView())).
                subscribe(ProgressSubscriber.create(getView(), s -> {
                    // 提交照片，然后跳到下个页面
                    Intent intent = new Intent(getActivity(), CloudAuthBaseInfoActivity.class);
                    // The base-info screen gets this extra as true only when arriving from this
                    // submit.
                    intent.putExtra("FROM_STEP2_KEY", true);
                    getActivity().startActivity(intent);
                    getActivity().finish();
                }));
    }

    /**
     * If the path names no existing file, nothing is uploaded and the view gets no callback at
     * all. uploadType is passed unchanged to every view callback.
     */
    public void uploadPhoto(int uploadType, String path) {
        File file = new File(path);
        if (file != null && file.exists()) {
            ProgressRequestBody progressRequestBody = new ProgressRequestBody(file, new ProgressRequestBody.UploadProgressListener() {
                // Starting at -1 lets a first report of 0 through; repeated or lower values are
                // skipped, so the bar only moves forward.
                int lastProgress = -1;

                @Override
                public void onProgress(int progress) {
                    if (progress > lastProgress) {
                        getView().showUploadProgress(uploadType, progress);
                        lastProgress = progress;
                    }
                }
            });
            MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), progressRequestBody);
            // The start and completion hooks are empty; only the URL and the two error paths reach
            // the view.
            ApiRequestFactory.createMargin(CloudAuthService.class).imageUpload(part)
                    .compose(ApiRequestFactory.ucIntCodeTransformer())
                    .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                    .subscribe(ProgressSubscriber.create(() -> {
                    }, url -> getView().showUploadSuccess(uploadType, url),
                            e -> getView().showUploadError(uploadType),
                            e -> getView().showUploadError(uploadType), () -> {
                            }));
        }
    }

    public void requestCameraPermission() {
        String permission1 = Manifest.permission.CAMERA;
        String permission2 = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        String[] permissions = new String[]{permission1, permission2};
        if (PermissionUtils.hasPermissions(getActivity(), permissions)) {
            ImagePicker.getInstance().setCropEnabled(false).captureImage(getActivity());
            // openPicker is called right after capture is launched, and only on the granted
            // branch. When a permission is missing, only request 123 is made.
            getView().openPicker();
        } else {
            PermissionUtils.requestPermissions(getActivity(), 123, permissions);
        }
    }

    public void requestStoragePermission() {
        String permission2 = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        String[] permissions = new String[]{permission2};
        if (PermissionUtils.hasPermissions(getActivity(), permissions)) {
            ImagePicker.getInstance().setCropEnabled(false).pickImage(getActivity());
            getView().openPicker();
        } else {
            // Missing storage permission leads only to request 124; neither the gallery nor
            // openPicker is triggered.
            PermissionUtils.requestPermissions(getActivity(), 124, permissions);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The super call runs first for every result. Of the OK results, only request code 125
        // leads to openPicker here.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 125) {
                getView().openPicker();
            }
        }
    }

    public void refreshAccountInfo() {
        AccountHelper.getInstance().refreshProfile();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    /**
     * POSTING mode runs the handler on the thread that posted the event, which EventBus requires
     * for cancelEventDelivery.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    @Keep
    public void tokenError(TokenErrorEvent event) {
        if (resumed) {
            JumpTarget jumpTarget = new JumpTarget(new Intent(getActivity(), CloudAuthUploadPhotoActivity.class), new Intent(TabKeys.accountKey));
            LoginNavigator.getInstance().openLogin(getActivity(), jumpTarget);
            // Cancelling stops subscribers not yet reached from handling the same event, so only
            // this screen starts the login flow.
            EventBus.getDefault().cancelEventDelivery(event);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public interface CloudBaseInfoUploadPhotoView extends HuobiView {
        void openPicker();

        void showUploadError(int uploadType);

        void showUploadSuccess(int uploadType, String url);

        void showUploadProgress(int uploadType, int progress);
    }
}
