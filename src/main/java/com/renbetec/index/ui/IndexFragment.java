/*
 * Builds the home screen as the view half of an IndexPresenter pairing, and the presenter's
 * results reach the screen through the overridden IndexView methods such as setTopPriceList,
 * showNotices and the set*NetAsset calls. createContentView supplies the layout that initViews
 * searches, and initViews must run before initData because initData attaches listeners to the
 * views it looks up. The screen holds a banner pager, an operation pager, a notice ticker, a
 * two-page price leaderboard switched by a tab indicator, and an asset header whose balances can
 * be masked. Masking is shared state: balanceVisible mirrors the UserConfig asset-show flag, and
 * the cached *Value strings let a toggle restore the real numbers without new data.
 */
package com.renbetec.index.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.account.helper.AccountHelper;
import com.renbetec.activity.WebViewActivity;
import com.renbetec.adapter.ViewPagerAdapter;
import com.renbetec.app.BaseFragment;
import com.renbetec.baselib.adapter.recyclerview.EasyAdapter;
import com.renbetec.baselib.adapter.recyclerview.StableLinearLayoutManager;
import com.renbetec.baselib.config2.TabKeys;
import com.renbetec.baselib.mvp.FragmentPresenter;
import com.renbetec.baselib.mvp.MvpView;
import com.renbetec.baselib.util.NumberUtils;
import com.renbetec.baselib.util.ScreenUtils;
import com.renbetec.cloud.kyc.helper.CloudServiceHelper;
import com.renbetec.cloud.kyc.ui.CloudAuthUploadPhotoActivity;
import com.renbetec.constants.ApiConstants;
import com.renbetec.currencyconfig.pricing.AppConfigUtil;
import com.renbetec.currencyconfig.pricing.CurrencyPricing;
import com.renbetec.entity.BaseTopNotice;
import com.renbetec.entity.CloudNoticeItem;
import com.renbetec.finance.ui.TotalBalanceActivity;
import com.renbetec.homemarket.adapter.IndexPriceAdapter;
import com.renbetec.index.bean.RealTimePrice;
import com.renbetec.index.presenter.IndexPresenter;
import com.renbetec.index.ui.widget.TopScrollLayout;
import com.renbetec.login.bean.JumpTarget;
import com.renbetec.login.usercenter.navigation.LoginNavigator;
import com.renbetec.main.analytics.Analytics;
import com.renbetec.otc.repository.OtcRemoteApi;
import com.renbetec.trade.bean.TradeType;
import com.renbetec.utils.LanguageHeaderUtils;
import com.renbetec.utils.UserConfig;
import com.renbetec.utils.ViewClicks;
import com.renbetec.view.MyNestedScrollView;
import com.renbetec.view.ScalePageTransformer;
import com.renbetec.view.VerticalHintPagerView;
import com.renbetec.view.rollviewpager.RollPagerView;
import com.renbetec.view.rollviewpager.hintview.AnimHintView;
import com.renbetec.view.showcaseview.ShowcaseView;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import rx.functions.Action1;

/**
 * Home fragment
 */
public class IndexFragment extends BaseFragment implements IndexPresenter.IndexView, Action1 {
    /**
     * The scroll container whose vertical offset drives the app bar elevation in initData.
     */
    private MyNestedScrollView contentScrollView;
    /**
     * Its hint dots appear only when setBannerCount reports more than one banner, and its autoplay
     * is stopped in onDelayedVisible when the page is hidden.
     */
    private RollPagerView rollViewPager;  // top banner
    /**
     * Returned by getBannerContainer, so callers get the wrapper layout around the banner pager
     * rather than the pager itself.
     */
    private View rollViewPagerLayout;
    private View operationLayout;
    /**
     * Second rolling pager; its hint dots hide themselves when it holds a single page, through
     * setNotShowHintWhenJustOne in initViews.
     */
    private RollPagerView operationRollPager;
    private AnimHintView rollHintView;
    private AnimHintView operationHintView;
    /**
     * Two-page pager: page 0 holds firstPriceList and page 1 holds secondPriceList, and the tab
     * indicator switches between them.
     */
    private ViewPager leaderBoardPager;
    private MagicIndicator marketTabIndicator;
    private AnimHintView configHintView;  // config bottom list
    private VerticalHintPagerView configListView;
    /**
     * Lives in a page inflated in initViews rather than in the fragment layout, so it is found
     * through that page's root and not through viewFinder.
     */
    private RecyclerView firstPriceList;
    private RecyclerView secondPriceList;
    /**
     * Null until setTopPriceList first runs, so getTopPriceAdapter returns null before data
     * arrives; each later call replaces it with a new adapter.
     */
    private EasyAdapter firstListAdapter;
    /**
     * Same lifecycle as firstListAdapter, but filled by setNewCoinList.
     */
    private EasyAdapter secondListAdapter;
    private Toolbar toolbar;

    // header asset
    private TextView exchangeBalanceView;
    private TextView exchangeBalanceCnyView;
    /**
     * Last real formatted value, kept so that toggling visibility back on can restore it while the
     * view itself may be showing the mask text.
     */
    private String exchangeBalanceValue;
    /**
     * Last real converted total for the same balance, restored beside exchangeBalanceValue when
     * the toggle turns visibility back on.
     */
    private String exchangeBalanceCnyValue;

