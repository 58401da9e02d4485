/*
 * Loads the pay forms through CloudServiceHelper when the presenter attaches and hands them to the
 * view. The request runs through a lifecycle-bound io-to-main transformer, and a non-empty result
 * reaches showPayMethods.
 */
package com.renbetec.cloud.kyc.presenter;

import com.renbetec.app.HuobiView;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.cloud.kyc.bean.CloudPayFormBean;
import com.renbetec.cloud.kyc.helper.CloudServiceHelper;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.utils.RxTransformers;

import java.util.List;

/**
 * Pay forms load once on attach, and only when the screen is opened with type "payMethod".
 */
public class CloudPayChannelListPresenter extends ActivityPresenter<CloudPayChannelListPresenter.PayMethodView> {

    /**
     * Screen contract for this presenter. Here, showPayMethods is only ever called with a list
     * that has at least one entry.
     */
    public interface PayMethodView extends HuobiView {
        void showPayMethods(List<CloudPayFormBean> methodBeans);
    }

    @Override
    public void attach(BaseCoreActivity activity, PayMethodView view) {
        // Runs before the intent check, because getActivity() and getView() are read right after
        // it.
        super.attach(activity, view);

        if (getActivity().getIntent().getStringExtra("type").equals("payMethod")) {
            // The view is passed to the transformer, which binds the request to it, and the result
            // is delivered where the view can be updated.
            CloudServiceHelper.getInstance().getPayForms(true)
                    .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                    .subscribe(CallbackSubscriber.create(list -> {
                        // An empty result leaves the view as it was.
                        if (!list.isEmpty()) {
                            getView().showPayMethods(list);
                        }
                    }));
        }
    }
}
