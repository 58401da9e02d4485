/*
 * Seller side of the shared order detail. It releases the order's coin with the fund password
 * under a submitting state. Success reloads the detail silently. API errors go first to
 * OtcErrorHandler and fall back to default handling only when it declines them.
 */
package com.renbetec.otc.persenter;

import com.renbetec.baselib.network.exceptions.APIStatusErrorException;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.otc.helper.OtcErrorHandler;
import com.renbetec.otc.repository.OtcRemoteApi;
import com.renbetec.utils.RxTransformers;

/**
 * The seller's order: release the coin with the fund password, appeal cancel.
 */
public class OtcOrderDetailSellerPresenter extends OrderDetailPresenter<OtcOrderDetailSellerPresenter.SellerDetailView> {

    @Override
    protected void showDetailLoading() {
        getView().showLoading();
    }

    @Override
    protected void showDetailError() {
        // Unlike the buyer screen, a failed load shows an error state.
        getView().showError();
    }

    /**
     * tradePass is the md5 of the fund password.
     */
    public void submitPayment(String tradePass) {
        OtcRemoteApi.releaseOrderCoin(orderId, tradePass)
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(new CallbackSubscriber<Void>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        getView().showSubmitting();
                    }

                    @Override
                    public void onCompleted() {
                        // Completion means the release succeeded: submitting ends, true is
                        // reported and the detail reloads silently.
                        super.onCompleted();
                        getView().hideSubmitting();
                        getView().onPaymentSubmitted(true);
                        loadOrderDetail(true);
                    }

                    @Override
                    public void handleApiError(APIStatusErrorException e) {
                        getView().hideSubmitting();
                        getView().onPaymentSubmitted(false);
                        // The default API error handling runs only when OtcErrorHandler returns
                        // false for this error.
                        if (!OtcErrorHandler.handleErrorCode(getActivity(), getView(), e, null, null)) {
                            super.handleApiError(e);
                        }
                    }
                });
    }

    public interface SellerDetailView extends OrderDetailPresenter.OrderDetailView {
        void showSubmitting();

        void onPaymentSubmitted(boolean finished);

        void hideSubmitting();

        void showError();

        void showLoading();
    }
}
