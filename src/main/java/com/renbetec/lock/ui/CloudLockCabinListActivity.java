/*
 * Hosts the cloud lock screen: a two-tab ViewPager with in-progress and finished lock lists under
 * a MagicIndicator, a type filter menu, and a header that shows either a login prompt or the
 * locked asset total. initViews builds the views, the fragment list and the menu, and initData
 * then wires the listeners. The fragment order in the list (0 online, 1 offline) is what the casts
 * in the menu listener and refreshMenu rely on. selectedIndex, menuItems and the cached balance
 * strings are shared by the tab callbacks, the filter menu and the presenter callbacks showLoading
 * and showTotalValuation. The balance visibility flag is stored per uid in the user_config
 * preferences.
 */
package com.renbetec.lock.ui;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.renbetec.R;
import com.renbetec.account.helper.AccountHelper;
import com.renbetec.adapter.TitleFragmentPagerAdapter;
import com.renbetec.app.BaseActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.mvp.MvpView;
import com.renbetec.baselib.util.PrefUtil;
import com.renbetec.baselib.util.ScreenUtils;
import com.renbetec.currencyconfig.pricing.CurrencyPricing;
import com.renbetec.lock.events.CabinTypeEvent;
import com.renbetec.lock.presenter.CloudLockAssetPresenter;
import com.renbetec.lock.tracking.LockRewardTracker;
import com.renbetec.login.bean.JumpTarget;
import com.renbetec.login.usercenter.navigation.LoginNavigator;
import com.renbetec.trade.bean.TradeType;
import com.renbetec.view.bottompopfragmentmenu.BottomMenuFragment;
import com.renbetec.view.bottompopfragmentmenu.MenuItem;
import com.renbetec.view.bottompopfragmentmenu.MenuItemOnClickListener;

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

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description：云锁仓
 */
@Route(path = "/lock/activity")
public class CloudLockCabinListActivity extends BaseActivity implements CloudLockAssetPresenter.CloudLockAssetView {

    private ViewPager viewPager;
    private MagicIndicator magicIndicator;// 动态指示条
    private TextView loginButton;// 登录按钮
    private RelativeLayout loginLayout;// 登录布局
    private LinearLayout assetLayout;// 资产布局

    private TitleFragmentPagerAdapter pagerAdapter;//ViewPager适配器
    private List<String> titles;// 显示标题顺序
    private List<Fragment> fragments = new ArrayList<>();
    private CommonNavigator navigator;

    private TextView totalBalanceText;
    private TextView cnyBalanceText;
    private ImageView showBalanceImage;
    /**
     * Whether amounts are shown in clear. initViews loads it from the preference keyed by the
     * current uid plus "_is_show_lock_asset", defaulting to true, and the eye icon flips it.
     */
    private boolean balanceVisible;
    private String hiddenBalanceText;
    /**
     * Last raw total and converted value from showTotalValuation, kept so the eye toggle can
     * restore them after hiding.
     */
    private String balanceValue;
    private String cnyValue;

    private TextView typeTextView;// 类型
    /**
     * Tab that receives filter and refresh calls: 0 goes to the online fragment, any other value
     * to the offline one.
     */
    private int selectedIndex;// 当前选中
    private TextView orderTextView;
    private BottomMenuFragment menuFragment = new BottomMenuFragment();
    /**
     * Three entries (all, pos, lock) whose position the click listener maps to a filter tag.
     * refreshMenu rebuilds them with "all" stressed.
     */
    private List<MenuItem> menuItems = new ArrayList<>();
    // 类型筛选菜单点击
    MenuItemOnClickListener menuItemClickListener = new MenuItemOnClickListener() {

        @Override
        public void onClickMenuItem(View v, MenuItem item, int position) {
            // Closes the menu, puts the chosen label in the type view, and restyles the items so
            // only the tapped position is STRESS.
            menuFragment.dismiss();
            typeTextView.setText(item.getText());
            for (int i = 0; i < menuItems.size(); i++) {
                menuItems.get(i).setStyle(i == position ? MenuItem.MenuItemStyle.STRESS : MenuItem.MenuItemStyle.COMMON);
            }
            // Position maps to a tag: 1 gives "pos-mining", 2 gives "lock-revenue", and 0 ("all")
            // gives an empty string. The tag goes to the fragment of the current tab.
            if (selectedIndex == 0) {
                ((CloudLockCabinOnlineFragment) fragments.get(0)).filterByType(position == 1 ? "pos-mining" : position == 2 ? "lock-revenue" : "");
            } else {
                ((CloudLockCabinOfflineFragment) fragments.get(1)).filterByType(position == 1 ? "pos-mining" : position == 2 ? "lock-revenue" : "");
            }
        }
    };


