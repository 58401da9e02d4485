/*
 * Shared base of the buyer's and the seller's order detail. On attach it does a visible first
 * load, fetches the account's security info, and starts a silent 5-second poll. Each load fetches
 * the order detail and the chat unread entries in parallel and pushes both to the view. Cancel and
 * appeal cancel reload silently on success. The phone code submit reuses the cached security info,
 * so it depends on that request having returned. The call-wait countdown and the poll are plain Rx
 * subscriptions, stopped in onDestroy; subclasses choose how loading and failure look.
 */
package com.renbetec.otc.persenter;

import com.renbetec.R;
import com.renbetec.app.HuobiView;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.login.usercenter.data.source.bean.UserSecurityInfoData;
import com.renbetec.login.usercenter.data.source.remote.UserCenterRemoteDataSource;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.network.request.ProgressSubscriber;
import com.renbetec.otc.bean.OrderPhone;
import com.renbetec.otc.bean.OtcChatUnread;
import com.renbetec.otc.bean.OtcOrderBean;
import com.renbetec.otc.bean.OtcOrderDetailInfo;
import com.renbetec.otc.repository.OtcRemoteApi;
import com.renbetec.otc.service.OTCService;
import com.renbetec.utils.RxTransformers;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * What the buyer's and the seller's order detail share: the order (extra "orderId"), polled every
 * 5 s until it ends, the chat's unread count, the account's security info, the order's secret
 * phone and the wait before calling (5 minutes after the last change), cancel and appeal cancel.
 */
abstract class OrderDetailPresenter<V extends OrderDetailPresenter.OrderDetailView> extends ActivityPresenter<V> {
    /**
     * Five minutes in milliseconds, added to the order's last change time to find when calling
     * opens.
     */
    static final long CALL_WAIT_MS = 5 * 60 * 1000L;
    protected String orderId;
    /**
     * Cached for submitPhoneCode; it stays null until the security info request returns.
     */
    private UserSecurityInfoData securityInfo;
    /**
     * Kept so stopDetailPolling and onDestroy can end the poll, which is not bound to the view
     * lifecycle transformer.
     */
    private Subscription pollSubscription;
    private Subscription countdownSubscription;
    /**
     * Text for the view while the countdown runs; null before any countdown and again once it
     * reaches the end.
     */
    private String countdownText;

