/*
 * Loads and shows an account's balance totals for four account types: margin (0), the spot balance
 * of TradeType.PRO (1), legal (2) and TradeType.HADAX (3). Each load call cancels all earlier
 * subscriptions, reads from BalanceDataCache off the main thread, and hands the result to
 * dispatchResult. dispatchResult always stores the data in the view, but only updates the lists
 * when the view's current tab equals that type. The update methods then fill a full per-type list,
 * and refreshList rebuilds the shorter list each adapter shows from it, using the search key and
 * the hide-zero setting. attach must run first, because it creates those lists and adapters and
 * picks the starting type from the intent. Pausing cancels requests and marks the cache dirty,
 * resuming posts one delayed reload, and a token error event sends the user to login and closes
 * the screen.
 */
package com.renbetec.finance.presenter;

import android.content.Intent;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.renbetec.account.entity.BalanceDataTotal;
import com.renbetec.account.entity.BaseAssetTotal;
import com.renbetec.account.entity.LegalDataTotal;
import com.renbetec.account.entity.MarginBalanceDataTotal;
import com.renbetec.app.HuobiView;
import com.renbetec.baselib.adapter.recyclerview.EasyAdapter;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.network.exceptions.APIStatusErrorException;
import com.renbetec.baselib.util.MainThreadHandler;
import com.renbetec.baselib.util.PrefUtil;
import com.renbetec.currencyconfig.bean.MarginSymbolBean;
import com.renbetec.currencyconfig.pricing.AppConfigUtil;
import com.renbetec.currencyconfig.pricing.SymbolHelper;
import com.renbetec.finance.bean.BalanceDetailInfo;
import com.renbetec.finance.bean.BaseAssetInfo;
import com.renbetec.finance.bean.LegalDetailInfo;
import com.renbetec.finance.bean.MarginBalanceDetailInfo;
import com.renbetec.finance.cache.BalanceDataCache;
import com.renbetec.login.usercenter.navigation.LoginNavigator;
import com.renbetec.network.interceptor.TokenErrorEvent;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.otc.repository.OtcRemoteApi;
import com.renbetec.trade.bean.TradeType;
import com.renbetec.utils.RxTransformers;
import com.renbetec.view.LoadingLayout;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscription;

public class TotalBalancePresenter extends ActivityPresenter<TotalBalancePresenter.TotalBalanceView> {

    /**
     * The list the spot-balance adapter shows. refreshList rebuilds it from balanceAssetsFiltered,
     * so it holds only the rows that pass the current filter.
     */
    private List<BaseAssetInfo> balanceAssets;
    /**
     * The full, unfiltered copy of the last spot-balance details. refreshList reads it and never
     * changes it. Each pair of lists below works the same way.
     */
    private List<BaseAssetInfo> balanceAssetsFiltered;
    private List<BaseAssetInfo> hadaxAssets;
    private List<BaseAssetInfo> hadaxAssetsFiltered;
    private List<BaseAssetInfo> marginAssets;
    private List<BaseAssetInfo> marginAssetsFiltered;
    private List<BaseAssetInfo> legalAssets;
    private List<BaseAssetInfo> legalAssetsFiltered;
    /**
     * The "total_balance_type" intent extra, or "total_balance_type_balance" when the extra is
     * missing or empty.
     */
    private String balanceType;
    /**
     * The type index chosen in attach from balanceType (margin 0, balance 1, legal 2, hadax 3). An
     * unknown extra leaves the field's default of 0.
     */
    private int tabIndex;

    /**
     * Always returns false, whatever the configuration.
     */
    public boolean isFilterEnabled() {
        return false;
    }

    /** The legal feature; the margin tab comes with it (type 0 maps to tab 0 only then). */
    public boolean isCurrencyFeatureOn() {

        // When this is off, toTabIndex still sends type 0 to tab 0 through its default branch, so
        // type 0 lands on tab 0 either way.
        return AppConfigUtil.isLegalEnabled();
    }

    /**
     * The second board, when it has pairs to trade, takes the third tab when the legal feature is
     * on and OTC is not usable (see toTypeIndex).
     */
    public boolean isHadaxEnabled() {
        // All three must hold. Tradable HADAX symbol names are only looked up when the legal
        // feature is on and OTC is off.
        return isCurrencyFeatureOn() && !isOtcEnabled() && !SymbolHelper.getTradableSymbolNames(TradeType.HADAX).isEmpty();
    }

