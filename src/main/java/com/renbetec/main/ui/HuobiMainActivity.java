/*
 * Runs the main screen: a bottom tab bar whose tab changes start other screens through TabKeys
 * intents, a header of actions on the current symbol, and a left drawer that lists market symbols
 * under indicator tabs. The activity is the passive view of HuobiMainPresenter. Clicks are
 * forwarded to the presenter, which reports back through the MainView methods such as
 * setTabTitles, setDrawerTabPosition, setCollected and checkTab. currentTabId decides analytics,
 * header visibility and refresh on resume. The last drawer tab for each trade type is kept in
 * preferences. initViews must run before initData, because the listeners use the views it finds.
 */
package com.renbetec.main.ui;

import org.greenrobot.eventbus.EventBus;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.renbetec.R;
import com.renbetec.account.config.AccountEvent;
import com.renbetec.app.BaseActivity;
import com.renbetec.baselib.config2.TabKeys;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.mvp.MvpView;
import com.renbetec.baselib.util.Logger;
import com.renbetec.baselib.util.PrefUtil;
import com.renbetec.baselib.util.ScreenUtils;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.currencyconfig.pricing.AppConfigUtil;
import com.renbetec.finance.ui.LoanSymbolDetailActivity;
import com.renbetec.login.bean.JumpTarget;
import com.renbetec.login.bean.LoginRequest;
import com.renbetec.login.exit.ExitConfirmHelper;
import com.renbetec.login.nav.LoginNavigator;
import com.renbetec.main.analytics.MainTracker;
import com.renbetec.main.presenter.HuobiMainPresenter;
import com.renbetec.statistics.EventLogger;
import com.renbetec.trade.bean.TradeType;
import com.renbetec.trade.ui.BackPressHandler;
import com.renbetec.trade.ui.BooleanCallback;
import com.renbetec.utils.LoginState;
import com.renbetec.utils.NightModeManager;
import com.renbetec.utils.StartupHelper;
import com.renbetec.view.LoadingLayout;
import com.renbetec.view.rv.VerticalDividerItemDecoration;

import java.io.Serializable;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

@Route(path = "/main/page")
public class HuobiMainActivity extends BaseActivity implements HuobiMainPresenter.MainView {
    private RadioGroup tabGroup;
    /**
     * Resource id of the checked bottom tab, or 0 before any check. Android resource ids are
     * nonzero, so the first real check is never treated as a repeat.
     */
    private int currentTabId;
    private RadioButton marketTab;
    private RadioButton ccTab;
    private TextView titleTag;
    private MagicIndicator marketIndicator;
    private ImageView transferIcon;
    private ImageView collectionIcon;
    private ImageView rightIcon;
    private ImageView drawerCloseIcon;
    private TextView radioTitle;
    private TextView hadaxTab;
    private TextView proTab;
    private DrawerLayout drawerLayout;
    private RecyclerView drawerRecycler;
    private LoadingLayout drawerLoading;
    /**
     * True while the drawer is neither dragging nor settling. onDrawerStateChanged updates it, and
     * the presenter reads it through isDrawerIdle.
     */
    private boolean drawerIdle;
    /**
     * Optional hook set from outside. When it returns true the back press is consumed; otherwise
     * the exit confirmation is shown.
     */
    private BackPressHandler backHandler;
    /**
     * Optional callback that receives onToggle(false) each time the header title is tapped, before
     * the drawer may open.
     */
    private BooleanCallback drawerController;

    private AlertDialog dialog = null;
    private RelativeLayout topLayout;

    public HuobiMainActivity() {
        currentTabId = 0;
        drawerIdle = true;
    }

    /**
     * Delegates to getViewInterface so a subclass can supply another view.
     */
    @Override
    protected MvpView createView() {
        return getViewInterface();
    }

