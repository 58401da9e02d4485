/*
 * Presenter for the home market screen. For the current trade type it builds one page per title
 * (favourites, each configured partition, then one trading-area page or one page per coin) and
 * keeps the chosen page index per type in preferences. Data arrives through zipped Rx fetches of
 * margin symbols and currencies, after which buildPages recreates the fragments and hands them to
 * a pager adapter kept per type. While visible it subscribes to a market overview over the PRO
 * socket, feeds replies into MarketDataModel and checks every five seconds whether to resubscribe.
 * Sort choices go to the shared market items or to the current page.
 */
package com.renbetec.homemarket.presenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.renbetec.R;
import com.renbetec.adapter.TitleFragmentPagerAdapter;
import com.renbetec.app.BaseFragmentPresenter;
import com.renbetec.app.HuobiApplication;
import com.renbetec.app.HuobiView;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.network.exceptions.APIStatusErrorException;
import com.renbetec.baselib.util.MainThreadHandler;
import com.renbetec.baselib.util.PrefUtil;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.currencyconfig.bean.CurrencyBean;
import com.renbetec.currencyconfig.bean.SymbolInfo;
import com.renbetec.currencyconfig.pricing.AppConfigUtil;
import com.renbetec.currencyconfig.pricing.CurrencyConfigHelper;
import com.renbetec.currencyconfig.pricing.CurrencyPricing;
import com.renbetec.currencyconfig.pricing.SymbolHelper;
import com.renbetec.homemarket.bean.MarketItem;
import com.renbetec.homemarket.bean.MarketOverviewResponse;
import com.renbetec.homemarket.helper.MarketListHelper;
import com.renbetec.homemarket.model.MarketDataModel;
import com.renbetec.homemarket.ui.CoinWithKLineFragment;
import com.renbetec.index.bean.PartitionBean;
import com.renbetec.login.nav.FavoriteTradingPairs;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.network.request.EmptySubscriber;
import com.renbetec.search.index.SymbolSearchIndex;
import com.renbetec.trade.bean.TradeType;
import com.renbetec.trade.prime.handler.PrimeTradeManager;
import com.renbetec.utils.ContextUtils;
import com.renbetec.utils.NetworkStatus;
import com.renbetec.utils.RxTransformers;
import com.renbetec.view.LoadingLayout;
import com.renbetec.view.MarketSortLayout;
import com.renbetec.websocket.SocketManager;
import com.renbetec.websocket.bean.MarketOverviewSub;
import com.renbetec.websocket.bean.WebSocketCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import rx.Observable;

