/*
 * Sends the user's agreement to a license of the given type through the user-center remote source
 * and calls onAgreed on the view once a result arrives. The request passes through a response-code
 * transformer and a lifecycle-bound transformer before a progress subscriber handles it.
 */
package com.renbetec.points.presenter;

import com.renbetec.app.HuobiView;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.login.usercenter.data.source.remote.UserCenterRemoteDataSource;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.network.request.ProgressSubscriber;
import com.renbetec.utils.RxTransformers;

import java.util.HashMap;
import java.util.Map;

import rx.functions.Action1;

public class LicenseAgreePresenter extends ActivityPresenter<LicenseAgreePresenter.LicenseAgreeView> {
    public interface LicenseAgreeView extends HuobiView {
        void onAgreed();
    }

    /**
     * The type is sent unchanged as the only request parameter.
     */
    public void requestAgree(String type) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        // The emitted value is ignored. onAgreed runs only for an item that gets through both
        // transformers.
        UserCenterRemoteDataSource.getInstance().requestLicenseAgree(params).compose(ApiRequestFactory.<Object>ucIntCodeTransformer())
                .compose(RxTransformers.<Object>applyIoToMainWithLifecycle(getView())).subscribe(ProgressSubscriber.<Object>create(getView(), new Action1<Object>() {
            @Override public void call(Object o) {
                getView().onAgreed();
            }
        }));
    }
}
