/*
 * Pages through purchase and redemption records for one ETF coin, 20 at a time, for the coin named
 * by the intent's "coin_type" extra. The anonymous data source and the presenter share the offset
 * field. Each request sends the current offset, and the reply then moves it forward, so each
 * next-page request depends on the previous reply having arrived. attach reads the intent, builds
 * the PageLoader, registers on EventBus and starts the first load. onDestroy unregisters, and a
 * token error sends the user to login and closes the screen.
 */
package com.renbetec.etf.presenter;

import android.content.Intent;
import android.support.annotation.Keep;

import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.etf.api.EtfApi;
import com.renbetec.etf.entity.EtfPurchaseRedemption;
import com.renbetec.login.usercenter.navigation.LoginNavigator;
import com.renbetec.network.RequestParams;
import com.renbetec.network.interceptor.TokenErrorEvent;
import com.renbetec.page.PageLoader;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.functions.Func1;

public class EtfCurrencyFinanceRecordPresenter extends ActivityPresenter<EtfCurrencyFinanceRecordPresenter.RecordView> {
    public interface RecordView extends PageLoader.PageHost{
    }

    private String searchKeyword;
    private String coinType;
    private PageLoader<EtfPurchaseRedemption> recordPage;
    /**
     * Index of the next record to request; it is written only in the doOnNext callbacks below and
     * reset by loadFirst.
     */
    private int offset;

    private PageLoader.DataSource<EtfPurchaseRedemption> pageCallback = new PageLoader.DataSource<EtfPurchaseRedemption>() {
        @Override
        public Observable<List<EtfPurchaseRedemption>> loadFirst() {
            // Resetting to zero makes every reload restart from the newest records rather than
            // continue from the last page.
            offset = 0;
            return EtfApi.fetchPurchaseRedemptions(RequestParams.create()
                    .put("etf_name", coinType)
                    .put("offset", offset)
                    .put("limit", 20)
                    .getParams()).doOnNext(list -> {
                // The first page sets rather than adds, so if it returns 20 records the next
                // request asks from offset 20.
                offset = list.size();
            });
        }

        @Override
        public Observable<List<EtfPurchaseRedemption>> loadNext(EtfPurchaseRedemption etfPurchaseRedemption) {
            return EtfApi.fetchPurchaseRedemptions(RequestParams.create()
                    .put("etf_name", coinType)
                    .put("offset", offset)
                    .put("limit", 20)
                    .getParams()).doOnNext(list -> {
                // The next offset is summed from batch sizes, since the loader has not yet appended
                // this batch.
                offset += list.size();
            });
        }

        @Override
        public Func1<? super EtfPurchaseRedemption, ? extends Long> getDistinctKeySelector() {
            // The record id is the Long key given to the loader as its distinct-key selector.
            return EtfPurchaseRedemption::getId;
        }
    };

    @Override
    public void attach(BaseCoreActivity activity, RecordView view) {
        super.attach(activity, view);
        Intent intent = getActivity().getIntent();
        // Without an intent, coinType stays null and is sent as the "etf_name" value as it is.
        if (intent != null) {
            coinType = intent.getStringExtra("coin_type");
        }
        searchKeyword = "";

        // The page size of 20 matches the "limit" of 20 sent by both loads, so the two must be
        // changed together.
        recordPage = new PageLoader.Builder<EtfPurchaseRedemption>()
                .setEnableRefresh(true)
                .setLoadMoreWhenNotFull(true)
                .setPageSize(20)
                .setHost(view)
                .setDataSource(pageCallback)
                .build();

        // Registering before the first reload means a token error raised by that first request
        // already reaches onTokenError.
        EventBus.getDefault().register(this);
        recordPage.reload();
    }

    @Override
    public void onDestroy() {
        // Unregistering here stops EventBus from calling onTokenError on a presenter whose
        // activity is being destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void onTokenError(TokenErrorEvent event) {
        // Opening login and finishing this activity keeps the user off a page whose requests keep
        // failing on the token.
        LoginNavigator.getInstance().openLogin(getActivity(), null);
        getActivity().finish();
    }
}
