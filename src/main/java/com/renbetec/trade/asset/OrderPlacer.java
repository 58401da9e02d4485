/*
 * Checks order-form input, turns it into an OrderItemBean and posts it to the order-placing
 * endpoint for the trade type, using an account id fetched first. Type codes follow submitOrder: 0
 * is limit, 1 is market and 2 is stop-limit. Balances must be cached with cachePriceByType or
 * cachePriceBySymbol before validation. Without a cached entry the balance reads as zero and any
 * positive amount is rejected. Each validation failure shows a toast and stops. Server results
 * come back through OrderSubscriber, which updates the view and posts a SortIndex event.
 */
package com.renbetec.trade.asset;

import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;

import com.renbetec.R;
import com.renbetec.account.entity.AccountType;
import com.renbetec.app.HuobiApplication;
import com.renbetec.baselib.network.exceptions.APIStatusErrorException;
import com.renbetec.baselib.network.response.StringStatusResponse;
import com.renbetec.baselib.util.NumberUtils;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.homemarket.bean.SymbolPrice;
import com.renbetec.currencyconfig.pricing.SymbolHelper;
import com.renbetec.network.RequestParams;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.order.service.OrderService;
import com.renbetec.trade.bean.OrderItemBean;
import com.renbetec.trade.bean.SortIndex;
import com.renbetec.trade.bean.TradeType;
import com.renbetec.trade.service.TradeService;
import com.renbetec.trade.ui.TradeTabListener;
import com.renbetec.utils.CurrencyUtils;
import com.renbetec.utils.NetworkStatus;
import com.renbetec.utils.RxTransformers;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import rx.Observable;
import rx.functions.Func1;

/**
 * Validates order input, builds an OrderItemBean and submits it through the account-id lookup for the
 * trade type. Available balances are cached here in two maps and are read when an order is
 * checked.
 */
public class OrderPlacer
{
	/**
	 * Held weakly; getView returns null once the view has been collected.
	 */
	private WeakReference<TradeTabListener> viewRef;
    /**
     * Set by each submitOrder call. A price type outside 0, 1 and 2 leaves the value from the
     * previous call in place.
     */
    private String orderTypeName;
    /**
     * Balance maps keyed by the account code from toAccountCode. Each inner map is keyed by a
     * currency label built from the symbol.
     */
    private Map<Integer, Map<String, String>> pricesByType = new HashMap<>();
    /**
     * Balance maps keyed by symbol; used for trade types other than PRO and HADAX.
     */
    private Map<String, Map<String, String>> pricesBySymbol = new HashMap<>();
    private OrderItemBean orderRequest;
    
	public OrderPlacer(TradeTabListener view)
	{
		super();
		viewRef = new WeakReference<TradeTabListener>(view);
	}
	
    private TradeTabListener getView() {
		return viewRef.get();
	}

	public void cachePriceByType(TradeType type, Map<String, String> symbolPrices) {
        pricesByType.put(toAccountCode(type), symbolPrices);
    }

    public void cachePriceBySymbol(String currentSymbol, Map<String, String> symbolPrices) {
        pricesBySymbol.put(currentSymbol, symbolPrices);
    }

    /**
     * HADAX maps to 3 and every other type to 2, so PRO and MARGIN share one slot in pricesByType.
     */
    public int toAccountCode(TradeType tradeType) {
        return TradeType.HADAX == tradeType ? 3 : 2;
    }

    /**
     * Returns zero when nothing is cached for the account code. A buy reads the key from
     * formatCoinAmount(symbol) and a sell reads the key from formatCurrency(symbol).
     */
    public BigDecimal getPriceByType(TradeType tradeType, String symbol, boolean buy) {
        Map<String, String> stringStringMap = pricesByType.get(toAccountCode(tradeType));
        if (stringStringMap == null) {
            return BigDecimal.ZERO;
        }
        String amount = stringStringMap.get(buy ? CurrencyUtils.formatCoinAmount(symbol) : CurrencyUtils.formatCurrency(symbol));
        return NumberUtils.toBigDecimal(amount);
    }

