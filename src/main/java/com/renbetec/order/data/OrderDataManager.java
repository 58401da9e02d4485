/*
 * Builds the order list requests for the shared singleton and returns them as Rx Observables. An
 * OrderQuery subclass turns paging, symbol and optional filters into a query map. The manager then
 * fills in default states by orderType and picks the endpoint: history for orderType 2, the orders
 * list otherwise. Both paths go through the OrderService for the given TradeType and the shared
 * string status transformer. getOrders widens the element type so the screens can bind rows by
 * view handler.
 */
package com.renbetec.order.data;

import android.text.TextUtils;

import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.order.bean.OrderBean;
import com.renbetec.order.service.OrderService;
import com.renbetec.trade.bean.TradeType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;

/**
 * Loads the signed-in user's orders a page at a time. orderType 0 (current orders screen) and
 * 1 (list under the trade form) ask for open orders, 2 for finished ones (TradeOrderHistory).
 */
public class OrderDataManager {

    /**
     * Default states sent when the query itself sets none: open orders for orderType 0 and 1.
     */
    public static final String OPEN_STATES = "submitted,partial-filled,created";
    /**
     * Default states for finished orders; partial-canceled is included with filled and canceled.
     */
    public static final String FINISHED_STATES = "partial-canceled,filled,canceled";

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final OrderDataManager INSTANCE = new OrderDataManager();

    public static OrderDataManager getInstance() {
        return INSTANCE;
    }

    /**
     * Orders of one symbol for the trade form; offline and isPro change nothing in the request.
     */
    public <Q extends OrderQuery> Observable<List<OrderBean>> queryOrders(boolean offline, TradeType tradeType, boolean isPro, int orderType, String symbol, Q query) {
        // The query builds the base map: symbol when non-empty, size, and from when positive.
        Map<String, Object> params = query.toParams(symbol);
        // States already set by the query win. For example, a CurrentOrderQuery with states
        // "filled" and orderType 0 keeps "filled" instead of OPEN_STATES.
        if (!params.containsKey("states")) {
            params.put("states", orderType == 2 ? FINISHED_STATES : OPEN_STATES);
        }
        // The request goes to the OrderService built for this trade type, then through the shared
        // string status transformer.
        return ApiRequestFactory.createForTradeType(tradeType, OrderService.class).getOrders(params)
                .compose(ApiRequestFactory.stringStatusTransformer());
    }

    /**
     * Orders of the comma-separated symbols (all symbols when empty) for the order screens.
     */
    public <Q extends OrderQuery> Observable<List<? extends ViewHandlerNamed>> getOrders(boolean offline, TradeType tradeType, int orderType, String symbols, Q query) {
        // Finished orders use the history endpoint, which returns TradeOrderHistory rows with
        // totals rather than OrderBean.
        if (orderType == 2) {
            Map<String, Object> params = query.toParams(symbols);
            if (!params.containsKey("states")) {
                params.put("states", FINISHED_STATES);
            }
            // The cast only widens the list type for the caller, so no copy is made.
            return ApiRequestFactory.createForTradeType(tradeType, OrderService.class).getHistoryOrders(params)
                    .compose(ApiRequestFactory.stringStatusTransformer())
                    .map(list -> (List<? extends ViewHandlerNamed>) list);
        }
        // Every orderType other than 2 reuses queryOrders with isPro set to true; symbols goes
        // through as the symbol parameter.
        return queryOrders(offline, tradeType, true, orderType, symbols, query)
                .map(list -> (List<? extends ViewHandlerNamed>) list);
    }

    /**
     * size orders after the order fromId (from the newest when fromId is not positive).
     */
    public static class OrderQuery {
        protected final int size;
        protected final int direct;
        protected final long fromId;

        public OrderQuery(int size, int direct, long fromId) {
            this.size = size;
            this.direct = direct;
            this.fromId = fromId;
        }

        protected Map<String, Object> toParams(String symbol) {
            Map<String, Object> params = new HashMap<>();
            // An empty or null symbol leaves the key out, so the server returns every symbol.
            if (!TextUtils.isEmpty(symbol)) {
                params.put("symbol", symbol);
            }
            params.put("size", size);
            // Paging starts from the newest order unless fromId is positive. For example, fromId 0
            // → no "from"; fromId 12345 → from=12345.
            if (fromId > 0) {
                params.put("from", fromId);
            }
            return params;
        }
    }

    public static class OrderQueryFirstPage extends OrderQuery {
        public OrderQueryFirstPage(int size, int direct, long fromId, int page) {
            super(size, direct, fromId);
        }
    }

    public static class OrderQueryNextPage extends OrderQuery {
        public OrderQueryNextPage(int size, int direct, long fromId) {
            super(size, direct, fromId);
        }
    }

    public static class CurrentOrderQuery extends OrderQuery {
        private final String states;
        private final String types;

        public CurrentOrderQuery(int size, int direct, long fromId, String states, String types) {
            super(size, direct, fromId);
            this.states = states;
            this.types = types;
        }

        @Override
        protected Map<String, Object> toParams(String symbol) {
            Map<String, Object> params = super.toParams(symbol);
            // An empty states string leaves the key absent, so the manager's default states apply.
            if (!TextUtils.isEmpty(states)) {
                params.put("states", states);
            }
            // types is sent only when given, so omitting it puts no filter on order type.
            if (!TextUtils.isEmpty(types)) {
                params.put("types", types);
            }
            return params;
        }
    }

    public static class HistoryOrderQuery extends OrderQuery {
        private final String states;

        public HistoryOrderQuery(int size, int direct, long fromId, String states) {
            super(size, direct, fromId);
            this.states = states;
        }

        @Override
        protected Map<String, Object> toParams(String symbol) {
            Map<String, Object> params = super.toParams(symbol);
            // Like CurrentOrderQuery, empty states fall back to the default FINISHED_STATES.
            if (!TextUtils.isEmpty(states)) {
                params.put("states", states);
            }
            return params;
        }
    }
}