    /**
     * Delegates to buildPresenter. Code throughout casts getPresenter() to HuobiMainPresenter, so
     * any override must still return that type.
     */
    @Override
    protected ActivityPresenter createPresenter() {
        return buildPresenter();
    }

    @Override
    protected void initViews() {
        clearWindowBackground();

        tabGroup = (RadioGroup) viewFinder.findView(R.id.main_tab);
        marketTab = (RadioButton) viewFinder.findView(R.id.main_market_tab);
        ccTab = (RadioButton) viewFinder.findView(R.id.main_cc_tab);
        topLayout = (RelativeLayout) viewFinder.findView(R.id.layout_head_top);
        radioTitle = (TextView) viewFinder.findView(R.id.head_radio_title);
        titleTag = (TextView) viewFinder.findView(R.id.head_title_tag);
        transferIcon = (ImageView) viewFinder.findView(R.id.head_transfer_iv);
        collectionIcon = (ImageView) viewFinder.findView(R.id.collection_iv);
        rightIcon = (ImageView) viewFinder.findView(R.id.head_right_img);

        drawerCloseIcon = (ImageView) viewFinder.findView(R.id.trade_drawer_close_iv);
        proTab = (TextView) viewFinder.findView(R.id.market_pro_tv_drawer);
        hadaxTab = (TextView) viewFinder.findView(R.id.market_hadax_tv_drawer);
        drawerLayout = (DrawerLayout) viewFinder.findView(R.id.trade_drawer);
        marketIndicator = (MagicIndicator) viewFinder.findView(R.id.trade_drawer_tab);
        // Locked closed means the user cannot swipe the drawer open. Only the programmatic
        // openDrawer call from the title click opens it.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLoading = (LoadingLayout) viewFinder.findView(R.id.trade_drawer_loading);
        drawerRecycler = (RecyclerView) viewFinder.findView(R.id.trade_drawer_rv);

        drawerRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // The empty view is inflated without a parent and handed to the loading layout. It stays
        // hidden until showEmpty.
        View emptyView = LayoutInflater.from(this).inflate(R.layout.collection_empty_view, null);
        drawerLoading.setEmptyView(emptyView);
        emptyView.setVisibility(View.GONE);

        // Draws a half-dp divider between drawer rows.
        drawerRecycler.addItemDecoration(new VerticalDividerItemDecoration(
                ContextCompat.getDrawable(this, R.color.global_divider_color),
                ScreenUtils.dpToPx(0.5f), true
        ));
        Logger.debug(HuobiMainActivity.class.getSimpleName(), "onCreate");
    }

    @Override
    public void setMarginTabVisible(boolean show) {
        viewFinder.findView(R.id.main_margin_tab)
                .setVisibility(show ? View.VISIBLE : View.GONE);

        // hadaxTab is hidden on every call, whatever show is.
        hadaxTab.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the margin and cc tabs show the symbol header, so only they ask the presenter for
        // the collection state. Other tabs reset the star to its unselected image.
        if (currentTabId == R.id.main_margin_tab || currentTabId == R.id.main_cc_tab) {
            ((HuobiMainPresenter) getPresenter()).refreshCollectionState();
        } else {
            setCollected(false);
        }
        // The new-tips badge follows login state each time the screen resumes.
        setNewTipsVisible(LoginState.isLoggedIn());
    }

    protected HuobiMainPresenter buildPresenter() {
        return new HuobiMainPresenter();
    }

