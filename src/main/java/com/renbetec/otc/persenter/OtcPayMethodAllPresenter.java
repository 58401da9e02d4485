/*
 * Loads the available payment method types and shows them through an EasyAdapter backed by one
 * list that the presenter owns. A load runs on every resume and is cancelled on stop, and a new
 * load also cancels the previous one. The list is changed in place, so the adapter created in
 * attach always sees current data. EventBus registration between attach and onDestroy lets a token
 * error redirect the user to login.
 */
package com.renbetec.otc.persenter;

import android.support.annotation.Keep;

import com.renbetec.app.HuobiView;
import com.renbetec.baselib.adapter.recyclerview.EasyAdapter;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.network.exceptions.APIStatusErrorException;
import com.renbetec.login.usercenter.navigation.LoginNavigator;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.network.interceptor.TokenErrorEvent;
import com.renbetec.otc.bean.AdsFilterItem;
import com.renbetec.otc.helper.OtcPayMethodRepository;
import com.renbetec.utils.RxTransformers;
import com.renbetec.view.LoadingLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscription;

public class OtcPayMethodAllPresenter extends ActivityPresenter<OtcPayMethodAllPresenter.AllPayMethodView> {

    private Subscription loadSubscription;

    /**
     * Backing list shared with the adapter; being final, it is never replaced, only cleared and
     * refilled.
     */
    private final List<AdsFilterItem.PayMethodItem> payMethods = new ArrayList<>();

    private EasyAdapter<AdsFilterItem.PayMethodItem> adapter;

    @Override
    public void attach(BaseCoreActivity activity, AllPayMethodView view) {
        super.attach(activity, view);
        EventBus.getDefault().register(this);

        // The adapter wraps the same list instance, so notifyDataSetChanged after refilling it is
        // enough to refresh the UI.
        adapter = new EasyAdapter<>(payMethods);
        getView().setAdapter(adapter);

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the list whenever the user returns from another
        // screen.
        loadPayMethods();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping cancels an unfinished load; the next resume starts a new one.
        if (loadSubscription != null && !loadSubscription.isUnsubscribed()) {
            loadSubscription.unsubscribe();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void loadPayMethods() {
        if (loadSubscription != null && !loadSubscription.isUnsubscribed()) {
            loadSubscription.unsubscribe();
        }
        // Results pass through the lifecycle transformer bound to the view before reaching the
        // subscriber below.
        loadSubscription = OtcPayMethodRepository.fetchPayMethods(true)
                .compose(RxTransformers.<List<AdsFilterItem.PayMethodItem>>applyIoToMainWithLifecycle(getView()))
                .subscribe(new CallbackSubscriber<List<AdsFilterItem.PayMethodItem>>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        getView().getLoadingLayout().showLoading();
                    }

                    @Override
                    public void onNext(List<AdsFilterItem.PayMethodItem> obj) {
                        super.onNext(payMethods);

                        // A null result keeps the previous entries, and showPayMethods is still
                        // called with them.
                        if (obj != null) {
                            payMethods.clear();
                            payMethods.addAll(obj);
                            adapter.notifyDataSetChanged();
                        }

                        getView().showPayMethods(payMethods);

                    }

                    @Override
                    public void handleApiError(APIStatusErrorException e) {
                        super.handleApiError(e);
                        // Both failure paths switch the loading layout to its error state.
                        getView().getLoadingLayout().showError();
                    }

                    @Override
                    public void handleError(Throwable e) {
                        super.handleError(e);
                        getView().getLoadingLayout().showError();
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                    }

                });
    }

    @Keep
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTokenError(TokenErrorEvent event) {
        LoginNavigator.getInstance().openLogin(getActivity(), null);
        getActivity().finish();
    }

    public interface AllPayMethodView extends HuobiView {

        void setAdapter(EasyAdapter adapter);

        void showPayMethods(List<AdsFilterItem.PayMethodItem> payMethods);

        LoadingLayout getLoadingLayout();

    }

}
