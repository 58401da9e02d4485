/*
 * Presenter for a paged list of finance records for one currency, taken from the activity's
 * intent, with a type filter that starts empty. attach builds a PageLoader with a page size of 10.
 * Its data source sends the currency, size and types, and for later pages the last item's id as
 * the cursor. Every page passes through queryRecords. For the deposit, withdraw and empty filters,
 * queryRecords also hands the kept items back to the pager as its last items and anchor. A
 * withdraw cancel posted on the EventBus, or a new filter, reloads the list from its first page,
 * and a token error sends the user to login.
 */
package com.renbetec.finance.presenter;

import android.content.Intent;
import android.support.annotation.Keep;

import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.finance.api.FinanceService;
import com.renbetec.finance.bean.FinanceRecordItem;
import com.renbetec.login.usercenter.navigation.LoginNavigator;
import com.renbetec.network.RequestParams;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.network.request.ProgressSubscriber;
import com.renbetec.network.interceptor.TokenErrorEvent;
import com.renbetec.page.PageLoader;
import com.renbetec.utils.RxTransformers;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.functions.Func1;

public class CurrencyFinanceRecordPresenter extends ActivityPresenter<CurrencyFinanceRecordPresenter.CurrencyFinanceRecordView> {

    private PageLoader<FinanceRecordItem> pager;
    private String coinType;
    private String filterTypes;

    /**
     * Supplies the first and following pages to the PageLoader; records with the same id are
     * treated as one item through getDistinctKeySelector.
     */
    private PageLoader.DataSource<FinanceRecordItem> pageCallback = new PageLoader.DataSource<FinanceRecordItem>() {
        @Override
        public Observable<List<FinanceRecordItem>> loadFirst() {
            Map<String, Object> map = RequestParams.create()
                    .put("currency", coinType)
                    .put("size", 10)
                    .put("types", filterTypes)
                    .put("direct", "next")
                    .getParams();
            return queryRecords(map);
        }

        // Continues from the last item the pager holds, passing its id as from together with the
        // current coin and filter.
        @Override
        public Observable<List<FinanceRecordItem>> loadNext(FinanceRecordItem last) {
            Map<String, Object> map = RequestParams.create()
                    .put("currency", coinType)
                    .put("size", 10)
                    .put("direction", "next")
                    .put("types", filterTypes)
                    .put("from", last.getId())
                    .getParams();
            return queryRecords(map);
        }

        @Override
        public Func1<? super FinanceRecordItem, ? extends Long> getDistinctKeySelector() {
            return FinanceRecordItem::getId;
        }
    };

    @Override
    public void attach(BaseCoreActivity activity, CurrencyFinanceRecordView view) {
        super.attach(activity, view);
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            // coinType stays null if the intent is missing or has no coin_type extra.
            coinType = intent.getStringExtra("coin_type");
        }
        filterTypes = "";

        pager = new PageLoader.Builder<FinanceRecordItem>()
                .setEnableRefresh(true)
                .setLoadMoreWhenNotFull(true)
                .setPageSize(10)
                .setHost(view)
                .setDataSource(pageCallback)
                .build();

        // This registration is matched by the unregister in onDestroy; without it, cancelWithDraw
        // and onTokenError are never called.
        EventBus.getDefault().register(this);
        pager.reload();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    // Deposit, withdraw and unfiltered lists drop pending tiny-amount records and are marked as full history
    private Observable<List<FinanceRecordItem>> queryRecords(Map<String, Object> map) {
        // Any other non-empty filter gets the server's list as returned, with no filtering and no
        // pager update.
        if (!"deposit-virtual".equals(filterTypes) && !"withdraw-virtual".equals(filterTypes) && !"".equals(filterTypes)) {
            return ApiRequestFactory.createPro(FinanceService.class).queryAllFinances(map).compose(ApiRequestFactory.stringStatusTransformer());
        }
        return ApiRequestFactory.createPro(FinanceService.class).queryAllFinances(map).compose(ApiRequestFactory.stringStatusTransformer())
                .flatMap(list -> Observable.from(list))
                .filter(item -> !item.getState().equals("pending-tiny-amount"))
                .toList()
                .flatMap(list -> {
                    // Example: a page of 10 with 3 pending-tiny-amount records leaves 7, and the
                    // seventh becomes the anchor. If all 10 are dropped, the pager's last items
                    // and anchor stay as they were.
                    if (list.size() > 0) {
                        pager.setLastItems(list);
                        pager.setAnchor(list.get(list.size() - 1));
                    }
                    return Observable.from(list);
                })
                .doOnNext(item -> item.setPageType("all_history"))
                .toList();
    }

    /**
     * Runs for any FinanceRecordItem posted on the default bus, on the posting thread. The cancel
     * request runs off the main thread, tied to the view's lifecycle with progress shown, and the
     * list reloads once a result arrives.
     */
    @Keep
    @Subscribe
    public void cancelWithDraw(FinanceRecordItem item) {
        ApiRequestFactory.createPro(FinanceService.class).withdrawCancel(item.getTransactionId())
                .compose(ApiRequestFactory.stringStatusTransformer())
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(ProgressSubscriber.create(getView(), (result) -> pager.reload()));
    }

    /**
     * Needs attach to have run first, since pager is built there; the new filter applies from the
     * first page on.
     */
    public void setFilterTypes(String type) {
        filterTypes = type;
        pager.reload();
    }

    /**
     * Delivered on the main thread; opens login and then closes this screen.
     */
    @Keep
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTokenError(TokenErrorEvent event) {
        LoginNavigator.getInstance().openLogin(getActivity(), null);
        getActivity().finish();
    }

    public interface CurrencyFinanceRecordView extends PageLoader.PageHost {

    }
}
