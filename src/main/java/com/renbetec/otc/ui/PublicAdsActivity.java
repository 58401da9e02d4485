/*
 * Runs the OTC ad market screen: a two-page ViewPager of ad lists kept in step with a radio group,
 * beside a right-hand drawer of filter grids. When a filter collection arrives, onFilterLoaded
 * fills the shared AdsFilterState singleton, gives every filter item its grid's checked-change
 * listener and binds each item list to its grid. Taps in the grids only change check flags in that
 * state. Closing the drawer reads those flags and the amount field and passes them to
 * updateFilter. A failed load shows the drawer's error view and asks each page to refresh, and
 * onDestroy clears the state's items.
 */
package com.renbetec.otc.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.renbetec.R;
import com.renbetec.account.widget.SpaceItemDecoration;
import com.renbetec.account.helper.AccountHelper;
import com.renbetec.app.BaseActivity;
import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.mvp.MvpView;
import com.renbetec.baselib.util.KeyboardUtils;
import com.renbetec.baselib.util.ScreenUtils;
import com.renbetec.baselib.util.ViewUtils;
import com.renbetec.login.bean.JumpTarget;
import com.renbetec.login.usercenter.navigation.LoginNavigator;
import com.renbetec.otc.bean.AdsFilterCollection;
import com.renbetec.otc.bean.AdsFilterItem;
import com.renbetec.otc.bean.TradeType;
import com.renbetec.otc.callback.Callback;
import com.renbetec.otc.callback.RefreshListener;
import com.renbetec.otc.filter.AdsFilterState;
import com.renbetec.otc.filter.OtcDynamicModel;
import com.renbetec.otc.helper.CollapsingLayoutHelper;
import com.renbetec.otc.persenter.PublicAdsPresenter;
import com.renbetec.otc.tracking.OtcTracker;
import com.renbetec.otc.widget.CollapsingLayout;
import com.renbetec.view.LoadingLayout;
import com.renbetec.view.RealEasyRecyclerView;
import com.renbetec.view.radiogroup.RadioGroupContainer;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/otc/home")
public class PublicAdsActivity extends BaseActivity implements Callback, PublicAdsPresenter.ActivityView {

    /**
     * Radio ids double as ViewPager page indexes, so id 0 is the sell page and id 1 the buy page.
     */
    private RadioGroupContainer radioGroup;
    private View orderMenu, drawerMenu;
    private ImageView drawerMenuIcon;
    private View legalTrigger, countryTrigger;
    private DrawerLayout drawerLayout;
    private LoadingLayout loadingLayout;
    private EditText filterEditText;
    private Button screenButton, resetButton;

    /**
     * Collapsible sections for the currency and country grids; their triggers toggle them, and the
     * indicators turn to 180 degrees whenever isCollapsed reports the section as expanded.
     */
    private CollapsingLayout legalCoinLayout, countryLayout;
    private TextView legalLabel, countryLabel;
    private View legalIndicator, countryIndicator;

    /**
     * Five filter grids, each bound in onFilterLoaded to one item list of AdsFilterState: merchant
     * type, pay method, currency, country and merchant tags.
     */
    private RealEasyRecyclerView merchantRecyclerView, payMethodRecyclerView, legalCoinRecyclerView,
            countryRecyclerView, otherServiceRecyclerView;

    private ViewPager viewPager;
    /**
     * Page order is fixed: index 0 is the sell fragment and index 1 the buy fragment, and
     * refreshFragments walks this same list.
     */
    private List<Fragment> fragments;

    /**
     * Every open, close and is-open check on the filter drawer uses this gravity, so they all act
     * on the same drawer.
     */
    private int drawerGravity = Gravity.RIGHT;

    /**
     * Delegates to the protected newPresenter factory so a subclass can substitute the presenter;
     * by default the activity itself serves as the view.
     */
    @Override
    protected ActivityPresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected MvpView createView() {
        return getViewCallback();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_otc_public;
    }