    @Override
    protected ActivityPresenter createPresenter() {
        // Delegates to the protected provide method, so a subclass can swap the presenter without
        // touching the base class hook.
        return providePresenter();
    }

    @Override
    protected MvpView createView() {
        return provideView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cloud_lock_cabin;
    }

    @Override
    protected void initViews() {
        setupToolbar((Toolbar) viewFinder.findView(R.id.toolbar), "", true);
        magicIndicator = (MagicIndicator) viewFinder.findView(R.id.cloud_lock_cabin_indicator);
        viewPager = (ViewPager) viewFinder.findView(R.id.cloud_lock_cabin_view_pager);
        loginButton = (TextView) viewFinder.findView(R.id.cloud_lock_cabin_btn_login);
        loginLayout = (RelativeLayout) viewFinder.findView(R.id.cloud_lock_account_login_layout);
        assetLayout = (LinearLayout) viewFinder.findView(R.id.cloud_lock_account_asset_layout);
        totalBalanceText = (TextView) viewFinder.findView(R.id.total_balance_header_balance);
        cnyBalanceText = (TextView) viewFinder.findView(R.id.total_balance_header_cny);
        showBalanceImage = (ImageView) viewFinder.findView(R.id.cloud_lock_cabin_iv_show_balance);
        typeTextView = (TextView) viewFinder.findView(R.id.cloud_lock_cabin_type_tv);
        orderTextView = (TextView) viewFinder.findView(R.id.order_view_tv);

        // Titles must exist before the adapter and navigator are built, because both read this
        // list.
        initTitles();

        // Add order fixes the indices: 0 online, 1 offline. This matches the title order and the
        // casts used by the menu listener and refreshMenu.
        fragments.add(Fragment.instantiate(this, CloudLockCabinOnlineFragment.class.getName()));
        fragments.add(Fragment.instantiate(this, CloudLockCabinOfflineFragment.class.getName()));
        pagerAdapter = new TitleFragmentPagerAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        initMagicIndicator();

        // The initial menu has "all" stressed, matching the label that tab switches reset to.
        menuItems.add(new MenuItem("", getString(R.string.transfer_history_type_all), MenuItem.MenuItemStyle.STRESS, menuItemClickListener));
        menuItems.add(new MenuItem("", getString(R.string.cloud_lock_cabin_activity_type_pos), MenuItem.MenuItemStyle.COMMON, menuItemClickListener));
        menuItems.add(new MenuItem("", getString(R.string.cloud_lock_cabin_activity_type_lock), MenuItem.MenuItemStyle.COMMON, menuItemClickListener));
        // Reads the uid-scoped visibility flag once. showTotalValuation later uses it to decide
        // between the real values and the star text.
        balanceVisible = PrefUtil.getBoolean("user_config", PrefUtil.getString("user_config", "config_current_uid", "") + "_is_show_lock_asset", true);
    }

    public void initTitles() {
        titles = new ArrayList<>();
        titles.add(getResources().getString(R.string.cloud_lock_cabin_activity_online));
        titles.add(getResources().getString(R.string.cloud_lock_cabin_activity_finished));
    }

