/*
 * Presenter of the trade form. attach picks the trade type from the view and the symbol from
 * SelectedSymbolStore or the type's default, then builds the order placer, the open-order list
 * presenter and the HADAX checker; the depth presenter waits for ensureBound. Each resume runs
 * refresh, which pushes side, mode and precision to the view, subscribes to depth and reloads
 * balance and open orders. Each pause drops the depth subscription. EventBus events for a new
 * symbol, a placed or cancelled order or a token error switch or reload this state. Balances land
 * in assetCache and feed getAvailable, the percent fill and submitOrder.
 */
package com.renbetec.trade.presenter;

import android.support.annotation.Keep;
import android.text.Editable;
import android.text.TextUtils;
import android.widget.EditText;

import com.renbetec.account.helper.AccountHelper;
import com.renbetec.app.BaseFragmentPresenter;
import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.util.NumberUtils;
import com.renbetec.currencyconfig.pricing.CurrencyPricing;
import com.renbetec.currencyconfig.pricing.SymbolHelper;
import com.renbetec.login.bean.JumpTarget;
import com.renbetec.login.usercenter.navigation.LoginNavigator;
import com.renbetec.network.interceptor.TokenErrorEvent;
import com.renbetec.network.request.EmptySubscriber;
import com.renbetec.order.data.OrderDataManager;
import com.renbetec.trade.asset.AccountBalanceRepository;
import com.renbetec.trade.asset.DepthPresenter;
import com.renbetec.trade.asset.HadaxAllowChecker;
import com.renbetec.trade.asset.OrderListPresenter2;
import com.renbetec.trade.asset.OrderPlacer;
import com.renbetec.trade.asset.SelectedSymbolStore;
import com.renbetec.trade.bean.SortIndex;
import com.renbetec.trade.bean.TradeType;
import com.renbetec.trade.model.LabelledTradeType;
import com.renbetec.trade.query.TradeQuery;
import com.renbetec.trade.ui.MarginRiskRateView;
import com.renbetec.trade.ui.TradeView;
import com.renbetec.utils.CurrencyUtils;
import com.renbetec.utils.PrecisionUtils;
import com.renbetec.utils.RxTransformers;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Drives the buy/sell form of one symbol: side and order mode (0 limit, 1 market, 2 stop-limit,
 * 3 prime), the 5-level depth and current price (DepthPresenter), the open orders under the form
 * (OrderListPresenter2, order type 1), the available balance and the order checks and placement
 * (OrderPlacer). Subclasses register themselves on the EventBus.
 */
public class TradePresenter<V extends TradeView> extends BaseFragmentPresenter<V> implements OrderListPresenter2.OrderListHost {
    /**
     * Lowercased base plus quote once afterSymbolIdChanged sets it, e.g. "BTC" and "USDT" give
     * "btcusdt"; when empty, refresh does nothing.
     */
    protected String symbolId;
    protected TradeType tradeType;
    /** symbol → currency → available balance of the trade account. */
    protected Map<String, Map<String, String>> assetCache = new HashMap<>();
    /**
     * True after a balance load succeeds, false after it fails or after a token error; submitOrder
     * hands it to the placer.
     */
    protected boolean assetLoaded;

    private OrderPlacer orderPlacer;
    private DepthPresenter depthPresenter;
    private OrderListPresenter2 orderListPresenter;
    private HadaxAllowChecker hadaxAllowChecker;
    /**
     * Order mode as selectOrderType sets it; submitOrder sends mode 3 to the placer as 0.
     */
    private int tradeMode;
    private boolean buy = true;
    /**
     * Reset to false whenever the symbol changes.
     */
    private boolean inputLocked;
    private boolean autoFilled;
    private boolean autoSelected = true;
    /**
     * While true, applyPercent also acts on changes that did not come from the user.
     */
    private boolean dragging;

    @Override
    public void attach(BaseCoreActivity activity, V view) {
        super.attach(activity, view);
        // HADAX is never chosen here; it only arrives through afterSymbolIdChanged.
        tradeType = view instanceof MarginRiskRateView ? TradeType.MARGIN : TradeType.PRO;
        symbolId = SelectedSymbolStore.getInstance().getSelectedSymbol(tradeType);
        // The type's default symbol is used only when none was stored; with neither, symbolId
        // stays empty.
        if (TextUtils.isEmpty(symbolId) && SymbolHelper.getDefaultSymbol(tradeType) != null) {
            symbolId = SymbolHelper.getDefaultSymbol(tradeType).getSymbol();
        }
        orderPlacer = new OrderPlacer(view);
        orderListPresenter = new OrderListPresenter2(this, tradeType);
        hadaxAllowChecker = new HadaxAllowChecker(view);
    }