    protected HuobiMainPresenter.MainView getViewInterface() {
        return this;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initData() {
        tabGroup.setOnCheckedChangeListener(tabCheckListener);
        // The drawer opens only when the presenter holds a non-empty symbol, but the click is
        // tracked either way.
        radioTitle.setOnClickListener(v -> {
            if (drawerController != null) {
                drawerController.onToggle(false);
            }
            if (!TextUtils.isEmpty(((HuobiMainPresenter) getPresenter()).getSymbol())) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
            trackClick("sidebar_open");
        });
        // With no symbol, a toast is shown and nothing else happens. Otherwise LoginNavigator gets
        // a JumpTarget that pairs the loan detail intent for the symbol with the margin tab
        // intent.
        transferIcon.setOnClickListener(v -> {
            trackClick("margin_account");
            if (TextUtils.isEmpty(((HuobiMainPresenter) getPresenter()).getSymbol())) {
                ToastUtils.showCustomShort(this, R.string.string_no_code);
                return;
            }
            Intent actualIntent = new Intent(this, LoanSymbolDetailActivity.class)
                    .putExtra("symbol", ((HuobiMainPresenter) getPresenter()).getSymbol());
            LoginNavigator.routeLogin(this, new JumpTarget(actualIntent, new Intent(TabKeys.marginKey)));
        });
        // An empty symbol shows a toast and skips tracking. The star animation plays before the
        // presenter is asked to toggle the collection.
        collectionIcon.setOnClickListener(v -> {
            if (TextUtils.isEmpty(((HuobiMainPresenter) getPresenter()).getSymbol())) {
                ToastUtils.showCustomShort(this, R.string.string_no_code);
                return;
            }
            trackClick("favorite");
            playCollectionAnimation();
            ((HuobiMainPresenter) getPresenter()).toggleCollection();
        });
        rightIcon.setOnClickListener(v -> {
            ((HuobiMainPresenter) getPresenter()).openKLine();
            trackClick("KLine");
        });
        drawerCloseIcon.setOnClickListener(v -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            ((HuobiMainPresenter) getPresenter()).stopDrawerUpdates();
            trackClick("sidebar_close");
        });
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Every slide callback clears the presenter's drawer tabs and detaches the
                // navigator. The indicator stays empty until setTabTitles attaches a new one.
                resetMarketIndicator();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                Logger.debug("onDrawerOpened");
                // Stays 0 for a trade type other than PRO or HADAX. Each of those two types reads
                // its own saved index, so each drawer tab list remembers its own last position.
                int lastIndex = 0;
                if (TradeType.PRO == ((HuobiMainPresenter) getPresenter()).getTradeType()) {
                    lastIndex = PrefUtil.getInt("user_config", "config_home_market_index");
                    highlightProTab();
                } else if (TradeType.HADAX == ((HuobiMainPresenter) getPresenter()).getTradeType()) {
                    lastIndex = PrefUtil.getInt("user_config", "config_home_market_hadax_index");
                    highlightHadaxTab();
                }
                ((HuobiMainPresenter) getPresenter()).selectDrawerTab(lastIndex, true);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                Logger.debug("onDrawerClosed");
                ((HuobiMainPresenter) getPresenter()).stopDrawerUpdates();
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                // Any state other than STATE_IDLE, such as dragging or settling, makes drawerIdle
                // false.
                drawerIdle = newState == DrawerLayout.STATE_IDLE;
            }
        });
        drawerLoading.setOnRetryClickListener(v -> ((HuobiMainPresenter) getPresenter()).retryLoad());
        // Switching to PRO resets the indicator first and stops drawer updates before the saved
        // index is selected, so the new selection starts from cleared tabs. The HADAX switch below
        // follows the same order with its own preference key.
        proTab.setOnClickListener(v -> {
            ((HuobiMainPresenter) getPresenter()).setTradeType(TradeType.PRO);
            resetMarketIndicator();
            int lastIndex = PrefUtil.getInt("user_config", "config_home_market_index");
            highlightProTab();
            ((HuobiMainPresenter) getPresenter()).stopDrawerUpdates();
            ((HuobiMainPresenter) getPresenter()).selectDrawerTab(lastIndex, true);
        });
        hadaxTab.setOnClickListener(v -> {
            ((HuobiMainPresenter) getPresenter()).setTradeType(TradeType.HADAX);
            resetMarketIndicator();
            int lastIndex = PrefUtil.getInt("user_config", "config_home_market_hadax_index");
            highlightHadaxTab();
            ((HuobiMainPresenter) getPresenter()).stopDrawerUpdates();
            ((HuobiMainPresenter) getPresenter()).selectDrawerTab(lastIndex, true);
        });
    }

    /**
     * Only the cc and margin tabs log events; any other tab logs nothing. For example, with
     * currentTabId set to main_cc_tab, the target "favorite" logs "app_crypto_click" with
     * "favorite".
     */
    private void trackClick(String target) {
        if (currentTabId == R.id.main_cc_tab) {
            EventLogger.logButtonEvent(this, "app_crypto_click", target);
        } else if (currentTabId == R.id.main_margin_tab) {
            EventLogger.logButtonEvent(this, "app_margin_click", target);
        }
    }

    /**
     * Both halves are needed: the presenter drops its tab data and the indicator drops its
     * navigator, so no stale titles stay visible.
     */
    private void resetMarketIndicator() {
        ((HuobiMainPresenter) getPresenter()).clearDrawerTabs();
        marketIndicator.setNavigator(null);
    }

    private void highlightProTab() {
        proTab.setTextColor(ContextCompat.getColor(HuobiMainActivity.this, R.color.global_jump_btn_color));
        hadaxTab.setTextColor(ContextCompat.getColor(HuobiMainActivity.this, R.color.global_secondary_text_color));
    }

    private void highlightHadaxTab() {
        proTab.setTextColor(ContextCompat.getColor(HuobiMainActivity.this, R.color.global_secondary_text_color));
        hadaxTab.setTextColor(ContextCompat.getColor(HuobiMainActivity.this, R.color.global_jump_btn_color));
    }

    /**
     * A repeat of the current id returns at once, so re-checking the same tab starts nothing.
     * currentTabId is updated before navigation, so analytics and onResume already see the new
     * tab.
     */
    private RadioGroup.OnCheckedChangeListener tabCheckListener = (group, checkedId) -> {
        if (currentTabId == checkedId) {
            return;
        }
        currentTabId = checkedId;
        switch (currentTabId) {
            case R.id.main_home_tab: {
                MainTracker.track(HuobiMainActivity.this, "home");
                startActivity(new Intent(TabKeys.homeKey));
            }
            break;
            case R.id.main_market_tab: {
                MainTracker.track(HuobiMainActivity.this, "market");
                startActivity(new Intent(TabKeys.marketsKey));
            }
            break;
            case R.id.main_margin_tab: {
                MainTracker.track(HuobiMainActivity.this, "margin");
                startActivity(new Intent(TabKeys.marginKey));
            }
            break;
            case R.id.main_cc_tab: {
                MainTracker.track(HuobiMainActivity.this, "crypto");
                startActivity(new Intent(TabKeys.proKey));

            }
            break;
            case R.id.main_account_tab:
                MainTracker.track(HuobiMainActivity.this, "my");
                startActivity(new Intent(TabKeys.accountKey));
                break;
            // Any other id, such as main_balance_tab, goes through the login route.
            // TabFragmentTarget.show then starts the matching screen.
            default:
                LoginNavigator.routeLogin(HuobiMainActivity.this, new TabFragmentTarget(checkedId));
                break;
        }
    };

    /**
     * Updates the presenter first, then moves the indicator. A scroll offset of 0 places the line
     * exactly under the tab at position.
     */
    @Override
    public void setDrawerTabPosition(int position) {
        ((HuobiMainPresenter) getPresenter()).updateTabPosition(position);

        marketIndicator.onPageSelected(position);
        marketIndicator.onPageScrolled(position, 0, 0);
    }

    @Override
    public RecyclerView getDrawerRecyclerView() {
        return drawerRecycler;
    }

    @Override
    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    @Override
    public void showLoading() {
        drawerLoading.showLoading();
    }

    @Override
    public void showContent() {
        drawerLoading.showContent();
    }

    @Override
    public void showEmpty() {
        drawerLoading.showEmpty();
    }

    @Override
    public void setTabTitles(final List<String> titles) {
        // Builds a new navigator on each call. When titles is null the count is 0 and no tabs are
        // drawn.
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return titles == null ? 0 : titles.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);

                simplePagerTitleView.setNormalColor(ContextCompat.getColor(context, R.color.global_secondary_text_color));
                simplePagerTitleView.setSelectedColor(ContextCompat.getColor(context, R.color.market_tab_indicator_text_sel_color));
                simplePagerTitleView.setTextSize(14);
                simplePagerTitleView.getPaint().setFakeBoldText(true);
                simplePagerTitleView.setPadding(ScreenUtils.dpToPx(15), 0, ScreenUtils.dpToPx(15), 0);
                // The first title is always shown as given. Its click is tracked as
                // "sidebar_favorite".
                if (index == 0) {
                    simplePagerTitleView.setText(titles.get(index));
                } else {
                    // Configured partition names keep their case; currency names are shown upper-case
                    List<String> tabs = AppConfigUtil.getPartitionNames();
                    // A title that is not a partition name is upper-cased. A title that is a
                    // partition name keeps its case only below index partitionCount + 1. Example:
                    // with partition names ["a", "b"], "a" at index 1 stays "a", while "a" at
                    // index 3 becomes "A".
                    if (!tabs.contains(titles.get(index)) || (tabs.contains(titles.get(index)) && index >= (tabs.size() + 1))) {
                        simplePagerTitleView.setText(titles.get(index).toUpperCase());
                    } else {
                        simplePagerTitleView.setText(titles.get(index));
                    }
                }

                simplePagerTitleView.setClickable(true);
                simplePagerTitleView.setOnClickListener(v -> {
                    // Tapping the tab that is already selected does nothing. Otherwise the index
                    // is saved under the current trade type's key before the presenter selects it,
                    // so the next drawer open restores it.
                    if (((HuobiMainPresenter) getPresenter()).getSelectedTabIndex() != index) {
                        if (TradeType.PRO == ((HuobiMainPresenter) getPresenter()).getTradeType()) {
                            PrefUtil.putInt("user_config", "config_home_market_index", index);
                        } else if (TradeType.HADAX == ((HuobiMainPresenter) getPresenter()).getTradeType()) {
                            PrefUtil.putInt("user_config", "config_home_market_hadax_index", index);
                        }
                        if (index == 0) {
                            trackClick("sidebar_favorite");
                        } else {
                            trackClick("sidebar_currency");
                        }
                        ((HuobiMainPresenter) getPresenter()).selectDrawerTab(index, false);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // The line wraps the title width and is drawn 17.5 dp wide and 2 dp tall.
                indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                indicator.setColors(ContextCompat.getColor(HuobiMainActivity.this, R.color.market_tab_indicator_line_color));
                indicator.setLineWidth(ScreenUtils.dpToPx(17.5f));
                indicator.setLineHeight(ScreenUtils.dpToPx(2f));
                return indicator;
            }
        });
        commonNavigator.setSmoothScroll(true);
        marketIndicator.setNavigator(commonNavigator);
    }

    /**
     * Scales the star on both axes from 1.0 up to 1.3 and back to 1.0 over 300 ms.
     */
    public void playCollectionAnimation() {
        PropertyValuesHolder p1 = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.3f, 1.0f);
        PropertyValuesHolder p2 = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.3f, 1.0f);
        ObjectAnimator.ofPropertyValuesHolder(collectionIcon, p1, p2)
                .setDuration(300)
                .start();
    }

    @Override
    public void setHeadTitle(String text) {
        radioTitle.setText(text);
    }

    @Override
    public void closeDrawer() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    @Override
    public boolean isDrawerIdle() {
        return drawerIdle;
    }

    @Override
    public void setCollected(boolean isFavorite) {
        // A light star marks a collected symbol; the plain star marks one that is not collected.
        if (isFavorite) {
            collectionIcon.setImageResource(R.drawable.star_common_light);
        } else {
            collectionIcon.setImageResource(R.drawable.star_common);
        }
    }

    @Override
    public void onBackPressed() {
        // With no handler set, or when the handler declines, the exit confirmation is shown
        // instead of closing the screen.
        if (backHandler == null || !backHandler.handleBackPress()) {
            ExitConfirmHelper.confirmExit(this);
        }
    }

    public void setNewTipsVisible(boolean isLogged) {
        View view = viewFinder.findView(R.id.image_new_tips);
        // INVISIBLE rather than GONE keeps the badge's layout space when the user is logged out.
        view.setVisibility(isLogged ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void setCcTabVisibility(int visibility) {
        ccTab.setVisibility(visibility);
    }

    @Override
    public void checkTab(int id) {
        // Check the tab without triggering the navigation listener
        tabGroup.setOnCheckedChangeListener(null);
        tabGroup.check(id);
        currentTabId = id;
        tabGroup.setOnCheckedChangeListener(tabCheckListener);
        // The header shows only on the cc and margin tabs. The transfer icon appears only on the
        // margin tab, which also highlights proTab.
        if (id == R.id.main_cc_tab || id == R.id.main_margin_tab) {
            if (id == R.id.main_margin_tab) {
                transferIcon.setVisibility(View.VISIBLE);
                highlightProTab();
            } else {
                transferIcon.setVisibility(View.GONE);
            }
            topLayout.setVisibility(View.VISIBLE);
        } else {
            topLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ((HuobiMainPresenter) getPresenter()).handleIntent(intent);
    }

    @Override
    public void recreate() {
        // While a main launch is pending in NightModeManager, the activity finishes rather than
        // recreating, and a delayed launch is scheduled. Otherwise the startup configuration is
        // shown if needed before the normal recreate.
        if (NightModeManager.getInstance().isPendingMainLaunch()) {
            NightModeManager.getInstance().launchMainActivityDelayed(this);
            finish();
        } else {
            StartupHelper.showConfigIfNeeded(this);
            super.recreate();
        }
    }

    /**
     * Set from outside and consulted only in onBackPressed; null means back always asks to exit.
     */
    public void setBackHandler(BackPressHandler backHandler) {
        this.backHandler = backHandler;
    }

    public void setDrawerController(BooleanCallback drawerController) {
        this.drawerController = drawerController;
    }

    /**
     * A serializable request given to LoginNavigator.routeLogin for tab ids that the tab listener
     * does not handle itself. It keeps only the checked tab id.
     */
    public static class TabFragmentTarget implements LoginRequest, Serializable {
        private static final long serialVersionUID = -8205538223533894315L;

        public TabFragmentTarget(int tabCheckedId) {
            mTabCheckedId = tabCheckedId;
        }

        @Override
        public boolean allowTrader() {
            return false;
        }

        @Override
        public void show(Activity activity) {
            // Each known tab id starts its TabKeys intent. This covers the balance tab, which the
            // tab listener never starts directly.
            switch (mTabCheckedId) {
                case R.id.main_cc_tab:
                    activity.startActivity(new Intent(TabKeys.proKey));
                    break;
                case R.id.main_margin_tab:
                    activity.startActivity(new Intent(TabKeys.marginKey));
                    break;
                case R.id.main_account_tab:
                    activity.startActivity(new Intent(TabKeys.accountKey));
                    break;
                case R.id.main_balance_tab:
                    activity.startActivity(new Intent(TabKeys.balanceKey));
                    break;
                // An unknown id starts nothing, but the AccountEvent below is still posted.
                default:
                    break;
            }
            // Posted on the default EventBus after any screen is started, for every id.
            EventBus.getDefault().post(new AccountEvent());
        }

        private int mTabCheckedId;
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