    public boolean isOtcEnabled() {
        return OtcRemoteApi.canUseOtc();
    }

    /**
     * Maps a type index to a tab position. With legal on, types 0, 1 and 2 keep their number and
     * any other type goes to tab 1, so type 3 shows on tab 1. With legal off, type 2 goes to tab 1
     * and every other type goes to tab 0.
     */
    public int toTabIndex(int typeIndex) {
        int targetIndex;
        if (AppConfigUtil.isLegalEnabled()) {
            switch (typeIndex) {
                case 0:
                    targetIndex = 0;
                    break;
                case 1:
                    targetIndex = 1;
                    break;
                case 2:
                    targetIndex = 2;
                    break;
                default:
                    targetIndex = 1;
                    break;

            }
        } else {
            switch (typeIndex) {
                case 2:
                    targetIndex = 1;
                    break;
                default:
                    targetIndex = 0;
            }
        }
        return targetIndex;
    }

    /**
     * Maps a tab position back to a type index. With legal on, tab 0 gives type 0, and tab 2 gives
     * type 2 when OTC is usable or type 3 (HADAX) when it isn't. Any other tab gives type 1. With
     * legal off, tab 1 gives type 2 and any other tab gives type 1. For example, tab 1 with legal
     * off yields type 2, and toTabIndex(2) gives tab 1 again.
     */
    public int toTypeIndex(int tabIndex) {
        int targetIndex;
        if (AppConfigUtil.isLegalEnabled()) {
            switch (tabIndex) {
                case 0:
                    targetIndex = 0;
                    break;
                case 2:
                    targetIndex = isOtcEnabled() ? 2 : 3;
                    break;
                default:
                    targetIndex = 1;
                    break;

            }
        } else {
            switch (tabIndex) {
                case 1:
                    targetIndex = 2;
                    break;
                default:
                    targetIndex = 1;
            }
        }
        return targetIndex;
    }

    /**
     * Only a BalanceDataTotal can show the guide, so a null or other model gives false.
     */
    public boolean isShowGuide(BaseAssetTotal model) {
        // 币币Tab下，当天首次进入且没有资产的时候，展示
        boolean show = false;
        if (model instanceof BalanceDataTotal) {
            BalanceDataTotal netAssetObj = ((BalanceDataTotal) model);
            // The net asset goes through String.valueOf before parsing. Any value BigDecimal
            // cannot parse, such as a non-numeric string, is treated as zero below.
            String netAssetStr = String.valueOf(netAssetObj == null ? 0.0 : netAssetObj.getNetAsset());
            BigDecimal netAsset;
            try {
                netAsset = new BigDecimal(netAssetStr);
            } catch (Exception e) {
                netAsset = BigDecimal.ZERO;
            }
            // The order of this chain matters. isFirstEnterToday writes today's date, so it runs
            // only when the current tab is 1. It runs before the zero-asset and OTC checks, which
            // means the day's first visit is used up even when the guide ends up hidden.
            show = (1 == getView().getCurrentTab() &&
                    isFirstEnterToday() &&
                    netAsset.compareTo(BigDecimal.ZERO) == 0 && OtcRemoteApi.canUseOtc());
        }
        return show;
    }

    @Override
    public void onPause() {
        // Setting this flag makes the next onResume reload. It starts false, so the first resume
        // does not reload unless startPolling was called directly.
        polling = true;
        unsubscribeAll();
        // Marking the cache dirty after pausing makes the reload on resume fetch fresh data
        // instead of the cached totals.
        BalanceDataCache.getInstance().markAllDirty();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (polling) {
            startPolling();
        }
    }

    /**
     * Holds the presenter through a weak reference, so a runnable still waiting in the main-thread
     * handler does not keep the presenter from being collected. If it has been collected, run does
     * nothing.
     */
    private static class PollRunnable implements Runnable {
        private WeakReference<TotalBalancePresenter> presenterRef;

        PollRunnable(TotalBalancePresenter presenter) {
            this.presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void run() {
            TotalBalancePresenter presenter = presenterRef.get();
            if (presenter != null) {
                presenter.loadByType();
            }
        }
    }

    /**
     * Posts one reload of the current tab after 100 ms. Any earlier post is removed first, so
     * repeated calls leave only one pending. The runnable does not post itself again, so each call
     * reloads only once.
     */
    public void startPolling() {
        if (pollTask == null) {
            pollTask = new PollRunnable(this);
        } else {
            MainThreadHandler.getInstance().removeCallbacks(pollTask);
        }
        MainThreadHandler.getInstance().postDelayed(pollTask, 100);
    }