    /**
     * Same lookup as getPriceByType, keyed by symbol instead of account code.
     */
    public BigDecimal getPriceBySymbol(String currentSymbol, boolean buy) {
        Map<String, String> stringStringMap = pricesBySymbol.get(currentSymbol);
        if (stringStringMap == null) {
            return BigDecimal.ZERO;
        }
        String amount = stringStringMap.get(buy ? CurrencyUtils.formatCoinAmount(currentSymbol) : CurrencyUtils.formatCurrency(currentSymbol));
        return NumberUtils.toBigDecimal(amount);
    }

    /**
     * The EditText arguments are used only for their hints in error messages; the values come from
     * the String arguments. Checks run in a fixed order: stop price, price, amount, price band,
     * balance, then the trigger ratio.
     */
    public void validateAndPlaceOrder(Context root, TradeType tradeType, String symbol, int type, EditText priceInputText, EditText amountInputText, String priceInputText2, String amountInputText2, boolean isBuyOrder, BigDecimal currentPrice, boolean isPriceOrderSupported, EditText stopPrice, String stopPrice2) {

        BigDecimal stopPriceValue = NumberUtils.toBigDecimal(stopPrice2);
        BigDecimal price = NumberUtils.toBigDecimal(priceInputText2);
        // A stop price is needed only for type 2; for other types it is parsed but ignored here.
        if ((type == 2 && stopPriceValue.compareTo(BigDecimal.ZERO) <= 0)) {
            ToastUtils.showCustomShort(HuobiApplication.getInstance2(), String.format(HuobiApplication.getInstance2().getString(R.string.input_unknow_text), stopPrice.getHint()));
            return;
        }

        if (type == 0 || type == 2) {
            if (price.compareTo(BigDecimal.ZERO) <= 0) {
                ToastUtils.showCustomShort(HuobiApplication.getInstance2(), String.format(HuobiApplication.getInstance2().getString(R.string.input_unknow_text), priceInputText.getHint()));
                return;
            }
        }
        BigDecimal amount = NumberUtils.toBigDecimal(amountInputText2);
        if (amount.compareTo(BigDecimal.ZERO) <= 0) {
            ToastUtils.showCustomShort(HuobiApplication.getInstance2(), String.format(HuobiApplication.getInstance2().getString(R.string.input_unknow_text), amountInputText.getHint()));
            return;
        }
        // 以金额的形式购入， 需要算成总额 price * amount
        if (isBuyOrder) {
            if (type == 0 || type == 2) {
                amount = price.multiply(amount);
            }
        }
        //限价委托判断是否符合最高价和最低价
        if (type == 0) {
            // The price band is skipped when no current price is known (zero).
            // BigDecimal.valueOf(1.1f) widens the float, so the bound sits slightly above 1.1×.
            // With a current price of 100, a buy at 111 is rejected and 110 passes; a sell at 89
            // is rejected and 90 passes.
            if (currentPrice.compareTo(BigDecimal.ZERO) != 0) {
                if (isBuyOrder && price.compareTo(currentPrice.multiply(BigDecimal.valueOf(1.1f))) > 0) {
                    ToastUtils.showCustomShort(HuobiApplication.getInstance2().getString(R.string.trade_buy_price_high));
                    return;
                } else if (!isBuyOrder && price.compareTo(currentPrice.multiply(BigDecimal.valueOf(0.9f))) < 0) {
                    ToastUtils.showCustomShort(HuobiApplication.getInstance2().getString(R.string.trade_sell_price_low));
                    return;
                }
            }
        }
        BigDecimal priceByType;

        // MARGIN and any other type read the per-symbol cache; PRO and HADAX read the
        // per-account-code cache.
        if (TradeType.PRO != tradeType && TradeType.HADAX != tradeType) {
            priceByType = getPriceBySymbol(symbol, isBuyOrder);
        } else {
            priceByType = getPriceByType(tradeType, symbol, isBuyOrder);
        }
        // All balance and trigger checks, and placing the order, happen only when price orders are
        // supported; otherwise the user is asked to refresh.
        if (isPriceOrderSupported) {
            // An amount above the cached balance is rejected. With no cache entry the balance is
            // zero, so every positive amount fails here.
            if (amount.compareTo(priceByType) > 0) {
                ToastUtils.showCustomShort(HuobiApplication.getInstance2(), CurrencyUtils.notEnoughMessage(symbol));
                return;
            }

            if (type == 2) {
                // A trigger equal to the limit price is rejected; the price string is parsed again
                // here, giving the same value as price.
                if (stopPriceValue.compareTo(NumberUtils.toBigDecimal(priceInputText2)) == 0) {
                    ToastUtils.showCustomShort(HuobiApplication.getInstance2().getString(R.string.trade_trend_trigger_price_tips));
                    return;
                }
                // Rounding mode 4 is ROUND_HALF_UP at scale 16. The divisor is positive because
                // type 2 already required a stop price above zero. With a stop of 100, a buy at
                // 111 gives 1.11 and is rejected (above 1.1), and a sell at 89 gives 0.89 and is
                // rejected (below 0.9).
                BigDecimal divide = price.divide(stopPriceValue, 16, 4);
                if (isBuyOrder) {
                    if (divide.compareTo(new BigDecimal("1.1")) == 1) {
                        ToastUtils.showCustomShort(HuobiApplication.getInstance2().getString(R.string.trade_trend_trigger_price_hight_tips));
                        return;
                    }

                } else {
                    if (divide.compareTo(new BigDecimal("0.9")) == -1) {
                        ToastUtils.showCustomShort(HuobiApplication.getInstance2().getString(R.string.trade_trend_trigger_price_low_tips));
                        return;
                    }
                }
            }
            // Passes the raw input strings, so the order carries the typed amount and not the
            // price × amount total used for the balance check.
            buildOrder(tradeType, symbol, type, priceInputText2, amountInputText2, isBuyOrder, stopPrice2, currentPrice);
        } else {
            ToastUtils.showCustomShort(HuobiApplication.getInstance2(), CurrencyUtils.pullRefreshMessage(symbol));
        }
    }

