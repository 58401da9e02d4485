/*
 * Drives margin risk-rate display on the trade screen on top of the base trade presenter. refresh
 * shows the stored risk rate, checks the margin license, loads symbol config for the trade type
 * and restarts a 3-second balance poll that stopRefresh cancels. Each balance result, from the
 * poll or from loadAsset, updates the risk-rate detail, the risk helper and the liquidation
 * message; loadAsset also fills assetCache and assetLoaded. EventBus registration in attach is
 * undone in release, and event handlers skip inactive views.
 */
package com.renbetec.trade.presenter;

import android.support.annotation.Keep;
import android.view.View;

import com.renbetec.account.helper.AccountHelper;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.util.Logger;
import com.renbetec.currencyconfig.pricing.SymbolHelper;
import com.renbetec.trade.query.TradeQuery;
import com.renbetec.login.usercenter.data.source.bean.StateInfo;
import com.renbetec.login.usercenter.data.source.remote.UserCenterRemoteDataSource;
import com.renbetec.margin.entity.MarginBalanceQueryData;
import com.renbetec.margin.helper.MarginRiskHelper;
import com.renbetec.network.interceptor.TokenErrorEvent;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.network.request.EmptySubscriber;
import com.renbetec.trade.asset.AccountBalanceRepository;
import com.renbetec.trade.bean.SortIndex;
import com.renbetec.trade.bean.TradeType;
import com.renbetec.trade.ui.MarginRiskRateView;
import com.renbetec.utils.RxTransformers;
import com.renbetec.view.DialogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;

public class TradeMarginPresenter  extends TradePresenter<MarginRiskRateView> {
    /**
     * The same view passed to attach, kept to hand to the margin dialog.
     */
    private MarginRiskRateView tradeView;
    /**
     * Renders risk state and rate into the view's risk-rate UI and is built in attach, so attach
     * must run before refresh or loadAsset.
     */
    private MarginRiskHelper riskHelper;

    /**
     * 余额轮询的订阅者，通过Map 传递数据，直接更新布局UI
     */
    private Subscriber<Map<String,Map<String,String>>> balanceSubscriber;


    @Override
    public void attach(final BaseCoreActivity activity, MarginRiskRateView view) {
        super.attach(activity, view);
        tradeView = view;
        // The helper is created before EventBus registration, so event handlers that use it find
        // it set.
        riskHelper = new MarginRiskHelper(getView(), getView().getMarginRiskRateUI());
        // 注册EventBus
        EventBus.getDefault().register(this);
    }

    @Override
    public void refresh() {
        super.refresh();

        boolean isLogin = AccountHelper.getInstance().isLogin();
        // show risk rate
        MarginBalanceQueryData marginBalanceQueryData = AccountBalanceRepository.getInstance().getMarginBalance(symbolId);
        if (marginBalanceQueryData != null && marginBalanceQueryData.isLoan()) {
            riskHelper.showRiskRate(marginBalanceQueryData.getState(), marginBalanceQueryData.getRiskRate());
        } else {
            riskHelper.showRiskRate(null, null);
        }
        // A logged-out user gets the liquidation message hidden and no license check, and the
        // license is checked only on the MARGIN trade type.
        if (isLogin) {
            if (TradeType.MARGIN == tradeType) {
                checkMarginLicense();
            }
        } else {
            getView().showRiskRateMessage(View.GONE, symbolId);
        }
        loadCurrencyConfig();

        // 循环查询
        startBalancePolling();
    }

    /**
     * PRO fetches the full symbol list, HADAX fetches nothing, and every other type fetches the
     * margin symbol list; the empty subscriber ignores the result.
     */
    private void loadCurrencyConfig() {
        if (TradeType.PRO == tradeType) {
            SymbolHelper
                    .fetchSymbols(false)
                    .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                    .subscribe(new EmptySubscriber<>());
         } else if (TradeType.HADAX != tradeType) {
            SymbolHelper
                    .fetchMarginSymbols(false)
                    .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                    .subscribe(new EmptySubscriber<>());
        }
    }

