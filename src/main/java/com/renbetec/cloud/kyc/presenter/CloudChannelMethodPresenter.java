/*
 * Loads the pay methods of one channel and shows them in the view after dropping entries without a
 * positive id. The channel is read from the intent's "channel" extra during attach. The request
 * runs again on every onResume, so each return to the screen refreshes the list. The view shows
 * its loading state first and then either the list or an error.
 */
package com.renbetec.cloud.kyc.presenter;

import com.renbetec.app.HuobiView;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.cloud.kyc.bean.CloudPayMethodBean;
import com.renbetec.cloud.kyc.helper.CloudServiceHelper;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.utils.RxTransformers;

import java.util.ArrayList;
import java.util.List;

public class CloudChannelMethodPresenter extends ActivityPresenter<CloudChannelMethodPresenter.ChannelMethodView> {

    private String channel;

    public interface ChannelMethodView extends HuobiView {
        void showLoading();

        void showError(String errCode, String errMsg);

        void showPayMethodList(List<CloudPayMethodBean> list);
    }

    @Override
    public void attach(BaseCoreActivity activity, ChannelMethodView view) {
        super.attach(activity, view);
        // Kept in a field so that every onResume reload queries the same channel.
        channel = getActivity().getIntent().getStringExtra("channel");
    }

    @Override
    public void onResume() {
        loadPayMethods();
    }

    public void loadPayMethods() {
        getView().showLoading();
        CloudServiceHelper.getInstance().getPayMethods(channel)
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(CallbackSubscriber.create(
                        list -> {
                            // Only keep pay methods with a positive id
                            List<CloudPayMethodBean> payMethodList = new ArrayList<>();
                            for (CloudPayMethodBean bean : list) {
                                // For ids 0, 5 and -1, only the entry with id 5 reaches the view.
                                if (bean.getId() > 0L) {
                                    payMethodList.add(bean);
                                }
                            }
                            getView().showPayMethodList(payMethodList);
                        },
                        e -> getView().showError(e.getErrCode(), e.getErrMsg()),
                        e -> getView().showError(null, e.getMessage())));
    }
}
