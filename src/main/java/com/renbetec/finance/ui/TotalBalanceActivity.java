/*
 * Shows the user's total assets as two linked pagers: a header pager with one summary card per
 * account kind and a main pager with one list per kind, plus a tab strip that appears once the app
 * bar is collapsed. A TotalBalancePresenter drives the screen through the TotalBalanceView
 * callbacks. It installs the list adapters, calls setTabIndex to build the pages, stores each
 * card's data through setData, and calls refresh or notifyChanged to redraw. Cards, indicators,
 * tabs and main pages share one order (margin, exchange, legal, hadax, with the optional ones
 * depending on presenter flags), so one position picks the same kind everywhere. The search
 * keyword, the hide-zero flag and the masking flag are kept here and read back by the presenter,
 * and each change asks it to refresh its lists.
 */
package com.renbetec.finance.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.renbetec.R;
import com.renbetec.adapter.ViewPagerAdapter;
import com.renbetec.account.entity.BaseAssetTotal;
import com.renbetec.account.entity.LegalDataTotal;
import com.renbetec.app.BaseActivity;
import com.renbetec.baselib.adapter.recyclerview.EasyAdapter;
import com.renbetec.baselib.util.NumberUtils;
import com.renbetec.baselib.util.ScreenUtils;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.mvp.MvpView;
import com.renbetec.currencyconfig.pricing.AppConfigUtil;
import com.renbetec.currencyconfig.pricing.CurrencyPricing;
import com.renbetec.finance.analytics.FinanceClickTracker;
import com.renbetec.finance.bean.BalanceDetailInfo;
import com.renbetec.finance.bean.LegalDetailInfo;
import com.renbetec.finance.bean.MarginBalanceDetailInfo;
import com.renbetec.finance.presenter.TotalBalancePresenter;
import com.renbetec.otc.helper.CoinCache;
import com.renbetec.otc.repository.OtcRemoteApi;
import com.renbetec.trade.bean.TradeType;
import com.renbetec.utils.UserConfig;
import com.renbetec.view.DialogUtils;
import com.renbetec.view.LoadingLayout;
import com.renbetec.view.collapsingtoolbarlayout.CollapsingToolbarLayout;
import com.renbetec.view.rv.VerticalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 全部资产
 */
@Route(path = "/account/balance")
public class TotalBalanceActivity extends BaseActivity implements View.OnClickListener, TotalBalancePresenter.TotalBalanceView {
    private EditText searchEdit;
    private ImageView searchClear;
    private Drawable hideIconUnselected;
    private Drawable hideIconSelected;
    /**
     * balanceVisible is overwritten from UserConfig in initViews, and when false every amount is
     * replaced by the masking string. hideZeroEnabled starts true and the presenter reads it
     * through isHideZeroAssets.
     */
    private boolean balanceVisible = true, hideZeroEnabled = true;
    private LoadingLayout loadingLayout;
    private View exchangeHeaderView;
    private View marginHeaderView;
    private View hadaxHeaderView;
    private View legalHeaderView;
    private MenuItem visibleMenuItem;
    /**
     * Reassigned in setTabIndex, first to the header adapter and then to the main one, so
     * afterwards it refers to the main pager's adapter.
     */
    private ViewPagerAdapter pagerAdapter;
    private View balanceIndicator, marginIndicator, hadaxIndicator;
    private View legalIndicator;
    private AppBarLayout appBarLayout;
    private CoordinatorLayout rootLayout;
    private ViewPager headerPager, mainPager;
    private CollapsingToolbarLayout collapsingToolbar;
    private TextView hideZeroBalanceView, exchangeTab, marginTab, hadaxTab, legalTab;
    private ImageView riskIcon;
    private Toolbar toolbar;
    private RecyclerView balanceList;
    private RecyclerView marginList;
    private RecyclerView hadaxList;
    private RecyclerView legalList;
    /**
     * Holds the value produced by the presenter's toTypeIndex, not a pager position, and
     * toTabIndex turns it back into a position. The initial -1 differs from any selected index, so
     * the first selectTab call always applies.
     */
    private int selectedTabIndex = -1;
    /**
     * headerViews, indicatorViews and tabViews are filled in buildHeaderLists in the same order as
     * the main pages, so one position selects the matching card, indicator bar and tab.
     */
    private final List<View> headerViews = new ArrayList<>();
    /**
     * The last text typed in the search box, handed to the presenter by getSearchKey. It stays
     * null until the first edit.
     */
    private String searchKeyword;
    private final List<View> indicatorViews = new ArrayList<>();
    private final List<TextView> tabViews = new ArrayList<>();
    /**
     * The placeholder and masking strings are loaded from resources on the first bindAssetView
     * call and then reused.
     */
    private String crossbarText, hiddenText;

