/*
 * Pages the OTC account's flow records. attach reads the coin name and opener flag from the
 * intent, titles the screen with the upper-case coin name and builds a page loader of ten records
 * per page over the data source below, then loads the first page. load builds the request from the
 * page number, the coin and the type filter, and turns an unsuccessful OTC envelope into an error.
 * The data source and load share currentPage, which moves forward only after a page has arrived.
 */
package com.renbetec.finance.presenter;

import android.content.Intent;

import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.network.exceptions.APIStatusErrorException;
import com.renbetec.finance.bean.OtcFinanceRecordItem;
import com.renbetec.finance.bean.OtcFinanceResponse;
import com.renbetec.network.RequestParams;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.otc.helper.CoinCache;
import com.renbetec.otc.service.OTCService;
import com.renbetec.page.PageLoader;

import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.functions.Func1;

/**
 * The OTC account records, of one coin ("coin_name") or of all, filtered by record type
 * (Integer.MIN_VALUE for all); "from" 1 marks the transfer screen as the opener.
 */
public class OtcCurrencyFinanceRecordPresenter extends ActivityPresenter<OtcCurrencyFinanceRecordPresenter.Ui> {

    private String coinName;
    private int from;
    /**
     * Integer.MIN_VALUE means no type filter; load then sends no "type" parameter.
     */
    private int type = Integer.MIN_VALUE;
    private int currentPage;
    private PageLoader<OtcFinanceRecordItem> pager;

    public interface Ui extends PageLoader.PageHost {
        void setTitle(String text);
    }

    @Override
    public void attach(BaseCoreActivity activity, Ui view) {
        super.attach(activity, view);
        Intent intent = getActivity().getIntent();
        coinName = intent.getStringExtra("coin_name");
        from = intent.getIntExtra("from", 0);
        if (coinName != null) {
            // Locale.US keeps the upper-casing independent of the device language.
            getView().setTitle(coinName.toUpperCase(Locale.US));
        }
        pager = new PageLoader.Builder<OtcFinanceRecordItem>()
                .setEnableRefresh(true)
                .setLoadMoreWhenNotFull(true)
                .setPageSize(10)
                .setHost(view)
                .setDataSource(dataSource)
                .build();
        // The pager is built in attach and only then reloaded, so filterByType must not be called
        // before attach.
        pager.reload();
    }

    public int getFrom() {
        return from;
    }

    public void filterByType(int type) {
        // The filter is read by load at request time, so reload restarts from the first page with
        // the new type.
        this.type = type;
        pager.reload();
    }

    private Observable<List<OtcFinanceRecordItem>> load(int page) {
        RequestParams params = RequestParams.create().put("currPage", page);
        if (coinName != null) {
            // The coin name is turned into its numeric id through CoinCache before it is sent.
            params.put("coinId", CoinCache.getCoinId(coinName));
        }
        if (type != Integer.MIN_VALUE) {
            params.put("type", type);
        }
        // An envelope that reports failure becomes an APIStatusErrorException with the server's
        // code and message, so the pager sees it on its error path instead of as an empty page.
        return ApiRequestFactory.createHadax(OTCService.class).queryFinances(params.getParams())
                .flatMap((Func1<OtcFinanceResponse<List<OtcFinanceRecordItem>>, Observable<List<OtcFinanceRecordItem>>>) response ->
                        response.isSuccess() ? Observable.just(response.getData())
                                : Observable.error(new APIStatusErrorException(response.getErrCode(), response.getErrMsg())));
    }

    private final PageLoader.DataSource<OtcFinanceRecordItem> dataSource = new PageLoader.DataSource<OtcFinanceRecordItem>() {
        @Override
        public Observable<List<OtcFinanceRecordItem>> loadFirst() {
            // A first load always starts again from page 1, also after a filter change.
            currentPage = 1;
            return load(currentPage);
        }

        @Override
        public Observable<List<OtcFinanceRecordItem>> loadNext(OtcFinanceRecordItem item) {
            final int nextPage = currentPage + 1;
            // currentPage is advanced only when the page arrives, so a failed next load asks for
            // the same page again: with currentPage 2, a failed load of page 3 leaves it at 2.
            return load(nextPage).doOnNext(records -> currentPage = nextPage);
        }

        @Override
        public Func1<? super OtcFinanceRecordItem, ? extends Long> getDistinctKeySelector() {
            // Records are told apart by id, so one repeated across pages is not added twice.
            return OtcFinanceRecordItem::getId;
        }
    };
}
