/*
 * Drives the order appeal screen. On attach it reads the order id and the countdown length from
 * the launching intent and starts the view's countdown. It then loads the appeal reasons into the
 * view. submitComplain posts the chosen reason id and text for that order under a progress
 * indicator, toasts success and closes the activity.
 */
package com.renbetec.otc.persenter;

import android.content.Intent;

import com.renbetec.R;
import com.renbetec.app.HuobiView;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.network.request.ProgressSubscriber;
import com.renbetec.otc.bean.MarketAppeal;
import com.renbetec.otc.repository.OtcRemoteApi;
import com.renbetec.utils.RxTransformers;

/**
 * Appeal of an order: the reasons, the wait before submitting (extra countDown, seconds), submit.
 */
public class ComplainPresenter extends ActivityPresenter<ComplainPresenter.ComplainView> {
    private String orderId;

    @Override
    public void attach(BaseCoreActivity activity, ComplainView view) {
        super.attach(activity, view);
        Intent intent = activity.getIntent();
        // The extra may be stored as a number or a string; String.valueOf turns either into the id
        // text that submitComplain later sends.
        orderId = String.valueOf(intent.getExtras().get("orderId"));
        // A missing countDown extra passes 0 seconds to the view.
        view.startCountdown(intent.getIntExtra("countDown", 0));
        OtcRemoteApi.loadComplainTypes()
                .compose(RxTransformers.applyIoToMainWithLifecycle(view))
                .subscribe(CallbackSubscriber.create(appeals -> getView().showAppeals(appeals)));
    }

    public void submitComplain(String appealId, String reason) {
        // A failed submit neither toasts success nor closes, so the user stays on the form to
        // retry.
        OtcRemoteApi.complainOrder(orderId, appealId, reason)
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(ProgressSubscriber.create(getView(), code -> {
                    ToastUtils.showCustomShort(getStringRes(R.string.otc_order_complain_success));
                    getActivity().finish();
                }));
    }

    public interface ComplainView extends HuobiView {
        void startCountdown(int totalSeconds);

        void showAppeals(MarketAppeal appeals);
    }
}