    /**
     * Same view and cache pairing as the exchange group, filled by setMarginNetAsset.
     */
    private TextView marginBalanceView;
    private TextView marginBalanceCnyView;
    private String marginBalanceValue;
    private String marginBalanceCnyValue;

    /**
     * Same view and cache pairing, filled by setLegalNetAsset.
     */
    private TextView legalBalanceView;
    private TextView legalBalanceCnyView;
    private String legalBalanceValue;
    private String legalBalanceCnyValue;


    /**
     * Same view and cache pairing, masked and restored by the toggle in initData and reset by
     * onAccountChanged.
     */
    private TextView hadaxBalanceView;
    private TextView hadaxBalanceCnyView;
    private String hadaxBalanceValue;
    private String hadaxBalanceCnyValue;
    /**
     * Mask text from the balance_hide_star string, reloaded from resources each time a balance is
     * masked.
     */
    private String balanceHideText;

    /**
     * Starts true but is overwritten from UserConfig in initViews and again whenever
     * onDelayedVisible reports the page visible; the toggle click flips it and writes it back to
     * UserConfig.
     */
    private boolean balanceVisible = true;
    private ImageView balanceToggleIcon;

    private View exchangeActionView;
    private View hadaxActionView;
    private View marginActionView;
    private View legalActionView;
    /**
     * loginArea and noLoginArea are kept mutually exclusive: onVisibleChanged and onTokenExpired
     * show one and hide the other.
     */
    private View loginArea;
    private View noLoginArea;
    private TextView loginButton;

    private View fucHelpActionView;
    private View fucHb10ActionView;
    private View fucHb10SymbolActionView;
    private View fucHadaxActionView;

    /**
     * Visible only while AppConfigUtil.getEnabled() is true; see updateOtcVisibility.
     */
    private View otcLayoutView;

    /**
     * divider2 follows isLegalEnabled in refreshAssets, while divider3 also needs getEnabled to
     * stay visible.
     */
    private View divider2View;
    private View divider3View;

    private TextView fiatTitleView;
    private TextView fiatSubtitleView;
    private TextView otcSubtitleView;
    /**
     * Hidden when setCountry receives an empty code; its clicks reach handleFuncClick through the
     * throttled Action1 path instead of a plain listener.
     */
    private View fiatLayoutView;

    /**
     * Country code from setCountry, later passed to CloudServiceHelper when the fiat entry is
     * clicked; null until setCountry runs.
     */
    private String cloudCoinSymbol;
    private TopScrollLayout noticeLayout;
    private AppBarLayout appBarLayout;

    /**
     * Built once; initMarketTabNavigator returns early if the indicator already has a navigator.
     */
    private CommonNavigator marketTabNavigator;

    // TOP列表
    private static final int TYPE_TRADE_VOLUME = 0;
    // 新币列表
    private static final int TYPE_PUBLISH_TIME = 1;


    /**
     * Delegates to createIndexView so both hooks resolve to the same object; because the factory
     * methods are protected, a subclass can substitute another view or presenter by overriding
     * them.
     */
    @Override
    protected MvpView createView() {
        return this.createIndexView();
    }

    protected IndexPresenter.IndexView createIndexView() {
        return this;
    }

    @Override
    protected FragmentPresenter createPresenter() {
        return this.createIndexPresenter();
    }

    protected IndexPresenter createIndexPresenter() {
        return new IndexPresenter();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the inflater does not add the layout to container; the
        // fragment framework attaches the returned view.
        return inflater.inflate(R.layout.fragment_index_new, container, false);
    }

