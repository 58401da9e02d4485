/*
 * Extends the generic trade presenter with prime-sale handling for one symbol. attach registers
 * the presenter on the default EventBus and fetches the brand config, and release unregisters it.
 * refresh shows the cached symbol state and then calls refreshPrimeState, which switches the form
 * into trade mode 3 while the symbol's prime state is below 4 and back to mode 0 otherwise. In
 * mode 3, submitOrder goes to the prime service instead of the spot path, and each success reloads
 * prime orders, quota and form data. Network results arrive on the main thread through
 * applyIoToMainWithLifecycle, bound to the view's lifecycle.
 */
package com.renbetec.trade.presenter;

import android.view.View;

import com.renbetec.R;
import com.renbetec.account.helper.AccountHelper;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.util.NumberUtils;
import com.renbetec.baselib.util.SpUtils;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.currencyconfig.bean.SymbolBean;
import com.renbetec.currencyconfig.pricing.SymbolHelper;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.network.request.EmptySubscriber;
import com.renbetec.trade.bean.TradeType;
import com.renbetec.trade.prime.bean.PrimeBrandConfigBean;
import com.renbetec.trade.prime.bean.PrimeLimitBean;
import com.renbetec.trade.prime.bean.PrimeOrderDetailBean;
import com.renbetec.trade.prime.bean.PrimeTradeInfoBean;
import com.renbetec.trade.prime.handler.PrimeTradeManager;
import com.renbetec.trade.ui.PrimeTradeView;
import com.renbetec.utils.CurrencyUtils;
import com.renbetec.utils.RxTransformers;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The spot form (PRO): adds the symbol-state masks, the available balance of the side and the
 * prime sale of a prime symbol (top bar, panel, the user's prime order and quota).
 */
public class TradeSpotPresenter extends TradePresenter<PrimeTradeView> {

    @Override
    public void attach(BaseCoreActivity activity, PrimeTradeView view) {
        super.attach(activity, view);
        // This registration pairs with the unregister in release, because the default EventBus
        // holds the presenter until then.
        EventBus.getDefault().register(this);
        // The brand config arrives asynchronously, so onSuccess checks getView() first; errors and
        // completion are ignored and leave the brand text as it was.
        PrimeTradeManager.getInstance().fetchBrandConfig(new PrimeTradeManager.PrimeBrandConfigCallback() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(PrimeBrandConfigBean bean) {
                if (getView() != null) {
                    getView().showBrandConfig(bean);
                }
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    @Override
    public void refresh() {
        super.refresh();
        // Passing false reuses the symbol list already held by SymbolHelper instead of fetching it
        // again.
        reloadSymbolInfo(false);
        // the ETF (hb10) pairs link to its purchase / redemption
        getView().setTabIndex("hb10".equals(SymbolHelper.getBaseCurrencyAny(symbolId)) ? View.VISIBLE : View.GONE);
        // This runs last, so the prime check decides the trade mode after the parent refresh,
        // using the locally held prime info.
        refreshPrimeState();
    }

    @Override
    public void release() {
        // Unregistering first means no event reaches the presenter while the parent is releasing.
        EventBus.getDefault().unregister(this);
        super.release();
    }

    @Override
    public void onAssetUpdated() {
        super.onAssetUpdated();
        // assetCache is keyed by symbol, and each entry maps a key to a balance string; a symbol
        // with no entry leaves the dialog untouched.
        Map<String, String> balances = assetCache.get(symbolId);
        if (balances != null) {
            // A buy reads the balance under the key from formatCoinAmount and a sell under the key
            // from formatCurrency, and the chosen value goes to the prime dialog.
            getView().showPrimeDialog(symbolId, balances.get(isBuy() ? CurrencyUtils.formatCoinAmount(symbolId) : CurrencyUtils.formatCurrency(symbolId)));
        }
    }

    /**
     * In prime mode (3) a buy subscribes at the issue price and a sell sells at the entered price,
     * through the prime service; other modes place a spot order.
     */
    @Override
    public void submitOrder() {
        // Any mode other than 3 keeps the parent's spot order flow unchanged.
        if (getTradeMode() != 3) {
            super.submitOrder();
            return;
        }
        String amount = getView().getAmountString();
        // signum() <= 0 stops zero and negative amounts before any request, for example "0" or
        // "-1", and the toast names the amount field by its hint.
        if (NumberUtils.toBigDecimal(amount).signum() <= 0) {
            ToastUtils.showCustomShort(String.format(getActivity().getString(R.string.input_unknow_text), getView().getAmountInput().getHint()));
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("symbolCode", symbolId);
        params.put("amount", amount);
        params.put("price", getView().getPriceString());
        (isBuy() ? PrimeTradeManager.getInstance().placeOrder(params) : PrimeTradeManager.getInstance().sellOrder(params))
                .compose(RxTransformers.<String>applyIoToMainWithLifecycle(getView()))
                .subscribe(CallbackSubscriber.<String>create(orderId -> {
                    // On success the order tab is updated and orders, quota and form data are
                    // reloaded; of the two failure lambdas below, one toasts the error's message
                    // and the other a generic failure text.
                    ToastUtils.showSystemShort(getActivity(), R.string.string_order_op_ok);
                    getView().updateTabState(3, false);
                    refreshPrimeOrders(false);
                    refreshPrimeQuota();
                    refreshData();
                }, e -> getView().showToast(e.getErrMsg()), e -> ToastUtils.showCustomShort(getActivity(), R.string.string_order_op_fail)));
    }

    /**
     * Anything that is not a SymbolBean, including null, yields null, and showSymbolInfo receives
     * that null as is.
     */
    public SymbolBean getSymbolBean() {
        Object info = SymbolHelper.getSymbolInfo(symbolId, tradeType);
        return info instanceof SymbolBean ? (SymbolBean) info : null;
    }

    public boolean isMarginAccount() {
        return TradeType.MARGIN == tradeType;
    }

    /**
     * Shows the trading state of the symbol (pre-online countdown, suspend, transfer board, fuse).
     */
    public void reloadSymbolInfo(boolean refresh) {
        // With refresh set, the symbol list is fetched again, and the time passed to the view is
        // read only when the result arrives, not when it was requested.
        if (refresh) {
            SymbolHelper.fetchSymbols(true)
                    .compose(RxTransformers.<List<SymbolBean>>applyIoToMainWithLifecycle(getView()))
                    .subscribe(CallbackSubscriber.<List<SymbolBean>>create(list -> getView().showSymbolInfo(getSymbolBean(), System.currentTimeMillis())));
        } else {
            getView().showSymbolInfo(getSymbolBean(), System.currentTimeMillis());
        }
    }

    /**
     * Mode 0 goes back to the limit form; refresh also reloads balance and orders.
     */
    public void reloadData(int mode, boolean refresh) {
        // The form switches mode even when refresh is false; in that case only the data reload is
        // skipped.
        selectOrderType(mode, false);
        if (refresh) {
            refreshData();
        }
    }

    /**
     * A prime symbol in its sale shows the top bar and trades in prime mode (3); otherwise the bar
     * and panel go away.
     */
    public void refreshPrimeState() {
        // findTradeInfo is asked only for symbols that PrimeTradeManager counts as prime; other
        // symbols get null and take the else branch.
        PrimeTradeInfoBean info = PrimeTradeManager.getInstance().isPrimeSymbol(symbolId)
                ? PrimeTradeManager.getInstance().findTradeInfo(symbolId) : null;
        // Only states below 4 show the bar; for example, state 2 shows it and switches to mode 3,
        // while state 4 or higher is handled like missing info.
        if (info != null && info.getPrimeState() < 4) {
            getView().updateTradeInfo(info);
            getView().showTradeInfo(info);
            // Checking the mode first avoids selecting mode 3 again on every refresh.
            if (getTradeMode() != 3) {
                selectOrderType(3, false);
            }
            refreshPrimeOrders(false);
        } else {
            // When leaving prime, the bar is cleared, loading is hidden, the panel is told to
            // refresh, and a form still in mode 3 returns to mode 0.
            getView().updateTradeInfo(null);
            getView().hideLoading();
            getView().refreshPrimeInfo();
            if (getTradeMode() == 3) {
                selectOrderType(0, false);
            }
        }
        // Runs on both branches so the buy button follows the mode just chosen.
        getView().updateBuyButton();
    }

    /**
     * Loads the prime sale of the symbol again and shows it.
     */
    public void loadPrimeTradeInfo() {
        // The whole list is stored in PrimeTradeManager before refreshPrimeState reads this
        // symbol's entry from it, so these two steps must stay in this order.
        PrimeTradeManager.getInstance().fetchPrimeInfoList()
                .compose(RxTransformers.<List<PrimeTradeInfoBean>>applyIoToMainWithLifecycle(getView()))
                .subscribe(CallbackSubscriber.<List<PrimeTradeInfoBean>>create(list -> {
                    PrimeTradeManager.getInstance().updateTradeInfos(list);
                    refreshPrimeState();
                }));
    }

    /**
     * Needs both stored prime info for the symbol and a signed-in user; otherwise no request is
     * made and the shown quota stays as it was.
     */
    public void refreshPrimeQuota() {
        PrimeTradeInfoBean info = PrimeTradeManager.getInstance().findTradeInfo(symbolId);
        if (info == null || !AccountHelper.getInstance().isLogin()) {
            return;
        }
        PrimeTradeManager.getInstance().getUserLimit(symbolId)
                .compose(RxTransformers.<PrimeLimitBean>applyIoToMainWithLifecycle(getView()))
                .subscribe(CallbackSubscriber.<PrimeLimitBean>create(limit -> {
                    // A response without a limit leaves the notice unchanged; toPlainString avoids
                    // exponent notation, so 1E+3 shows as "1000".
                    if (limit != null && limit.getLimit() != null) {
                        getView().showPrimeNotice(symbolId, limit.getLimit().toPlainString());
                    }
                }, e -> getView().showToast(e.getErrMsg()), e -> {
                }));
    }

    public void refreshPrimeOrders(boolean showLoading) {
        // Signed-out users get showOrderDetails(null) and no request is made.
        if (!AccountHelper.getInstance().isLogin()) {
            getView().showOrderDetails(null);
            return;
        }
        PrimeTradeManager.getInstance().getOrderDetails(symbolId)
                .compose(RxTransformers.<List<PrimeOrderDetailBean>>applyIoToMainWithLifecycle(getView()))
                .subscribe(new EmptySubscriber<List<PrimeOrderDetailBean>>() {
                    @Override
                    public void onNext(List<PrimeOrderDetailBean> details) {
                        super.onNext(details);
                        // Each delivered list replaces the order details on screen.
                        getView().showOrderDetails(details);
                    }
                });
    }

    /**
     * Opens the prime panel of the symbol.
     */
    public void openPrimeDetail() {
        PrimeTradeInfoBean info = PrimeTradeManager.getInstance().findTradeInfo(symbolId);
        // Nothing opens when the symbol has no stored prime info.
        if (info != null) {
            getView().showTradeResult(info);
        }
    }

    public void onPrimeLayoutShown() {
        // When the panel appears, orders and quota are fetched fresh; if the user is signed out,
        // the order list is cleared and the quota request is skipped.
        refreshPrimeOrders(false);
        refreshPrimeQuota();
        getView().showMarginRiskRateUI();
    }

    /**
     * Remembers that the user has seen the prime panel of the symbol.
     */
    public void markPrimeViewed(String symbol) {
        // The flag is stored under "prime_viewed_" plus the symbol, so each symbol keeps its own
        // flag, and calling again just writes true again.
        SpUtils.putDefaultBoolean("prime_viewed_" + symbol, true);
    }
}