    @Override
    protected ActivityPresenter createPresenter() {
        // Both factories go through protected methods, so a subclass can override newPresenter and
        // getPresenterView to supply another presenter or view.
        return newPresenter();
    }

    @Override
    protected MvpView createView() {
        return getPresenterView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_total_balance;
    }

    @Override
    protected void initViews() {
        clearWindowBackground();

        hideZeroBalanceView = (TextView) viewFinder.findView(R.id.total_balance_hide_zero_balance);
        riskIcon = (ImageView) viewFinder.findView(R.id.total_balance_risk);
        toolbar = (Toolbar) viewFinder.findView(R.id.total_balance_toolbar);
        appBarLayout = (AppBarLayout) viewFinder.findView(R.id.total_balance_appbar_layout);
        collapsingToolbar = (CollapsingToolbarLayout) viewFinder.findView(R.id.total_balance_collapsing_toolbar);
        // An empty title keeps the collapsing toolbar from drawing any text.
        collapsingToolbar.setTitle("");
        setupToolbar(toolbar, "", true);

        loadingLayout = (LoadingLayout) viewFinder.findView(R.id.total_balance_loading_layout);
        searchEdit = (EditText) viewFinder.findView(R.id.total_balance_search);
        searchClear = (ImageView) viewFinder.findView(R.id.total_balance_search_clear);
        // Starts hidden because the search box starts empty, and afterTextChanged toggles it from
        // then on.
        searchClear.setVisibility(View.GONE);
        rootLayout = (CoordinatorLayout) viewFinder.findView(R.id.main_content);

        // Restores the masking choice saved by toggleBalanceVisibility, so onCreateOptionsMenu can
        // pick the matching icon.
        balanceVisible = UserConfig.getInstance().isAssetShow();

        // Views are only looked up here. They are ordered into the lists and pagers later, in
        // setTabIndex, once the presenter's feature flags decide which kinds exist.
        findIndicatorViews();
        initHeaderViews();
        findTabViews();
        initMainViews();
        gIOignoreView(rootLayout);
    }

    private void initMainViews() {
        initRecyclerViews();
        mainPager = (ViewPager) viewFinder.findView(R.id.total_balance_viewpager);
    }

    private void findIndicatorViews() {
        marginIndicator = viewFinder.findView(R.id.total_balance_indicator_margin);
        balanceIndicator = viewFinder.findView(R.id.total_balance_indicator_balance);
        hadaxIndicator = viewFinder.findView(R.id.total_balance_indicator_hadax);
        legalIndicator = viewFinder.findView(R.id.total_balance_indicator_legal);
    }

    private void findTabViews() {
        exchangeTab = (TextView) viewFinder.findView(R.id.total_balance_toolbar_exchange);
        marginTab = (TextView) viewFinder.findView(R.id.total_balance_toolbar_margin);
        hadaxTab = (TextView) viewFinder.findView(R.id.total_balance_toolbar_hadax);
        legalTab = (TextView) viewFinder.findView(R.id.total_balance_toolbar_legal);
    }