    /**
     * Switches on the view's current tab as a type index. Values outside 0 to 3 load nothing.
     */
    private void loadByType() {
        switch (getView().getCurrentTab()) {
            case 0:
                loadMarginBalance();
                break;
            case 1:
                loadBalance(TradeType.PRO);
                break;
            case 2:
                loadLegalBalance();
                break;
            case 3:
                loadBalance(TradeType.HADAX);
                break;
        }
    }

    private PollRunnable pollTask;
    private boolean polling = false;

    /**
     * Holds the running load subscriptions, keyed by the balance type string. Every load clears
     * the map before adding its own entry, so it holds at most one subscription.
     */
    private Map<String, Subscription> subscriptions = new HashMap<>();

    //取消所有订阅
    private void unsubscribeAll() {
        // Null entries are skipped. The map is then cleared, so a later call does nothing.
        if (!subscriptions.isEmpty()) {
            for (Map.Entry<String, Subscription> next : subscriptions.entrySet()) {
                if (next.getValue() != null) {
                    next.getValue().unsubscribe();
                }
            }
            subscriptions.clear();
        }
    }

    public void loadMarginBalance() {
        // When routeLogin returns true, this returns before any loading, and existing
        // subscriptions are left running.
        if (LoginNavigator.getInstance().routeLogin(getActivity(), null)) {
            return;
        }
        // Cancelling the earlier request first means a slower result for another tab cannot arrive
        // and overwrite this one.
        unsubscribeAll();
        Subscription marginDataSub = BalanceDataCache.getInstance().getMarginData()
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(new CallbackSubscriber() {

                    @Override
                    public void onNext(Object o) {
                        // The cache stream must emit a MarginBalanceDataTotal. Any other type
                        // makes this cast throw.
                        handleMargin((MarginBalanceDataTotal) o);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // The loading view stays until dispatchResult shows content, empty or
                        // error, and that happens only when the current tab is still 0.
                        getView().getLoadingLayout().showLoading();
                    }

                    public void handleMargin(MarginBalanceDataTotal balance) {
                        super.onNext(balance);
                        dispatchResult(0, balance);
                    }

                    @Override
                    public void handleApiError(APIStatusErrorException e) {
                        // Both the API error and the general error dispatch null. That shows the
                        // error state if tab 0 is still current.
                        dispatchResult(0, null);
                    }

                    @Override
                    public void handleError(Throwable throwable) {
                        dispatchResult(0, null);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                    }
                });
        // The key matches the "total_balance_type_..." extra values read in attach().
        subscriptions.put("total_balance_type_margin", marginDataSub);
    }

    /**
     * Works the same way as loadMarginBalance, but for the legal totals, and dispatches as type 2.
     */
    public void loadLegalBalance() {
        if (LoginNavigator.getInstance().routeLogin(getActivity(), null)) {
            return;
        }
        unsubscribeAll();
        Subscription legalDataSub = BalanceDataCache.getInstance().getLegalData()
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(new CallbackSubscriber() {

                    @Override
                    public void onNext(Object o) {
                        handleLegal((LegalDataTotal) o);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        getView().getLoadingLayout().showLoading();
                    }

                    public void handleLegal(LegalDataTotal balance) {
                        super.onNext(balance);
                        dispatchResult(2, balance);
                    }

                    @Override
                    public void handleApiError(APIStatusErrorException e) {
                        dispatchResult(2, null);
                    }

                    @Override
                    public void handleError(Throwable throwable) {
                        dispatchResult(2, null);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                    }
                });
        subscriptions.put("total_balance_type_legal", legalDataSub);
    }

