/*
 * Loads and shows the fills of one finished order on its detail screen. attach reads the order and
 * symbol from the Intent, hands the adapter to the view and calls loadDetail. loadDetail fetches
 * the match results from the PRO service and refills the shared details list the adapter wraps.
 * Only after that does it ask the view to show the order and switch the loading layout to content.
 */
package com.renbetec.order.persenter;

import android.content.Intent;

import com.renbetec.app.LoadingView;
import com.renbetec.baselib.adapter.recyclerview.EasyAdapter;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.order.bean.OrderBeanDetails;
import com.renbetec.order.service.OrderService;
import com.renbetec.trade.bean.TradeOrderHistory;
import com.renbetec.trade.bean.TradeType;
import com.renbetec.utils.RxTransformers;

import java.util.ArrayList;
import java.util.List;

/**
 * One finished order (extra "order", a TradeOrderHistory; extra "symbol") and its fills.
 */
public class TradeOrderHistoryDetailPresenter extends ActivityPresenter<TradeOrderHistoryDetailPresenter.TradeOrderHistoryDetailView> {
    /**
     * The adapter wraps this same list, so it is mutated in place and never replaced.
     */
    private final List<OrderBeanDetails> details = new ArrayList<>();
    private final EasyAdapter<OrderBeanDetails> adapter = new EasyAdapter<>(details);
    private TradeOrderHistory order;
    private String symbol;

    @Override
    public void attach(BaseCoreActivity activity, TradeOrderHistoryDetailView view) {
        super.attach(activity, view);
        Intent intent = getActivity().getIntent();
        // Set by TradeOrderHistoryItem's click; null when the extra is missing.
        order = (TradeOrderHistory) intent.getSerializableExtra("order");
        symbol = intent.getStringExtra("symbol");
        // The symbol falls back to the order's own symbol id when the extra is absent.
        if (symbol == null && order != null) {
            symbol = order.getSymbolId();
        }
        // The adapter is handed over before loading starts, so the list can render as soon as data
        // arrives.
        view.setDetailAdapter(adapter);
        loadDetail();
    }

    public void loadDetail() {
        // With no order there is nothing to query, so the empty state is shown and no request is
        // made.
        if (order == null) {
            getView().getLoadingLayout().showEmpty();
            return;
        }
        getView().getLoadingLayout().showLoading();
        // Always the PRO service, whatever trade type the order came from.
        ApiRequestFactory.createForTradeType(TradeType.PRO, OrderService.class)
                .getMatchResults(order.getId())
                .compose(ApiRequestFactory.<List<OrderBeanDetails>>stringStatusTransformer())
                .compose(RxTransformers.<List<OrderBeanDetails>>applyIoToMainWithLifecycle(getView()))
                .subscribe(CallbackSubscriber.<List<OrderBeanDetails>>create(list -> {
                    // Clearing first keeps a reload from duplicating rows; a null result leaves
                    // the list empty.
                    details.clear();
                    if (list != null) {
                        details.addAll(list);
                    }
                    adapter.notifyDataSetChanged();
                    // Called after the fills are in, so the view can use getFilledCount.
                    getView().showOrderDetail(symbol, order);
                    getView().getLoadingLayout().showContent();
                }, e -> getView().getLoadingLayout().showError(), e -> getView().getLoadingLayout().showError()));
    }

    /**
     * The number of fills loaded for the order.
     */
    public int getFilledCount(TradeOrderHistory order) {
        // Reference comparison: only the instance loaded here gets the count, and any other order,
        // even an equal one, gets 0.
        return order == this.order ? details.size() : 0;
    }

    public interface TradeOrderHistoryDetailView extends LoadingView {
        void showOrderDetail(String symbol, TradeOrderHistory order);

        void setDetailAdapter(EasyAdapter adapter);
    }
}