    /**
     * The exchange tab always follows the given visibility. The margin and hadax tabs change only
     * when their flags are on, and the legal tab is shown only when OTC is on, so a tab for a
     * disabled feature is never made visible.
     */
    private void setTabsVisibility(final int visibility) {
        exchangeTab.setVisibility(visibility);
        if (((TotalBalancePresenter) getPresenter()).isCurrencyFeatureOn()) {
            marginTab.setVisibility(visibility);
        }
        if (((TotalBalancePresenter) getPresenter()).isHadaxEnabled()) {
            hadaxTab.setVisibility(visibility);
        }
        if (visibility == View.GONE) {
            legalTab.setVisibility(visibility);
        } else {
            if (((TotalBalancePresenter) getPresenter()).isOtcEnabled()) {
                legalTab.setVisibility(visibility);
            }
            if (((TotalBalancePresenter) getPresenter()).isCurrencyFeatureOn()) {
                marginTab.setVisibility(visibility);
            }
            if (((TotalBalancePresenter) getPresenter()).isHadaxEnabled()) {
                hadaxTab.setVisibility(visibility);
            }
        }
    }

    /**
     * The tab whose position equals toTabIndex(selectedTabIndex) gets the main text colour, and
     * every other tab gets the secondary colour.
     */
    private void updateTabColors() {
        final int primaryTextColor = ContextCompat.getColor(this, R.color.global_main_text_color);
        final int textColor = ContextCompat.getColor(this, R.color.global_secondary_text_color);
        int tabIndex = ((TotalBalancePresenter) getPresenter()).toTabIndex(selectedTabIndex);
        for (int i = 0, size = tabViews.size(); i < size; i++) {
            tabViews.get(i).setTextColor(i == tabIndex ? primaryTextColor : textColor);
        }
    }

    /**
     * Uses the same matching as updateTabColors, but paints the background of the indicator bars.
     */
    private void updateIndicatorColors() {
        final int primaryTextColor = ContextCompat.getColor(this, R.color.balance_indicator_main_textcolor);
        final int textColor = ContextCompat.getColor(this, R.color.balance_indicator_secondary_textcolor);
        int tabIndex = ((TotalBalancePresenter) getPresenter()).toTabIndex(selectedTabIndex);
        for (int i = 0, size = indicatorViews.size(); i < size; i++) {
            indicatorViews.get(i).setBackgroundColor(i == tabIndex ? primaryTextColor : textColor);
        }
    }

    /**
     * The lists are built in code, not in the layout, because setTabIndex hands them to mainPager
     * as pages. One decoration instance with a 0.5dp divider is shared by all four lists.
     */
    private void initRecyclerViews() {
        balanceList = new RecyclerView(this);
        marginList = new RecyclerView(this);
        hadaxList = new RecyclerView(this);
        legalList = new RecyclerView(this);

        Drawable dividerDrawable = ContextCompat.getDrawable(this, R.drawable.balance_fragment_divider_bg);
        int dividerHeight = ScreenUtils.dpToPx(0.5f);
        VerticalDividerItemDecoration itemDecoration = new VerticalDividerItemDecoration(dividerDrawable, dividerHeight, false, true);

        LinearLayoutManager balanceLayoutManager = new LinearLayoutManager(this);
        balanceLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        LinearLayoutManager hadaxLayoutManager = new LinearLayoutManager(this);
        hadaxLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        LinearLayoutManager marginLayoutManager = new LinearLayoutManager(this);
        marginLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        LinearLayoutManager legalLayoutManager = new LinearLayoutManager(this);
        legalLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        balanceList.setLayoutManager(balanceLayoutManager);
        balanceList.addItemDecoration(itemDecoration);
        hadaxList.setLayoutManager(hadaxLayoutManager);
        hadaxList.addItemDecoration(itemDecoration);
        marginList.setLayoutManager(marginLayoutManager);
        marginList.addItemDecoration(itemDecoration);
        legalList.setLayoutManager(legalLayoutManager);
        legalList.addItemDecoration(itemDecoration);
    }

