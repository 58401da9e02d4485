/*
 * Pages the user's lock orders with a cursor. The first load sends no start, and each later load
 * uses the id of the last loaded order as start. Requests carry the states filter, an optional
 * unlock type and the stored language. From onResume to onStop it listens on EventBus. A token
 * error opens login with a return to the order screen and finishes this activity. A
 * CloudLockOrderHolder event unlocks that order, removes it from the list and refills the list
 * when fewer than ten orders remain.
 */
package com.renbetec.lock.presenter;

import android.content.Intent;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.renbetec.R;
import com.renbetec.app.BaseFragmentPresenter;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.lock.bean.CloudLockOrder;
import com.renbetec.lock.bean.CloudLockOrderHolder;
import com.renbetec.lock.data.CloudLockRepository;
import com.renbetec.lock.ui.CloudLockOrderActivity;
import com.renbetec.login.bean.JumpTarget;
import com.renbetec.login.usercenter.navigation.LoginNavigator;
import com.renbetec.baselib.util.LocaleManager;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.network.request.ProgressSubscriber;
import com.renbetec.network.interceptor.TokenErrorEvent;
import com.renbetec.page.PageLoader;
import com.renbetec.utils.RxTransformers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.functions.Func1;

public class CloudLockOrderFragmentPresenter extends BaseFragmentPresenter<CloudLockOrderFragmentPresenter.CloudLockOrderView> {

    /**
     * Declared raw, so getItems returns an untyped list whose items are cast in removeOrder.
     */
    private PageLoader pager;

    /**
     * setStates does not reload, so the new states apply only from the next load. The first page
     * uses them only if they were set before attach.
     */
    private String states;
    private String unlockType;


    public interface CloudLockOrderView extends PageLoader.PageHost {

    }

    private PageLoader.DataSource<CloudLockOrder> pageLoader = new PageLoader.DataSource<CloudLockOrder>() {

        @Override
        public Observable<List<CloudLockOrder>> loadFirst() {

            // A null list is filtered out, so a null response finishes this load without any
            // emission.
            return CloudLockRepository.getInstance().getLockOrders2(buildParams(0))
                    .filter(new Func1<List<CloudLockOrder>, Boolean>() {
                        @Override
                        public Boolean call(List<CloudLockOrder> cloudLockOrders) {
                            return cloudLockOrders != null;
                        }
                    })
                    .take(10)
                    ;

        }

        @Override
        public Observable<List<CloudLockOrder>> loadNext(CloudLockOrder lastItem) {
            // Cursor paging: the last loaded order's id becomes the start of the next request.
            return CloudLockRepository.getInstance().getLockOrders2(buildParams(lastItem.getId()))
                    .filter(new Func1<List<CloudLockOrder>, Boolean>() {
                        @Override
                        public Boolean call(List<CloudLockOrder> cloudLockOrders) {
                            return cloudLockOrders != null;
                        }
                    })
                    .take(10)
                    ;
        }

        @Override
        public Func1<? super CloudLockOrder, ? extends Long> getDistinctKeySelector() {
            return new Func1<CloudLockOrder, Long>() {
                @Override
                public Long call(CloudLockOrder order) {
                    return order.getId();
                }
            };
        }
    };

    @Override
    public void attach(BaseCoreActivity activity, CloudLockOrderView view) {
        super.attach(activity, view);

        pager = new PageLoader.Builder<CloudLockOrder>()
                .setEnableRefresh(true)
                .setLoadMoreWhenNotFull(true)
                .setPageSize(10)
                .setHost(view)
                .setDataSource(pageLoader)
                .build()
        ;

        pager.reload();

    }

    /**
     * With start 0 the start key is left out, as for the first page; with start 1234 the map gets
     * start=1234. The states value is always put, even when null.
     */
    private Map<String, Object> buildParams(long start) {
        Map<String, Object> params = new HashMap<>();
        params.put("states", states);
        params.put("count", 10);
        params.put("language", LocaleManager.getInstance().getStoredHeader());
        if (start > 0) {
            params.put("start", start);
        }
        if (!TextUtils.isEmpty(unlockType)) {
            params.put("unlockType", unlockType);
        }

        return params;
    }

    public void setStates(String states) {
        this.states = states;
    }

    public void setUnlockType(String unlockType) {
        // The comparison is null-safe, and the list reloads only when the value actually changes,
        // so picking the same type again makes no request.
        if (!TextUtils.equals(unlockType, this.unlockType)) {
            this.unlockType = unlockType;
            pager.reload();
        }
    }

    public void refresh() {
        pager.reload();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is guarded against repeats, since onResume can run many times. Because
        // onStop unregisters, no events are received while the screen is stopped.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void onTokenError(TokenErrorEvent event) {
        // The jump target lets login return to CloudLockOrderActivity. Finishing the current
        // activity means the order list is rebuilt after login.
        LoginNavigator.getInstance().openLogin(getActivity(),
                new JumpTarget(new Intent(getActivity(), CloudLockOrderActivity.class), null));
        getActivity().finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUnlock(CloudLockOrderHolder holder) {
        // Unlocks by order id and activity id with a progress indicator on the view. Only on
        // success is the order removed and a toast shown.
        CloudLockRepository.getInstance().unlockOrder(holder.order.getId(), holder.order.getActivityId())
                .compose(RxTransformers.<Long>applyIoToMainWithLifecycle(getView()))
                .subscribe(ProgressSubscriber.create(getView(), aLong -> {
                    removeOrder(holder.order);
                    ToastUtils.showText(getStringRes(R.string.cloud_lock_order_locking_unlock_success));
                }))
        ;
    }

    /**
     * Searches linearly for the matching id, removes it from the pager's list and notifies the
     * adapter for that single position. If fewer than ten orders remain, the list reloads; for
     * example, ten orders minus one leaves nine, which triggers a reload. An id that is not found
     * changes nothing.
     */
    private void removeOrder(CloudLockOrder order) {
        List data = pager.getItems();
        int position = -1;
        for (int i = 0; i < data.size(); i++) {
            CloudLockOrder item = (CloudLockOrder) data.get(i);
            if (item.getId() == order.getId()) {
                position = i;
                break;
            }
        }
        if (position > -1) {
            data.remove(position);
            getView().getRecyclerView().getAdapter().notifyItemRemoved(position);
            if (data.size() < 10) {
                pager.reload();
            }
        }
    }
}