    @Override
    protected void initViews() {
        radioGroup = (RadioGroupContainer) viewFinder.findView(R.id.rg_buy_sell);
        viewPager = (ViewPager) viewFinder.findView(R.id.view_pager);
        orderMenu = viewFinder.findView(R.id.order_menu);
        drawerMenu = viewFinder.findView(R.id.drawer_menu);
        drawerMenuIcon = (ImageView) viewFinder.findView(R.id.drawer_menu_iv);
        drawerLayout = (DrawerLayout) viewFinder.findView(R.id.drawer_layout);
        loadingLayout = (LoadingLayout) viewFinder.findView(R.id.filter_loading);
        filterEditText = (EditText) viewFinder.findView(R.id.filter_edit_text);
        legalCoinLayout = (CollapsingLayout) viewFinder.findView(R.id.collapsing_legal_coin);
        countryLayout = (CollapsingLayout) viewFinder.findView(R.id.collapsing_country);
        legalTrigger = viewFinder.findView(R.id.collapsing_legal_coin_trigger);
        countryTrigger = viewFinder.findView(R.id.collapsing_country_trigger);
        countryLabel = (TextView) viewFinder.findView(R.id.select_country_label);
        legalLabel = (TextView) viewFinder.findView(R.id.select_legal_label);
        legalIndicator = viewFinder.findView(R.id.select_legal_indicator);
        countryIndicator = viewFinder.findView(R.id.select_country_indicator);

        screenButton = (Button) viewFinder.findView(R.id.screen_btn);
        resetButton = (Button) viewFinder.findView(R.id.reset_btn);

        // Both pages are the same fragment class, differing only in the tradeType string placed in
        // their argument bundles.
        fragments = new ArrayList<>();
        PublicAdsFragment sellFragment = new PublicAdsFragment();
        Bundle sellArg = new Bundle();
        sellArg.putString("tradeType", TradeType.SELL.value);
        sellFragment.setArguments(sellArg);

        PublicAdsFragment buyFragment = new PublicAdsFragment();
        Bundle buyArg = new Bundle();
        buyArg.putString("tradeType", TradeType.BUY.value);
        buyFragment.setArguments(buyArg);

        fragments.add(sellFragment);
        fragments.add(buyFragment);

        FragmentListPagerAdapter fragmentListPagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);
        // The adapter holds the same list instance as the activity. The drawer below is locked
        // closed against swipes, so it opens only through drawerMenu's openDrawer call.
        viewPager.setAdapter(fragmentListPagerAdapter);

        // 锁定右侧抽屉为关闭状态
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        merchantRecyclerView = (RealEasyRecyclerView) viewFinder.findView(R.id.merchant_rv);
        payMethodRecyclerView = (RealEasyRecyclerView) viewFinder.findView(R.id.pay_method_rv);
        legalCoinRecyclerView = (RealEasyRecyclerView) viewFinder.findView(R.id.legal_coin_rv);
        countryRecyclerView = (RealEasyRecyclerView) viewFinder.findView(R.id.country_rv);
        otherServiceRecyclerView = (RealEasyRecyclerView) viewFinder.findView(R.id.other_service_rv);

        // Three columns per grid; the layout manager refuses to scroll, so each grid never scrolls
        // its own content.
        merchantRecyclerView.setLayoutManager(new NonScrollGridLayoutManager(this, 3));
        payMethodRecyclerView.setLayoutManager(new NonScrollGridLayoutManager(this, 3));
        legalCoinRecyclerView.setLayoutManager(new NonScrollGridLayoutManager(this, 3));
        countryRecyclerView.setLayoutManager(new NonScrollGridLayoutManager(this, 3));
        otherServiceRecyclerView.setLayoutManager(new NonScrollGridLayoutManager(this, 3));

        merchantRecyclerView.setNestedScrollingEnabled(false);
        payMethodRecyclerView.setNestedScrollingEnabled(false);
        legalCoinRecyclerView.setNestedScrollingEnabled(false);
        countryRecyclerView.setNestedScrollingEnabled(false);
        otherServiceRecyclerView.setNestedScrollingEnabled(false);

        // One 10dp spacing decoration instance is shared by all five grids.
        SpaceItemDecoration spaceItemDecoration = new SpaceItemDecoration(this, ScreenUtils.dpToPx(10.0F));
        merchantRecyclerView.addItemDecoration(spaceItemDecoration);
        payMethodRecyclerView.addItemDecoration(spaceItemDecoration);
        legalCoinRecyclerView.addItemDecoration(spaceItemDecoration);
        countryRecyclerView.addItemDecoration(spaceItemDecoration);
        otherServiceRecyclerView.addItemDecoration(spaceItemDecoration);