    @Override
    public void attach(BaseCoreActivity activity, V view) {
        super.attach(activity, view);
        orderId = String.valueOf(activity.getIntent().getExtras().get("orderId"));
        // The first load shows the subclass's loading state; the poll and reloads after actions
        // pass silent.
        loadOrderDetail(false);
        UserCenterRemoteDataSource.getInstance().getUserSecurityInfo()
                .compose(ApiRequestFactory.<UserSecurityInfoData>ucIntCodeTransformer())
                .compose(RxTransformers.<UserSecurityInfoData>applyIoToMainWithLifecycle(view))
                .subscribe(CallbackSubscriber.create(info -> {
                    securityInfo = info;
                    getView().showSecurityInfo(info);
                }));
        // First tick after 5 s, then every 5 s on the main thread; the empty error handler ends
        // the poll with no message.
        pollSubscription = Observable.interval(5, 5, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(i -> loadOrderDetail(true), e -> { });
    }

    protected abstract void showDetailLoading();

    protected abstract void showDetailError();

    /**
     * silent: no loading state, as for the polling and the reload after an action.
     */
    public void loadOrderDetail(boolean silent) {
        if (!silent) {
            showDetailLoading();
        }
        // The detail and unread requests are independent: neither waits for the other, and one
        // failing does not stop the other.
        OtcRemoteApi.loadOrderDetail(orderId)
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(CallbackSubscriber.create(info -> {
                    getView().showContent();
                    getView().showOrderDetail(info);
                }, e -> showDetailError(), e -> showDetailError()));
        ApiRequestFactory.createOtc(OTCService.class).getChatUnread(orderId)
                .compose(ApiRequestFactory.otcStatusTransformer())
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(CallbackSubscriber.create(list -> {
                    // Sums the unread field over all entries; entries of 2 and 3 show 5, and an
                    // empty list shows 0.
                    int count = 0;
                    for (OtcChatUnread unread : list) {
                        count += unread.getUnread();
                    }
                    getView().showUnreadCount(count);
                }));
    }

    public void stopDetailPolling() {
        if (pollSubscription != null) {
            pollSubscription.unsubscribe();
        }
    }

    public void cancelOrder() {
        // Success triggers a silent reload so the view shows the order's new status.
        OtcRemoteApi.cancelOrder(orderId)
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(ProgressSubscriber.create(getView(), o -> loadOrderDetail(true)));
    }

    public void cancelComplaint() {
        // Same silent reload on success as cancelOrder.
        OtcRemoteApi.cancelComplaint(orderId)
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(ProgressSubscriber.create(getView(), o -> loadOrderDetail(true)));
    }

    public void loadOrderPhone() {
        OtcRemoteApi.loadOrderPhone(orderId)
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(CallbackSubscriber.create(phone -> getView().showOrderPhone(phone)));
    }

    /**
     * Binds the account's phone to the order's secret number with the code the user typed.
     */
    public void submitPhoneCode(String code) {
        // Before the security info arrives, null is sent as the phone.
        String phone = securityInfo == null ? null : securityInfo.getPhone();
        OtcRemoteApi.updateOrderPhone(orderId, phone, code)
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(ProgressSubscriber.create(getView(), bound -> getView().showBoundPhone(bound)));
    }

    /**
     * Counts down to the end of the wait before the parties may call each other.
     */
    public void startCountdown(OtcOrderDetailInfo info) {
        OtcOrderBean order = info.getOtcOrder();
        // Both times come from the order, not the device clock. Example: modified at 1,000,000 ms
        // and now 1,120,000 ms give (1,000,000 + 300,000 − 1,120,000) / 1000 = 180 seconds left.
        final long seconds = (order.getGmtModified() + CALL_WAIT_MS - order.getNow()) / 1000;
        // Cancels an earlier countdown so repeated calls never leave two timers writing
        // countdownText.
        if (countdownSubscription != null) {
            countdownSubscription.unsubscribe();
        }
        // A wait already over ends at once with no timer.
        if (seconds <= 0) {
            countdownText = null;
            getView().onCountdownEnd();
            return;
        }
        // Emits seconds, seconds−1 … 0, one per second starting now; take(seconds + 1) makes 0 the
        // last value, so 180 gives 181 ticks.
        countdownSubscription = Observable.interval(0, 1, TimeUnit.SECONDS)
                .take((int) seconds + 1)
                .map(i -> seconds - i)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(left -> {
                    // Only stored here, for getCountdownText; the view is called just when 0 is
                    // reached.
                    countdownText = getFormattedString(R.string.otc_order_detail_call_countdown, left);
                    if (left == 0) {
                        countdownText = null;
                        getView().onCountdownEnd();
                    }
                }, e -> { });
    }

    public Subscription getCountdownSubscription() {
        return countdownSubscription;
    }

    public String getCountdownText() {
        return countdownText;
    }

    @Override
    public void onDestroy() {
        // Both timers are unsubscribed here because neither is tied to the view lifecycle.
        super.onDestroy();
        stopDetailPolling();
        if (countdownSubscription != null) {
            countdownSubscription.unsubscribe();
        }
    }

    public interface OrderDetailView extends HuobiView {
        void showOrderDetail(OtcOrderDetailInfo info);

        void showUnreadCount(int count);

        void showContent();

        void showSecurityInfo(UserSecurityInfoData info);

        void onCountdownEnd();

        void showOrderPhone(OrderPhone phone);

        void showBoundPhone(OrderPhone phone);
    }
}