    /**
     * Any type other than TradeType.HADAX is handled as the spot balance. It dispatches as type 1
     * and is stored under the "balance" key. HADAX dispatches as type 3.
     */
    public void loadBalance(TradeType type) {
        if (LoginNavigator.getInstance().routeLogin(getActivity(), null)) {
            return;
        }
        unsubscribeAll();
        Subscription balanceDataSub = BalanceDataCache.getInstance().getBalanceData(type)
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(new CallbackSubscriber() {

                    @Override
                    public void onNext(Object o) {
                        // The cache stream must emit a BalanceDataTotal, or this cast throws.
                        handleBalance((BalanceDataTotal) o);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        getView().getLoadingLayout().showLoading();
                    }

                    public void handleBalance(BalanceDataTotal balance) {
                        super.onNext(balance);
                        if (type == TradeType.HADAX) {
                            dispatchResult(3, balance);
                        }else{
                            dispatchResult(1, balance);
                        }
                    }

                    @Override
                    public void handleApiError(APIStatusErrorException e) {
                        if (type == TradeType.HADAX) {
                            dispatchResult(3, null);
                        }else{
                            dispatchResult(1, null);
                        }
                    }

                    @Override
                    public void handleError(Throwable throwable) {
                        if (type == TradeType.HADAX) {
                            dispatchResult(3, null);
                        }else{
                            dispatchResult(1, null);
                        }
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                    }
                });
        // The subscription is stored after subscribe returns. The earlier unsubscribeAll has
        // already emptied the map, so this becomes its only entry.
        if (type == TradeType.HADAX) {
            subscriptions.put("total_balance_type_hadax", balanceDataSub);
        } else {
            subscriptions.put("total_balance_type_balance", balanceDataSub);
        }
    }

    /**
     * Stores the result in the view for every type, even when another tab is showing. Lists are
     * updated only when the current tab equals type. Null data on the current tab shows the error
     * layout. Non-null data of an unexpected class skips the list update but still triggers
     * refresh.
     */
    private void dispatchResult(int type, Object data) {
        getView().setData(type, data);
        if (getView().getCurrentTab() == type) {
            if (data != null) {
                switch (type) {
                    case 0:
                        if (data instanceof MarginBalanceDataTotal) {
                            updateMargin((MarginBalanceDataTotal) data);
                        }
                        break;
                    case 1:
                        if (data instanceof BalanceDataTotal) {
                            updateBalance((BalanceDataTotal) data);
                        }
                        break;
                    case 2:
                        if (data instanceof LegalDataTotal) {
                            updateLegal((LegalDataTotal) data);
                        }
                        break;
                    case 3:
                        if (data instanceof BalanceDataTotal) {
                            updateBalance((BalanceDataTotal) data);
                        }
                        break;
                }
                getView().refresh();
            } else {
                getView().getLoadingLayout().showError();
            }
        }
    }

    /**
     * Picks the spot lists when the current tab is 1 and the HADAX lists otherwise. dispatchResult
     * calls this only for tab 1 or tab 3.
     */
    private void updateBalance(BalanceDataTotal balance) {
        List<BalanceDetailInfo> detailInfos = new ArrayList<>();
        if (balance.getBalanceDetailInfos() != null) {
            detailInfos.addAll(balance.getBalanceDetailInfos());
        }
        List<BaseAssetInfo> assets;
        List<BaseAssetInfo> assetsFiltered;
        if (getView().getCurrentTab() == 1) {
            assets = balanceAssets;
            assetsFiltered = balanceAssetsFiltered;
        } else {
            assets = hadaxAssets;
            assetsFiltered = hadaxAssetsFiltered;
        }
        // Lists are cleared and refilled in place, never reassigned, because the adapters built in
        // attach() hold these same list objects.
        assets.clear();
        // The new details replace both lists. A null detail list from the total leaves both empty,
        // and refreshList then shows the empty layout.
        assets.addAll(detailInfos);
        assetsFiltered.clear();
        assetsFiltered.addAll(assets);
        getView().notifyChanged();
        refreshList();
    }

    /**
     * Same refill steps as updateBalance, but for the single pair of legal lists.
     */
    private void updateLegal(LegalDataTotal balance) {
        List<LegalDetailInfo> detailInfos = new ArrayList<>();
        if (balance.getDetailInfos() != null) {
            detailInfos.addAll(balance.getDetailInfos());
        }
        legalAssets.clear();
        legalAssets.addAll(detailInfos);
        legalAssetsFiltered.clear();
        legalAssetsFiltered.addAll(legalAssets);
        getView().notifyChanged();
        refreshList();
    }

    /**
     * Has a side effect: the first call on a given local calendar day writes today's "yyyy-MM-dd"
     * date and returns true. Every later call that day returns false. With nothing stored, the
     * default "" never equals today's date, so the first call returns true.
     */
    public boolean isFirstEnterToday() {
        String date = PrefUtil.getString("user_config", "frist_enter_balance_by_day", "");
        String currentDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        if (date.equals(currentDate)) {
            return false;
        } else {
            PrefUtil.putString("user_config", "frist_enter_balance_by_day", currentDate);
            return true;
        }
    }

