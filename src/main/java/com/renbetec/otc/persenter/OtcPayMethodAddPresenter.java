/*
 * Drives the screen for adding a payment method. It reads the method passed in the launching
 * Intent, lets the user capture or pick an image, compresses and uploads that image, and submits
 * the form. Image state sits in four fields: imageFile and localImagePath are set when an image is
 * picked, imageUrl when an upload returns, and uploadFailed when an upload must be retried;
 * hasPendingImage, hasImageUploaded and shouldRetryUpload are all derived from these. Picking an
 * image and a manual retry both feed the same upload pipeline, and each cancels running save and
 * upload work first. EventBus registration lets a token error send the user to login.
 */
package com.renbetec.otc.persenter;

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
import com.renbetec.baselib.network.exceptions.APIStatusErrorException;
import com.renbetec.permission.PermissionUtils;
import com.renbetec.login.usercenter.navigation.LoginNavigator;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.network.interceptor.TokenErrorEvent;
import com.renbetec.otc.bean.AdsFilterItem;
import com.renbetec.otc.helper.OtcPayMethodRepository;
import com.renbetec.otc.service.OTCService;
import com.renbetec.otc.ui.OtcScaleImageActivity;
import com.renbetec.utils.BitmapUtils;
import com.renbetec.utils.RxTransformers;

import java.io.File;
import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscription;
import rx.functions.Func1;

public class OtcPayMethodAddPresenter extends ActivityPresenter<OtcPayMethodAddPresenter.AddPayMethodView> {

    /**
     * Method passed by the caller under "otc_pay_method_data"; it stays null when the extra is
     * missing or of another type.
     */
    private AdsFilterItem.PayMethodItem payMethod;

    /**
     * Running save request, replaced on each save and cancelled by cancelSubscriptions.
     */
    private Subscription saveSubscription;

    /**
     * Running upload request; at most one is active, because every new upload calls
     * cancelSubscriptions first.
     */
    private Subscription uploadSubscription;

    /**
     * Compressed copy of the picked image, written in onPicked; uploadImage resends this same file
     * on retry.
     */
    private File imageFile;

    /**
     * URL returned by the upload, set in uploadObserver.onNext; null until an upload succeeds or
     * after reset.
     */
    private String imageUrl;

    /**
     * Uri string of the picked image, used to preview it before or without a finished upload.
     */
    private String localImagePath;

    /**
     * Set when an upload errors or is cut off by onStop; cleared when a new upload starts or on
     * reset.
     */
    private boolean uploadFailed = false;

    @Override
    public void attach(BaseCoreActivity activity, AddPayMethodView view) {
        super.attach(activity, view);
        // Registration is paired with the unregister in onDestroy so onTokenError receives events
        // only while the screen exists.
        EventBus.getDefault().register(this);

        Intent intent = getActivity().getIntent();
        Serializable serializable = intent.getSerializableExtra("otc_pay_method_data");
        // instanceof also rejects a null extra, so payMethod keeps its null value in that case.
        if (serializable instanceof AdsFilterItem.PayMethodItem) {
            payMethod = (AdsFilterItem.PayMethodItem) serializable;
        }

        // The view is called even when payMethod is null and must handle that case.
        getView().showPayMethod(payMethod);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling an upload here means it never reaches onNext, so imageUrl stays empty and the
        // check below marks it failed.
        cancelSubscriptions();
        // A picked image whose upload was cancelled has to be uploaded again
        if (!hasImageUploaded() && hasPendingImage()) {
            uploadFailed = true;
            getView().showUploadFailed();
        }
    }

