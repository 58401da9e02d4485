package com.renbetec.main.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.View;

import com.renbetec.R;
import com.renbetec.baselib.config2.TabKeys;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.currencyconfig.api2.SymbolListCache;
import com.renbetec.currencyconfig.pricing.SymbolHelper;
import com.renbetec.login.exit.ExitConfirmHelper;
import com.renbetec.login.nav.FavoriteTradingPairs;
import com.renbetec.login.nav.LoginNavigator;
import com.renbetec.main.ui.HuobiMainView;
import com.renbetec.network.request.EmptySubscriber;
import com.renbetec.trade.asset.SelectedSymbolStore;
import com.renbetec.trade.bean.TradeType;
import com.renbetec.trade.model.LabelledTradeType;
import com.renbetec.trade.ui.TradeBaseFragment;
import com.renbetec.utils.NightModeManager;
import com.renbetec.utils.RxTransformers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

/**
 * Main screen: shows the tab fragment an intent's TabKeys action names, keeps the symbol of the
 * trade tabs for the head bar (title, favourite, k-line) and drives the drawer's market list
 * through MarketPresenter.
 */
public class HuobiMainPresenter extends ActivityPresenter<HuobiMainPresenter.MainView> {

    public interface MainView extends HuobiMainView {

        void setMarginTabVisible(boolean show);

        void setDrawerTabPosition(int position);

        DrawerLayout getDrawerLayout();

        void setHeadTitle(String text);

        void setCollected(boolean isFavorite);

        void setCcTabVisibility(int visibility);

        void checkTab(int id);
    }

    /** Tab fragments by class name, as findOrCreateFragment takes them; the tag is the action. */
    private static final String INDEX = "com.renbetec.index.ui.IndexFragment";
    private static final String MARKET = "com.renbetec.homemarket.ui.HomeMarketFragment";
    private static final String SPOT = "com.renbetec.trade.ui.TradeSpotFragment";
    private static final String MARGIN = "com.renbetec.trade.ui.TradeMarginFragment";
    private static final String BALANCE = "com.renbetec.finance.ui.BalanceFragment";
    private static final String ACCOUNT = "com.renbetec.account.ui.AccountFragment";

    private MarketPresenter marketPresenter;
    private String currentAction;
    private TradeType tradeType = TradeType.PRO;
    private String symbol;
    private int selectedTabIndex;

    @Override
    public void attach(BaseCoreActivity activity, MainView view) {
        super.attach(activity, view);
        marketPresenter = new MarketPresenter(view);
        EventBus.getDefault().register(this);
        String restored = restoredTab(activity.getSupportFragmentManager());
        handleIntent(restored == null ? activity.getIntent() : new Intent(restored));
    }

