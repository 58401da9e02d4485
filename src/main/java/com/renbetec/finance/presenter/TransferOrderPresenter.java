/*
 * Pages either a margin pair's transfers between exchange and margin account or its loan orders,
 * chosen once in attach from the intent. Both kinds share one pager of ten items per page; load
 * adds the pair and page size, picks the request by the loans flag and copies the typed result
 * into a list of ViewHandlerNamed. The next page starts from the id of the item the pager hands to
 * loadNext, and the same id serves as the distinct key.
 */
package com.renbetec.finance.presenter;

import android.content.Intent;

import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.finance.api.FinanceService;
import com.renbetec.finance.bean.FinanceRecordItem;
import com.renbetec.finance.bean.LoanOrderItem;
import com.renbetec.network.RequestParams;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.page.PageLoader;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

/**
 * Pages the transfers between exchange and margin account of a pair, or its loan orders; the
 * first page sends "direct", later pages "direction" and the last id as "from".
 */
public class TransferOrderPresenter extends ActivityPresenter<TransferOrderPresenter.TransferOrderView> {

    private String symbol;
    private boolean loans;

    public interface TransferOrderView extends PageLoader.PageHost {
    }

    @Override
    public void attach(BaseCoreActivity activity, TransferOrderView view) {
        super.attach(activity, view);
        Intent intent = getActivity().getIntent();
        symbol = intent.getStringExtra("symbol");
        // Only the exact "type_load_repay" page value shows loan orders; any other value,
        // including none, shows transfers.
        loans = "type_load_repay".equals(intent.getStringExtra("margin_finance_page"));
        new PageLoader.Builder<ViewHandlerNamed>()
                .setEnableRefresh(true)
                .setLoadMoreWhenNotFull(true)
                .setPageSize(10)
                .setHost(view)
                .setDataSource(dataSource)
                .build()
                .reload();
    }

    private Observable<List<ViewHandlerNamed>> load(RequestParams params) {
        // The page size of 10 sent here matches the pager's page size set in attach.
        params.put("symbol", symbol).put("size", 10);
        FinanceService service = ApiRequestFactory.createPro(FinanceService.class);
        Observable<? extends List<? extends ViewHandlerNamed>> page = loans
                ? service.getLoanOrders(params.getParams()).compose(ApiRequestFactory.<List<LoanOrderItem>>stringStatusTransformer())
                : service.queryAllFinances(params.put("types", "margin-transfer-in,margin-transfer-out").getParams())
                .compose(ApiRequestFactory.<List<FinanceRecordItem>>stringStatusTransformer());
        // Copying into a new ArrayList turns the list of LoanOrderItem or FinanceRecordItem into
        // the List<ViewHandlerNamed> the pager takes.
        return page.map(ArrayList::new);
    }

    private static Long idOf(ViewHandlerNamed item) {
        // Any item that is not a LoanOrderItem is cast to FinanceRecordItem, which holds because
        // load returns only those two kinds.
        return item instanceof LoanOrderItem ? ((LoanOrderItem) item).getId() : ((FinanceRecordItem) item).getId();
    }

    private final PageLoader.DataSource<ViewHandlerNamed> dataSource = new PageLoader.DataSource<ViewHandlerNamed>() {
        @Override
        public Observable<List<ViewHandlerNamed>> loadFirst() {
            return load(RequestParams.create().put("direct", "next"));
        }

        @Override
        public Observable<List<ViewHandlerNamed>> loadNext(ViewHandlerNamed item) {
            // The next page is asked for from the given item's id, so paging follows ids rather
            // than page numbers.
            return load(RequestParams.create().put("direction", "next").put("from", idOf(item)));
        }

        @Override
        public Func1<? super ViewHandlerNamed, ? extends Long> getDistinctKeySelector() {
            return TransferOrderPresenter::idOf;
        }
    };
}
