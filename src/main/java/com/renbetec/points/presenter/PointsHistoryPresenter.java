/*
 * Shows a refreshable, paged history of points actions that can be filtered by action type. attach
 * registers with EventBus, builds a PageLoader with page size 20 backed by the pageLoader data
 * source, and loads it; refresh and setTypeFilter both reload it. The types field is shared state
 * that every page request reads, so a filter change applies to each request made after the reload.
 * A token error opens the account screen and closes this activity, and onDestroy unregisters from
 * EventBus.
 */
package com.renbetec.points.presenter;

import android.content.Intent;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.renbetec.baselib.config2.TabKeys;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.network.RequestParams;
import com.renbetec.network.interceptor.TokenErrorEvent;
import com.renbetec.page.PageLoader;
import com.renbetec.points.api.PointsApi;
import com.renbetec.points.entity.PointsAction;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.functions.Func1;

public class PointsHistoryPresenter extends ActivityPresenter<PointsHistoryPresenter.PointsHistoryView>{
    /**
     * Comma-separated action types sent as "types". An empty value means no filter, and the
     * parameter is then left out.
     */
    private String types="";



    public interface PointsHistoryView extends PageLoader.PageHost {



    }

    private PageLoader<PointsAction> pager;


    @Override public void attach(BaseCoreActivity activity, PointsHistoryView view) {
        super.attach(activity, view);
        // Paired with the unregister in onDestroy, so onTokenError receives events only between
        // attach and destroy.
        EventBus.getDefault().register(this);
        // Page size 20 matches the "size" value that each request below sends.
        pager = new PageLoader.Builder<PointsAction>().setEnableRefresh(true).setLoadMoreWhenNotFull(true).setPageSize(20).setHost(view).setDataSource(pageLoader)
                .build();
        pager.reload();
    }

    public void refresh() {
        pager.reload();
    }

    /**
     * Maps a filter index to server type names. For example, 2 selects both transfer directions as
     * "transfer-out,transfer-in". Index 0 and any unknown index clear the filter. The reload then
     * queries the data source again with the new value.
     */
    public void setTypeFilter(int type) {
        switch (type) {
            case 0:
                types = "";
                break;
            case 1:
                types = "purchase";
                break;
            case 2:
                types = "transfer-out,transfer-in";
                break;
            case 3:
                types = "fee-deduction";
                break;
            case 4:
                types = "brokerage";
                break;
            case 5:
                types = "margin-interest-deduction";
                break;
            case 6:
                types = "mine-pool-pay";
                break;
            case 7:
                types = "activity-transfer-in";
                break;
            default:
                types = "";
                break;
        }
        pager.reload();
    }


    private PageLoader.DataSource<PointsAction> pageLoader = new PageLoader.DataSource<PointsAction>() {
        @Override public Observable<List<PointsAction>> loadFirst() {
            Map<String, Object> map = RequestParams.create().getParams();
            map.put("size", 20);
            if (!TextUtils.isEmpty(types)) {
                map.put("types", types);
            }
            return PointsApi.getPointsActions(map);

        }

        // Pages by cursor: the id of the given item is sent as "from", together with the same size
        // and filter that loadFirst uses.
        @Override public Observable<List<PointsAction>> loadNext(PointsAction item) {
            Map<String, Object> map = RequestParams.create().getParams();
            map.put("size", 20);
            map.put("from", item.getId());
            if (!TextUtils.isEmpty(types)) {
                map.put("types", types);
            }
            return PointsApi.getPointsActions(map);
        }

        // The action id is the distinct key handed to the pager.
        @Override public Func1<? super PointsAction, ? extends Long> getDistinctKeySelector() {
            return item -> item.getId();
        }
    };


    @Subscribe(threadMode = ThreadMode.MAIN) @Keep public void onTokenError(TokenErrorEvent event) {
        // Starts an Intent whose action is TabKeys.accountKey and finishes this activity, so the
        // history does not stay open after a token error.
        getActivity().startActivity(new Intent(TabKeys.accountKey));
        getActivity().finish();
    }

    @Override public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }
}