    @Override
    public void initViews() {
        contentScrollView = this.viewFinder.findView(R.id.ns_content_index);
        rollViewPager = this.viewFinder.findView(R.id.roll_view_pager);
        rollViewPagerLayout = this.viewFinder.findView(R.id.roll_view_pager_rl);
        operationLayout = this.viewFinder.findView(R.id.index_operation_layout);
        operationRollPager = this.viewFinder.findView(R.id.index_operation_roll_view_pager);

        // Hint views are created in code, one per pager; only the operation hint hides itself for
        // a single page, while the banner hint is hidden explicitly by setBannerCount.
        rollHintView = new AnimHintView(getActivity());
        operationHintView = new AnimHintView(getActivity());
        operationHintView.setNotShowHintWhenJustOne(true);
        rollViewPager.setHintView(rollHintView);
        operationRollPager.setHintView(operationHintView);
        leaderBoardPager = this.viewFinder.findView(R.id.vp_leader_boards);
        marketTabIndicator = this.viewFinder.findView(R.id.market_tab_index);
        toolbar = this.viewFinder.findView(R.id.toolbar);
        appBarLayout = this.viewFinder.findView(R.id.index_page_appbar_layout);
        divider3View = this.viewFinder.findView(R.id.divider3);
        divider2View = this.viewFinder.findView(R.id.divider2);
        fiatTitleView = this.viewFinder.findView(R.id.tv_fiat_title);
        fiatSubtitleView = this.viewFinder.findView(R.id.tv_fiat_subtitle);
        otcSubtitleView = this.viewFinder.findView(R.id.tv_otc_subtitle);
        setupToolbar(toolbar, "", true);

        // clipToPadding false plus 15dp side padding lets the neighbouring banner pages show
        // inside the padding strip; with a page margin of 0 the pages sit edge to edge, and the
        // transformer is applied on top with reverse drawing order.
        rollViewPager.getViewPager()
                .setClipToPadding(false);
        // dpToPx converts to pixels for the current screen; at a density of 3, for example, this
        // gives 45px on each side.
        int pdl = ScreenUtils.dpToPx(15.0F);
        rollViewPager.getViewPager()
                .setPadding(pdl, 0, pdl, 0);
        rollViewPager.getViewPager()
                .setPageMargin(0);
        rollViewPager.getViewPager()
                .setPageTransformer(true, new ScalePageTransformer());
        // View.setNestedScrollingEnabled exists only from API 21, hence the guard; the ViewCompat
        // calls below also cover older versions for the leaderboard and banner pagers.
        if (Build.VERSION.SDK_INT >= 21) {
            leaderBoardPager.setNestedScrollingEnabled(false);
            rollViewPager.getViewPager()
                    .setNestedScrollingEnabled(false);
        }
        // The operation pager gets no side padding, so each of its pages fills the full width.
        operationRollPager.getViewPager()
                .setClipToPadding(false);
        operationRollPager.getViewPager()
                .setPadding(0, 0, 0, 0);
        operationRollPager.getViewPager()
                .setPageMargin(0);
        if (Build.VERSION.SDK_INT >= 21) {
            operationRollPager.getViewPager()
                    .setNestedScrollingEnabled(false);
        }
        // 防止嵌套滑动冲突
        ViewCompat.setNestedScrollingEnabled(leaderBoardPager, false);
        ViewCompat.setNestedScrollingEnabled(rollViewPager.getViewPager(), false);
        // Each list page is inflated separately from the same layout, so both pages contain an
        // rv_list id; the RecyclerView is looked up on the page root because the page is not yet
        // in the view hierarchy.
        View list1 = View.inflate(getActivity(), R.layout.view_index_list, null);
        firstPriceList = list1.findViewById(R.id.rv_list);
        initFirstPriceList();

        View list2 = View.inflate(getActivity(), R.layout.view_index_list, null);
        secondPriceList = list2.findViewById(R.id.rv_list);
        initSecondPriceList();

        // Page order here fixes the tab order: index 0 is the trade-volume list and index 1 the
        // new-coin list, matching titles[0] and titles[1] in initMarketTabNavigator.
        ViewPagerAdapter pagerAdapter = new ViewPagerAdapter();
        pagerAdapter.getViews().add(list1);
        pagerAdapter.getViews().add(list2);
        leaderBoardPager.setAdapter(pagerAdapter);

        // Must come after leaderBoardPager has its adapter, since ViewPagerHelper.bind links the
        // indicator to that pager.
        initMarketTabNavigator();

        configListView = this.viewFinder.findView(R.id.rv_config_list);

        // Unlike the banner hints, this one gets explicit unfocused and focused colors.
        configHintView = new AnimHintView(getActivity());
        configHintView.setNormalResId(R.color.index_horizon_config_indicator_unfocus);
        configHintView.setFocusResId(R.color.index_horizon_config_indicator_focus);
        configListView.setHintView(configHintView);

        noLoginArea = this.viewFinder.findView(R.id.rl_no_loginArea);
        loginButton = this.viewFinder.findView(R.id.btn_login);
        loginArea = this.viewFinder.findView(R.id.rl_loginArea);

        exchangeBalanceView = this.viewFinder.findView(R.id.tv_exchange_balance);
        exchangeBalanceCnyView = this.viewFinder.findView(R.id.tv_exchange_balance_cny);
        marginBalanceView = this.viewFinder.findView(R.id.tv_margin_balance);
        marginBalanceCnyView = this.viewFinder.findView(R.id.tv_margin_balance_cny);
        legalBalanceView = this.viewFinder.findView(R.id.tv_legal_balance);
        legalBalanceCnyView = this.viewFinder.findView(R.id.tv_legal_balance_cny);
        hadaxBalanceView = this.viewFinder.findView(R.id.tv_hadax_balance);
        hadaxBalanceCnyView = this.viewFinder.findView(R.id.tv_hadax_balance_cny);
        balanceToggleIcon = this.viewFinder.findView(R.id.iv_show_balance);

        // The persisted asset-show flag is read before initData wires the toggle, so the icon
        // starts in the stored state.
        balanceVisible = UserConfig.getInstance().isAssetShow();
        updateBalanceToggle();

        exchangeActionView = this.viewFinder.findView(R.id.rl_exchange_action);
        marginActionView = this.viewFinder.findView(R.id.rl_margin_action);
        hadaxActionView = this.viewFinder.findView(R.id.rl_hadax_action);
        legalActionView = this.viewFinder.findView(R.id.rl_legal_action);
        fucHadaxActionView = this.viewFinder.findView(R.id.fuc_hadax_action);
        fucHb10ActionView = this.viewFinder.findView(R.id.fuc_hb10_action);
        fucHb10SymbolActionView = this.viewFinder.findView(R.id.fuc_hb10_symbol_action);
        fucHelpActionView = this.viewFinder.findView(R.id.fuc_help_action);

        otcLayoutView = this.viewFinder.findView(R.id.index_otc_layout);
        fiatLayoutView = this.viewFinder.findView(R.id.index_fiat_layout);
        noticeLayout = this.viewFinder.findView(R.id.index_notice_layout);
        registerView(configListView);
        registerView(leaderBoardPager);

        registerView(loginArea);
    }