	/**
	 * Coin type is the symbol's base currency, or empty when SymbolHelper has no info for the
	 * symbol. The bean is stored in orderRequest before submission.
	 */
	public void buildOrder(final TradeType tradeType, String symbol, int type, String priceInputText, String amountInputText, boolean isBuyOrder, String stopPrice, BigDecimal currentPrice) {
        String symbolID = "";
        if (SymbolHelper.getSymbolInfoAny(symbol) != null) {
            symbolID = SymbolHelper.getSymbolInfoAny(symbol).getBaseCurrency();
        }

        orderRequest = new OrderItemBean();
        orderRequest.setSymbol(symbol);
        orderRequest.setPriceType(type);
        orderRequest.setCoinType(symbolID);
        // Only limit and stop-limit orders set a price; a market order leaves the bean's price
        // untouched.
        if (type == 0 || type == 2) {
            orderRequest.setPrice(priceInputText);
        }
        orderRequest.setAmount(amountInputText);

        BigDecimal stopPriceData = NumberUtils.toBigDecimal(stopPrice);

        if (type == 2) {//止损单计划委托
            // With a current price of 100, a stop at 95 gives "lte" and a stop at 105 gives "gte";
            // a stop exactly at 100 also gives "lte".
            String operator = stopPriceData.compareTo(currentPrice) <= 0 ? "lte" : "gte";//stop price 小于或等于当前价格为lte，stop price 大于当前价格为gte
            orderRequest.setOperator(operator);
            orderRequest.setStopPrice(stopPrice);
        }
        submitOrder(tradeType, orderRequest, isBuyOrder);
    }

