/*
 * Drives the deposit result screen. It loads the deposit record for the id the view supplies and
 * shows it, then loads it again after each action that changes it: confirming, attaching an
 * uploaded voucher image, starting a payment or finishing one. Every request is composed with the
 * view's lifecycle and reports back through view callbacks. Server errors pass their code and
 * message to showError, while other failures pass only the exception message. The last loaded
 * record is kept so that finishPayment can compare the state before and after. Between attach and
 * onDestroy the presenter listens on the default event bus, so a token error sends the user to
 * login.
 */
package com.renbetec.cloud.kyc.presenter;

import android.content.Intent;
import android.support.annotation.Keep;

import com.renbetec.R;
import com.renbetec.activity.WebViewActivity;
import com.renbetec.app.HuobiView;
import com.renbetec.baselib.config2.TabKeys;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.cloud.kyc.bean.CloudDepositInfo;
import com.renbetec.cloud.kyc.helper.CloudServiceHelper;
import com.renbetec.cloud.kyc.service.CloudAuthService;
import com.renbetec.kyc.helper.ProgressRequestBody;
import com.renbetec.login.bean.JumpTarget;
import com.renbetec.login.usercenter.navigation.LoginNavigator;
import com.renbetec.network.interceptor.TokenErrorEvent;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.network.request.ProgressSubscriber;
import com.renbetec.utils.RxTransformers;
import com.renbetec.utils.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.MultipartBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CloudDepositResultPresenter extends ActivityPresenter<CloudDepositResultPresenter.CloudDepositResultView> {

    /**
     * Holds the record from the last successful loadDepositInfo and stays null until then.
     * finishPayment reads it to see whether the state changed.
     */
    private CloudDepositInfo depositInfo;

    /**
     * Contract the screen implements. getDepositId is read on every reload. The status values used
     * here are 2 while loading, 3 after a successful load and 1 after a failed one.
     */
    public static interface CloudDepositResultView extends HuobiView {
        long getDepositId();

        void onUploadFailed();

        void onImageUploaded(String imageUrl);

        void showDepositInfo(CloudDepositInfo cloudDepositInfo);

        void showError(String errorCode, String errorMessage);

        void setViewStatus(int viewStatus);

        void onUploadProgress(int progress);
    }

    @Override
    public void attach(BaseCoreActivity activity, CloudDepositResultView cloudDepositResultView) {
        super.attach(activity, cloudDepositResultView);
        // Pairs with the unregister in onDestroy. Without the registration onTokenError never
        // runs, and without the unregister the bus keeps a reference to this presenter.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the record when the user comes back from the payment
        // web page opened by requestPayment.
        loadDepositInfo();
    }

    /**
     * 入账确认
     */
    public void confirmDeposit(long id) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);

        // The returned value is ignored on success; only the reload matters, and it shows the
        // record's new state.
        CloudServiceHelper.getInstance().confirmDeposit(params)
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(ProgressSubscriber.create(checkDeposit -> {
                    //成功后刷新页面
                    loadDepositInfo();
                }, error -> {
                    getView().showError(error.getErrCode(), error.getErrMsg());
                }, error -> {
                    getView().showError(null, error.getMessage());
                }));
    }


    /**
     * 上传图片
     */
    public void uploadImage(String filePath) {
        // If the path does not exist, nothing is sent and the view gets neither onImageUploaded
        // nor onUploadFailed.
        File file = new File(filePath);
        if (file != null && file.exists()) {
            //创建ProgressRequestBody对象，并实现UploadProgressListener接口，调回到方法中
            ProgressRequestBody body = new ProgressRequestBody(file, new ProgressRequestBody.UploadProgressListener() {
                // Starts at -1 so the first report, even 0, reaches the view. After that a report
                // is forwarded only when it is higher, so the sequence 10, 10, 8, 12 updates the
                // view with 10 and then 12.
                int lastProgress = -1;//最后一次刷新的进度

                @Override
                public void onProgress(int progress) {
                    if (progress > lastProgress) {
                        getView().onUploadProgress(progress);//更新进度
                        lastProgress = progress;
                    }
                }
            });
            // Sends the file as a multipart form field named "file", using the file's own name as
            // the file name.
            MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), body);
            // On success the returned URL is passed to onImageUploaded; updateImage is the method
            // that attaches such a URL to the deposit.
            ApiRequestFactory.createMargin(CloudAuthService.class).imageUpload(part)
                    .compose(ApiRequestFactory.ucIntCodeTransformer())
                    .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                    .subscribe(ProgressSubscriber.create(() -> {
                        //开始上传
                    }, url -> {
                        //结束上传
                        getView().onImageUploaded(url);
                    }, error -> {
                        // A server error reports the failure and shows its message. Any other
                        // error only calls onUploadFailed, with no message.
                        getView().onUploadFailed();
                        getView().showError(error.getErrCode(), error.getErrMsg());
                    }, error -> {
                        getView().onUploadFailed();
                    }, () -> {
                    }));
        }
    }


    /**
     * 上传图片后，更新转入凭证
     */
    public void updateImage(long id, String imageUrl) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        params.put("imageUrl", imageUrl);

        // Sends the deposit id and image URL through the same requestPayUrl call that
        // requestPayment uses. The result is discarded and the record is reloaded so the new
        // voucher appears.
        CloudServiceHelper.getInstance().requestPayUrl(params)
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(ProgressSubscriber.create(url -> {
                    //成功，刷新页面
                    loadDepositInfo();
                }, error -> {
                    getView().showError(error.getErrCode(), error.getErrMsg());
                }, error -> {
                    getView().showError(null, error.getMessage());
                }));
    }


    /**
     * 加载转入结果信息
     */
    public void loadDepositInfo() {
        // Status 2 is set before the request. The success path sets 3 only after showDepositInfo,
        // and both failure paths set 1 before showing the error.
        getView().setViewStatus(2);
        CloudServiceHelper.getInstance().getDepositInfo(getView().getDepositId())
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(ProgressSubscriber.create(cloudDepositInfo -> {
                    // Cached before the view is updated, so a later finishPayment compares against
                    // what the user last saw.
                    depositInfo = cloudDepositInfo;
                    getView().showDepositInfo(cloudDepositInfo);
                    getView().setViewStatus(3);
                }, error -> {
                    getView().setViewStatus(1);
                    getView().showError(error.getErrCode(), error.getErrMsg());
                }, error -> {
                    getView().setViewStatus(1);
                    getView().showError(null, error.getMessage());
                }));
    }

    /*
    * 发起支付
    * */
    public void requestPayment(long id) {
        // The loading indicator is dismissed at the end of every one of the three callbacks below.
        getView().showLoading("", "", true);
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        CloudServiceHelper.getInstance().requestPayUrl(params)
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(ProgressSubscriber.create(cloudPayUrl -> {
                    // Three cases. With no payload, the pay URL opens in a web view as a plain
                    // page. With a payload and pay type 4 or 5, no page opens and the record is
                    // reloaded. Otherwise the payload fields are posted to the pay URL.
                    if (cloudPayUrl.getPayload() == null) {
                        WebViewActivity.startWebView(getActivity(), cloudPayUrl.getPayUrl(), "",
                                getRes().getString(R.string.head_return), false);
                    } else {
                        if (cloudPayUrl.getPayType() == 4 || cloudPayUrl.getPayType() == 5) {
                            loadDepositInfo();
                        } else {
                            // 按参数名排序拼接成 POST 数据
                            TreeMap<String, String> treeMap = new TreeMap<>();
                            treeMap.put("merchant2", cloudPayUrl.getPayload().getMerchant2());
                            treeMap.put("amount2", cloudPayUrl.getPayload().getAmount2());
                            treeMap.put("url2", cloudPayUrl.getPayload().getUrl2());
                            treeMap.put("respurl", cloudPayUrl.getPayload().getRespurl());
                            treeMap.put("ipcust2", cloudPayUrl.getPayload().getIpcust2());
                            treeMap.put("detail2", cloudPayUrl.getPayload().getDetail2());
                            treeMap.put("invmerchant", cloudPayUrl.getPayload().getInvmerchant());
                            treeMap.put("shopid", cloudPayUrl.getPayload().getShopid());
                            treeMap.put("checksum", cloudPayUrl.getPayload().getChecksum());
                            treeMap.put("ref1", cloudPayUrl.getPayload().getRef1());
                            treeMap.put("ref2", cloudPayUrl.getPayload().getRef2());
                            treeMap.put("info1", cloudPayUrl.getPayload().getInfo1());
                            treeMap.put("info2", cloudPayUrl.getPayload().getInfo2());
                            treeMap.put("timeout", cloudPayUrl.getPayload().getTimeout());
                            Iterator iterator = treeMap.keySet().iterator();
                            StringBuilder stringBuilder = new StringBuilder();
                            while (iterator.hasNext()) {
                                String key = (String) iterator.next();
                                // Pairs are joined as key=value& with the value form-encoded. A
                                // null value becomes an empty value.
                                String value = StringUtils.encode(treeMap.get(key));
                                stringBuilder.append(key + "=" + value + "&");
                            }
                            String temp = stringBuilder.toString();
                            // Drops the trailing '&' left by the loop. For example, "a=1&b=2&"
                            // becomes "a=1&b=2". The map always holds 14 entries, so the string is
                            // never empty here.
                            String postData = temp.substring(0, temp.length() - 1);

                            WebViewActivity.startPostWebView(getActivity(), cloudPayUrl.getPayUrl(), "",
                                    getRes().getString(R.string.head_return), false, postData);
                        }
                    }
                    getView().dismissLoading();
                }, error -> {
                    getView().showError(error.getErrCode(), error.getErrMsg());
                    getView().dismissLoading();
                }, error -> {
                    getView().showError(null, error.getMessage());
                    getView().dismissLoading();
                }));
    }

    //支付完成
    public void finishPayment(long id) {
        getView().showLoading("", "", true);
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        CloudServiceHelper.getInstance().payFinish(params)
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(ProgressSubscriber.create(cloudDepositInfo -> {
                    // The toast appears only when the cached record had state 8 and payFinish
                    // returns the same state, meaning finishing made no change. If no record has
                    // been loaded yet, there is no toast. The reload always follows.
                    if (depositInfo != null
                            && depositInfo.getState() == 8
                            && depositInfo.getState() == cloudDepositInfo.getState()) {
                        ToastUtils.showCustomLong(getActivity().getResources().getString(R.string.cloud_deposit_not_receive));
                    }
                    loadDepositInfo();
                    getView().dismissLoading();
                }, error -> {
                    getView().showError(error.getErrCode(), error.getErrMsg());
                    getView().dismissLoading();
                }, error -> {
                    getView().showError(null, error.getMessage());
                    getView().dismissLoading();
                }));
    }

    /********************************* eventbus ***********************************/
    /**
     * tokenerror消息处理
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void onTokenError(TokenErrorEvent event) {
        // Opens login with a jump target built from two intents for the current tab key, then
        // closes this screen.
        LoginNavigator.getInstance().openLogin(getActivity(),
                new JumpTarget(new Intent(TabKeys.currentTabKey),
                        new Intent(TabKeys.currentTabKey)));
        getActivity().finish();
    }
}
