/*
 * Shows a paged list of USDT points packs that cannot be refreshed, keeping only pending, opening
 * and sold-out packs. attach registers with EventBus and builds a PageLoader of size 20. Its data
 * source filters and sorts each server page, then gives the pager the filtered list and an anchor
 * for the next request. onResume redraws the adapter, and onPause pauses the item handler of each
 * loaded pack when that handler is a PointsPackItemHandler. A token error opens the account
 * screen, and onDestroy unregisters from EventBus.
 */
package com.renbetec.points.presenter;

import android.content.Intent;
import android.support.annotation.Keep;

import com.renbetec.baselib.adapter.ViewHandler;
import com.renbetec.baselib.adapter.ViewHandlerFactory;
import com.renbetec.baselib.config2.TabKeys;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.network.RequestParams;
import com.renbetec.network.interceptor.TokenErrorEvent;
import com.renbetec.network.request.EmptySubscriber;
import com.renbetec.page.PageLoader;
import com.renbetec.points.api.PointsApi;
import com.renbetec.points.viewhandler.PointsPackItemHandler;
import com.renbetec.points.entity.PointsPack;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.functions.Func1;

public class PointsListBuyPresenter extends ActivityPresenter<PointsListBuyPresenter.PointsListBuyView> {
    public interface PointsListBuyView extends PageLoader.PageHost {



    }

    private PageLoader<PointsPack> pager;

    @Override public void attach(BaseCoreActivity activity, PointsListBuyView view) {
        super.attach(activity, view);
        EventBus.getDefault().register(this);
        // Refresh is off, unlike the history list. Filtering can return fewer than 20 packs from a
        // full server page, and load-more is enabled for pages that are not full.
        pager = new PageLoader.Builder<PointsPack>().setEnableRefresh(false).setLoadMoreWhenNotFull(true).setPageSize(20).setHost(view).setDataSource(pageLoader)
                .build();
        pager.reload();
    }

    @Override public void onResume() {
        super.onResume();
        // Redraws the rows already loaded without sending a new request.
        pager.getAdapter().notifyDataSetChanged();
    }

    @Override public void onPause() {
        super.onPause();
        // Looks up each loaded pack's handler by name. Only handlers that are
        // PointsPackItemHandler get paused; any other handler is left alone.
        Observable.from(pager.getItems()).subscribe(new EmptySubscriber() {

            // The subscriber is untyped, so each item is cast back to PointsPack; an item of
            // another type would fail the cast.
            @Override public void onNext(Object item) {
                handlePack((PointsPack) item);
            }

            public void handlePack(PointsPack pack) {
                super.onNext(pack);
                ViewHandler handler = ViewHandlerFactory.getHandler(pack.getViewHandlerName());
                if (handler instanceof PointsPackItemHandler) {
                    ((PointsPackItemHandler) handler).pause();
                }

            }
        });

    }

    private PageLoader.DataSource<PointsPack> pageLoader = new PageLoader.DataSource<PointsPack>() {
        // Example: a server page of 20 packs with 3 in other states gives 17 items, with the
        // sold-out ones moved behind the pending and opening ones. The comparator scores sold-out
        // as 1 and every other state as 0, so a sold-out pack compared with an opening one returns
        // 1 and is placed after it.
        @Override public Observable<List<PointsPack>> loadFirst() {

            // keeps pending, opening and sold-out packs; sold-out ones sort last
            return PointsApi.getPointsPacks(RequestParams.create().put("currency", "usdt").put("size", 20).getParams())
                    .flatMap(items -> Observable.from(items)
                    .filter(item -> "pending".equals(item.getState()) || "opening".equals(item.getState()) || "sold-out".equals(item.getState()))
                    .sorted((l, r) -> ("sold-out".equals(l.getState()) ? 1 : 0) - ("sold-out".equals(r.getState()) ? 1 : 0)).toList().map(list -> {
                        // The anchor is the last pack the server sent on this page, so sorting
                        // does not move it. An empty filtered page leaves the
                        // previous anchor and items in place.
                        if (list.size() > 0) {
                            pager.setLastItems(list);
                            pager.setAnchor(items.get(items.size() - 1));
                        }
                        return list;
                    }));
        }

        // Requests the page after the given pack's id with direct "next". It runs the same filter,
        // sort and anchor steps as loadFirst, so the cursor moves by the server's last pack
        // whenever the filtered list is not empty.
        @Override public Observable<List<PointsPack>> loadNext(PointsPack item) {

            return PointsApi.getPointsPacks(RequestParams.create().put("currency", "usdt").put("size", 20).put("from", item.getId())
                    .put("direct", "next").getParams()).flatMap(items -> Observable.from(items).filter(pack -> "pending".equals(pack.getState())
                    || "opening".equals(pack.getState()) || "sold-out".equals(pack.getState()))
                    .sorted((l, r) -> ("sold-out".equals(l.getState()) ? 1 : 0) - ("sold-out".equals(r.getState()) ? 1 : 0)).toList().map(list -> {
                        if (list.size() > 0) {
                            pager.setLastItems(list);
                            pager.setAnchor(items.get(items.size() - 1));
                        }
                        return list;
                    }));

        }

        // The pack id is the distinct key handed to the pager.
        @Override public Func1<? super PointsPack, ? extends Long> getDistinctKeySelector() {
            return pack -> pack.getId();
        }
    };


    @Subscribe(threadMode = ThreadMode.MAIN) @Keep public void onTokenError(TokenErrorEvent event) {
        // Same token-error handling as the history screen: it opens the account Intent action and
        // finishes this activity.
        getActivity().startActivity(new Intent(TabKeys.accountKey));
        getActivity().finish();
    }

    @Override public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }
}