	/**
	 * Without a network connection only a toast is shown. Otherwise the price type and side pick
	 * the type string, then the trade type picks the account lookup and endpoint.
	 */
	private void submitOrder(final TradeType tradeType, final OrderItemBean orderItem, final boolean isBuyOrder) {
        if (orderItem == null) {
            return;
        }

        if (!NetworkStatus.isNetworkConnected(HuobiApplication.getInstance2())) {
            ToastUtils.showCustomShort(HuobiApplication.getInstance2(), R.string.string_network_disconnect);
            return;
        } else if (orderItem.getPriceType() == 0 && isBuyOrder) {
            orderTypeName = "buy-limit";
        } else if (orderItem.getPriceType() == 1 && isBuyOrder) {
            orderTypeName = "buy-market";
        } else if (orderItem.getPriceType() == 0 && !isBuyOrder) {
            orderTypeName = "sell-limit";
        } else if (orderItem.getPriceType() == 1 && !isBuyOrder) {
            orderTypeName = "sell-market";
        } else if (orderItem.getPriceType() == 2 && isBuyOrder) {
            orderTypeName = "buy-stop-limit";
        } else if (orderItem.getPriceType() == 2 && !isBuyOrder) {
            orderTypeName = "sell-stop-limit";
        }
        final String typeName = orderTypeName;
        // PRO uses the single spot account id and adds stop-price and operator for type 2. Every
        // branch delays the result by 500 ms before it reaches the subscriber.
        if (TradeType.PRO == tradeType) {
            AccountBalanceRepository.getInstance().getAccountId(tradeType, AccountType.spot.toString())
                    .flatMap(new Func1<Integer, Observable<StringStatusResponse<String>>>() {
                        @Override
                        public Observable<StringStatusResponse<String>> call(Integer o2) {
                            // The order type is the value captured when the order was submitted.
                            Map<String, Object> p = RequestParams.create()
                                    .put("symbol", orderItem.getSymbol())
                                    .put("source", "spot-app")
                                    .put("type", typeName)
                                    .put("amount", orderItem.getAmount())
                                    .put("price", orderItem.getPrice())
                                    .put("account-id", o2).getParams();
                            if (orderItem.getPriceType() == 2) {
                                p.put("stop-price", orderItem.getStopPrice());
                                p.put("operator", orderItem.getOperator());
                            }
                            RequestParams params = RequestParams.create();
                            // All three branches build the service with TradeType.PRO, and the
                            // first map argument is always empty.
                            return ApiRequestFactory.createForTradeType(TradeType.PRO, OrderService.class).proOrdersPlace(params.getParams(), p);
                        }
                    }).compose(ApiRequestFactory.<String>stringStatusTransformer()).delay(500, TimeUnit.MILLISECONDS).compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                    .subscribe(new OrderPlacer.OrderSubscriber(tradeType, orderItem.getPriceType(), orderItem.getSymbol(), isBuyOrder));
        } else if (TradeType.MARGIN == tradeType) {
            // MARGIN asks for margin account ids for the order's symbol and uses the first one, or
            // 0 when the list is null or empty.
            AccountBalanceRepository.getInstance().getAccountIds(tradeType, AccountType.margin.toString(), true, orderItem.getSymbol()).flatMap(new Func1<List<Integer>, Observable<StringStatusResponse<String>>>() {

                @Override
                public Observable<StringStatusResponse<String>> call(List<Integer> integers) {
                    int accountId;
                    if (integers != null && integers.size() > 0) {
                        accountId = integers.get(0);
                    } else {
                        accountId = 0;
                    }
                    Map<String, Object> p = RequestParams.create()
                            .put("symbol", orderItem.getSymbol())
                            .put("source", "margin-app")
                            .put("type", typeName)
                            .put("amount", orderItem.getAmount())
                            .put("price", orderItem.getPrice())
                            .put("account-id", accountId).getParams();
                    if (orderItem.getPriceType() == 2) {
                        p.put("stop-price", orderItem.getStopPrice());
                        p.put("operator", orderItem.getOperator());
                    }
                    RequestParams params = RequestParams.create();
                    return ApiRequestFactory.createForTradeType(TradeType.PRO, OrderService.class).proOrdersPlace(params.getParams(), p);
                }
            }).compose(ApiRequestFactory.<String>stringStatusTransformer()).delay(500, TimeUnit.MILLISECONDS).compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                    .subscribe(new OrderPlacer.OrderSubscriber(tradeType, orderItem.getPriceType(), orderItem.getSymbol(), isBuyOrder));
        } else {
            // HADAX and every other remaining type use the spot account id and the hadaxOrderPlace
            // endpoint. This body never adds stop-price or operator, even for type 2.
            AccountBalanceRepository.getInstance().getAccountId(tradeType, AccountType.spot.toString())
                    .flatMap(new Func1<Integer, Observable<StringStatusResponse<String>>>() {
                        @Override
                        public Observable<StringStatusResponse<String>> call(Integer o2) {
                            Map<String, Object> p = RequestParams.create()
                                    .put("symbol", orderItem.getSymbol())
                                    .put("source", "spot-app")
                                    .put("type", typeName)
                                    .put("amount", orderItem.getAmount())
                                    .put("price", orderItem.getPrice())
                                    .put("account-id", o2).getParams();
                            RequestParams params = RequestParams.create();
                            return ApiRequestFactory.createForTradeType(TradeType.PRO, OrderService.class).hadaxOrderPlace(params.getParams(), p);
                        }
                    }).compose(ApiRequestFactory.<String>stringStatusTransformer()).delay(500, TimeUnit.MILLISECONDS).compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                    .subscribe(new OrderPlacer.OrderSubscriber(tradeType, orderItem.getPriceType(), orderItem.getSymbol(), isBuyOrder));
        }
    }