    /**
     * A license state of "0" opens the margin dialog with tradeView, and any other state does
     * nothing.
     */
    private void checkMarginLicense() {
        UserCenterRemoteDataSource
                .getInstance()
                .requestLicenseState("MARGIN", true)
                .compose(RxTransformers.<StateInfo>applyIoToMainWithLifecycle(getView()))
                .subscribe(CallbackSubscriber.create(new Action1<StateInfo>() {
                    @Override
                    public void call(StateInfo stateInfo) {
                        if ("0".equals(stateInfo.getState())) {
                            DialogUtils.showMarginDialog(getActivity(), tradeView);
                        }
                    }
                }));
    }

    // 停止余额轮询
    @Override
    public void stopRefresh() {
        super.stopRefresh();
        // Null before the first poll starts; otherwise the running poll is cancelled.
        if(balanceSubscriber != null){
            balanceSubscriber.unsubscribe();
        }
    }

    protected void startBalancePolling(){
        // Cancelling the old poll first keeps at most one polling chain alive, since every refresh
        // calls this method.
        if(balanceSubscriber != null){
            balanceSubscriber.unsubscribe();
        }
        // Polling runs only for a logged-in MARGIN user; otherwise the old poll is cancelled and
        // none replaces it.
        if (TradeType.MARGIN == tradeType && AccountHelper.getInstance().isLogin()) {
            balanceSubscriber = createBalanceSubscriber();
            // interval(0, 3000 ms) fires at once and then every 3 seconds, and each tick starts a
            // non-refresh balance request. flatMap merges the requests, so a reply slower than 3
            // seconds does not hold back the next tick.
            Observable
                    .interval(0, 3000, TimeUnit.MILLISECONDS)
                    .flatMap(new Func1<Long, Observable<Map<String, Map<String, String>>>>() {
                        @Override
                        public Observable<Map<String, Map<String, String>>> call(Long aLong) {
                            return AccountBalanceRepository.getInstance().getMarginTradeBalances(tradeType, false, true, symbolId);
                        }
                    })
                    .filter(new Func1<Map<String, Map<String, String>>, Boolean>() {
                        @Override
                        public Boolean call(Map<String, Map<String, String>> infoMapMap) {
                            return infoMapMap != null;
                        }
                    })
                    .compose(RxTransformers.<Map<String, Map<String, String>>>applyIoToMainWithLifecycle(getView()))
                    .subscribe(balanceSubscriber);
        }
    }

    /**
     * Mirrors the handler in loadAsset but does not fill assetCache, call onAssetUpdated or change
     * assetLoaded.
     */
    protected Subscriber<Map<String, Map<String, String>>> createBalanceSubscriber(){
        return new EmptySubscriber<Map<String, Map<String, String>>>() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            // An error ends this subscription, so the poll stays stopped until refresh starts it
            // again.
            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }

            @Override
            public void onNext(Map<String, Map<String, String>> o) {
                super.onNext(o);
                onBalances(o);
            }

            // The detail view gets only the current symbol's map, which is null if the reply has
            // no entry for it, while the risk rate and liquidation flag are read again from
            // AccountBalanceRepository.
            public void onBalances(Map<String, Map<String, String>> infoMapMap){
                // refresh risk rate
                getView().showRiskRateDetail(symbolId, infoMapMap.get(symbolId));
                //这里数据是Map 集合 对于当前功能只需要取感兴趣的交易对就行
                MarginBalanceQueryData marginBalanceQueryData = AccountBalanceRepository.getInstance().getMarginBalance(symbolId);
                if (marginBalanceQueryData != null && marginBalanceQueryData.isLoan()) {
                    riskHelper.showRiskRate(marginBalanceQueryData.getState(), marginBalanceQueryData.getRiskRate());
                } else {
                    riskHelper.showRiskRate(null, null);
                }

                // The message is visible only while the symbol's balance data reports liquidation,
                // and it is hidden when no data exists.
                if (marginBalanceQueryData != null && marginBalanceQueryData.isLiquidation()) {
                    getView().showRiskRateMessage(View.VISIBLE, symbolId);
                } else {
                    getView().showRiskRateMessage(View.GONE, symbolId);
                }
            }

