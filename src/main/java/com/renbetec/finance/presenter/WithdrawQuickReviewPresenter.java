/*
 * Submits a quick-review code for a withdrawal and turns the reply into one of three view
 * callbacks. submitReviewId reads the withdrawal ID from the hosting activity's intent and sends
 * it with the typed code through FinanceService. The response is narrowed to a status string and
 * the request runs off the main thread, with results delivered on it and tied to the view's
 * lifecycle. The string is then mapped to a view call.
 */
package com.renbetec.finance.presenter;

import com.renbetec.app.HuobiView;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.finance.api.FinanceService;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.network.request.ProgressSubscriber;
import com.renbetec.utils.RxTransformers;

/**
 * Sends the quick-review ID of the withdrawal the screen was opened for ("WITHDRAW_ADDRESS_ID").
 * The server answers "submitted" or "rejected"; a refused ID is invalid.
 */
public class WithdrawQuickReviewPresenter extends ActivityPresenter<WithdrawQuickReviewPresenter.WithdrawQuickReviewView> {

    public interface WithdrawQuickReviewView extends HuobiView {
        void onIdInvalid();

        void onRejected();

        void onSubmitted();
    }

    public void submitReviewId(String reviewId) {
        // Read on every call. If the activity was started without this extra, getStringExtra
        // yields null and that null is passed to submitQuickReview.
        String withdrawId = getActivity().getIntent().getStringExtra("WITHDRAW_ADDRESS_ID");
        ApiRequestFactory.createPro(FinanceService.class)
                .submitQuickReview(withdrawId, reviewId)
                .compose(ApiRequestFactory.<String>stringStatusTransformer())
                .compose(RxTransformers.<String>applyIoToMainWithLifecycle(getView()))
                .subscribe(ProgressSubscriber.create(getView(), state -> {
                    // Only the exact string "rejected" reaches onRejected, and any other state,
                    // null included, counts as submitted. Both failure handlers given to
                    // ProgressSubscriber call onIdInvalid, so every failure is shown as an invalid
                    // ID.
                    if ("rejected".equals(state)) {
                        getView().onRejected();
                    } else {
                        getView().onSubmitted();
                    }
                }, e -> getView().onIdInvalid(), e -> getView().onIdInvalid()));
    }
}
