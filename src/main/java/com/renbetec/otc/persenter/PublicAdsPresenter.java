/*
 * Loads the ad filter configuration for the OTC home on attach. A valid cached collection in the
 * shared OtcDynamicModel goes straight to the view without a loading state. Otherwise it is
 * fetched under a loading state, stored in the model, then passed to the view.
 */
package com.renbetec.otc.persenter;

import com.renbetec.app.HuobiView;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.otc.bean.AdsFilterCollection;
import com.renbetec.otc.filter.OtcDynamicModel;
import com.renbetec.otc.repository.OtcRemoteApi;
import com.renbetec.utils.RxTransformers;

/**
 * OTC home: the filter configuration, from the cache while it is valid (one hour), else from the
 * server.
 */
public class PublicAdsPresenter extends ActivityPresenter<PublicAdsPresenter.ActivityView> {

    @Override
    public void attach(BaseCoreActivity activity, ActivityView view) {
        super.attach(activity, view);
        loadFilter();
    }

    public void loadFilter() {
        OtcDynamicModel model = OtcDynamicModel.getInstance();
        if (model.isDataValid()) {
            // Both paths pass false for isManual.
            getView().onFilterLoaded(model.getAdsFilterCollection(), false);
            return;
        }
        getView().showLoading();
        OtcRemoteApi.loadFilterConfig()
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(CallbackSubscriber.create(collection -> {
                    // Stored before the view is called, so later loadFilter calls can use the
                    // cache while it stays valid.
                    model.setAdsFilterCollection(collection);
                    getView().onFilterLoaded(collection, false);
                }, e -> getView().showLoadError(), e -> getView().showLoadError()));
    }

    public interface ActivityView extends HuobiView {
        void onFilterLoaded(AdsFilterCollection collection, boolean isManual);

        void showLoadError();

        void showLoading();
    }
}
