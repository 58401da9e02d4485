/*
 * Builds a two-tab recharge screen with an online tab and an offline tab. initViews creates both
 * fragments, attaches them to the ViewPager through the pager adapter, and links the
 * MagicIndicator tab strip to the pager. A background switchers query fills ruleUrl and applyUrl,
 * which the rule and apply menu items later open in a web view. The third menu item queries the
 * rebate switch on each tap, then opens the invite screen, routes to login, or shows a toast.
 */
package com.renbetec.recharge.ui;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Keep;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.renbetec.R;
import com.renbetec.account.helper.AccountHelper;
import com.renbetec.adapter.TitleFragmentPagerAdapter;
import com.renbetec.activity.WebViewActivity;
import com.renbetec.app.empty.EmptyMVPActivity;
import com.renbetec.baselib.util.ScreenUtils;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.bff.BFFQueries;
import com.renbetec.bff.bean.SwitchersBean;
import com.renbetec.index.bean.RebateSwitchBean;
import com.renbetec.invite.data.InviteReturnRepository;
import com.renbetec.invite.ui.InviteFriendCloudActivity;
import com.renbetec.lock.events.CabinTypeEvent;
import com.renbetec.login.bean.JumpTarget;
import com.renbetec.login.usercenter.navigation.LoginNavigator;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.network.request.EmptySubscriber;
import com.renbetec.recharge.analytics.RechargeAnalytics;
import com.renbetec.utils.RxTransformers;
import com.statusbar.util.StatusBarUtil;

import java.lang.reflect.Method;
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

@Route(path = "/recharge/activity")
public class CloudRechargeActivity extends EmptyMVPActivity {
    private Toolbar toolbar;
    private View offsetView;
    private MagicIndicator indicator;
    private CommonNavigator navigator;
    private ViewPager viewPager;
    /**
     * Tab labels in pager order. The navigator's getCount reads this list, so it must hold one
     * title per fragment in the same order.
     */
    private List<String> tabTitles = new ArrayList<>();
    /**
     * Index 0 is the online fragment and index 1 is the offline one. The tab click tracking relies
     * on this order.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private TitleFragmentPagerAdapter pagerAdapter;
    /**
     * Set only when the switchers response carries a recharge promotion. It stays null until then,
     * and the rule menu item passes whatever value it currently holds.
     */
    private String ruleUrl;
    /**
     * Filled together with ruleUrl by the same response and opened by the apply menu item.
     */
    private String applyUrl;

    @Override
    protected int getLayoutId() {
        return R.layout.cloud_recharge_activity;
    }

    @Override
    protected void initViews() {
        super.initViews();
        toolbar = (Toolbar) viewFinder.findView(R.id.toolbar);
        offsetView = findViewById(R.id.view_need_offset);
        indicator = (MagicIndicator) findViewById(R.id.recharge_indicator);
        viewPager = (ViewPager) findViewById(R.id.cloud_recharge_view_pager);
        StatusBarUtil.setTranslucentForView(this, 0, offsetView);
        // The add order fixes the tab positions, so it must match the title order in
        // setupIndicator.
        fragments.add(Fragment.instantiate(this, CloudRechargeOnlineFragment.class.getName()));
        fragments.add(Fragment.instantiate(this, CloudRechargeOfflineFragment.class.getName()));
        // tabTitles is still empty when it is passed here. setupIndicator adds the two titles
        // afterwards.
        pagerAdapter = new TitleFragmentPagerAdapter(getSupportFragmentManager(), fragments, tabTitles);
        viewPager.setAdapter(pagerAdapter);
        // Runs after the adapter is set, because it binds the indicator to this viewPager.
        setupIndicator();
        // The title is cleared before the toolbar becomes the action bar, so no text title is
        // shown.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // The request is only started here. The menu can be tapped before it completes, while both
        // URLs are still unset.
        fetchRechargePromotion();
    }

    private void fetchRechargePromotion() {
        BFFQueries.querySwitchers()
                .compose(RxTransformers.applyIoToMainWithLifecycle(this))
                .subscribe(new EmptySubscriber() {
                    @Override
                    public void onNext(Object s) {
                        // The untyped item is cast to SwitchersBean before handling.
                        handleSwitchers((SwitchersBean) s);
                    }

                    public void handleSwitchers(SwitchersBean s) {

                        // A missing bean, switches object or promotion ends the handler early.
                        // Both URLs then keep their previous values, which is null on first load.
                        if (s == null || s.getSwitches() == null || s.getSwitches().getRechargePromotion() == null){
                            return;
                        }
                        SwitchersBean.RechargePromotion rechargePromotion = s.getSwitches().getRechargePromotion();
                        ruleUrl = rechargePromotion.getRuleURL();
                        applyUrl = rechargePromotion.getApplyURL();
                    }
                });
    }