    /**
     * Cancels both the save and the upload; a subscription is unsubscribed only if it is still
     * active.
     */
    private void cancelSubscriptions() {
        if (saveSubscription != null && !saveSubscription.isUnsubscribed()) {
            saveSubscription.unsubscribe();
        }

        if (uploadSubscription != null && !uploadSubscription.isUnsubscribed()) {
            uploadSubscription.unsubscribe();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        cancelSubscriptions();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Sends params unchanged to savePayMethod. An unfinished earlier save is cancelled first, so
     * only the latest result reaches the view. showSaving(true) is called in onStart and
     * showSaving(false) in onAfter.
     */
    public void savePayMethod(Map<String , Object> params) {
        if (saveSubscription != null && !saveSubscription.isUnsubscribed()) {
            saveSubscription.unsubscribe();
        }
        saveSubscription = ApiRequestFactory.createHadax(OTCService.class)
                .savePayMethod(params)
                .compose(ApiRequestFactory.otcStatusTransformer())
                .compose(RxTransformers.<String>applyIoToMainWithLifecycle(getView()))
                .subscribe(new CallbackSubscriber<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        getView().showSaving(true);
                    }

                    @Override
                    public void onNext(String obj) {
                        super.onNext(obj);
                        getView().onSaveSuccess();

                        // On success the repository's pay-method cache is cleared before the
                        // screen closes; the null check skips both steps once the activity is
                        // gone.
                        if (getActivity() != null) {
                            OtcPayMethodRepository.clearPayMethodCache(getActivity());
                            getActivity().finish();
                        }
                    }

                    @Override
                    public void handleApiError(APIStatusErrorException e) {
                        super.handleApiError(e);
                    }

                    @Override
                    public void handleError(Throwable e) {
                        super.handleError(e);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        getView().showSaving(false);
                    }

                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are given to ImagePicker, and only while an activity exists; the
        // picker reports back through onPicked.
        if (resultCode == Activity.RESULT_OK && getActivity() != null) {
            ImagePicker.getInstance()
                    .setCallback(new PickCallback() {
                        @Override
                        public void onPicked(final Uri uri) {
                            // The preview is shown only for a non-null uri, but the upload below
                            // starts either way.
                            if (uri != null) {
                                localImagePath = uri.toString();
                                getView().showLocalImage(localImagePath);
                            }
                            // Stops a previous upload, and any running save, before the new one
                            // begins.
                            cancelSubscriptions();
                            // just(0) places the compression inside the stream. The compressed
                            // file is stored in imageFile so that a later retry can reuse it
                            // without compressing again.
                            uploadSubscription = Observable.just(0)
                                    .map(new Func1<Integer, File>() {
                                        @Override
                                        public File call(Integer integer) {
                                            imageFile = BitmapUtils.compressImageFile(getActivity(), uri.getPath(), 1.0);
                                            return imageFile;
                                        }
                                    })
                                    .compose(OtcPayMethodAddPresenter.this.uploadTransformer())
                                    .subscribe(OtcPayMethodAddPresenter.this.uploadObserver());
                        }

                        // A cancelled pick leaves the current image state untouched.
                        @Override
                        public void onCancel() {
                        }

                        // A failed pick also leaves the image state untouched.
                        @Override
                        public void onError(String error) {
                        }

                    })
                    .onActivityResult(getActivity(), requestCode, resultCode, data);
        }

    }

    /**
     * Retry path: resends the stored compressed file, but only while hasPendingImage holds;
     * otherwise it does nothing.
     */
    public void uploadImage() {
        if (hasPendingImage()) {
            cancelSubscriptions();
            uploadSubscription = Observable.just(imageFile)
                    .compose(uploadTransformer())
                    .subscribe(uploadObserver());
        }
    }

    /**
     * Turns each File into the uploaded image's URL. It sends a multipart "file" part typed
     * image/png plus a second part holding the text "ACCOUNT" to otcUploadPic. The request gives
     * up after 5000 ms, then the status and lifecycle transformers are applied.
     */
    private Observable.Transformer<File, String> uploadTransformer() {
        return new Observable.Transformer<File, String>() {
            @Override
            public Observable<String> call(Observable<File> observable) {
                return observable.flatMap(new Func1<File, Observable<String>>() {
                    @Override
                    public Observable<String> call(File file) {
                        RequestBody imgBody = RequestBody.create(MediaType.parse("image/png"), file);

                        return ApiRequestFactory.createHadax(OTCService.class)
                                .otcUploadPic(
                                        MultipartBody.Part.createFormData("file", file.getName(), imgBody),
                                        RequestBody.create(MediaType.parse("image/png"), "ACCOUNT"))
                                .timeout(5000L, TimeUnit.MILLISECONDS)
                                .compose(ApiRequestFactory.otcStatusTransformer());
                    }
                }).compose(RxTransformers.<String>applyIoToMainWithLifecycle(getView()));

            }
        };
    }

    /**
     * A fresh subscriber is built for every upload, because one subscriber cannot be reused after
     * it finishes.
     */
    private CallbackSubscriber<String> uploadObserver() {
        return new CallbackSubscriber<String>() {

            @Override
            public void onStart() {
                super.onStart();
                // Clearing the flag at start means a retry begins with no failure recorded.
                uploadFailed = false;
                getView().showUploading();
            }

            @Override
            public void onNext(String obj) {
                super.onNext(obj);
                // Storing the URL while uploadFailed is false makes hasImageUploaded return true.
                imageUrl = obj;
                getView().showImageUrl(imageUrl);
            }

            @Override
            public void handleApiError(APIStatusErrorException e) {
                super.handleApiError(e);
                // API status errors and other errors both set the flag, so shouldRetryUpload
                // becomes true while the file still exists.
                uploadFailed = true;
                getView().showUploadFailed();
            }

            @Override
            public void handleError(Throwable e) {
                super.handleError(e);
                uploadFailed = true;
                getView().showUploadFailed();
            }

            @Override
            public void onAfter() {
                super.onAfter();
            }

        };

    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Prefers the uploaded URL. It falls back to the local uri string when only a pending image
     * exists, and opens nothing when neither is present. Both cases use the same "imageUrl" extra.
     */
    public void openImage() {
        if (!TextUtils.isEmpty(imageUrl)) {
            Intent intent = new Intent(getActivity(), OtcScaleImageActivity.class);
            intent.putExtra("imageUrl", imageUrl);
            getActivity().startActivity(intent);
        } else if (hasPendingImage()) {
            Intent intent = new Intent(getActivity(), OtcScaleImageActivity.class);
            intent.putExtra("imageUrl", localImagePath);
            getActivity().startActivity(intent);
        }
    }

    /**
     * Capture needs both CAMERA and WRITE_EXTERNAL_STORAGE. If either is missing, they are
     * requested with code 123 and this method does not start the capture itself.
     */
    public void requestCameraPermission() {
        String[] neededPermission = new String[] {
                android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };
        if (PermissionUtils.hasPermissions(getActivity(), neededPermission)) {
            ImagePicker.getInstance().setCropEnabled(false).captureImage(getActivity());
        } else {
            PermissionUtils.requestPermissions(getActivity(), 123, neededPermission);
        }
    }

    /**
     * Picking needs only storage permission; if it is missing, it is requested with code 124.
     */
    public void requestStoragePermission() {
        String[] neededPermission = new String[] {
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };
        if (PermissionUtils.hasPermissions(getActivity(), neededPermission)) {
            ImagePicker.getInstance().setCropEnabled(false).pickImage(getActivity());
        } else {
            PermissionUtils.requestPermissions(getActivity(), 124, neededPermission);
        }
    }

    /**
     * Clears every image field, so hasPendingImage, hasImageUploaded and shouldRetryUpload all
     * return false afterwards.
     */
    public void reset() {
        imageFile = null;
        imageUrl = null;
        localImagePath = null;
        uploadFailed = false;
    }

    /**
     * All three conditions must hold. For example, a compressed file later deleted from disk makes
     * this false and disables retry.
     */
    public boolean hasPendingImage() {
        return imageFile != null && imageFile.exists() && !TextUtils.isEmpty(localImagePath);
    }

    /**
     * True only after a failure with the file still on disk; for example, uploadFailed true with
     * imageFile present gives true.
     */
    public boolean shouldRetryUpload() {
        return uploadFailed && hasPendingImage();
    }

    /**
     * A URL alone is not enough: if uploadFailed is also true, this returns false.
     */
    public boolean hasImageUploaded() {
        return !TextUtils.isEmpty(imageUrl) && !uploadFailed;
    }

    @Keep
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTokenError(TokenErrorEvent event) {
        LoginNavigator.getInstance().openLogin(getActivity(), null);
        getActivity().finish();
    }

    /**
     * Callbacks the presenter drives, covering the form, the save progress and each upload state.
     */
    public interface AddPayMethodView extends HuobiView {
        void showPayMethod(AdsFilterItem.PayMethodItem payMethodItem);
        void showSaving(boolean show);
        void onSaveSuccess();
        void showLocalImage(String url);
        void showUploading();
        void showImageUrl(String url);
        void showUploadFailed();
    }

}