    /**
     * Builds the margin list from the real details, then adds a zero row for each configured
     * margin symbol that has no detail. A symbol counts as present when its base and quote
     * currencies joined together equal some detail's delegate key. For example, with details keyed
     * "btcusdt" and symbols btc/usdt and eth/usdt, only eth/usdt gets a placeholder row.
     */
    private void updateMargin(MarginBalanceDataTotal balance) {
        List<BaseAssetInfo> detailInfos = new ArrayList<>();
        if (balance.getMarginBalanceDetailInfos() != null) {
            detailInfos.addAll(balance.getMarginBalanceDetailInfos());
        }

        marginAssets.clear();
        int size = detailInfos.size();
        Set<String> set = new HashSet<>();
        if (size > 0) {
            for (BaseAssetInfo detailInfo : detailInfos) {
                marginAssets.add(detailInfo);
                set.add(detailInfo.getDelagateKey());
            }
        }
        // Placeholders follow the order of the configured margin symbols and come after all real
        // details.
        List<MarginSymbolBean> symbolList = SymbolHelper.getMarginSymbols();
        for (MarginSymbolBean symbol : symbolList) {
            if (size > 0 && set.contains(symbol.getBaseCurrency() + symbol.getQuoteCurrency())) {
                continue;
            }
            MarginBalanceDetailInfo info = new MarginBalanceDetailInfo();
            info.setBaseCurrency(symbol.getBaseCurrency());
            info.setQuoteCurrency(symbol.getQuoteCurrency());
            info.setSymbol(symbol.getBaseCurrency() + symbol.getQuoteCurrency());

            // Every amount in a placeholder is the string "0.00", so it can be hidden like any
            // other zero asset.
            info.setBaseCurrencyAvaiable("0.00");
            info.setBaseCurrencyOnorders("0.00");
            info.setBaseCurrencyLoaned("0.00");

            info.setQuoteCurrencyAvaiable("0.00");
            info.setQuoteCurrencyOnorders("0.00");
            info.setQuoteCurrencyLoaned("0.00");
            info.setEstimateAmount("0.00");
            marginAssets.add(info);
        }
        marginAssetsFiltered.clear();
        marginAssetsFiltered.addAll(marginAssets);
        getView().notifyChanged();
        refreshList();
    }


    @Override
    public void attach(BaseCoreActivity activity, TotalBalanceView view) {
        // Registers with the default EventBus so onTokenError receives events. onDestroy
        // unregisters it.
        super.attach(activity, view);
        EventBus.getDefault().register(this);
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            balanceType = intent.getStringExtra("total_balance_type");
        }
        if (TextUtils.isEmpty(balanceType)) {
            balanceType = "total_balance_type_balance";
        }
        if ("total_balance_type_margin".equals(balanceType)) {
            tabIndex = 0;
        } else if ("total_balance_type_balance".equals(balanceType)) {
            tabIndex = 1;
        } else if ("total_balance_type_legal".equals(balanceType)) {
            tabIndex = 2;
        } else if ("total_balance_type_hadax".equals(balanceType)) {
            tabIndex = 3;
        }
        // The view gets the starting type before the lists and adapters exist, so nothing in
        // setTabIndex may depend on them.
        getView().setTabIndex(tabIndex);

        balanceAssets = new ArrayList<>();
        balanceAssetsFiltered = new ArrayList<>();
        hadaxAssets = new ArrayList<>();
        hadaxAssetsFiltered = new ArrayList<>();
        marginAssets = new ArrayList<>();
        marginAssetsFiltered = new ArrayList<>();
        legalAssets = new ArrayList<>();
        legalAssetsFiltered = new ArrayList<>();

        // Each adapter wraps the display list, not the full one. refreshList changes that same
        // list object and then calls notifyDataSetChanged.
        balanceAdapter = new EasyAdapter(balanceAssets);
        getView().setBalanceAdapter(balanceAdapter);

        hadaxAdapter = new EasyAdapter(hadaxAssets);
        getView().setHadaxAdapter(hadaxAdapter);

        marginAdapter = new EasyAdapter(marginAssets);
        getView().setMarginAdapter(marginAdapter);

        legalAdapter = new EasyAdapter(legalAssets);
        getView().setLegalAdapter(legalAdapter);
    }

    @Override
    public void onDestroy() {
        // Stops events and removes any pending reload. Clearing the flag also stops a later
        // onResume from posting again.
        EventBus.getDefault().unregister(this);
        polling = false;
        if (pollTask != null) {
            MainThreadHandler.getInstance().removeCallbacks(pollTask);
            pollTask = null;
        }
        super.onDestroy();
    }