    /**
     * Each header card is inflated without a parent. It is attached only when setTabIndex passes
     * headerViews to a ViewPagerAdapter, and the 10dp page margin separates neighbouring cards.
     */
    private void initHeaderViews() {
        final LayoutInflater inflater = LayoutInflater.from(this);
        headerPager = (ViewPager) viewFinder.findView(R.id.total_balance_header_viewpager);
        marginHeaderView = inflater.inflate(R.layout.item_total_balance_margin, null);
        exchangeHeaderView = inflater.inflate(R.layout.item_total_balance_exchange, null);
        legalHeaderView = inflater.inflate(R.layout.item_total_balance_legal, null);
        hadaxHeaderView = inflater.inflate(R.layout.item_total_balance_hadax, null);
        headerPager.setPageMargin(ScreenUtils.dpToPx(10.0f));
    }

    @Override
    protected void initData() {
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // An offset of 0 means the app bar is fully expanded with the cards on screen, so
                // the toolbar tabs are hidden. Any scroll away from that shows the tabs and
                // recolours them for the current selection.
                if (verticalOffset == 0) {
                    setTabsVisibility(View.GONE);
                } else {
                    setTabsVisibility(View.VISIBLE);
                    updateTabColors();
                }
            }
        });
        // Retry restarts the presenter's polling.
        loadingLayout.setOnRetryClickListener(v -> ((TotalBalancePresenter) getPresenter()).startPolling());
        hideZeroBalanceView.setClickable(true);
        hideZeroBalanceView.setOnClickListener(this);
        exchangeTab.setClickable(true);
        exchangeTab.setOnClickListener(this);
        marginTab.setClickable(true);
        marginTab.setOnClickListener(this);
        hadaxTab.setClickable(true);
        hadaxTab.setOnClickListener(this);
        legalTab.setClickable(true);
        legalTab.setOnClickListener(this);
        riskIcon.setOnClickListener(this);
        // Every toolbar menu click toggles masking. Returning false leaves the click unconsumed.
        toolbar.setOnMenuItemClickListener(item -> {
            toggleBalanceVisibility();
            FinanceClickTracker.track(this, "hide");
            return false;
        });
        mainPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The page position is converted to the presenter's type index before selectTab
                // stores it, and then the header pager follows to the same position.
                int tabIndex = ((TotalBalancePresenter) getPresenter()).toTypeIndex(position);
                selectTab(tabIndex);
                if (headerPager != null) {
                    headerPager.setCurrentItem(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        headerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The two pagers mirror each other. The back-and-forth stops because ViewPager
                // reports onPageSelected only when its current item actually changes.
                if (mainPager != null) {
                    mainPager.setCurrentItem(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        initSearchListeners();
    }

    private void initSearchListeners() {
        searchClear.setClickable(true);
        searchClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears both the box and the stored keyword before refreshing, so the presenter's
                // next getSearchKey call returns an empty string.
                searchEdit.setText("");
                searchKeyword = "";
                refreshData();
                FinanceClickTracker.track(TotalBalanceActivity.this, "search");
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit stores the keyword and shows the clear button only while there is
                // text. It then refreshes, so filtering follows every keystroke.
                if (s == null) {
                    return;
                }
                searchKeyword = s.toString();
                if (TextUtils.isEmpty(searchKeyword)) {
                    searchClear.setVisibility(View.GONE);
                } else {
                    searchClear.setVisibility(View.VISIBLE);
                }
                refreshData();
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard search key only hides the soft keyboard and refreshes again.
                // Returning true consumes it, while any other action returns false and gets
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                            searchEdit.getWindowToken(), 0);
                    refreshData();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Every search path ends here, and the presenter reads the keyword back through getSearchKey.
     */
    private void refreshData() {
        ((TotalBalancePresenter) getPresenter()).refreshList();
    }

    private void selectTab(final int tabIndex) {
        // Only a real change of tab recolours the tabs and restarts polling, so selecting the tab
        // that is already current does nothing.
        if (selectedTabIndex != tabIndex) {
            selectedTabIndex = tabIndex;
            updateTabColors();
            updateIndicatorColors();
            ((TotalBalancePresenter) getPresenter()).startPolling();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The icon reflects balanceVisible. The item is looked up by id and may be absent, so it
        // is checked before use.
        getMenuInflater().inflate(R.menu.menu_total_balance, menu);
        visibleMenuItem = menu.findItem(R.id.total_balance);
        if (visibleMenuItem != null) {
            if (balanceVisible) {
                visibleMenuItem.setIcon(R.drawable.balance_visible);
            } else {
                visibleMenuItem.setIcon(R.drawable.balance_invisible);
            }
        }
        return true;
    }

    protected TotalBalancePresenter newPresenter() {
        return new TotalBalancePresenter();
    }

    protected TotalBalancePresenter.TotalBalanceView getPresenterView() {
        return this;
    }

    @Override
    public void setBalanceAdapter(EasyAdapter<BalanceDetailInfo> adapter) {
        // Each adapter setter only attaches the presenter's adapter to a list built in
        // initRecyclerViews, so initViews must have run first.
        balanceList.setAdapter(adapter);
    }

    @Override
    public void setHadaxAdapter(EasyAdapter<BalanceDetailInfo> adapter) {
        hadaxList.setAdapter(adapter);
    }

    @Override
    public void setMarginAdapter(EasyAdapter<MarginBalanceDetailInfo> adapter) {
        marginList.setAdapter(adapter);
    }

    @Override
    public void setLegalAdapter(EasyAdapter<LegalDetailInfo> adapter) {
        legalList.setAdapter(adapter);
    }

    @Override
    public LoadingLayout getLoadingLayout() {
        return this.loadingLayout;
    }

    @Override
    public boolean isShowAsset() {
        // Lets the presenter read the masking flag that the header cards also follow.
        return balanceVisible;
    }

    @Override
    public boolean isHideZeroAssets() {
        return hideZeroEnabled;
    }

    @Override
    public void notifyChanged() {
        // Only the main pager's adapter is notified, and that adapter exists only after
        // setTabIndex. Header cards are redrawn separately through refresh or the toggles.
        mainPager.getAdapter().notifyDataSetChanged();
    }

    @Override
    public int getCurrentTab() {
        // Returns the stored type index, not a pager position.
        return selectedTabIndex;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A tab moves the pagers, without animation, to its own page: tabViews holds the
            // shown tabs in the order of the pages.
            case R.id.total_balance_toolbar_exchange:
            case R.id.total_balance_toolbar_margin:
            case R.id.total_balance_toolbar_legal:
            case R.id.total_balance_toolbar_hadax:
                // Example: with margin and hadax off and OTC on, tabViews is [exchange, legal], so
                // tapping the legal tab gives index 1 and both pagers jump to page 1.
                mainPager.setCurrentItem(tabViews.indexOf(v), false);
                headerPager.setCurrentItem(tabViews.indexOf(v), false);
                break;
            case R.id.total_balance_hide_zero_balance:
                FinanceClickTracker.track(this, "hide_small");
                toggleHideZero();
                break;
            case R.id.total_balance_risk:
                FinanceClickTracker.track(this, "hide_small_icon");
                // The risk icon only explains the hide-zero option, in a one-button dialog that
                // simply dismisses.
                DialogUtils.showNewOneButtonDialog(this, null, getString(R.string.balance_hide_zero_content), getString(R.string.balance_hide_zero_positive_btn), (dialog, which) -> {
                        dialog.dismiss();
                    });
                break;
            default:
                break;
        }
    }

    /**
     * When updateAll is true, every card is rebound, because masking affects all of them.
     * Otherwise only the card at the current position is rebound. In both cases the header pager
     * then jumps without animation to that position, which needs headerViews to have been filled
     * by setTabIndex.
     */
    private void updateHeaders(boolean updateAll) {
        int tabIndex = ((TotalBalancePresenter) getPresenter()).toTabIndex(selectedTabIndex);
        if (updateAll) {
            for (final View headerView : headerViews) {
                bindAssetView(headerView);
            }
        } else {
            bindAssetView(headerViews.get(tabIndex));
        }
        headerPager.setCurrentItem(tabIndex, false);
    }

    @Override
    public void setData(int type, Object data) {
        // The data is kept as the card's tag and drawn only on the next bindAssetView, through
        // refresh or a toggle. headerViews must already be built, or get throws
        // IndexOutOfBoundsException.
        int dataIndex = ((TotalBalancePresenter) getPresenter()).toTabIndex(type);
        View view = headerViews.get(dataIndex);
        view.setTag(data);
    }

    /**
     * Fills one card from its tag, and any tag that is not a BaseAssetTotal counts as no data.
     * Each TextView is set only when its text differs, which avoids needless text updates and
     * relayouts.
     */
    private void bindAssetView(final View headerView) {
        if (headerView == null) {
            return;
        }
        BaseAssetTotal assetTotal = null;
        if (headerView.getTag() instanceof BaseAssetTotal) {
            assetTotal = (BaseAssetTotal) headerView.getTag();
        }
        TextView balanceTextView = headerView.findViewById(R.id.total_balance_header_balance);
        TextView cnyTextView = headerView.findViewById(R.id.total_balance_header_cny);
        Resources res = getResources();
        if (crossbarText == null) {
            crossbarText = res.getString(R.string.global_crossbar);
        }
        if (hiddenText == null) {
            hiddenText = res.getString(R.string.balance_hide_star);
        }
        // Only a LegalDataTotal carries a bond line, and that line is always written into
        // legalHeaderView.
        if (assetTotal instanceof LegalDataTotal) {
            TextView bondTextView = legalHeaderView.findViewById(R.id.total_balance_header_bond);
            LegalDataTotal legal = (LegalDataTotal) assetTotal;
            if (legal == null) {
                CharSequence oldText = bondTextView.getText();
                if (oldText != null && oldText.equals(crossbarText)) {
                    // NO NEED UPDATE
                } else {
                    bondTextView.setText(String.format(res.getString(R.string.balance_legal_bond), crossbarText));
                }
            } else {
                // The borrowed total goes through NumberUtils.truncateDown with scale 0. An empty
                // result becomes "0" while amounts are shown, and the masking string replaces it
                // while they are hidden.
                String totalBurrow = NumberUtils.truncateDown(String.valueOf(legal.getTotalBurrow()), 0);
                if (balanceVisible) {
                    if (TextUtils.isEmpty(totalBurrow)) {
                        totalBurrow = "0";
                    }
                } else {
                    totalBurrow = hiddenText;
                }
                CharSequence oldText = bondTextView.getText();
                if (oldText != null && oldText.equals(totalBurrow)) {
                    // NO NEED UPDATE
                } else {
                    bondTextView.setText(String.format(res.getString(R.string.balance_legal_bond), totalBurrow));
                }
            }
        }
        // Without data the balance is the placeholder. Otherwise the net asset is turned into a
        // string with String.valueOf.
        String balance = assetTotal == null ? crossbarText : String.valueOf(assetTotal.getNetAsset());
        String cnyBalance, balanceStr;
        if (TextUtils.isEmpty(balance)) {
            balanceStr = crossbarText;
            cnyBalance = CurrencyPricing.formatBalanceTotal(getApplicationContext(), balanceStr);
        } else if (balanceVisible) {
            // A visible amount is formatted with formatSignificant for the main line. The
            // converted line is built from the raw net asset, passed to CurrencyPricing with the
            // "btcusdt" symbol and TradeType.PRO and then to formatBalanceTotal.
            balanceStr = NumberUtils.formatSignificant(balance, 12, 8);
            String usdtAmountStr = CurrencyPricing.formatAmountOrRaw(balance, "btcusdt", TradeType.PRO);
            cnyBalance = CurrencyPricing.formatBalanceTotal(getApplicationContext(), usdtAmountStr);
        } else {
            // A hidden amount uses the masking string for both lines, so no figure is shown.
            balanceStr = hiddenText;
            cnyBalance = CurrencyPricing.formatBalanceTotal(getApplicationContext(), balanceStr);
        }
        CharSequence oldText = cnyTextView.getText();
        if (oldText != null && oldText.equals(cnyBalance)) {
            // NO NEED UPDATE
        } else {
            cnyTextView.setText(cnyBalance);
        }
        oldText = balanceTextView.getText();
        if (oldText != null && oldText.equals(balanceStr)) {
            // NO NEED UPDATE
        } else {
            balanceTextView.setText(balanceStr);
        }
    }

    @Override
    public void refresh() {
        // Only the current card is rebound here, not every card.
        updateHeaders(false);
        final Object data = exchangeHeaderView == null ? null : exchangeHeaderView.getTag();
        if (data instanceof BaseAssetTotal) {
            // The presenter decides from the exchange card's data whether to show the guide
            // dialog. Its second button opens public OTC ads for the btc coin id and then
            // dismisses.
            if (((TotalBalancePresenter) getPresenter()).isShowGuide((BaseAssetTotal) data)) {
                DialogUtils.showBalanceExchangeDialog(this, (dialog, which) -> {
                    dialog.dismiss();
                }, (dialog, which) -> {
                    OtcRemoteApi.openPublicAdsForCoin(TotalBalanceActivity.this, CoinCache.getCoinId("btc"));
                    dialog.dismiss();
                });
            }
        }
    }

    /**
     * Uses a fixed order of margin, exchange, legal, hadax, where the three optional kinds depend
     * on the presenter's flags. Example: all flags on gives positions 0 margin, 1 exchange, 2
     * legal, 3 hadax, while only OTC on gives 0 exchange, 1 legal.
     */
    private void buildHeaderLists() {
        boolean enabledLegal = ((TotalBalancePresenter) getPresenter()).isOtcEnabled();
        boolean enabledMargin = ((TotalBalancePresenter) getPresenter()).isCurrencyFeatureOn();
        boolean enabledHadax = ((TotalBalancePresenter) getPresenter()).isHadaxEnabled();
        if (enabledMargin) {
            headerViews.add(marginHeaderView);
        }
        headerViews.add(exchangeHeaderView);
        if (enabledLegal) {
            headerViews.add(legalHeaderView);
        }
        if (enabledHadax) {
            headerViews.add(hadaxHeaderView);
        }
        if (enabledMargin) {
            indicatorViews.add(marginIndicator);
        }
        indicatorViews.add(balanceIndicator);
        if (enabledLegal) {
            indicatorViews.add(legalIndicator);
        }
        if (enabledHadax) {
            indicatorViews.add(hadaxIndicator);
        }
        if (enabledMargin) {
            tabViews.add(marginTab);
        }
        tabViews.add(exchangeTab);
        if (enabledLegal) {
            tabViews.add(legalTab);
        }
        if (enabledHadax) {
            tabViews.add(hadaxTab);
        }
    }

    @Override
    public void setTabIndex(int tabIndex) {
        // Indicators for disabled features are hidden because they are left out of indicatorViews,
        // so updateIndicatorColors never touches them.
        if (!((TotalBalancePresenter) getPresenter()).isOtcEnabled()) {
            legalIndicator.setVisibility(View.GONE);
        }
        if (!((TotalBalancePresenter) getPresenter()).isCurrencyFeatureOn()) {
            marginIndicator.setVisibility(View.GONE);
        }
        if (!((TotalBalancePresenter) getPresenter()).isHadaxEnabled()) {
            hadaxIndicator.setVisibility(View.GONE);
        }
        buildHeaderLists();

        // Each header page takes 96% of the pager width, so part of the neighbouring card shows
        // beside the current one.
        pagerAdapter = new ViewPagerAdapter(headerViews) {
            @Override
            public float getPageWidth(int position) {
                return 0.96f;
            }
        };
        headerPager.setAdapter(pagerAdapter);

        // Follows the same order as buildHeaderLists, so position n is the same kind in both
        // pagers.
        List<View> mainViews = new ArrayList<>();
        if (((TotalBalancePresenter) getPresenter()).isCurrencyFeatureOn()) {
            mainViews.add(marginList);
        }
        mainViews.add(balanceList);
        if (((TotalBalancePresenter) getPresenter()).isOtcEnabled()) {
            mainViews.add(legalList);
        }
        if (((TotalBalancePresenter) getPresenter()).isHadaxEnabled()) {
            mainViews.add(hadaxList);
        }
        pagerAdapter = new ViewPagerAdapter(mainViews);
        mainPager.setAdapter(pagerAdapter);

        // Indicator colours can only be set once indicatorViews has been filled.
        updateIndicatorColors();

        // The presenter's requested tab is turned into a position and shown without animation.
        // selectTab then stores it, recolours and starts polling, unless an earlier page change
        // already selected the same tab.
        int position = ((TotalBalancePresenter) getPresenter()).toTabIndex(tabIndex);
        mainPager.setCurrentItem(position, false);
        selectTab(tabIndex);

    }

    @Override
    public String getSearchKey() {
        return searchKeyword;
    }

    /**
     * Masking applies to every header, so all of them are rebound, and the list is refreshed so
     * its rows follow. The choice is saved to UserConfig and read back in initViews.
     */
    private void toggleBalanceVisibility() {
        balanceVisible = !balanceVisible;
        updateHeaders(true);
        if (visibleMenuItem != null) {
            if (balanceVisible) {
                visibleMenuItem.setIcon(R.drawable.balance_visible);
            } else {
                visibleMenuItem.setIcon(R.drawable.balance_invisible);
            }
        }
        ((TotalBalancePresenter) getPresenter()).refreshList();
        UserConfig.getInstance().setAssetShow(balanceVisible);
    }

    /**
     * Flips the flag that the presenter reads through isHideZeroAssets and swaps the icon. Each
     * icon is loaded once and given bounds from its minimum size, because setCompoundDrawables
     * draws nothing without bounds.
     */
    private void toggleHideZero() {
        hideZeroEnabled = !hideZeroEnabled;
        Drawable drawable;
        if (hideZeroEnabled) {
            if (hideIconUnselected == null) {
                hideIconUnselected = ContextCompat.getDrawable(this, R.drawable.balance_hide_unselected);
                hideIconUnselected.setBounds(0, 0, hideIconUnselected.getMinimumWidth(), hideIconUnselected.getMinimumHeight());
            }
            drawable  = hideIconUnselected;
        }else {
            if (hideIconSelected == null) {
                hideIconSelected = ContextCompat.getDrawable(this, R.drawable.balance_hide_selected);
                hideIconSelected.setBounds(0, 0, hideIconSelected.getMinimumWidth(), hideIconSelected.getMinimumHeight());
            }
            drawable  = hideIconSelected;
        }

        // refreshList lets the presenter rebuild its lists under the new flag.
        hideZeroBalanceView.setCompoundDrawables(drawable, null, null, null);
        ((TotalBalancePresenter) getPresenter()).refreshList();
    }
}