        merchantRecyclerView.setNestedScrollingEnabled(false);
        payMethodRecyclerView.setNestedScrollingEnabled(false);
        legalCoinRecyclerView.setNestedScrollingEnabled(false);
        countryRecyclerView.setNestedScrollingEnabled(false);
        otherServiceRecyclerView.setNestedScrollingEnabled(false);
    }

    /**
     * Each single-choice listener ignores isChecked and makes the tapped item the only checked one
     * in its list, so a second tap on a checked item leaves it checked.
     */
    CompoundButton.OnCheckedChangeListener merchantListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            updateSingleChoice(buttonView, AdsFilterState.getInstance().getMerchantItems(), merchantRecyclerView);
        }
    };

    CompoundButton.OnCheckedChangeListener payMethodListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            updateSingleChoice(buttonView, AdsFilterState.getInstance().getPayMethodItems(), payMethodRecyclerView);
        }
    };

    CompoundButton.OnCheckedChangeListener legalCoinListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            updateSingleChoice(buttonView, AdsFilterState.getInstance().getCurrencyItems(), legalCoinRecyclerView);
            // The collapsed currency section's label shows the text of the button just chosen; the
            // country listener below does the same for its label.
            legalLabel.setText(buttonView.getText().toString());
        }
    };

    CompoundButton.OnCheckedChangeListener countryListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            updateSingleChoice(buttonView, AdsFilterState.getInstance().getCountryItems(), countryRecyclerView);
            countryLabel.setText(buttonView.getText().toString());
        }
    };

    /**
     * Tags first get the single-choice pass, then the tapped item's flag is overwritten with
     * isChecked, so checking a tag clears all others, and unchecking one leaves no tag checked.
     */
    CompoundButton.OnCheckedChangeListener otherServiceListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            updateSingleChoice(buttonView, AdsFilterState.getInstance().getMerchantTagItems(), otherServiceRecyclerView);
            int pos = (int) buttonView.getTag();
            AdsFilterItem adsFilterItem = (AdsFilterItem) AdsFilterState.getInstance().getMerchantTagItems().get(pos);
            adsFilterItem.setChecked(isChecked);
            // A second full refresh is needed so the grid shows the overwritten flag rather than
            // the one set by updateSingleChoice.
            otherServiceRecyclerView.getAdapter().notifyDataSetChanged();
        }
    };

    /**
     * Expects the button's tag to hold the Integer position of its item in adsFilterItems; every
     * other item is unchecked, e.g. tag 2 in a five-item list leaves only index 2 checked. The
     * whole adapter is refreshed so the previously checked cell redraws too.
     */
    private void updateSingleChoice(CompoundButton buttonView, List<ViewHandlerNamed> adsFilterItems, RealEasyRecyclerView recyclerView) {
        int pos = (int) buttonView.getTag();
        for (int i = 0; i < adsFilterItems.size(); i++) {
            AdsFilterItem adsFilterItem = (AdsFilterItem) adsFilterItems.get(i);
            adsFilterItem.setChecked(i == pos);
        }
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    private void trackEvent(String event) {
        OtcTracker.trackClick(PublicAdsActivity.this, event);
    }

    @Override
    protected void initData() {

        // Toggles the currency grid, refreshes it through CollapsingLayoutHelper again after 200
        // ms, and sets the arrow from isCollapsed read right after the toggle.
        legalTrigger.setOnClickListener(v -> {
            legalCoinLayout.toggle(null);
            legalCoinLayout.postDelayed(() -> CollapsingLayoutHelper.refresh(legalCoinLayout), 200);
            ViewCompat.setRotation(legalIndicator, legalCoinLayout.isCollapsed() ? 0 : 180);
        });

        countryTrigger.setOnClickListener(v -> {
            // Unlike the currency section, the country toggle also refreshes the helper from its
            // toggle callback, on top of the delayed refresh.
            countryLayout.toggle(animator -> CollapsingLayoutHelper.refresh(countryLayout));
            countryLayout.postDelayed(() -> CollapsingLayoutHelper.refresh(countryLayout), 200);
            ViewCompat.setRotation(countryIndicator, countryLayout.isCollapsed() ? 0 : 180);
        });

        resetButton.setOnClickListener(v -> {
            resetFilter();
            trackEvent("reset");
        });

        // Confirming only closes the drawer and marks the menu icon as filtered; the filter itself
        // is applied in onDrawerClosed, which also runs when the drawer is shut by a back press.
        screenButton.setOnClickListener(v -> {
            drawerLayout.closeDrawer(drawerGravity);
            drawerMenuIcon.setImageResource(R.drawable.otc_market_selected_btn);
            trackEvent("filter_confirm");
        });

        // Radio selection moves the pager and onPageSelected writes back to the radio group,
        // keeping both in step whichever one the user moves.
        radioGroup.setOnSelelctChangeListner(id -> {
            viewPager.setCurrentItem(id);
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                radioGroup.setCheckedId(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Starts on id 0, the sell page.
        radioGroup.setCheckedId(0);

        viewFinder.findView(R.id.back).setOnClickListener(v -> finish());
        // Logged-out users go through login with the order list as the jump target; the click is
        // tracked either way.
        orderMenu.setOnClickListener(v -> {
            if (AccountHelper.getInstance().isLogin()) {
                startActivity(new Intent(PublicAdsActivity.this, OrderListActivity.class));
            } else {
                LoginNavigator.getInstance().routeLogin(PublicAdsActivity.this, new JumpTarget(new Intent(PublicAdsActivity.this, OrderListActivity.class), null));
            }
            trackEvent("order");
        });
        // Retry asks the presenter to reload the filter collection.
        loadingLayout.setOnRetryClickListener(v -> {
            ((PublicAdsPresenter) getPresenter()).loadFilter();
        });

        drawerMenu.setOnClickListener(v -> {
            drawerLayout.openDrawer(drawerGravity);
            trackEvent("filter");
        });

        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Runs on every close, whether by the screen button, a back press or any other
                // close. The state update is skipped while OtcDynamicModel holds no collection.
                KeyboardUtils.hideKeyboard(PublicAdsActivity.this);
                if (OtcDynamicModel.getInstance().getAdsFilterCollection() != null) {
                    AdsFilterState.getInstance().updateFilter(AdsFilterState.getInstance().getCheckedMerchantType(),
                            filterEditText.getText().toString(), AdsFilterState.getInstance().getCheckedPayMethodId(),
                            AdsFilterState.getInstance().getCheckedCurrencyId(), AdsFilterState.getInstance().getCheckedCountryId(),
                            AdsFilterState.getInstance().getCheckedTagIds(), true);
                }

                // 过滤收起 tracking
                String merchant = AdsFilterState.getInstance().getCheckedMerchantType();
                String amount = filterEditText.getText().toString();
                String payMethod = AdsFilterState.getInstance().getCheckedPayMethodId();
                String merchantTagId = String.valueOf(AdsFilterState.getInstance().getCheckedTagIds());
                String legalCoinId = AdsFilterState.getInstance().getCheckedCurrencyId();
                String countryId = AdsFilterState.getInstance().getCheckedCountryId();

                // Joins six values with commas in a fixed order: merchant, amount, pay method, tag
                // ids (String.valueOf of getCheckedTagIds), currency, country. The tracking runs
                // even when the filter update above was skipped.
                StringBuilder builder = new StringBuilder().append(merchant);
                builder.append(",").append(amount);
                builder.append(",").append(payMethod);
                builder.append(",").append(merchantTagId);
                builder.append(",").append(legalCoinId);
                builder.append(",").append(countryId);

                OtcTracker.trackFilterConfirm(PublicAdsActivity.this, builder.toString());
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

    }

    /**
     * Grid layout manager that reports no scrolling in either direction, so its RecyclerView never
     * scrolls by itself.
     */
    static class NonScrollGridLayoutManager extends GridLayoutManager {

        public NonScrollGridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }

        @Override
        public boolean canScrollVertically() {
            return false;
        }

        @Override
        public boolean canScrollHorizontally() {
            return false;
        }
    }

    /**
     * Pager adapter over a fixed fragment list; a position is a list index, and a null list yields
     * zero pages.
     */
    static class FragmentListPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;

        public FragmentListPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }
    }

    /**
     * Re-runs onFilterLoaded on the cached collection with isManual true, which rebinds the grids
     * and labels and resets the menu icon but leaves the collapse fractions alone. With no cached
     * collection nothing happens.
     */
    private void resetFilter() {
        onFilterLoaded(OtcDynamicModel.getInstance().getAdsFilterCollection(), true);
    }

    /*
     * MVP模式Activity
     * */
    protected PublicAdsPresenter newPresenter() {
        return new PublicAdsPresenter();
    }

    protected PublicAdsPresenter.ActivityView getViewCallback() {
        return this;
    }

    /**
     * Called with isManual false for a fresh load and true from resetFilter. The state is loaded
     * from the collection before its item lists are read, and notifyListeners runs last so
     * listeners see the rebuilt state.
     */
    @Override
    public void onFilterLoaded(AdsFilterCollection collection, boolean isManual) {
        // A null collection leaves the screen unchanged, including the loading view.
        if (collection != null) {
            AdsFilterState.getInstance().loadCollection(collection);
            // The order menu is made visible once a collection has arrived.
            ViewUtils.setVisibleOrGone(orderMenu, true);
            loadingLayout.showContent();

            // Every item in each list gets its grid's listener, so taps route through the matching
            // single-choice logic.
            for (ViewHandlerNamed adsFilterItem : AdsFilterState.getInstance().getMerchantItems()) {
                ((AdsFilterItem) adsFilterItem).setCheckedChangeListener(merchantListener);
            }

            for (ViewHandlerNamed adsFilterItem : AdsFilterState.getInstance().getPayMethodItems()) {
                ((AdsFilterItem) adsFilterItem).setCheckedChangeListener(payMethodListener);
            }

            for (ViewHandlerNamed adsFilterItem : AdsFilterState.getInstance().getCurrencyItems()) {
                ((AdsFilterItem) adsFilterItem).setCheckedChangeListener(legalCoinListener);
            }

            for (ViewHandlerNamed adsFilterItem : AdsFilterState.getInstance().getCountryItems()) {
                ((AdsFilterItem) adsFilterItem).setCheckedChangeListener(countryListener);
            }

            for (ViewHandlerNamed adsFilterItem : AdsFilterState.getInstance().getMerchantTagItems()) {
                ((AdsFilterItem) adsFilterItem).setCheckedChangeListener(otherServiceListener);
            }

            merchantRecyclerView.setData(AdsFilterState.getInstance().getMerchantItems());
            payMethodRecyclerView.setData(AdsFilterState.getInstance().getPayMethodItems());
            legalCoinRecyclerView.setData(AdsFilterState.getInstance().getCurrencyItems());
            countryRecyclerView.setData(AdsFilterState.getInstance().getCountryItems());
            otherServiceRecyclerView.setData(AdsFilterState.getInstance().getMerchantTagItems());

            // The icon returns to the unfiltered look, and the section labels show the state's
            // checked names.
            drawerMenuIcon.setImageResource(R.drawable.otc_market_unselected_btn);
            countryLabel.setText(AdsFilterState.getInstance().getCheckedCountryName());
            legalLabel.setText(AdsFilterState.getInstance().getCheckedCurrencyName());

            // 非重置时按条目行数设置折叠比例
            if (!isManual) {
                // Fraction is one over the row count at three items per row: 7 currencies give
                // ceil(7/3)=3 rows and a fraction of 1/3, one row's share of the grid. A reset
                // keeps the fractions set by the first load.
                legalCoinLayout.setFraction(1.0f / (int) Math.ceil(1.0f * AdsFilterState.getInstance().getCurrencyItems().size() / 3));
                countryLayout.setFraction(1.0f / (int) Math.ceil(1.0f * AdsFilterState.getInstance().getCountryItems().size() / 3));
                legalCoinLayout.setDefaultCollapse(true);
                countryLayout.setDefaultCollapse(true);
            }

            // Pushes the loaded state to registered filter listeners, such as ad pages that added
            // themselves to AdsFilterState.
            AdsFilterState.getInstance().notifyListeners();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open filter drawer first, which also triggers onDrawerClosed; only with
        // the drawer closed does it leave the screen.
        boolean isDrawerOpen = drawerLayout.isDrawerOpen(drawerGravity);
        if (isDrawerOpen) {
            drawerLayout.closeDrawer(drawerGravity);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the singleton's item lists, whose items carry listeners that belong to this
        // activity, before the base teardown.
        AdsFilterState.getInstance().clearItems();
        super.onDestroy();
    }

    @Override
    public void showLoadError() {
        // Filter load failed: the drawer shows its error view, and each page that implements
        // RefreshListener is told through onRefresh.
        loadingLayout.showError();
        refreshFragments();
    }

    private void refreshFragments() {
        // Only fragments implementing RefreshListener are notified; others are skipped.
        for (Fragment fragment : fragments) {
            if (fragment instanceof RefreshListener) {
                RefreshListener otcPublicPageView = (RefreshListener) fragment;
                otcPublicPageView.onRefresh();
            }
        }
    }

    @Override
    public void showLoading() {
        loadingLayout.showLoading();
    }

    @Override
    public void onComplete() {
        ((PublicAdsPresenter) getPresenter()).loadFilter();
    }
}