    @Override
    protected void initData() {
        super.initData();
        // Uses toolbar, so it depends on initViews having assigned it. The back arrow simply
        // finishes the activity.
        toolbar.setNavigationOnClickListener((view) -> CloudRechargeActivity.this.finish());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each id is checked separately. The method returns true for every item, matched or not,
        // so the superclass never sees the selection.
        if (item.getItemId() == R.id.recharge_menu_1) {
            // The tapped item's own title becomes the web page title.
            WebViewActivity.startWebView(this, ruleUrl, item.getTitle().toString(), "", false);
            RechargeAnalytics.trackDepositClick(this, "introduction");
        }
        if (item.getItemId() == R.id.recharge_menu_2) {
            WebViewActivity.startWebView(this, applyUrl, item.getTitle().toString(), "", false);
            RechargeAnalytics.trackDepositClick(this, "apply");
        }
        if (item.getItemId() == R.id.recharge_menu_3) {
            // The click is tracked before the request starts, so it is logged whatever the rebate
            // response turns out to be.
            RechargeAnalytics.trackDepositClick(this, "share");
            // The switch is fetched again on every tap rather than cached. Its response decides
            // between the invite screen, the login route and the toast.
            InviteReturnRepository.fetchRebateSwitch()
                    .compose(RxTransformers.applyIoToMainWithLifecycle(this))
                    .subscribe(new CallbackSubscriber() {
                        @Override
                        public void onNext(Object obj) {
                            showRebateSwitch((RebateSwitchBean) obj);
                        }

                        public void showRebateSwitch(RebateSwitchBean obj) {

                            // Only a switch value of 1 enables sharing; any other value or no
                            // invite part shows the disabled toast.
                            if (obj.getInvite() != null && obj.getInvite().getRebateSwitch() == 1) {
                                if (AccountHelper.getInstance().isLogin()) {
                                    Intent intent = new Intent(CloudRechargeActivity.this, InviteFriendCloudActivity.class);
                                    CloudRechargeActivity.this.startActivity(intent);
                                    //跳转到分享界面
                                } else {
                                    //跳转到登录界面
                                    LoginNavigator.getInstance().routeLogin(CloudRechargeActivity.this, new JumpTarget(null, null));
                                }
                            } else {
                                ToastUtils.showCustomShort(getResources().getString(R.string.cloud_recharge_share_disable));
                            }
                        }
                    });
        }
        return true;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_recharge_desc, menu);
        // Returning true lets the inflated menu be displayed.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Shows the icons of the overflow menu items
        if (menu != null) {
            // Only a menu whose class simple name is MenuBuilder is touched.
            // setOptionalIconsVisible is reached by reflection and made accessible before the
            // call. Any exception is swallowed, leaving the menu as it was.
            if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
                try {
                    Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
                    m.setAccessible(true);
                    m.invoke(menu, true);
                } catch (NoSuchMethodException e) {

                } catch (Exception e) {

                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Fills tabTitles, then builds a CommonNavigator only when the indicator has none yet. It
     * finally attaches the navigator and binds the indicator to the pager.
     */
    private void setupIndicator() {
        tabTitles.add(getResources().getString(R.string.cloud_recharge_online));
        tabTitles.add(getResources().getString(R.string.cloud_recharge_offline));
        // Resolved to pixels here, and applied later with COMPLEX_UNIT_PX so the value is not
        // scaled a second time.
        final float textSize = getResources().getDimension(R.dimen.dimen_16);
        final int margin = (int) getResources().getDimension(R.dimen.index_notice_marginleft);

        if (indicator.getNavigator() == null) {
            navigator = new CommonNavigator(this);
            navigator.setAdapter(new CommonNavigatorAdapter() {
                @Override
                public int getCount() {
                    return tabTitles == null ? 0 : tabTitles.size();
                }

                @Override
                public IPagerTitleView getTitleView(Context context, final int index) {
                    // This title view blends between the normal and selected colours set below as
                    // the pager scrolls.
                    SimplePagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);
                    simplePagerTitleView
                            .setNormalColor(ContextCompat.getColor(CloudRechargeActivity.this, R.color.color_8C9FAD));
                    simplePagerTitleView
                            .setSelectedColor(ContextCompat.getColor(CloudRechargeActivity.this, R.color.color_007EE0));
                    simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    simplePagerTitleView.getPaint().setFakeBoldText(true);
                    simplePagerTitleView.setPadding(margin, 0, margin, 0);
                    // index comes from the navigator and stays below getCount, so it is a valid
                    // position in tabTitles.
                    simplePagerTitleView.setText(tabTitles.get(index));
                    simplePagerTitleView.setClickable(true);
                    // Tapping a title moves the pager to that index. Index 0 is tracked as
                    // ongoingTab and any other index as endedTab.
                    simplePagerTitleView.setOnClickListener(view -> {
                        viewPager.setCurrentItem(index);

                        //trackenevt
                        if (index == 0) {
                            RechargeAnalytics.trackDepositClick(CloudRechargeActivity.this, "ongoingTab");
                        } else {
                            RechargeAnalytics.trackDepositClick(CloudRechargeActivity.this, "endedTab");
                        }
                    });
                    return simplePagerTitleView;
                }

                @Override
                public IPagerIndicator getIndicator(Context context) {
                    LinePagerIndicator indicator = new LinePagerIndicator(context);
                    // MODE_EXACTLY draws the underline at the fixed width given below, 18dp,
                    // rather than sizing it to the title text.
                    indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                    indicator.setColors(ContextCompat.getColor(CloudRechargeActivity.this, R.color.color_007EE0));
                    indicator.setLineWidth(ScreenUtils.dpToPx(18f));
                    indicator.setLineHeight(ScreenUtils.dpToPx(2f));
                    // Only the top padding changes, to 7dp. The left padding becomes 0, and the
                    // right and bottom keep their current values.
                    indicator.setPadding(0, ScreenUtils.dpToPx(7f), indicator.getPaddingRight(), indicator.getPaddingBottom());
                    return indicator;
                }
            });
        }

        navigator.setSmoothScroll(true);
        // The navigator is attached before the bind call, so pager scrolls and page changes drive
        // the tab strip.
        indicator.setNavigator(navigator);
        ViewPagerHelper.bind(indicator, viewPager);
    }

    @Override
    protected boolean isKitKatOrAbove() {
        // Always returns false on this screen, whatever the device's version.
        return false;
    }

    // Token errors need no handling on this screen
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void onTokenError(final CabinTypeEvent event) {
    }
}
