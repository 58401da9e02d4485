/*
 * Buyer side of the shared order detail. It adds a manual refresh that shows the loading state,
 * and marking the order paid followed by a silent reload. It also moves the released coin from the
 * OTC account to spot through the account service, toasting and notifying the view on success.
 */
package com.renbetec.otc.persenter;

import com.renbetec.R;
import com.renbetec.account.api.AccountService;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.network.RequestParams;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.network.request.ProgressSubscriber;
import com.renbetec.otc.repository.OtcRemoteApi;
import com.renbetec.utils.RxTransformers;

import java.util.Map;

/**
 * The buyer's order: pay (mark paid), cancel, appeal cancel, and the coin's transfer to spot once
 * released.
 */
public class OtcOrderBuyDetailPresenter extends OrderDetailPresenter<OtcOrderBuyDetailPresenter.BuyDetailView> {

    @Override
    protected void showDetailLoading() {
        getView().showLoading();
    }

    @Override
    protected void showDetailError() {
        // A failed load only hides the loading state; the buyer screen has no separate error
        // state.
        getView().hideLoading();
    }

    public void refresh() {
        loadOrderDetail(false);
    }

    public void markPaid() {
        // A successful mark reloads silently so the paid status shows.
        OtcRemoteApi.payOrder(orderId)
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(ProgressSubscriber.create(getView(), o -> loadOrderDetail(true)));
    }

    public void transferToSpot(String currency, String amount) {
        // The direction is fixed, from otc to spot; currency and amount are sent as the caller's
        // strings.
        Map<String, Object> params = RequestParams.create()
                .put("currency", currency)
                .put("amount", amount)
                .put("from", "otc")
                .put("to", "spot").getParams();
        ApiRequestFactory.createPro(AccountService.class)
                .getTransferResult(params)
                .compose(ApiRequestFactory.ucIntCodeTransformer())
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(ProgressSubscriber.create(getView(), result -> {
                    ToastUtils.showSystemShort(R.string.transfer_successfully);
                    // Called only after the transfer succeeds; a failed transfer leaves the view
                    // unchanged.
                    getView().onTransferSuccess();
                }));
    }

    public interface BuyDetailView extends OrderDetailPresenter.OrderDetailView {
        void onTransferSuccess();

        void showLoading();
    }
}