    /**
     * A main screen rebuilt (night mode, language) gets its tab fragments back before their views
     * exist: the tab that was shown stays shown, while its first intent may name another tab.
     */
    private static String restoredTab(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            if (!fragment.isHidden() && tabIdOf(fragment.getTag()) != 0) {
                return fragment.getTag();
            }
        }
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        showTradeTabs();
    }

    /** At a first run the pairs arrive after the screen is shown. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSymbolsLoaded(SymbolListCache.SymbolsLoadedEvent event) {
        showTradeTabs();
    }

    /** The exchange and margin tabs show while there are pairs to trade. */
    private void showTradeTabs() {
        getView().setMarginTabVisible(!SymbolHelper.getSymbolNames(TradeType.MARGIN).isEmpty());
        getView().setCcTabVisibility(SymbolHelper.getSymbolNames(TradeType.PRO).isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        marketPresenter.unsubscribeAll();
        super.onDestroy();
    }

    /**
     * "flag_exit" ends the app (ExitConfirmHelper); otherwise the action picks the tab, and
     * currentTabKey or no known action keeps the tab shown (home at first). A "symbolId" extra
     * becomes the trade tab's symbol.
     */
    public void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (intent.getBooleanExtra("flag_exit", false)) {
            ExitConfirmHelper.finishActivity(getActivity());
            return;
        }
        String action = intent.getAction();
        if (tabIdOf(action) == 0) {
            action = currentAction == null ? TabKeys.homeKey : currentAction;
        }
        if (TabKeys.proKey.equals(action) || TabKeys.marginKey.equals(action)) {
            tradeType = TabKeys.marginKey.equals(action) ? TradeType.MARGIN : TradeType.PRO;
            String picked = intent.getStringExtra("symbolId");
            if (!TextUtils.isEmpty(picked)) {
                SelectedSymbolStore.getInstance().setSelectedSymbol(tradeType, picked);
                EventBus.getDefault().post(new LabelledTradeType(picked, tradeType));
            }
            showSymbol(SelectedSymbolStore.getInstance().getSelectedSymbol(tradeType));
        }
        showTab(action);
        // true buy, false sell: the side the trade form opens on
        Fragment form = getActivity().getSupportFragmentManager().findFragmentByTag(action);
        if (intent.hasExtra("trade_driection") && form instanceof TradeBaseFragment) {
            ((TradeBaseFragment) form).showSide(intent.getBooleanExtra("trade_driection", true) ? 0 : 1);
        }
    }

    private static int tabIdOf(String action) {
        if (TabKeys.homeKey.equals(action)) return R.id.main_home_tab;
        if (TabKeys.marketsKey.equals(action)) return R.id.main_market_tab;
        if (TabKeys.proKey.equals(action)) return R.id.main_cc_tab;
        if (TabKeys.marginKey.equals(action)) return R.id.main_margin_tab;
        if (TabKeys.balanceKey.equals(action)) return R.id.main_balance_tab;
        if (TabKeys.accountKey.equals(action)) return R.id.main_account_tab;
        return 0;
    }

    private static String fragmentOf(String action) {
        if (TabKeys.marketsKey.equals(action)) return MARKET;
        if (TabKeys.proKey.equals(action)) return SPOT;
        if (TabKeys.marginKey.equals(action)) return MARGIN;
        if (TabKeys.balanceKey.equals(action)) return BALANCE;
        if (TabKeys.accountKey.equals(action)) return ACCOUNT;
        return INDEX;
    }

    /** Each tab keeps one fragment (tagged with its action); the others are hidden. */
    private void showTab(String action) {
        FragmentManager manager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment fragment = getActivity().findOrCreateFragment(fragmentOf(action), new Bundle(), action);
        if (currentAction != null && !currentAction.equals(action) && manager.findFragmentByTag(currentAction) != null) {
            transaction.hide(manager.findFragmentByTag(currentAction));
        }
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.main_fragment_container, fragment, action);
        }
        transaction.commitNowAllowingStateLoss();
        currentAction = action;
        getView().checkTab(tabIdOf(action));
    }

    /** A row tapped in the drawer (TradeMarketItemBinder): the trade tab now shows that pair. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSymbolPicked(LabelledTradeType picked) {
        if ((TradeType.MARGIN == picked.getTradeType()) == (TradeType.MARGIN == tradeType)) {
            tradeType = picked.getTradeType();
            showSymbol(picked.getLabel());
        }
        getView().closeDrawer();
    }

    /** A night mode switch recreates the main screen in the new theme (HuobiMainActivity.recreate). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNightModeChanged(NightModeManager.NightModeEvent event) {
        getActivity().recreate();
    }

    private void showSymbol(String symbol) {
        if (TextUtils.isEmpty(symbol) && SymbolHelper.getDefaultSymbol(tradeType) == null) {
            // at start the pairs may still be loading: the default pair shows once they arrive
            SymbolHelper.fetchAllSymbols(false)
                    .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                    .subscribe(new EmptySubscriber<Object>() {
                        @Override
                        public void onNext(Object symbols) {
                            if (TextUtils.isEmpty(HuobiMainPresenter.this.symbol) && SymbolHelper.getDefaultSymbol(tradeType) != null) {
                                showSymbol(null);
                            }
                        }
                    });
        }
        if (TextUtils.isEmpty(symbol) && SymbolHelper.getDefaultSymbol(tradeType) != null) {
            symbol = SymbolHelper.getDefaultSymbol(tradeType).getSymbol();
        }
        this.symbol = symbol;
        marketPresenter.setSelectedSymbol(symbol);
        getView().setHeadTitle(SymbolHelper.getSymbolNameOf(symbol, tradeType));
        refreshCollectionState();
    }

    public String getSymbol() {
        return symbol;
    }

    public TradeType getTradeType() {
        return tradeType;
    }

    public void setTradeType(TradeType tradeType) {
        this.tradeType = tradeType;
    }

    /** Loads the favourites first (as the markets tab does): the star shows whether the pair is one. */
    public void refreshCollectionState() {
        FavoriteTradingPairs.loadFavorites(false, getActivity())
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(new EmptySubscriber<List<String>>() {
                    @Override
                    public void onNext(List<String> pairs) {
                        getView().setCollected(FavoriteTradingPairs.isFavorite(symbol));
                    }
                });
    }

    /** Adds or removes the pair from the favourites; the star follows once that is done. */
    public void toggleCollection() {
        (FavoriteTradingPairs.isFavorite(symbol)
                ? FavoriteTradingPairs.removeFavorite(symbol, getActivity())
                : FavoriteTradingPairs.addFavorite(symbol, getActivity()))
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(new EmptySubscriber<Object>() {
                    @Override
                    public void onNext(Object o) {
                        refreshCollectionState();
                    }
                });
    }

    public void openKLine() {
        if (!TextUtils.isEmpty(symbol)) {
            LoginNavigator.openMarket(getActivity(), symbol, false, tradeType);
        }
    }

    /**
     * Loads the drawer tab's pairs and prices; a first show (drawer opened, board switched) starts
     * from the loading state.
     */
    public void selectDrawerTab(int index, boolean reload) {
        if (reload) {
            getView().showLoading();
        }
        marketPresenter.clearItems();
        marketPresenter.loadSymbols(index, tradeType, getActivity());
        marketPresenter.bindAdapter();
        marketPresenter.subscribeData(getActivity());
        getView().setDrawerTabPosition(index);
    }

    public void updateTabPosition(int position) {
        selectedTabIndex = position;
    }

    public int getSelectedTabIndex() {
        return selectedTabIndex;
    }

    public void clearDrawerTabs() {
        marketPresenter.clearItems();
    }

    public void stopDrawerUpdates() {
        marketPresenter.unsubscribeAll();
    }

    public void retryLoad() {
        selectDrawerTab(selectedTabIndex, true);
    }
}