    /**
     * Passes the given params to the historyKline endpoint and applies the ucIntCodeTransformer;
     * it shares no state with order placement.
     */
    public Observable<List<SymbolPrice>> queryHistoryKline(Map<String, Object> params) {
        return ApiRequestFactory.createPro(TradeService.class).historyKline(params).compose(ApiRequestFactory.ucIntCodeTransformer());
    }

    /**
     * Keeps the order's type, symbol and side so the success handler can post the matching
     * SortIndex.
     */
    private class OrderSubscriber extends CallbackSubscriber<Object> {
        private TradeType tradeType;
        private int orderType;
        private String symbol;
        private boolean buy;

        public OrderSubscriber(TradeType tradeType, int orderType, String symbol, boolean buy) {
            this.tradeType = tradeType;
            this.orderType = orderType;
            this.symbol = symbol;
            this.buy = buy;
        }

        private long startTime;

        @Override
        public void onStart() {
            super.onStart();
            startTime = System.currentTimeMillis();
            // Clears the view's order list before the request runs.
            getView().resetOrderList(null, null);
        }

        @Override
        public void onAfter() {
            getView().dismissLoading();
            super.onAfter();
        }

        @Override
        public void onNext(Object o) {
            super.onNext(o);
            // On success it switches tab 0's state and shows the success toast. It then posts
            // SortIndex with the price type through the default EventBus.
            getView().updateTabState(0, true);
            ToastUtils.showSystemShort(HuobiApplication.getInstance2(), R.string.string_order_op_ok);
            EventBus.getDefault().post(new SortIndex(orderType));
        }

        @Override
        public void handleError(Throwable e) {
            // A TimeoutException gets its own timeout message; every other failure gets the
            // generic failure message.
            if (e instanceof TimeoutException) {
                ToastUtils.showCustomShort(HuobiApplication.getInstance2(), R.string.string_order_op_timeout);
            } else {
                ToastUtils.showCustomShort(HuobiApplication.getInstance2(), R.string.string_order_op_fail);
            }
        }

        @Override
        public void handleApiError(APIStatusErrorException e) {
            // The listed security and numeric codes show no toast here. Any other code shows the
            // server message, or the generic failure string when that message is empty.
            switch (e.getErrCode()) {
                case "security-auth-failed":
                case "security-require-assets-password":
                case "security-asset-pwd-error":
                case "security-user-locked":
                case "97":
                case "94":
                case "95":
                case "19":
                    break;
                default:
                    if (TextUtils.isEmpty(e.getErrMsg())) {
                        ToastUtils.showCustomShort(HuobiApplication.getInstance2(), R.string.string_order_op_fail);
                    } else {
                        ToastUtils.showCustomShort(HuobiApplication.getInstance2(), e.getErrMsg());
                    }
                    break;
            }
        }
    }
    
    /**
     * After clearing, balance lookups return zero until the caches are filled again, so validation
     * rejects every positive amount until then.
     */
    public void clearPriceCache() {
        pricesByType.clear();
        pricesBySymbol.clear();
    }
    
}
