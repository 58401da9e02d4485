/*
 * Shows the accruing loan orders of one symbol with paged loading, next to that symbol's margin
 * balance detail. attach reads the symbol from the launching intent, builds the pager around the
 * data source, and registers for token-error events. Every onResume reloads the first page and
 * refetches the balance detail. Both page requests send the symbol and a size of 10, which matches
 * the pager's page size. A token error sends the user to login and closes the screen.
 */
package com.renbetec.finance.presenter;

import android.content.Intent;
import android.support.annotation.Keep;

import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.finance.api.FinanceService;
import com.renbetec.finance.bean.LoanOrderItem;
import com.renbetec.finance.bean.MarginBalanceDetailInfo;
import com.renbetec.login.usercenter.navigation.LoginNavigator;
import com.renbetec.network.RequestParams;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.network.interceptor.TokenErrorEvent;
import com.renbetec.page.PageLoader;
import com.renbetec.trade.asset.AccountBalanceRepository;
import com.renbetec.utils.RxTransformers;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.functions.Func1;

public class LoanSymbolDetailPresenter extends ActivityPresenter<LoanSymbolDetailPresenter.LoanSymbolDetailView> {

    private String symbol;
    private PageLoader<LoanOrderItem> pager;
    /**
     * Data source the pager queries. Both loads read the symbol field, so they rely on attach
     * having set it before the first reload.
     */
    private PageLoader.DataSource<LoanOrderItem> pageLoader = new PageLoader.DataSource<LoanOrderItem>() {
        @Override
        public Observable<List<LoanOrderItem>> loadFirst() {
            Map<String, Object> options = RequestParams.create()
                    .put("symbol", symbol)
                    .put("states", "accrual")
                    .put("size", 10)
                    .put("direct", "next")
                    .getParams();

            // Only the first-page request passes through the view-lifecycle transformer, and it
            // does so before the map that touches the view. Later pages are returned without that
            // transformer.
            return ApiRequestFactory.createPro(FinanceService.class)
                    .getLoanOrders(options)
                    .compose(ApiRequestFactory.stringStatusTransformer())
                    .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                    .map(list -> {
                        // Only an empty first page expands the app bar; an empty later page does
                        // not.
                        if (list.size() == 0) {
                            getView().expandAppBar();
                        }
                        return list;
                    });
        }

        @Override
        public Observable<List<LoanOrderItem>> loadNext(LoanOrderItem item) {
            // Requests the next 10 accruing orders, starting from the id of the item the pager
            // passes in.
            Map<String, Object> options = RequestParams.create()
                    .put("symbol", symbol)
                    .put("states", "accrual")
                    .put("size", 10)
                    .put("direction", "next")
                    .put("from", item.getId())
                    .getParams();

            return ApiRequestFactory.createPro(FinanceService.class)
                    .getLoanOrders(options)
                    .compose(ApiRequestFactory.stringStatusTransformer());
        }

        @Override
        public Func1<? super LoanOrderItem, ? extends Long> getDistinctKeySelector() {
            // Keys each order by its id, so two orders with the same id count as the same entry.
            return new Func1<LoanOrderItem, Long>() {
                @Override
                public Long call(LoanOrderItem o) {
                    return o.getId();
                }
            };
        }
    };

    public interface LoanSymbolDetailView extends PageLoader.PageHost {

        void expandAppBar();

        void showSymbol(String symbol);

        void showBalanceDetail(MarginBalanceDetailInfo info);
    }

    @Override
    public void attach(BaseCoreActivity activity, LoanSymbolDetailView view) {
        super.attach(activity, view);

        // A missing intent leaves the symbol null. That null is still passed to showSymbol and to
        // every request.
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            symbol = intent.getStringExtra("symbol");
        }
        getView().showSymbol(symbol);

        // No reload happens at build time; the first load comes from the refresh in onResume.
        pager = new PageLoader.Builder<LoanOrderItem>()
                .setEnableRefresh(true)
                .setLoadMoreWhenNotFull(true)
                .setPageSize(10)
                .setHost(view)
                .setDataSource(pageLoader)
                .build();


        // Paired with the unregister in onDestroy; onTokenError receives events only while
        // registered.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The order list and the balance detail are both refetched on every resume, including the
        // first one.
        refresh();

        loadBalanceDetail();
    }

    /**
     * Fetches margin balance details for the symbol and shows the first entry, or null when the
     * result is empty. Only the success path calls dismissLoading; either error callback just
     * switches the loading layout to its error state.
     */
    private void loadBalanceDetail() {
        AccountBalanceRepository.getInstance()
                .getMarginBalanceDetails(false, symbol)
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(CallbackSubscriber.create(
                        result -> {
                            // Estimates are filled into the result before showBalanceDetail runs,
                            // so the view receives the filled entry.
                            AccountBalanceRepository.getInstance()
                                    .fillMarginEstimates(result);

                            if (result.size() > 0) {
                                getView().showBalanceDetail(result.get(0));
                            } else {
                                getView().showBalanceDetail(null);
                            }
                            getView().dismissLoading();
                        },
                        error -> {
                            getView().getLoadingLayout().showError();
                        }, e -> {
                            getView().getLoadingLayout().showError();
                        }));
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    public void refresh() {
        pager.reload();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void onTokenError(TokenErrorEvent event) {
        // Login is opened first and then this activity is finished, which removes it from the back
        // stack.
        LoginNavigator.getInstance().openLogin(getActivity(), null);
        getActivity().finish();
    }
}
