/*
 * Shows the public ads screen for one trade type as a row of coin tabs over a ViewPager, with one
 * page fragment per tradable coin. initViews reads the trade type from the arguments, finds the
 * views, registers with the shared AdsFilterState and calls refreshCoinTabs. That method builds
 * the tab navigator and the pager adapter the first time tradable coins are available, and after
 * that it only toggles tab visibility. Coin selection from the intent extra depends on the adapter
 * field, so it does nothing until the tabs exist and is repeated once they are built.
 */
package com.renbetec.otc.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renbetec.R;
import com.renbetec.app.empty.EmptyMVPFragment;
import com.renbetec.baselib.util.ScreenUtils;
import com.renbetec.otc.bean.OtcCoin;
import com.renbetec.otc.bean.TradeType;
import com.renbetec.otc.callback.Callback;
import com.renbetec.otc.callback.RefreshListener;
import com.renbetec.otc.filter.AdsFilterState;
import com.renbetec.otc.filter.OtcDynamicModel;
import com.renbetec.otc.tracking.OtcTracker;
import com.renbetec.utils.FeatureFlags;
import com.renbetec.utils.OtcGuideShowcase;
import com.renbetec.view.LoadingLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class PublicAdsFragment extends EmptyMVPFragment implements RefreshListener, AdsFilterState.FilterListener {
    MagicIndicator magicIndicator;
    ViewPager viewPager;
    LoadingLayout loadingLayout;
    CommonNavigator navigator;
    /**
     * Null until refreshCoinTabs builds the tabs, and selectCoin treats null as "nothing to select
     * yet".
     */
    CoinPagerAdapter adapter;
    /**
     * Parsed from the "tradeType" argument and handed to every per-coin page fragment.
     */
    TradeType tradeType;
    /**
     * Set only when the host activity implements Callback; otherwise it stays null and the retry
     * button does nothing.
     */
    private Callback callback;

    /**
     * Builds every page fragment up front in the constructor, in the same order as coins, so
     * position i means the same coin for the tab, the page and getCoins().
     */
    public static class CoinPagerAdapter extends FragmentPagerAdapter {
        List<OtcCoin> coins;
        List<Fragment> fragments;

        public List<OtcCoin> getCoins() {
            return coins;
        }

        public List<Fragment> getFragments() {
            return fragments;
        }

        public CoinPagerAdapter(List<OtcCoin> coins, TradeType tradeType, FragmentManager fm) {
            super(fm);
            this.coins = coins;
            fragments = new ArrayList<>();
            for (OtcCoin coin : coins) {
                fragments.add(PublicAdsCoinFragment.newInstance(coin.getCoinId(), tradeType));
            }
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // The fragments list was filled from the same coins list, so both have this size.
            return coins.size();
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_otc_public_page, container, false);
    }

    @Override
    protected void initViews() {
        super.initViews();
        if (getActivity() instanceof Callback) {
            callback = (Callback) getActivity();
        }
        // Needs non-null arguments; the raw "tradeType" string is handed to
        // TradeType.parseFromValue.
        tradeType = TradeType.parseFromValue(getArguments().getString("tradeType"));
        magicIndicator = (MagicIndicator) viewFinder.findView(R.id.coin_tab);
        viewPager = (ViewPager) viewFinder.findView(R.id.view_pager);
        loadingLayout = (LoadingLayout) viewFinder.findView(R.id.loading_layout);
        // Stays registered until onDestroy, so every filter change reaches onFilterChanged for the
        // whole fragment lifetime.
        AdsFilterState.getInstance().addListener(this);
        refreshCoinTabs();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AdsFilterState.getInstance().removeListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() != null && getActivity().getIntent() != null) {
            // Defaults to coin id 1 when the extra is absent. Without tabs yet, refreshCoinTabs
            // selects it once it builds them.
            int coinId = getActivity().getIntent().getIntExtra("otc_coinId", 1);
            selectCoin(coinId);
        }
    }

    @Override
    protected void initData() {
        super.initData();
        // Retry does not reload anything here; it only tells the host activity, which owns the
        // reload.
        loadingLayout.setOnRetryClickListener(v -> {
            if (callback!= null) {
                callback.onComplete();
            }
        });
    }

    /**
     * With no tradable coins it hides the tabs and leaves the loading layout as it is. Otherwise
     * it shows content and builds the navigator only once, because an indicator that already has a
     * navigator returns early, so later calls never rebuild the tab list.
     */
    public void refreshCoinTabs() {
        List<OtcCoin> coins = OtcDynamicModel.getTradableCoins();
        if (FeatureFlags.isEmpty(coins)) {
            magicIndicator.setVisibility(View.GONE);
            return;
        }
        loadingLayout.showContent();
        magicIndicator.setVisibility(View.VISIBLE);
        if (magicIndicator.getNavigator() != null || coins.size() <= 0) {
            return;
        }

        // The adapter below captures the coins list fetched in this call; the tab count and titles
        // come from that list.
        navigator = new CommonNavigator(getActivity());
        navigator.setAdapter(new net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return coins.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int index) {
                // The title colour blends between the normal and selected colours as the pager
                // scrolls. Uppercasing with Locale.US keeps coin names the same whatever the
                // device language is.
                SimplePagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);
                simplePagerTitleView.setNormalColor(ContextCompat.getColor(getContext(), R.color.global_secondary_text_color));
                simplePagerTitleView.setSelectedColor(ContextCompat.getColor(getContext(), R.color.market_tab_indicator_text_sel_color));
                simplePagerTitleView.setTextSize(14);
                simplePagerTitleView.getPaint().setFakeBoldText(true);
                simplePagerTitleView.setPadding(ScreenUtils.dpToPx(20.0F), 0, ScreenUtils.dpToPx(20.0F), 0);
                simplePagerTitleView.setText(coins.get(index).getCoinName().toUpperCase(Locale.US));
                simplePagerTitleView.setClickable(true);
                // Clicks drive the pager, which is the reverse of the ViewPagerHelper binding
                // below, and each click is logged as "currency_tab".
                simplePagerTitleView.setOnClickListener(v -> {
                    viewPager.setCurrentItem(index);
                    trackEvent("currency_tab");
                });
                return simplePagerTitleView;
            }

            @Override
            public net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(2);
                indicator.setColors(ContextCompat.getColor(getContext(), R.color.market_tab_indicator_line_color));
                indicator.setLineWidth(ScreenUtils.dpToPx(16.0F));
                indicator.setLineHeight(ScreenUtils.dpToPx(2.0F));
                indicator.setPadding(0, ScreenUtils.dpToPx(7.0F), indicator.getPaddingRight(), indicator.getPaddingBottom());
                return indicator;
            }
        });
        navigator.setSmoothScroll(true);
        magicIndicator.setNavigator(navigator);

        // 居中
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) navigator.getLayoutParams();
        // These params exist only after setNavigator has added the navigator to the indicator.
        // Wrap-content width with centre gravity keeps a short tab row in the middle instead of
        // stretching it.
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        navigator.setLayoutParams(layoutParams);

        // Forwards page scroll and selection events from the pager to the indicator so the tab
        // highlight follows swipes.
        net.lucode.hackware.magicindicator.ViewPagerHelper.bind(magicIndicator, viewPager);
        // The child fragment manager nests the page fragments inside this fragment.
        adapter = new CoinPagerAdapter(coins, tradeType, getChildFragmentManager());
        viewPager.setAdapter(adapter);
        // On a first open the coins arrive after onActivityCreated: the coin the screen was opened
        // for is selected once its tab exists.
        selectCoin(getActivity().getIntent().getIntExtra("otc_coinId", 1));

        // Index 0 always exists here, because an empty coin list returned earlier; the first
        // coin's page supplies the list view for the guide.
        PublicAdsCoinFragment fragment = (PublicAdsCoinFragment) adapter.getFragments().get(0);
        OtcGuideShowcase.showFirstGuide(getActivity(), magicIndicator, fragment.getRecyclerView());
    }

    private void trackEvent(String action) {
        OtcTracker.trackClick(getContext(), action);
    }

    /**
     * A refresh request only switches to the error state, and that state's retry button hands
     * control back to the Callback.
     */
    @Override
    public void onRefresh() {
        showError();
    }

    /**
     * Walks the coins and moves the pager to the index whose id matches. For example, with ids [2,
     * 1, 5] and coinId 1 it selects page 1. An unknown id leaves the page unchanged, and if an id
     * repeats, the last match wins.
     */
    private void selectCoin(int coinId) {
        if (adapter == null || adapter.getFragments() == null) {
            return;
        }
        for (OtcCoin coin : adapter.getCoins()) {
            if (coin.getCoinId() == coinId) {
                int index = adapter.getCoins().indexOf(coin);
                viewPager.setCurrentItem(index);
            }
        }
    }

    public void showError() {
        loadingLayout.showError();
    }

    @Override
    public void onFilterChanged(String selectedCoin, String selectedCountry, String selectedCurrency, String amountInput, String selectedPayment, List<Integer> currentPickTags) {
        refreshCoinTabs();
    }
}