    private EasyAdapter<BalanceDetailInfo> balanceAdapter;
    private EasyAdapter<BalanceDetailInfo> hadaxAdapter;
    private EasyAdapter<MarginBalanceDetailInfo> marginAdapter;
    private EasyAdapter<LegalDetailInfo> legalAdapter;

    /**
     * The screen the presenter drives. getCurrentTab is read as a type index (0 to 3) in
     * loadByType, dispatchResult, updateBalance and refreshList.
     */
    public interface TotalBalanceView extends HuobiView {
        void setTabIndex(int tabIndex);

        void setData(int type, Object data);

        boolean isHideZeroAssets();

        void notifyChanged();

        boolean isShowAsset();

        int getCurrentTab();

        void refresh();

        LoadingLayout getLoadingLayout();

        void setBalanceAdapter(EasyAdapter<BalanceDetailInfo> balanceAdapter);

        void setHadaxAdapter(EasyAdapter<BalanceDetailInfo> hadaxAdapter);

        void setMarginAdapter(EasyAdapter<MarginBalanceDetailInfo> marginAdapter);

        void setLegalAdapter(EasyAdapter<LegalDetailInfo> legalAdapter);

        String getSearchKey();
    }

    /**
     * Rebuilds the current tab's display list from its full list. An empty search key keeps every
     * row. Otherwise a row stays only when its delegate key contains the lowercased search key, so
     * "BTC" matches a key like "btcusdt" but not "BTCUSDT". When hide-zero is on, zero assets are
     * also dropped.
     */
    public void refreshList() {
        List<BaseAssetInfo> assets;
        List<BaseAssetInfo> assetsFiltered;
        EasyAdapter adapter;
        String filter = getView().getSearchKey();
        switch (getView().getCurrentTab()) {
            case 1:
                assets = balanceAssets;
                assetsFiltered = balanceAssetsFiltered;
                adapter = balanceAdapter;
                break;
            case 0:
                assets = marginAssets;
                assetsFiltered = marginAssetsFiltered;
                adapter = marginAdapter;
                break;
            case 2:
                assets = legalAssets;
                assetsFiltered = legalAssetsFiltered;
                adapter = legalAdapter;
                break;
            case 3:
                assets = hadaxAssets;
                assetsFiltered = hadaxAssetsFiltered;
                adapter = hadaxAdapter;
                break;
            default:
                assets = null;
                assetsFiltered = null;
                adapter = null;
                break;
        }

        if (TextUtils.isEmpty(filter)) {
            assets.clear();
            if (getView().isHideZeroAssets()) {
                // In hide-zero mode, setShow is applied to every row, including the zero rows that
                // are not added.
                for (BaseAssetInfo asset : assetsFiltered) {
                    asset.setShow(getView().isShowAsset());
                    if (!asset.isZeroAsset()) {
                        assets.add(asset);
                    }
                }
            } else {
                for (BaseAssetInfo asset : assetsFiltered) {
                    asset.setShow(getView().isShowAsset());
                }
                assets.addAll(assetsFiltered);
            }
        } else {
            assets.clear();
            if (getView().isHideZeroAssets()) {
                for (BaseAssetInfo asset : assetsFiltered) {
                    // Only rows that match get setShow here. Rows that don't match keep their
                    // previous show flag.
                    if (asset.getDelagateKey().contains(filter.toLowerCase())) {
                        asset.setShow(getView().isShowAsset());
                        if (!asset.isZeroAsset()) {
                            assets.add(asset);
                        }
                    }
                }
            } else {
                for (BaseAssetInfo asset : assetsFiltered) {
                    if (asset.getDelagateKey().contains(filter.toLowerCase())) {
                        asset.setShow(getView().isShowAsset());
                        assets.add(asset);
                    }
                }
            }
        }
        // The layout state follows the filtered result. So a non-empty account can show the empty
        // layout when the search or hide-zero setting removes every row.
        if (assets.isEmpty()) {
            getView().getLoadingLayout().showEmpty();
        } else {
            getView().getLoadingLayout().showContent();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Token错误
     *
     * @param event 事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void onTokenError(TokenErrorEvent event) {
        // Opens login and then finishes this screen, so the user does not come back to a balance
        // screen whose token was rejected.
        LoginNavigator.getInstance().openLogin(getActivity(), null);
        getActivity().finish();
    }
}
