/*
 * Loads completed recharge projects for the offline tab. attach registers with EventBus, starts
 * the request, and binds a RecyclerView adapter over rechargeList in the loading state. The
 * request callback then fills that list and switches the layout to content or empty. A
 * RefreshEvent schedules a reload, and onDestroyView unregisters before the base teardown.
 */
package com.renbetec.recharge.presenter;

import android.support.annotation.Keep;

import com.renbetec.baselib.adapter.recyclerview.EasyAdapter;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.util.MainThreadHandler;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.recharge.bean.CloudRechargeBean;
import com.renbetec.recharge.event.RefreshEvent;
import com.renbetec.recharge.service.CloudRechargeService;
import com.renbetec.recharge.ui.CloudRechargeView;
import com.renbetec.utils.RxTransformers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CloudRechargeOfflinePresenter extends CloudRechargeBasePresenter<CloudRechargeView> {

    /**
     * Handed to the adapter once; reloads clear and refill it in place so the adapter sees the
     * change.
     */
    private List<CloudRechargeBean> rechargeList;
    private EasyAdapter<CloudRechargeBean> adapter;

    @Override
    public void attach(BaseCoreActivity activity, CloudRechargeView view) {
        super.attach(activity, view);
        // EventBus throws when the same subscriber registers twice, so a repeated attach checks
        // first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // The callback reads rechargeList and adapter, which are assigned just below, so this
        // relies on results arriving after attach returns rather than synchronously.
        loadRechargeList();
        rechargeList = new ArrayList<>();
        adapter = new EasyAdapter<>(rechargeList);
        getView().getRecyclerView().setAdapter(adapter);
        getView().getLoadingLayout().showLoading();
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onVisible(boolean isReVisible) {
        super.onVisible(isReVisible);
    }

    private void loadRechargeList() {
        // 0-未完成  1-已完成
        Map<String, Integer> params = new HashMap<>();
        // A value of one asks the server for completed projects only.
        params.put("isFinished", 1);
        ApiRequestFactory.createUserCenter(CloudRechargeService.class)
                .getRechargeList(params)
                .compose(ApiRequestFactory.ucIntCodeTransformer())
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(CallbackSubscriber.create(rechargeBeanList -> {
                    // An empty result shows the empty state but leaves any earlier rows in
                    // rechargeList untouched.
                    if (rechargeBeanList.isEmpty()) {
                        getView().getLoadingLayout().showEmpty();
                    } else {
                        getView().getLoadingLayout().showContent();
                        rechargeList.clear();
                        rechargeList.addAll(rechargeBeanList);
                        adapter.notifyDataSetChanged();
                    }
                }, throwable -> {
                    // Network failures and API status errors both fall back to the empty state.
                    getView().getLoadingLayout().showEmpty();
                }, apiStatusErrorException -> {
                    getView().getLoadingLayout().showEmpty();
                }));
    }

    // Reloads the list shortly after a refresh event
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void onHandlerEvent(RefreshEvent event) {
        // While attached, every RefreshEvent posted to the default bus reaches this presenter and
        // triggers a new request half a second later.
        MainThreadHandler.getInstance().postDelayed(() -> loadRechargeList(), 500);
    }
}