    private void initMagicIndicator() {
        final float textSize = getResources().getDimension(R.dimen.dimen_16);
        final int padding = (int) getResources().getDimension(R.dimen.index_notice_marginleft);
        // The navigator and its adapter are built only when the indicator has none yet. Smooth
        // scroll, setNavigator and the ViewPager binding run either way.
        if (magicIndicator.getNavigator() == null) {
            navigator = new CommonNavigator(this);
            navigator.setAdapter(new CommonNavigatorAdapter() {
                @Override
                public int getCount() {
                    // Tab count follows the titles list, and is 0 while the list is null.
                    return titles == null ? 0 : titles.size();
                }

                @Override
                public IPagerTitleView getTitleView(Context context, final int index) {
                    // Each title fades between the two colors as the pager scrolls. getDimension
                    // returns pixels, hence COMPLEX_UNIT_PX.
                    SimplePagerTitleView pagerTitleView = new ColorTransitionPagerTitleView(context);
                    pagerTitleView.setNormalColor(ContextCompat.getColor(CloudLockCabinListActivity.this, R.color.color_8C9FAD));
                    pagerTitleView.setSelectedColor(ContextCompat.getColor(CloudLockCabinListActivity.this, R.color.color_5786D2));
                    pagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);//设置大小
                    pagerTitleView.getPaint().setFakeBoldText(true);//设置加粗
                    pagerTitleView.setPadding(padding, 0, padding, 0);//设置边距
                    pagerTitleView.setText(titles.get(index));
                    pagerTitleView.setClickable(true);
                    // A tap moves the pager, records the tab, resets the filter label to "all" and
                    // rebuilds the menu. refreshMenu also clears the tag on that tab's fragment.
                    pagerTitleView.setOnClickListener(v -> {
                        viewPager.setCurrentItem(index);
                        selectedIndex = index;
                        typeTextView.setText(getString(R.string.transfer_history_type_all));
                        refreshMenu();
                    });
                    return pagerTitleView;
                }

                @Override
                public IPagerIndicator getIndicator(Context context) {
                    LinePagerIndicator indicator = new LinePagerIndicator(context);
                    // MODE_EXACTLY draws the underline at the fixed 18dp width whatever the title
                    // width.
                    indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                    indicator.setColors(ContextCompat.getColor(CloudLockCabinListActivity.this, R.color.color_5786D2));//设置颜色
                    indicator.setLineWidth(ScreenUtils.dpToPx(18.0f));//设置宽度
                    indicator.setLineHeight(ScreenUtils.dpToPx(2.0f));//设置高度
                    indicator.setPadding(0, ScreenUtils.dpToPx(7.0f), indicator.getPaddingRight(), indicator.getPaddingBottom());//设置边距
                    return indicator;
                }
            });
        }
        navigator.setSmoothScroll(true);
        magicIndicator.setNavigator(navigator);
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    /**
     * Rebuilds the three menu items with "all" stressed, then calls refresh on the fragment for
     * selectedIndex, which clears its type tag. The menu fragment receives the new list on its
     * next show.
     */
    public void refreshMenu() {
        menuItems.clear();
        menuItems.add(new MenuItem("", getString(R.string.transfer_history_type_all), MenuItem.MenuItemStyle.STRESS, menuItemClickListener));
        menuItems.add(new MenuItem("", getString(R.string.cloud_lock_cabin_activity_type_pos), MenuItem.MenuItemStyle.COMMON, menuItemClickListener));
        menuItems.add(new MenuItem("", getString(R.string.cloud_lock_cabin_activity_type_lock), MenuItem.MenuItemStyle.COMMON, menuItemClickListener));
        if (selectedIndex == 0) {
            ((CloudLockCabinOnlineFragment) fragments.get(0)).refresh();
        } else {
            ((CloudLockCabinOfflineFragment) fragments.get(1)).refresh();
        }
    }