public class MarketHomePresenter extends BaseFragmentPresenter<MarketHomePresenter.MarketHomeView>
    implements MarketSortLayout.SortByTypeListener {
    /**
     * One pager adapter per trade type, created on the first buildPages for that type and reused
     * afterwards.
     */
    private TitleFragmentPagerAdapter hadaxAdapter;
    private TitleFragmentPagerAdapter proAdapter;
    /**
     * Set by onDelayedVisible; gates polling, overview handling and the prime refresh callbacks.
     */
    private boolean visible;
    /**
     * Current page for PRO, mirrored in the preference config_home_market_index; hadaxIndex plays
     * the same role for the other type.
     */
    private int proIndex = 0;

    // VIEW PROPERTIES
    private List<String[]> symbolGroups = new ArrayList<>();
    /**
     * titles, titleBeans and fragments are cleared and refilled together in buildPages.
     */
    private List<String> titles = new ArrayList<>();
    private List<MarketTitleBean> titleBeans = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();

    // DATA PROPERTIES
    private TradeType tradeType;

    /**
     * Passed to PrimeTradeManager.loadData; both callbacks refresh the current PRO page only when
     * visible and proIndex is within the adapter. The casts require each page to be a
     * CoinWithKLineFragment whose presenter is a SubscribedCoinPresenter.
     */
    public PrimeTradeManager.PrimeDataListener refreshListener = new PrimeTradeManager.PrimeDataListener() {
        @Override
        public void onLoaded() {
            if (visible && proAdapter != null && proIndex < proAdapter.getCount()) {
                ((SubscribedCoinPresenter) ((CoinWithKLineFragment) proAdapter.getItem(proIndex)).getPresenter()).notifyAdapterChanged();
            }
        }

        @Override
        public void onRefresh() {
            if (visible && proAdapter != null && proIndex < proAdapter.getCount()) {
                ((SubscribedCoinPresenter) ((CoinWithKLineFragment) proAdapter.getItem(proIndex)).getPresenter()).notifyAdapterChanged();
            }
        }
    };
    private boolean inCollectionTab;
    private Set<String> allSymbols = new HashSet<>();
    private int hadaxIndex = 0;
    // resubscribe the overview when a socket is disconnected, else check again in 5 seconds while visible
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // Resubscribing does not repost this task; the next overview reply calls
            // restartPolling, which schedules it again.
            if ((SocketManager.getInstance(TradeType.PRO) != null && !SocketManager.getInstance(TradeType.PRO).isConnected())
                || (SocketManager.getInstance(TradeType.HADAX) != null && !SocketManager.getInstance(TradeType.HADAX).isConnected())) {
                subscribeOverview(true);
            } else {
                if (visible) {
                    // Reposts itself only while visible, so checks stop once the screen is hidden.
                    MainThreadHandler.getInstance().postDelayed(this, 5 * 1000);
                }
            }
        }
    };
    /**
     * Replies are parsed with fastjson and dropped once the view is gone. Each reply while visible
     * pushes the next check back to five seconds after it, so the check only runs after five
     * seconds without a reply.
     */
    private WebSocketCallback<MarketOverviewResponse> overviewCallback = new WebSocketCallback<MarketOverviewResponse>() {
        @Override
        public void onResponse(MarketOverviewResponse response) {
            handleResponse(response);
        }

        @Override
        public MarketOverviewResponse parse(String rawMessage) {
            return parseResponse(rawMessage);
        }

        public MarketOverviewResponse parseResponse(String rawMessage) {
            return JSON.parseObject(rawMessage, MarketOverviewResponse.class);
        }

        public void handleResponse(MarketOverviewResponse response) {
            if (getView() != null && getView().isAlive()) {
                if (visible) {
                    restartPolling();
                }
                MarketDataModel.getInstance().updateOverview(response);
            }
        }
    };

    @Override
    public void attach(BaseCoreActivity a, MarketHomeView v) {
        super.attach(a, v);
        // Indices are read before fetchConfig, whose callback may overwrite them.
        proIndex = PrefUtil.getInt("user_config", "config_home_market_index");
        hadaxIndex = PrefUtil.getInt("user_config", "config_home_market_hadax_index");
        fetchConfig();
        // May switch tradeType to HADAX from the fragment arguments.
        applyArguments(false);
        getView().getSortLayout().setSrotTypeListener(this);
    }

    public void fetchConfig() {
        // Both error paths still call loadAll, so pages are built even when favourites fail to
        // load.
        FavoriteTradingPairs.loadFavorites(false, getActivity())
            .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
            .subscribe(new CallbackSubscriber<List<String>>() {
                @Override
                public void onNext(List<String> data) {
                    handleConfig(data);
                }

                @Override
                public void handleError(Throwable t) {
                    loadAll();
                }

                @Override
                public void handleApiError(APIStatusErrorException se) {
                    loadAll();
                }

                public void handleConfig(List<String> favorites) {
                    List<String> symbols = FavoriteTradingPairs.getCachedPairs();
                    // With no cached favourites, a stored index of 0 (the favourites page, always
                    // first) is moved to 1 and saved, for each trade type separately.
                    if (symbols == null || symbols.size() <= 0) {
                        int config = PrefUtil.getInt("user_config", "config_home_market_index");
                        int configHadax = PrefUtil.getInt("user_config", "config_home_market_hadax_index");
                        if (config == 0) {
                            proIndex = 1;
                            PrefUtil.putInt("user_config", "config_home_market_index", proIndex);
                        }
                        if (configHadax == 0) {
                            hadaxIndex = 1;
                            PrefUtil.putInt("user_config", "config_home_market_hadax_index", hadaxIndex);
                        }
                    }
                    loadAll();
                }
            });
    }

    @Override
    public void onDelayedVisible(boolean visible) {
        super.onDelayedVisible(visible);
        this.visible = visible;
        if (this.visible) {
            // Offline only shows a toast; loading continues.
            if (!NetworkStatus.isNetworkConnected(getActivity())) {
                ToastUtils.showCustomShort(HuobiApplication.getInstance2(), R.string.server_error);
            }
            PrimeTradeManager.getInstance().loadData(0, refreshListener);
            applyArguments(true);
            if (SymbolHelper.getMergedProSymbolNames().size() > 0) {
                SymbolSearchIndex.setSymbols(SymbolHelper.getMergedProSymbolNames());
            }
            // Re-read because selectCurrentPage saves the indices on every selection.
            proIndex = PrefUtil.getInt("user_config", "config_home_market_index");
            hadaxIndex = PrefUtil.getInt("user_config", "config_home_market_hadax_index");
        } else {
            // When hidden, market data is reloaded instead of the steps above.
            loadMarketData();
        }
        selectCurrentPage();

        // Polling starts or stops with visibility, and the same flag subscribes or unsubscribes
        // the overview.
        if (visible) {
            restartPolling();
        } else {
            MainThreadHandler.getInstance().removeCallbacks(refreshTask);
        }
        subscribeOverview(visible);

    }

    // user chose the hadax tab from outside
    private void applyArguments(boolean isResume) {

        // The argument is cleared once used, so it applies a single time; any value other than
        // HADAX leaves tradeType unchanged.
        Bundle bundle = getFragment().getArguments();
        String customData = bundle.getString("market_tradetype", "");
        if (!TextUtils.isEmpty(customData) && customData.equals(TradeType.HADAX.toString())) {
            tradeType = TradeType.HADAX;
            bundle.putString("market_tradetype", "");
            getView().setTabState(isResume);
        }
    }

    public void refresh() {
        // Reloads both config and pages and resubscribes the overview.
        loadAll();
        subscribeOverview(true);
    }

    private void loadAll() {
        loadCurrencyConfig();
        loadMarketData();
    }

    private void loadCurrencyConfig() {
        // Only subscribes; the emitted value is discarded by EmptySubscriber.
        CurrencyPricing.getCurrencyRates(true)
            .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
            .subscribe(new EmptySubscriber());
    }

    private void loadMarketData() {
        // PRO passes false to both fetches, other types pass true. zip waits for both and keeps
        // only the currency list, and the pages are built from SymbolHelper rather than from that
        // list. Only the PRO path drives the loading layout.
        if (getTradeType() == TradeType.PRO) {
            Observable.zip(SymbolHelper.fetchMarginSymbols(false),
                CurrencyConfigHelper.fetchCurrencies(false, ContextUtils.getLanguage()), (v1, v2) -> v2)
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(new CallbackSubscriber<List<CurrencyBean>>() {
                    @Override
                    public void onStart() {
                        getView().getLoadingLayout().showLoading();
                    }

                    @Override
                    public void onNext(List<CurrencyBean> list) {
                        // render the pages, then select the stored page
                        handleCurrencies(list);
                        // Guards a stored index against a shorter page list, e.g. proIndex 5 with
                        // 4 pages skips the selection.
                        if (proIndex < proAdapter.getCount()) {
                            selectCurrentPage();
                        }
                        getView().getLoadingLayout().showContent();
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                    }

                    @Override
                    public void handleApiError(APIStatusErrorException ex) {
                        getView().getLoadingLayout().showError();
                    }

                    @Override
                    public void handleError(Throwable t) {
                        getView().getLoadingLayout().showError();
                    }

                    public void handleCurrencies(List<CurrencyBean> currencies) {
                        buildPages();
                    }
                });
        } else {
            // For other trade types the cached data is used where there is some; the pages are
            // then rebuilt and the stored page is selected, as for PRO.
            Observable.zip(SymbolHelper.fetchMarginSymbols(true),
                CurrencyConfigHelper.fetchCurrencies(true, ContextUtils.getLanguage()), (v1, v2) -> v2)
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(CallbackSubscriber.create(list -> {
                    buildPages();
                    // Same guard as the PRO path, using hadaxIndex.
                    if (hadaxIndex < hadaxAdapter.getCount()) {
                        selectCurrentPage();
                    }
                }));
        }
    }

    // select the page defined in user configuration
    public void selectCurrentPage() {
        if (getTradeType() == TradeType.PRO) {
            // Moves the pager, marks the navigator and saves the index under the key for the
            // current type.
            getView().getViewPager().setCurrentItem(proIndex);
            selectPage(proIndex);
            PrefUtil.putInt("user_config", "config_home_market_index", proIndex);
        } else {
            getView().getViewPager().setCurrentItem(hadaxIndex);
            selectPage(hadaxIndex);
            PrefUtil.putInt("user_config", "config_home_market_hadax_index", hadaxIndex);
        }
    }

    public void setCurrentPosition(int position) {
        // Stores the position in the index for the current type, then selects and saves it.
        if (getTradeType() == TradeType.PRO) {
            proIndex = position;
        } else {
            hadaxIndex = position;
        }
        selectCurrentPage();
    }

    // build the titles and page fragments for the current trade type
    private void buildPages() {
        // All four lists are cleared so a rebuild does not append to the previous pages.
        symbolGroups.clear();
        titles.clear();
        titleBeans.clear();
        fragments.clear();

        List<String> symbolNames = SymbolHelper.getSymbolNames(tradeType);
        SymbolSearchIndex.setSymbols(SymbolHelper.getMergedProSymbolNames());
        symbolGroups.add(symbolNames.toArray(new String[symbolNames.size()]));

        // base currency list
        List<String> coinNames;
        if (TradeType.PRO == tradeType) {
            coinNames = SymbolHelper.getSymbolNameSet();
        } else {
            coinNames = SymbolHelper.getCoinNames();
        }
        // Returns weight(o2) compared to weight(o1), so coins sort by descending weight, e.g.
        // weights 10, 30, 20 give 30, 20, 10. If the first parse fails both stay 0; if only the
        // second fails, weight1 keeps its parsed value and weight2 is 0.
        Collections.sort(coinNames, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                Integer weight1 = 0;
                Integer weight2 = 0;
                try {
                    weight1 = Integer.valueOf(CurrencyConfigHelper.getWeightForType(o2, tradeType));
                    weight2 = Integer.valueOf(CurrencyConfigHelper.getWeightForType(o1, tradeType));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                return weight1.compareTo(weight2);
            }
        });

        // The favourites page is always added first, so it is page index 0.
        String collection = getRes().getString(R.string.market_markets_collection);
        MarketTitleBean tb = new MarketTitleBean();
        tb.setName(collection);
        tb.setType("type_com");
        titleBeans.add(tb);

        // collection list
        titles.add(collection);
        List<PartitionBean> partitions = AppConfigUtil.getPartitions();
        List<String> partitionNames = new ArrayList<>();
        Map<String, List<String>> partitionSymbols = new HashMap<>();
        // Each partition gets a "type_cus" page; symbols whose info has state "offline" are
        // dropped, while symbols with no info are kept.
        if (partitions != null && partitions.size() > 0) {
            for (PartitionBean partition : partitions) {
                titles.add(partition.getPartition());
                MarketTitleBean customizeBean = new MarketTitleBean();
                customizeBean.setName(partition.getPartition());
                customizeBean.setType("type_cus");
                titleBeans.add(customizeBean);
                partitionNames.add(partition.getPartition());
                // filter out the offline symbols
                List<String> activeSymbols = new ArrayList<>();
                for (String symbol : partition.getSymbols()) {
                    SymbolInfo symbolInfo = SymbolHelper.getSymbolInfoAny(symbol);
                    if (symbolInfo == null || !"offline".equals(symbolInfo.getState())) {
                        activeSymbols.add(symbol);
                    }
                }
                partitionSymbols.put(partition.getPartition(), activeSymbols);
            }
        }

        // When active, one trading-area page replaces the per-coin pages.
        if (AppConfigUtil.isLabuanActive()) {
            titles.add(getRes().getString(R.string.market_markets_trade_area));
            MarketTitleBean tradingBean = new MarketTitleBean();
            tradingBean.setName(getRes().getString(R.string.market_markets_trade_area));
            tradingBean.setType("type_com");
            titleBeans.add(tradingBean);
        } else {
            titles.addAll(coinNames);
            for (String name : coinNames) {
                MarketTitleBean tradingBean = new MarketTitleBean();
                tradingBean.setName(name);
                tradingBean.setType("type_com");
                titleBeans.add(tradingBean);
            }
        }
        // add all items
        MarketDataModel.getInstance().setSymbolIds(symbolNames.toArray(new String[symbolNames.size()]));
        // Only added to, never cleared here, so symbols from earlier builds remain.
        allSymbols.addAll(symbolNames);

        // load page data
        for (MarketTitleBean bean : titleBeans) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("config_home_market_header", true);

            List<String> list;
            if (collection.equals(bean.getName())) {
                list = FavoriteTradingPairs.getCachedPairs();
                bundle.putBoolean("config_home_market_collection", true);
            } else if (partitionNames.contains(bean.getName()) && bean.getType().equals("type_cus")) {
                list = partitionSymbols.get(bean.getName());
                bundle.putBoolean("config_home_market_collection", false);
            } else {


                if (AppConfigUtil.isLabuanActive()) {
                    list = SymbolHelper.getActiveSymbols(getTradeType());
                } else {
                    list = SymbolHelper.getQuoteSymbols(bean.getName(), getTradeType());
                }
                bundle.putBoolean("config_home_market_collection", false);

            }
            // A null list yields an empty id array instead of failing.
            String[] ids = new String[0];
            if (list != null) {
                ids = list.toArray(new String[list.size()]);
            }

            bundle.putStringArray("config_home_symbolid", ids);
            bundle.putSerializable("market_tradetype", tradeType);
            Fragment fragment = Fragment.instantiate(getActivity(), CoinWithKLineFragment.class.getName(), bundle);
            ((CoinWithKLineFragment) fragment).setListener(recyclerView -> getView().setRecyclerView(recyclerView));
            fragments.add(fragment);
            // Null lists add no entry, so after index 0 symbolGroups lines up with the pages only
            // when every list is non-null.
            if (list != null) {
                symbolGroups.add(list.toArray(new String[list.size()]));
            }
        }

        /* PRO and HADAX each have a pager  */
        if (tradeType == TradeType.PRO) {
            // create the adapter
            if (proAdapter == null) {
                // init pager for the first loaded
                proAdapter = new TitleFragmentPagerAdapter(getFragment().getChildFragmentManager(), fragments, titles);
                getView().getViewPager().setAdapter(proAdapter);
            } else {
                // The adapter is set again on reuse because the one pager is shared by both types
                // and may hold the other type's adapter after a tab switch.
                getView().getViewPager().setAdapter(proAdapter);
                proAdapter.notifyDataSetChanged();
            }
        } else {
            // create the adapter
            if (hadaxAdapter == null) {
                // init pager for first loaded
                hadaxAdapter = new TitleFragmentPagerAdapter(getFragment().getChildFragmentManager(), fragments, titles);
                getView().getViewPager().setAdapter(hadaxAdapter);
            } else {
                getView().getViewPager().setAdapter(hadaxAdapter);
                hadaxAdapter.notifyDataSetChanged();
            }
        }
        // The navigator is created from the first titles and afterwards only refreshed.
        if (getView().getNavigator() == null) {
            getView().setTitles(titleBeans);
        } else {
            getView().getNavigator().notifyDataSetChanged();
        }
    }


    protected void restartPolling() {
        // Removing before posting keeps at most one pending check.
        MainThreadHandler.getInstance().removeCallbacks(refreshTask);
        MainThreadHandler.getInstance().postDelayed(refreshTask, 5 * 1000);
    }

    private void subscribeOverview(boolean subscribe) {
        // Both trade types use the PRO socket; the flag is passed into MarketOverviewSub and
        // replies go to overviewCallback.
        if (SocketManager.getInstance(TradeType.PRO) != null) {
            SocketManager.getInstance(TradeType.PRO).send(new MarketOverviewSub(subscribe), overviewCallback);
        }
    }

    public void onTabClicked(int checkedId) {
        switch (checkedId) {
            case R.id.market_pro_tv:
                // Marks the stored page, drops and renews the overview subscription around the
                // type change, clears titles, then reloads pages for the new type.
                selectPage(proIndex);
                subscribeOverview(false);
                setTradeType(TradeType.PRO);
                subscribeOverview(true);
                resetTitles();
                loadMarketData();
                break;
            case R.id.market_hadax_tv:
                selectPage(hadaxIndex);
                subscribeOverview(false);
                setTradeType(TradeType.HADAX);
                subscribeOverview(true);
                resetTitles();
                loadMarketData();
                break;
            default:
                break;
        }
    }

    private void resetTitles() {
        // Clears titles and refreshes the navigator before the reload refills them.
        titles.clear();
        if (getView().getNavigator() != null) {
            getView().getNavigator().notifyDataSetChanged();
        }
    }

    private void selectPage(int index) {
        if (getView().getNavigator() != null) {
            getView().getNavigator().onPageSelected(index);
        }
    }

    public TradeType getTradeType() {
        return tradeType;
    }

    public void setTradeType(TradeType tradeType) {
        this.tradeType = tradeType;
    }

    @Override
    public void selectSortType(String columnName, String orderBy) {
        // In the favourites case the shared MarketDataModel items are sorted as PRO and written
        // back; otherwise the current page sorts its own symbols.
        if (inCollectionTab) {
            List<MarketItem> models = new ArrayList<>();
            List<MarketItem> list = MarketDataModel.getInstance().getItems();
            // Only MarketItem entries are kept for sorting.
            for (com.renbetec.baselib.adapter.ViewHandlerNamed vh : list) {
                if (vh instanceof MarketItem) {
                    models.add((MarketItem) vh);
                }
            }


            MarketListHelper.sort(models, columnName, orderBy, TradeType.PRO, true);
            MarketDataModel.getInstance().setItems(models);
        } else {
            CoinWithKLineFragment fragment = getCurrentFragment();
            if (fragment != null) {
                fragment.setSymbols(columnName, orderBy);
            }
        }
    }

    private CoinWithKLineFragment getCurrentFragment() {
        // Returns null when the pager index lies outside fragments, e.g. while pages are being
        // rebuilt.
        int index = getView().getViewPager().getCurrentItem();
        int size = fragments.size();
        if (index < 0 || index >= size) {
            return null;
        } else {
            return (CoinWithKLineFragment) fragments.get(index);
        }
    }

    /**
     * Contract the screen fulfils: pager, navigator, title setup, sort bar, loading states and the
     * tab state switch.
     */
    public interface MarketHomeView extends HuobiView {
        ViewPager getViewPager();

        void setTitles(List<MarketTitleBean> titles);

        void setRecyclerView(RecyclerView recyclerView);

        MarketSortLayout getSortLayout();

        void setTabState(boolean isOpen);

        LoadingLayout getLoadingLayout();

        CommonNavigator getNavigator();
    }
}