    /**
     * The depth rows, order list and refresh header need the form's views, so they are bound on
     * first use rather than at attach.
     */
    private void ensureBound() {
        // A null depthPresenter marks the first call, so the adapter is set and the trade state
        // refreshed once per presenter.
        if (depthPresenter == null) {
            depthPresenter = new DepthPresenter(getView(), orderListPresenter, getView().getBottomMenu(), tradeType);
            getView().getRecyclerView().setAdapter(orderListPresenter.getAdapter());
            getView().refreshTradeState();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopRefresh();
    }

    @Override
    public void onDestroy() {
        // release only stops the depth subscription.
        release();
        super.onDestroy();
    }

    /**
     * Shows the current symbol and loads its depth, balance and open orders.
     */
    public void refresh() {
        // Without a view or a symbol, nothing is bound or loaded.
        if (getView() == null || TextUtils.isEmpty(symbolId)) {
            return;
        }
        ensureBound();
        getView().setOrderState(tradeMode, buy, symbolId);
        getView().setSideState(buy, tradeMode, symbolId);
        getView().setSeekPosition(PrecisionUtils.getPricePrecision(symbolId));
        getView().setTradeEnabled(AccountHelper.getInstance().isLogin());
        depthPresenter.loadDepthSteps(symbolId, tradeType);
        // The second argument is the unsubscribe flag: false here, true in stopRefresh.
        depthPresenter.subscribeDepth(symbolId, false);
        // The HADAX permission check runs only for a HADAX form with a user signed in.
        if (TradeType.HADAX == tradeType && AccountHelper.getInstance().isLogin()) {
            hadaxAllowChecker.requestHadaxAllow();
        }
        // isRefresh true passes false as the repository's second argument.
        loadAsset(true, symbolId);
        loadOrders();
    }

    public void stopRefresh() {
        if (depthPresenter != null) {
            depthPresenter.subscribeDepth(symbolId, true);
        }
    }

    public void release() {
        stopRefresh();
    }

    /**
     * A symbol picked for this form's trade type (PRO and HADAX share the spot form).
     */
    @Subscribe
    @Keep
    public void afterSymbolIdChanged(TradeQuery query) {
        // Events for the other family are ignored. A PRO event on a margin form returns here. A
        // HADAX event on a PRO form passes, since both are non-margin, and switches tradeType to
        // HADAX. A null type matches any form.
        if (query.getTradeType() != null && isMarginType(query.getTradeType()) != isMarginType(tradeType)) {
            return;
        }
        // Stops depth before symbolId changes, because stopRefresh unsubscribes the symbol the
        // field currently holds.
        stopRefresh();
        if (query.getTradeType() != null) {
            tradeType = query.getTradeType();
        }
        symbolId = (query.getBaseCurrency() + query.getQuoteCurrency()).toLowerCase();
        SelectedSymbolStore.getInstance().setSelectedSymbol(tradeType, symbolId);
        inputLocked = false;
        getView().updateTabState(tradeMode, true);
        refresh();
    }

    /**
     * A symbol tapped in the drawer's market list (TradeMarketItemBinder).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void onSymbolPicked(LabelledTradeType picked) {
        TradeQuery query = new TradeQuery();
        // Base and quote are split from the label by SymbolHelper and go through
        // afterSymbolIdChanged like any query.
        query.setBaseCurrency(SymbolHelper.getBaseCurrencyAny(picked.getLabel()));
        query.setQuoteCurrency(SymbolHelper.getQuoteCurrencyAny(picked.getLabel()));
        query.setTradeType(picked.getTradeType());
        afterSymbolIdChanged(query);
    }

    private static boolean isMarginType(TradeType type) {
        // Anything not PRO or HADAX counts as margin, null included.
        return TradeType.PRO != type && TradeType.HADAX != type;
    }

    /**
     * An order was placed or cancelled: the balance and open orders change.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void updateAssetAndOrder(SortIndex sortIndex) {
        loadOrders();
        // A margin form reloads only its orders here.
        if (TradeType.MARGIN != tradeType) {
            loadAsset(true, symbolId);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void onErrorCodeEvent(TokenErrorEvent event) {
        // Cached balances and prices are dropped, so amounts are not filled from figures loaded
        // before the token error.
        assetCache.clear();
        assetLoaded = false;
        if (orderPlacer != null) {
            orderPlacer.clearPriceCache();
        }
        if (getView() != null) {
            getView().setAvailableFundEnabled(false);
        }
    }

    /**
     * Loads the available balances of the spot account (net of credit).
     */
    public void loadAsset(boolean isRefresh, final String symbolId) {
        // Signed out: the available-fund area is disabled and no request is made.
        if (!AccountHelper.getInstance().isLogin()) {
            getView().setAvailableFundEnabled(false);
            return;
        }
        AccountBalanceRepository.getInstance()
                .getTradeBalancesNetOfCredit(tradeType, !isRefresh, symbolId)
                .compose(RxTransformers.<Map<String, String>>applyIoToMainWithLifecycle(getView()))
                .subscribe(new EmptySubscriber<Map<String, String>>() {
                    @Override
                    public void onNext(Map<String, String> balances) {
                        super.onNext(balances);
                        // Stored under the symbol given to this call, not the field, so a late
                        // reply for a previous symbol fills only that symbol's entry.
                        assetCache.put(symbolId, balances);
                        orderPlacer.cachePriceByType(tradeType, balances);
                        assetLoaded = true;
                        // onAssetUpdated then passes the current symbol's balances to the placer
                        // for non-spot types.
                        onAssetUpdated();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Earlier assetCache entries stay; only the loaded flag drops.
                        assetLoaded = false;
                    }
                });
    }

    /**
     * The balances of the current symbol changed: hands them to the order checks.
     */
    public void onAssetUpdated() {
        Map<String, String> balances = assetCache.get(symbolId);
        // Spot types (PRO, HADAX) rely only on the cachePriceByType call in loadAsset.
        if (balances != null && TradeType.PRO != tradeType && TradeType.HADAX != tradeType) {
            orderPlacer.cachePriceBySymbol(symbolId, balances);
        }
    }

    /**
     * The available balance of the side: the quote currency for a buy, the base for a sell.
     */
    protected BigDecimal getAvailable() {
        Map<String, String> balances = assetCache.get(symbolId);
        if (balances == null) {
            // With no balance yet the result is zero, so every percent fill yields 0.
            return BigDecimal.ZERO;
        }
        // Which key is read depends on the side; a missing key reaches NumberUtils.toBigDecimal as
        // null.
        return NumberUtils.toBigDecimal(balances.get(buy ? CurrencyUtils.formatCoinAmount(symbolId) : CurrencyUtils.formatCurrency(symbolId)));
    }

    private void loadOrders() {
        // The PRO flag and order type 1 (open orders) are taken from the current state on each
        // load.
        orderListPresenter.loadOrders(false, tradeType, symbolId, TradeType.PRO == tradeType, getOrderType());
    }

    /**
     * Empties the list under the form while an order is being placed.
     */
    public void clearOrders() {
        orderListPresenter.showLoadingPlaceholder(symbolId, getOrderType());
    }

    public void refreshData() {
        loadAsset(true, symbolId);
        loadOrders();
    }

    public void loadMore() {
        // Asks for the next 20 orders after the id of the last one shown.
        orderListPresenter.loadOrdersPage(false, tradeType, symbolId,
                new OrderDataManager.OrderQueryNextPage(20, 0, orderListPresenter.getLastItemId()), TradeType.PRO == tradeType, getOrderType());
    }

    public boolean isNoMoreData() {
        return orderListPresenter.isLastPage();
    }

    public boolean isRefreshEnabled() {
        return orderListPresenter.hasMoreItems();
    }

    /**
     * Fills the amount with percent of the available balance. A limit or stop buy divides the
     * quote balance by the entered price; a market buy is entered as a quote total.
     */
    public void applyPercent(int percent, boolean fromUser) {
        // Programmatic seek changes are ignored unless a drag is in progress.
        if (!fromUser && !dragging) {
            return;
        }
        // Dividing by 100 always terminates, so the scale-free divide cannot throw; e.g. 250.5
        // available at 40 percent gives 100.2.
        BigDecimal part = getAvailable().multiply(new BigDecimal(percent)).divide(new BigDecimal(100));
        String amount;
        // A market buy's amount box holds a quote total, so 100.2 is cut to the total precision.
        if (buy && tradeMode == 1) {
            amount = NumberUtils.truncateDown(part, PrecisionUtils.getTotalPrecision(symbolId));
        } else if (buy) {
            BigDecimal price = NumberUtils.toBigDecimal(getView().getPriceString());
            // An empty or zero price leaves the amount untouched instead of dividing by zero.
            if (price.signum() <= 0) {
                return;
            }
            // The division rounds down at amount precision; e.g. 100.2 at price 3 with precision 4
            // gives 33.4000.
            amount = NumberUtils.truncateDown(part.divide(price, PrecisionUtils.getAmountPrecision(symbolId), RoundingMode.DOWN), PrecisionUtils.getAmountPrecision(symbolId));
        } else {
            // A sell takes the share of the base balance directly.
            amount = NumberUtils.truncateDown(part, PrecisionUtils.getAmountPrecision(symbolId));
        }
        getView().getAmountInput().setText(amount);
        // Moves the cursor to the end of the new text.
        getView().getAmountInput().setSelection(getView().getAmountInput().getText().length());
        getView().setAmountText(String.valueOf(percent));
    }

    public void onAmountChanged(EditText editText, Editable editable, boolean isAmount) {
        updateTotal();
    }

    public void onPriceChanged(EditText editText, Editable editable, boolean isAmount) {
        // The price's display-currency value goes to the fee text.
        getView().setFeeText(convertPrice(editable.toString()));
        updateTotal();
    }

    public void onStopPriceChanged(EditText editText, Editable editable, boolean isAmount) {
        getView().setInputEnabled(true);
    }

    /**
     * Shows price × amount (the amount itself for a market buy) as the order's total.
     */
    private void updateTotal() {
        BigDecimal amount = NumberUtils.toBigDecimal(getView().getAmountString());
        // A market sell has no known total, so it shows 0; otherwise, e.g., amount 2 at price 30.5
        // gives 61.0.
        BigDecimal total = tradeMode == 1 ? (buy ? amount : BigDecimal.ZERO)
                : amount.multiply(NumberUtils.toBigDecimal(getView().getPriceString()));
        // Truncated to the total precision before display.
        getView().setPriceValue(NumberUtils.toBigDecimal(NumberUtils.truncate(total, PrecisionUtils.getTotalPrecision(symbolId))));
    }

    /**
     * The price in the display currency, rounded as the estimates are; "0.00" when it is not known.
     */
    public String convertPrice(String price) {
        if (TextUtils.isEmpty(price) || !NumberUtils.isDecimal(price)) {
            // Empty or non-numeric input returns an empty string.
            return "";
        }
        return CurrencyPricing.formatEstimatedAmount(price, SymbolHelper.getQuoteCurrencyAny(symbolId), tradeType);
    }

    public void onCurrentPriceClicked() {
        // Ignored until depth is bound and has a positive last price; the price is rounded half-up
        // at the slippage precision.
        if (depthPresenter != null && depthPresenter.getLastPrice() > 0) {
            getView().showSymbol(NumberUtils.roundHalfUp2(depthPresenter.getLastPrice(), PrecisionUtils.getSlippagePrecision(symbolId)));
        }
    }

    public void requestLogin() {
        LoginNavigator.getInstance().routeLogin(getActivity(), new JumpTarget(null, null));
    }

    public void selectOrderType(int mode, boolean fromInit) {
        tradeMode = mode;
        getView().setOrderState(mode, buy, symbolId);
        updateTotal();
    }

    public void switchTab(boolean login, boolean buy) {
        this.buy = buy;
        getView().setSideState(buy, tradeMode, symbolId);
        getView().updateTabState(tradeMode, false);
        getView().updatePriceInput(buy);
        getView().updateBuyButton();
        if (login) {
            onAssetUpdated();
        }
    }

    public void submitOrder() {
        V view = getView();
        // Prime mode 3 is placed as mode 0 (limit); before depth is bound, the last price passed
        // is 0.
        orderPlacer.validateAndPlaceOrder(getActivity(), tradeType, symbolId, tradeMode == 3 ? 0 : tradeMode,
                view.getPriceInput(), view.getAmountInput(), view.getPriceString(), view.getAmountString(), buy,
                new BigDecimal(String.valueOf(depthPresenter == null ? 0d : depthPresenter.getLastPrice())), assetLoaded, view.getTotalInput(), view.getTotalString());
    }

    public List<ViewHandlerNamed> getBuyItems() {
        ensureBound();
        // The buy list is the depth's ask rows, and getSellItems returns the bid rows; both bind
        // depth first.
        return depthPresenter.getAskItems();
    }

    public List<ViewHandlerNamed> getSellItems() {
        ensureBound();
        return depthPresenter.getBidItems();
    }

    public DepthPresenter getGroupManager() {
        ensureBound();
        return depthPresenter;
    }

    @Override
    public String getSymbol() {
        return symbolId;
    }

    public String getCurrentSymbolId() {
        return symbolId;
    }

    /**
     * The list under the form shows open orders (OrderDataManager order type 1).
     */
    @Override
    public int getOrderType() {
        // Fixed at 1 for every load and placeholder of this list.
        return 1;
    }

    @Override
    public TradeView getListView() {
        return getView();
    }

    public TradeType getTradeType() {
        return tradeType;
    }

    public int getTradeMode() {
        return tradeMode;
    }

    public boolean isBuySide() {
        return buy;
    }

    public boolean isBuy() {
        return buy;
    }

    /**
     * Locks the price box against being filled from the depth again.
     */
    public void setBuySide(boolean inputLocked) {
        // Sets only inputLocked; buy is changed by switchTab.
        this.inputLocked = inputLocked;
    }

    public boolean isInputLocked() {
        return inputLocked;
    }

    public boolean isConvertHidden() {
        return false;
    }

    public boolean isEtfMode() {
        return false;
    }

    public void setAutoFilled(boolean autoFilled) {
        this.autoFilled = autoFilled;
    }

    public void setAutoSelected(boolean autoSelected) {
        this.autoSelected = autoSelected;
    }

    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }
}