    @Override
    protected void initData() {
        // Forwards pager scroll events to the navigator so the title colors and underline follow
        // the swipe.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                navigator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                navigator.onPageSelected(position);
                // A swipe resets the filter only when the page differs from the recorded tab. A
                // tab already recorded by a title tap is not reset again here.
                if (selectedIndex != position) {
                    selectedIndex = position;
                    typeTextView.setText(getString(R.string.transfer_history_type_all));
                    refreshMenu();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                navigator.onPageScrollStateChanged(state);
            }
        });
        // Logs the tap, then opens login with an empty jump target.
        loginButton.setOnClickListener(v -> {
            //埋点
            LockRewardTracker.trackLockingRewardClick(this, "log_in");
            LoginNavigator.getInstance().routeLogin(this, new JumpTarget(null, null));
        });
        // The toggle below reads the current uid on each tap and writes the visibility flag under it.
        showBalanceImage.setOnClickListener(v -> {
            String uid = PrefUtil.getString("user_config", "config_current_uid", "");
            // Flips and persists the flag. Showing restores the values cached by
            // showTotalValuation, while hiding puts the star string into both fields and swaps the
            // icon.
            balanceVisible = !balanceVisible;
            if (balanceVisible) {
                PrefUtil.putBoolean("user_config", uid + "_is_show_lock_asset", true);
                totalBalanceText.setText(balanceValue);
                cnyBalanceText.setText(cnyValue);
                showBalanceImage.setImageResource(R.drawable.home_balance_btn_visible);
            } else {
                PrefUtil.putBoolean("user_config", uid + "_is_show_lock_asset", false);
                hiddenBalanceText = getResources().getString(R.string.balance_hide_star);
                totalBalanceText.setText(hiddenBalanceText);
                cnyBalanceText.setText(hiddenBalanceText);
                showBalanceImage.setImageResource(R.drawable.home_balance_btn_invisible);
            }
        });

        typeTextView.setOnClickListener(v -> {
            LockRewardTracker.trackLockingRewardClick(this, "filter");
            // The current menuItems list is handed over on every tap, so the list as last rebuilt
            // by refreshMenu is the one shown.
            menuFragment.setMenuItems(menuItems);
            menuFragment.show(getFragmentManager(), "BottomMenuFragment");
        });
        orderTextView.setOnClickListener(v -> {
            //埋点
            LockRewardTracker.trackLockingRewardClick(this, "order");
            // The order list needs a session: logged-in users open it, and others are routed to
            // login instead.
            if (AccountHelper.getInstance().isLogin()) {
                CloudLockOrderActivity.start(this);
            } else {
                LoginNavigator.getInstance().routeLogin(this, new JumpTarget(null, null));
            }
        });
    }

    /**
     * Overridable factory for the asset presenter, returned by createPresenter.
     */
    protected CloudLockAssetPresenter providePresenter() {
        return new CloudLockAssetPresenter();
    }

    protected CloudLockAssetPresenter.CloudLockAssetView provideView() {
        return this;
    }

    @Override
    public void showLoading(boolean bo) {
        // true shows the asset layout and hides the login prompt, and false does the reverse.
        if (bo) {
            loginLayout.setVisibility(View.GONE);
            assetLayout.setVisibility(View.VISIBLE);
        } else {
            loginLayout.setVisibility(View.VISIBLE);
            assetLayout.setVisibility(View.GONE);

        }
    }

    @Override
    public void showTotalValuation(String totalValuation) {
        // The raw valuation is formatted with the "btcusdt" pair and PRO trade type, then passed
        // to formatBalanceTotal for the converted line. Both results are cached before display so
        // the toggle can restore them.
        String formatted = CurrencyPricing.formatAmountOrRaw(totalValuation, "btcusdt", TradeType.PRO);
        String currency = CurrencyPricing.formatBalanceTotal(getApplicationContext(), formatted);
        balanceValue = totalValuation;
        cnyValue = currency;
        // The hidden branch also sets the closed-eye icon, so a stored false flag is reflected
        // once data arrives.
        if (balanceVisible) {
            totalBalanceText.setText(totalValuation);
            cnyBalanceText.setText(currency);
        } else {
            hiddenBalanceText = getResources().getString(R.string.balance_hide_star);
            totalBalanceText.setText(hiddenBalanceText);
            cnyBalanceText.setText(hiddenBalanceText);
            showBalanceImage.setImageResource(R.drawable.home_balance_btn_invisible);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void onTokenError(CabinTypeEvent event) {

    }
}