            @Override
            public void onAfter() {
                super.onAfter();

            }
        };
    }

    @Subscribe
    @Keep
    @Override
    public void afterSymbolIdChanged(TradeQuery query) {
        // Events for an inactive view are dropped entirely, including the base-class handling.
        if (getView().isActive()) {
            super.afterSymbolIdChanged(query);
            String quoteCurrency = query.getQuoteCurrency();
            // The message is hidden with the new query's quote currency as its key.
            getView().showRiskRateMessage(View.GONE, quoteCurrency);
            if (AccountHelper.getInstance().isLogin() && TradeType.MARGIN == tradeType) {
                checkMarginLicense();
            }

            // The view re-reads its risk rate after the base class has applied the new symbol.
            getView().refreshRiskRate();
        }
    }

    @Subscribe
    @Keep
    @Override
    public void updateAssetAndOrder(SortIndex sortIndex) {
        if (getView().isActive()) {
            super.updateAssetAndOrder(sortIndex);
            // Reloads the current symbol without forcing a refresh.
            loadAsset( false,getCurrentSymbolId());
        }
    }

    @Override
    public void loadAsset(boolean isRefresh, final String symbolId) {
        // Does nothing when logged out; otherwise it resets the available fund and risk helper for
        // every trade type, but only MARGIN requests balances.
        if (AccountHelper.getInstance().isLogin()) {
            getView().resetAvailableFund();
            riskHelper.reset();
            if (tradeType == TradeType.MARGIN) {
                AccountBalanceRepository
                        .getInstance()
                        .getMarginTradeBalances(tradeType, isRefresh, true, symbolId)
                        .compose(RxTransformers.<Map<String, Map<String, String>>>applyIoToMainWithLifecycle(getView()))
                        .doOnNext(new Action1<Map<String, Map<String, String>>>() {
                            @Override
                            public void call(Map<String, Map<String, String>> infoMapMap) {
                                assetCache.put(symbolId, infoMapMap.get(symbolId));
                            }
                        })
                        .subscribe(new EmptySubscriber<Map<String, Map<String, String>>>() {

                            @Override
                            public void onStart() {
                                super.onStart();
                                // 请求前清除对该交易对的资产缓存
                                assetCache.put(symbolId, new HashMap<String, String>());
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                Logger.debug("" + e);
                                // assetLoaded becomes false on failure and true only at the end of
                                // onBalances, after the risk rate and message are updated.
                                assetLoaded = false;
                            }

                            @Override
                            public void onNext(Map<String, Map<String, String>> infoMapMap) {
                                super.onNext(infoMapMap);
                                onBalances(infoMapMap);
                            }

                            public void onBalances(Map<String, Map<String, String>> infoMapMap){
                                // refresh risk rate
                                getView().showRiskRateDetail(symbolId, infoMapMap.get(symbolId));
                                MarginBalanceQueryData marginBalanceQueryData = AccountBalanceRepository.getInstance().getMarginBalance(symbolId);
                                if (marginBalanceQueryData != null && marginBalanceQueryData.isLoan()) {
                                    riskHelper.showRiskRate(marginBalanceQueryData.getState(), marginBalanceQueryData.getRiskRate());
                                } else {
                                    riskHelper.showRiskRate(null, null);
                                }
                                // Base-class hook, called after the risk rate is shown, with
                                // assetCache already holding the new map.
                                onAssetUpdated();
                                if (marginBalanceQueryData != null && marginBalanceQueryData.isLiquidation()) {
                                    getView().showRiskRateMessage(View.VISIBLE, symbolId);
                                } else {
                                    getView().showRiskRateMessage(View.GONE, symbolId);
                                }

                                assetLoaded = true;
                            }
                        });
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    @Override
    public void onErrorCodeEvent(TokenErrorEvent event) {
        // A token error clears the risk rate only for an active view, and an inactive view keeps
        // what it shows.
        if (getView().isActive()) {
            riskHelper.showRiskRate(null, null);
        }
    }

    @Override
    public void release(){
        // Unregisters before the base release, pairing with the register call in attach.
        EventBus.getDefault().unregister(this);
        super.release();
    }

}