    private void initMarketTabNavigator() {

        // Guard keeps a repeated call from building and binding a second navigator to the same
        // indicator.
        if (marketTabIndicator.getNavigator() != null) {
            return;
        }

        final String[] titles;
        titles = new String[2];
        titles[0] = getResources().getString(R.string.index_rise_title);
        titles[1] = getResources().getString(R.string.index_time_title);

        marketTabNavigator = new CommonNavigator(getActivity());
        // Both values are already in pixels; the padding goes on both sides of each title, and
        // textSize is applied with COMPLEX_UNIT_PX so it is not scaled a second time.
        final int padding = (int) getResources().getDimension(R.dimen.index_notice_marginleft);
        final float textSize = getResources().getDimension(R.dimen.index_title_text_size);
        marketTabNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // With the two titles above this is always 2, one tab per list page.
                return titles == null ? 0 : titles.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                // ColorTransitionPagerTitleView blends between the normal and selected colors as
                // the pager scrolls; the index captured here is the page each title jumps to when
                // tapped.
                SimplePagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);
                simplePagerTitleView.setNormalColor(ContextCompat.getColor(getContext(), R.color.global_secondary_text_color));
                simplePagerTitleView.setSelectedColor(ContextCompat.getColor(getContext(), R.color.global_main_text_color));
                simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                simplePagerTitleView.getPaint().setFakeBoldText(true);
                simplePagerTitleView.setPadding(padding, 0, padding, 0);
                simplePagerTitleView.setText(titles[index]);
                simplePagerTitleView.setClickable(true);
                simplePagerTitleView.setOnClickListener(view -> leaderBoardPager.setCurrentItem(index));
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // The indicator line is 16dp wide and 2dp tall, and only its top padding is
                // replaced, with 7dp, while the existing right and bottom padding are kept.
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(2);
                indicator.setColors(ContextCompat.getColor(getContext(), R.color.global_main_text_color));
                indicator.setLineWidth(ScreenUtils.dpToPx(16.0F));
                indicator.setLineHeight(ScreenUtils.dpToPx(2.0F));
                indicator.setPadding(0, ScreenUtils.dpToPx(7.0F), indicator.getPaddingRight(), indicator.getPaddingBottom());
                return indicator;
            }
        });
        // bind forwards the pager's scroll and selection events to the indicator; taps go the
        // other way through the title click listeners.
        marketTabNavigator.setSmoothScroll(true);
        marketTabIndicator.setNavigator(marketTabNavigator);
        ViewPagerHelper.bind(marketTabIndicator, leaderBoardPager);
    }

    /**
     * Changes only the icon; the balance texts are written by the set*NetAsset methods and by the
     * toggle click.
     */
    private void updateBalanceToggle() {
        if (balanceVisible) {
            balanceToggleIcon.setImageResource(R.drawable.home_balance_btn_visible);
        } else {
            balanceToggleIcon.setImageResource(R.drawable.home_balance_btn_invisible);
        }
    }

    /**
     * The list sits in a pager inside a scroll view, so nested scrolling is turned off and the
     * outer view handles drags; a prefetch count of 11 and a view cache of 10 keep rows ready. The
     * adapter is attached later by setNewCoinList.
     */
    private void initSecondPriceList() {

        StableLinearLayoutManager manager = new StableLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        manager.setAutoMeasureEnabled(true);
        manager.setSmoothScrollbarEnabled(true);
        manager.setItemPrefetchEnabled(true);
        manager.setInitialPrefetchItemCount(11);

        secondPriceList.setNestedScrollingEnabled(false);
        // Declares that adapter changes do not alter the list's own size, so item updates do not
        // force a relayout of the RecyclerView itself.
        secondPriceList.setHasFixedSize(true);
        secondPriceList.setItemViewCacheSize(10);
        secondPriceList.setLayoutManager(manager);
        ViewCompat.setNestedScrollingEnabled(secondPriceList, false);
    }

    @Override
    public void setNewCoinList(List<RealTimePrice> data) {
        // Passes TYPE_PUBLISH_TIME (1) to IndexPriceAdapter and replaces any earlier adapter, so
        // getNewCoinAdapter returns this new one.
        secondListAdapter = new IndexPriceAdapter(data, TYPE_PUBLISH_TIME);
        secondPriceList.setAdapter(secondListAdapter);
    }

    /**
     * Same configuration as initSecondPriceList, for page 0; its adapter arrives through
     * setTopPriceList.
     */
    private void initFirstPriceList() {
        StableLinearLayoutManager manager = new StableLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        manager.setAutoMeasureEnabled(true);
        manager.setSmoothScrollbarEnabled(true);
        manager.setItemPrefetchEnabled(true);
        manager.setInitialPrefetchItemCount(11);

        firstPriceList.setNestedScrollingEnabled(false);
        firstPriceList.setHasFixedSize(true);
        firstPriceList.setItemViewCacheSize(10);
        firstPriceList.setLayoutManager(manager);
        ViewCompat.setNestedScrollingEnabled(firstPriceList, false);
    }

    @Override
    public void setTopPriceList(List<RealTimePrice> data) {
        // Passes TYPE_TRADE_VOLUME (0) and replaces any earlier adapter, so getTopPriceAdapter
        // returns this new one.
        firstListAdapter = new IndexPriceAdapter(data, TYPE_TRADE_VOLUME);
        firstPriceList.setAdapter(firstListAdapter);
    }

    @Override
    public void onDelayedVisible(boolean visible) {
        super.onDelayedVisible(visible);

        if (visible) {
            // Re-read on every show because the UserConfig value can change while this page is
            // hidden; only the icon is refreshed here, and the balance texts keep their content
            // until the next set*NetAsset call or toggle click.
            balanceVisible = UserConfig.getInstance().isAssetShow();
            updateBalanceToggle();
        } else {
            // 不可见时停止轮播
            if (rollViewPager != null) {
                rollViewPager.stopPlay();
            }
            // The showcase view may be absent from the layout, so a missing view is tolerated; an
            // open showcase is hidden so it does not stay over a hidden page.
            View view = this.viewFinder.findView(R.id.showcase_view);
            if (view != null) {
                ShowcaseView showcaseView = (ShowcaseView) view;
                if (showcaseView.isShowing()) {
                    showcaseView.hide();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Calls a static reset on the upload activity every time this fragment resumes.
        CloudAuthUploadPhotoActivity.resetUploadState();
    }

    @Override
    public void initData() {

        // setElevation exists only from API 21, so older devices get neither the listener nor any
        // elevation change.
        if (Build.VERSION.SDK_INT >= 21) {

            contentScrollView.setOnScrollChangedListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                // 吸顶效果
                if (scrollY == 0) {
                    // Flat only at the very top: scrollY 0 gives elevation 0, while any offset,
                    // even 1px, gives an elevation of 8px.
                    appBarLayout.setElevation(0.0f);
                } else {
                    appBarLayout.setElevation(8.0f);
                }
            });
        }

        // Logs the logIn event, then routes to login with a JumpTarget whose two intents both
        // carry the home tab key.
        loginButton.setOnClickListener(view -> {
            Analytics.onEvent(getActivity(), "logIn");
            LoginNavigator.getInstance().routeLogin(getActivity(), new JumpTarget(
                    new Intent(TabKeys.homeKey),
                    new Intent(TabKeys.homeKey)));
        });

        // Flips the flag, then rewrites all four value and CNY pairs: visible restores the cached
        // *Value strings, hidden writes the mask text. Starting visible, one tap shows
        // balance_hide_star in all four value views and the same formatted mask in all four CNY
        // views, and a second tap brings back the cached numbers. The new state is saved to
        // UserConfig last.
        balanceToggleIcon.setOnClickListener(view -> {
            balanceVisible = !balanceVisible;

            // update value and cny
            String exchangeCny;
            String marginCny;
            String hadaxCny;
            String legalCny;
            if (balanceVisible) {
                exchangeBalanceView.setText(this.exchangeBalanceValue);
                marginBalanceView.setText(this.marginBalanceValue);
                hadaxBalanceView.setText(this.hadaxBalanceValue);
                legalBalanceView.setText(this.legalBalanceValue);
                exchangeCny = this.exchangeBalanceCnyValue;
                marginCny = this.marginBalanceCnyValue;
                hadaxCny = this.hadaxBalanceCnyValue;
                legalCny = this.legalBalanceCnyValue;
                balanceToggleIcon.setImageResource(R.drawable.home_balance_btn_visible);
            } else {
                this.balanceHideText = getResources().getString(R.string.balance_hide_star);
                exchangeBalanceView.setText(this.balanceHideText);
                marginBalanceView.setText(this.balanceHideText);
                hadaxBalanceView.setText(this.balanceHideText);
                legalBalanceView.setText(this.balanceHideText);
                // One masked total is computed and reused for all four CNY views, since it depends
                // only on the mask text.
                legalCny = CurrencyPricing.formatBalanceTotal(getContext(), balanceHideText);
                balanceToggleIcon.setImageResource(R.drawable.home_balance_btn_invisible);
                hadaxCny = legalCny;
                marginCny = legalCny;
                exchangeCny = legalCny;
            }

            exchangeBalanceCnyView.setText(exchangeCny);
            marginBalanceCnyView.setText(marginCny);
            hadaxBalanceCnyView.setText(hadaxCny);
            legalBalanceCnyView.setText(legalCny);
            // update user config info
            UserConfig.getInstance().setAssetShow(balanceVisible);
        });

        // Logged-in users go straight to TotalBalanceActivity; others go through login with a
        // JumpTarget holding that activity intent and the account tab intent.
        exchangeActionView.setOnClickListener(view -> {
            Analytics.onEvent(getActivity(), "exchangeAccount");
            if (AccountHelper.getInstance().isLogin()) {
                startActivity(new Intent(getActivity(), TotalBalanceActivity.class));
            } else {
                LoginNavigator.getInstance().routeLogin(getActivity(), new JumpTarget(
                        new Intent(getActivity(), TotalBalanceActivity.class), new Intent(TabKeys.accountKey)));
            }
        });

        // Same flow as the exchange entry, but the total_balance_type extra selects the margin
        // variant and is set on both the direct intent and the post-login intent.
        marginActionView.setOnClickListener(view -> {
            Analytics.onEvent(getActivity(), "marginAccount");
            if (AccountHelper.getInstance().isLogin()) {
                Intent intent = new Intent(getActivity(), TotalBalanceActivity.class);
                intent.putExtra("total_balance_type", "total_balance_type_margin");
                startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), TotalBalanceActivity.class);
                intent.putExtra("total_balance_type", "total_balance_type_margin");
                LoginNavigator.getInstance().routeLogin(getActivity(), new JumpTarget(
                        intent, new Intent(TabKeys.accountKey)));
            }
        });

        // Legal variant of the same pattern; updateOtcVisibility hides this row when getEnabled is
        // false.
        legalActionView.setOnClickListener(view -> {
            Analytics.onEvent(getActivity(), "OTCAccount");
            if (AccountHelper.getInstance().isLogin()) {
                Intent intent = new Intent(getActivity(), TotalBalanceActivity.class);
                intent.putExtra("total_balance_type", "total_balance_type_legal");
                startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), TotalBalanceActivity.class);
                intent.putExtra("total_balance_type", "total_balance_type_legal");
                LoginNavigator.getInstance().routeLogin(getActivity(), new JumpTarget(
                        intent, new Intent(TabKeys.accountKey)));
            }
        });

        // The hadax variant, written as an anonymous class; unlike the three rows above, it
        // records no analytics event.
        hadaxActionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (AccountHelper.getInstance().isLogin()) {
                    Intent intent = new Intent(getActivity(), TotalBalanceActivity.class);
                    intent.putExtra("total_balance_type", "total_balance_type_hadax");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), TotalBalanceActivity.class);
                    intent.putExtra("total_balance_type", "total_balance_type_hadax");
                    LoginNavigator.getInstance().routeLogin(getActivity(), new JumpTarget(
                            intent, new Intent(TabKeys.accountKey)));
                }
            }
        });

        // Opens the markets tab through an intent action carrying TradeType.HADAX as the
        // market_tradetype string.
        fucHadaxActionView.setOnClickListener(view -> {
            Intent intent = new Intent(TabKeys.marketsKey);
            Bundle bundle = new Bundle();
            bundle.putString("market_tradetype", TradeType.HADAX.toString());
            intent.putExtras(bundle);
            startActivity(intent);
        });
        fucHelpActionView.setOnClickListener(view -> {
            // The help URL is HELP_URL followed directly by the language header string, with no
            // separator added here.
            String url = ApiConstants.HELP_URL + LanguageHeaderUtils.getLanguageHeader();
            WebViewActivity.startWebView(getActivity(), url, getResources()
                    .getString(R.string.index_fuc_help_title), getResources()
                    .getString(R.string.head_return), false);
        });

        fucHb10ActionView.setOnClickListener(view -> {
            // Uses the LoginNavigator from the login.nav package, a different class from the
            // LoginNavigator imported at the top.
            com.renbetec.login.nav.LoginNavigator.openMarket(getContext(), "huobi10", false, TradeType.INDEX);
        });

        fucHb10SymbolActionView.setOnClickListener(view -> {
            com.renbetec.login.nav.LoginNavigator.openMarket(getContext(), "hb10usdt", false, TradeType.PRO);
        });

        // throttleClicks receives this fragment as the Action1, so fiat entry clicks arrive in
        // call and then go on to handleFuncClick.
        ViewClicks.throttleClicks(this, new View[]{fiatLayoutView});

        // OTC visibility is set once here from AppConfigUtil.getEnabled; refreshAssets can later
        // hide divider3 again.
        updateOtcVisibility();

        // A null entity is ignored; otherwise the click is logged by notice id, and the notice's
        // web URL opens in WebViewActivity under the announcement title.
        noticeLayout.setCallback((entity) -> {
            if (entity != null) {
                Analytics.onNoticeClick(getActivity(), entity.getId());
                String popUrl = entity.getWebUrl();
                WebViewActivity.startWebView(getActivity(), popUrl, getResources()
                        .getString(R.string.announcement), getResources()
                        .getString(R.string.head_return), false);
            }
        });
    }

    /**
     * When enabled, shows the OTC entry with a listener that logs and opens the public ads, plus
     * the legal row and divider3; when disabled all three are GONE and no listener is attached.
     */
    private void updateOtcVisibility() {
        if (AppConfigUtil.getEnabled()) {
            otcLayoutView.setVisibility(View.VISIBLE);
            otcLayoutView.setOnClickListener(view -> {
                Analytics.onEvent(getActivity(), "OTC");
                OtcRemoteApi.openPublicAds(getActivity());
            });
            this.legalActionView.setVisibility(View.VISIBLE);
            this.divider3View.setVisibility(View.VISIBLE);
        } else {
            otcLayoutView.setVisibility(View.GONE);
            this.legalActionView.setVisibility(View.GONE);
            this.divider3View.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onVisibleChanged(boolean isVisible) {
        super.onVisibleChanged(isVisible);

        if (isVisible) {
            // Login state is checked on each show, so a login or logout made elsewhere is
            // reflected when the page returns.
            if (AccountHelper.getInstance().isLogin()) {
                noLoginArea.setVisibility(View.GONE);
                loginArea.setVisibility(View.VISIBLE);
            } else {
                noLoginArea.setVisibility(View.VISIBLE);
                loginArea.setVisibility(View.GONE);
            }

            // Only the exchange and margin CNY views are forced visible here.
            exchangeBalanceCnyView.setVisibility(View.VISIBLE);
            marginBalanceCnyView.setVisibility(View.VISIBLE);

            // Notice scrolling runs only while the page is visible: it is started here and stopped
            // in the else branch.
            if (noticeLayout != null) {
                noticeLayout.startAutoScroll();
            }
        } else {
            if (noticeLayout != null) {
                noticeLayout.stopAutoScroll();
            }
        }
    }

    @Override
    public View getBannerContainer() {
        return this.rollViewPagerLayout;
    }

    @Override
    public View getOperationView() {
        return this.operationLayout;
    }

    @Override
    public EasyAdapter getTopPriceAdapter() {
        // Null until setTopPriceList has run; getNewCoinAdapter below likewise returns null until
        // setNewCoinList has run.
        return this.firstListAdapter;
    }

    @Override
    public EasyAdapter getNewCoinAdapter() {
        return this.secondListAdapter;
    }

    @Override
    public void showNotices(List<CloudNoticeItem> notices) {

        // A null or empty list hides the ticker. The copy into a List<BaseTopNotice> is needed
        // because setDatas takes the base type and Java generics do not accept a
        // List<CloudNoticeItem> there, while addAll takes the subtype elements.
        if (noticeLayout != null && notices != null && notices.size() > 0) {
            List<BaseTopNotice> list = new ArrayList<>();
            list.addAll(notices);
            noticeLayout.setVisibility(View.VISIBLE);
            noticeLayout.setDatas(list);
        } else {
            noticeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public RollPagerView getBannerPager() {
        return this.rollViewPager;
    }

    @Override
    public RollPagerView getOperationPager() {
        return this.operationRollPager;
    }

    @Override
    public void setBannerCount(int count) {
        // For example, a count of 1 hides the hint dots, 3 shows them, and 0 hides them as well.
        this.rollHintView.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setSpotNetAsset(String value) {
        String cny;
        // "--" is the no-data marker: it is shown as is, the CNY view gets formatBalanceTotal of
        // "--", and both caches keep their old values. value must not be null, since equals is
        // called on it.
        if (value.equals("--")) {
            exchangeBalanceView.setText(value);
            cny = CurrencyPricing.formatBalanceTotal(getContext(), "--");
            exchangeBalanceCnyView.setText(cny);
        } else {
            // The display value is formatted with formatSignificant(12, 8) and cached, while the
            // CNY total comes from the raw value after it is passed through formatAmountOrRaw for
            // btcusdt under TradeType.PRO.
            exchangeBalanceValue = NumberUtils.formatSignificant(value, 12, 8);
            value = CurrencyPricing.formatAmountOrRaw(value, "btcusdt", TradeType.PRO);
            cny = CurrencyPricing.formatBalanceTotal(getContext(), value);
            exchangeBalanceCnyValue = cny;

            // When balances are masked, the real numbers are still cached above but both views get
            // mask text, so a later toggle can restore them.
            if (balanceVisible) {
                exchangeBalanceView.setText(exchangeBalanceValue);
            } else {
                balanceHideText = getActivity().getResources().getString(R.string.balance_hide_star);
                cny = CurrencyPricing.formatBalanceTotal(getContext(), balanceHideText);
                exchangeBalanceView.setText(balanceHideText);
            }
            exchangeBalanceCnyView.setText(cny);
        }
    }

    @Override
    public void setMarginNetAsset(String value) {
        String cny;
        if (value.equals("--")) {
            marginBalanceView.setText(value);
            cny = CurrencyPricing.formatBalanceTotal(getContext(), "--");
            marginBalanceCnyView.setText(cny);
        } else {

            marginBalanceValue = NumberUtils.formatSignificant(value, 12, 8);
            value = CurrencyPricing.formatAmountOrRaw(value, "btcusdt", TradeType.PRO);
            cny = CurrencyPricing.formatBalanceTotal(getContext(), value);
            marginBalanceCnyValue = cny;

            if (balanceVisible) {
                marginBalanceView.setText(marginBalanceValue);
            } else {
                balanceHideText = getActivity().getResources().getString(R.string.balance_hide_star);
                cny = CurrencyPricing.formatBalanceTotal(getContext(), balanceHideText);
                marginBalanceView.setText(balanceHideText);
            }
            marginBalanceCnyView.setText(cny);
        }
    }

    @Override
    public void setLegalNetAsset(String value) {
        String cny;
        if (value.equals("--")) {
            legalBalanceView.setText(value);
            cny = CurrencyPricing.formatBalanceTotal(getContext(), "--");
            legalBalanceCnyView.setText(cny);
        } else {

            legalBalanceValue = NumberUtils.formatSignificant(value, 12, 8);
            value = CurrencyPricing.formatAmountOrRaw(value, "btcusdt", TradeType.PRO);
            cny = CurrencyPricing.formatBalanceTotal(getContext(), value);
            legalBalanceCnyValue = cny;

            if (balanceVisible) {
                legalBalanceView.setText(legalBalanceValue);
            } else {
                balanceHideText = getActivity().getResources().getString(R.string.balance_hide_star);
                cny = CurrencyPricing.formatBalanceTotal(getContext(), balanceHideText);
                legalBalanceView.setText(balanceHideText);
            }
            legalBalanceCnyView.setText(cny);
        }
    }

    @Override
    public void onAccountChanged() {
        // All four value views get the crossbar string, and all four CNY views get the total
        // formatted from "--".
        String value = getString(R.string.global_crossbar);
        String cny = CurrencyPricing.formatBalanceTotal(getContext(), "--");
        exchangeBalanceView.setText(value);
        exchangeBalanceCnyView.setText(cny);

        marginBalanceView.setText(value);
        marginBalanceCnyView.setText(cny);

        hadaxBalanceView.setText(value);
        hadaxBalanceCnyView.setText(cny);

        legalBalanceView.setText(value);
        legalBalanceCnyView.setText(cny);
    }

    @Override
    public void onTokenExpired() {
        // Switches the header to the logged-out area before clearing the balances.
        this.noLoginArea.setVisibility(View.VISIBLE);
        this.loginArea.setVisibility(View.GONE);
        this.onAccountChanged();
    }

    @Override
    public void refreshAssets() {
        // The margin row and both dividers follow isLegalEnabled; the legal row is then
        // repositioned, and divider3 is finally hidden whenever getEnabled is false, so it stays
        // visible only when both flags are true.
        this.marginActionView.setVisibility(AppConfigUtil.isLegalEnabled() ? View.VISIBLE : View.GONE);
        this.divider3View.setVisibility(AppConfigUtil.isLegalEnabled() ? View.VISIBLE : View.GONE);
        this.divider2View.setVisibility(AppConfigUtil.isLegalEnabled() ? View.VISIBLE : View.GONE);

        // 只有margin不显示的时候，才currency显示
        if (!AppConfigUtil.isLegalEnabled()) {

            // Fresh layout params replace the row's old rules, so only the two rules added here
            // apply, with full width and wrapped height; with the flag off the row sits below
            // divider and right of dividerV.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                    , ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.BELOW, R.id.divider);
            params.addRule(RelativeLayout.RIGHT_OF, R.id.dividerV);
            this.legalActionView.setLayoutParams(params);
        } else {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                    , ViewGroup.LayoutParams.WRAP_CONTENT);
            // With the flag on, the row sits below divider2 and left of divider3.
            params.addRule(RelativeLayout.BELOW, R.id.divider2);
            params.addRule(RelativeLayout.LEFT_OF, R.id.divider3);
            this.legalActionView.setLayoutParams(params);
        }

        if (!AppConfigUtil.getEnabled()) {
            this.divider3View.setVisibility(View.GONE);
        }
    }

    @Override
    public void setCountry(String code) {
        this.cloudCoinSymbol = code;

        // TextUtils.isEmpty treats null and "" alike, so either one hides the fiat entry; a
        // non-empty code is substituted into both the title and the documents format strings.
        if (!TextUtils.isEmpty(code)) {
            this.fiatLayoutView.setVisibility(View.VISIBLE);
            this.fiatTitleView.setText(String.format(getResources().getString(R.string.cloud_recharge_entrance_title), code));
            this.fiatSubtitleView.setText(String.format(getResources().getString(R.string.cloud_recharge_entrance_documents), code));
        } else {
            this.fiatLayoutView.setVisibility(View.GONE);

            // widen the OTC subtitle while the fiat entrance is hidden
            ViewGroup.LayoutParams layoutParams = otcSubtitleView.getLayoutParams();
            layoutParams.width = ScreenUtils.dpToPx(200.0F);
            otcSubtitleView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void call(Object o) {
        // The argument is cast to View, so only views may be passed to this callback.
        View view = (View) o;

        handleFuncClick(view);
    }

    public void handleFuncClick(View view) {
        // Only index_fiat_layout is handled and other ids fall through. A logged-in user opens the
        // cloud service for cloudCoinSymbol, with 0 as the second argument, only when isAvailable
        // is true and otherwise nothing happens; a logged-out user is routed to login with both
        // JumpTarget intents on the home tab.
        switch (view.getId()) {

            case R.id.index_fiat_layout:
                Analytics.onEvent(getActivity(), "fiatDeposit");
                if (AccountHelper.getInstance().isLogin()) {
                    if (CloudServiceHelper.getInstance().isAvailable(getActivity(), this.cloudCoinSymbol)) {
                        CloudServiceHelper.getInstance().open(getActivity(), 0, this.cloudCoinSymbol);
                    }
                } else {
                    LoginNavigator.getInstance().routeLogin(getActivity(), new JumpTarget(
                            new Intent(TabKeys.homeKey),
                            new Intent(TabKeys.homeKey)));
                }
                break;

            default:
                break;
        }
    }
}
