/*
 * Hosts pay-method management in up to two tabs: an OTC tab, and a fiat tab backed by
 * CloudPayMethodFragment. Each title is added only when OtcRemoteApi.canUseOtc or
 * AppConfigUtil.hasToken allows it. initViews fills the title list, builds the tab strip once,
 * shows the starting fragment and marks tab 0 selected. A click on tab 0 calls showOtcPayMethods
 * and a click on any other tab calls showCloudPayMethods. showFragment then hides every fragment
 * the manager holds and shows the chosen one, adding it first if needed. Fragments are looked up
 * by class-name tag before new ones are created, so instances kept by the FragmentManager are
 * reused.
 */
package com.renbetec.account.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.renbetec.R;
import com.renbetec.app.empty.EmptyMVPActivity;
import com.renbetec.cloud.kyc.ui.CloudPayMethodFragment;
import com.renbetec.currencyconfig.pricing.AppConfigUtil;
import com.renbetec.otc.repository.OtcRemoteApi;
import com.renbetec.otc.ui.OTCUserPayMethodFragment;
import com.renbetec.view.ZoomPagerTitleView;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.FragmentContainerHelper;
import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/**
 * Registered with ARouter under this path. launch starts the activity directly with an explicit
 * Intent.
 */
@Route(path = "/payment/manager")
public class TradeSettingActivity extends EmptyMVPActivity {
    public static void launch(Context context) {
        context.startActivity(new Intent(context, TradeSettingActivity.class));
    }

    private View indicatorLayout;
    private MagicIndicator indicator;
    private ViewGroup contentLayout;
    private Toolbar toolbar;

    private CommonNavigator commonNavigator;
    /**
     * Tab labels in display order. The adapter reads this list, so it must be filled before
     * initIndicator.
     */
    private List<String> titles = new ArrayList<>();
    private FragmentContainerHelper indicatorHelper;
    /**
     * Cached fragment instances, filled lazily by the show methods.
     */
    private Fragment otcFragment, cloudFragment;
    /**
     * -1 until initViews selects tab 0. The click handler ignores taps on the tab that is already
     * selected.
     */
    private int selectedIndex = -1;

    @Override
    protected void initViews() {
        indicatorLayout = findViewById(R.id.indicatorLayout);
        indicator = (MagicIndicator) findViewById(R.id.tradeSettingIndicator);
        contentLayout = (ViewGroup) findViewById(R.id.contentLayout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar(toolbar, "", true);

        // The OTC title comes first and the fiat title second, each only when its condition holds.
        // If both conditions are false the list is empty and the strip has no tabs.
        if (OtcRemoteApi.canUseOtc()) {
            titles.add(getResources().getString(R.string.account_trade_setting_otc));
        }
        if (AppConfigUtil.hasToken()) {
            titles.add(getResources().getString(R.string.account_trade_setting_fiat));
        }

        initIndicator();

        // The fiat content is shown first only when OTC is unavailable and a token exists. Every
        // other case, including neither, shows the OTC fragment.
        if (!OtcRemoteApi.canUseOtc() && AppConfigUtil.hasToken()) {
            showCloudPayMethods();
        } else {
            showOtcPayMethods();
        }

        // indicatorHelper is created only inside initIndicator when no navigator is set yet, so
        // this must come after that call.
        selectedIndex = 0;
        indicatorHelper.handlePageSelected(selectedIndex);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_trade_setting;
    }

    private void initIndicator() {
        indicatorLayout.setVisibility(View.VISIBLE);
        // The navigator is built only when the indicator has none, so a repeat call keeps the
        // existing tabs and helper.
        if (indicator.getNavigator() == null) {
            commonNavigator = new CommonNavigator(this);
            final float textSize = getResources().getDimension(R.dimen.dimen_30);
            commonNavigator.setAdapter(new CommonNavigatorAdapter() {

                @Override
                public int getCount() {
                    return titles == null ? 0 : titles.size();
                }

                @Override
                public IPagerTitleView getTitleView(Context context, final int index) {
                    int colorType;
                    // A position-based style for ZoomPagerTitleView: 1 for the first tab, 3 for
                    // the last, 2 in between. With two titles, indices 0 and 1 get 1 and 3. With a
                    // single title, index 0 gets 1.
                    if (index == 0) {
                        colorType = 1;
                    } else if (index == getCount() - 1) {
                        colorType = 3;
                    } else {
                        colorType = 2;
                    }
                    ZoomPagerTitleView zoomPagerTitleView = new ZoomPagerTitleView(context, colorType);
                    zoomPagerTitleView.setNormalColor(ContextCompat.getColor(TradeSettingActivity.this, R.color.color_8C9FAD));
                    zoomPagerTitleView.setSelectedColor(ContextCompat.getColor(TradeSettingActivity.this, R.color.color_173648));
                    zoomPagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    zoomPagerTitleView.setText(titles.get(index));
                    TextPaint tp = zoomPagerTitleView.getPaint();
                    tp.setFakeBoldText(true);
                    zoomPagerTitleView.setPadding(0, 0, 0, 0);
                    zoomPagerTitleView.setClickable(true);
                    zoomPagerTitleView.setOnClickListener(v -> {
                        if (selectedIndex != index) {
                            selectedIndex = index;
                            if (index == 0) {
                                showOtcPayMethods();
                            } else {
                                showCloudPayMethods();
                            }
                            indicatorHelper.handlePageSelected(index);
                        }
                    });
                    return zoomPagerTitleView;
                }

                @Override
                public IPagerIndicator getIndicator(Context context) {
                    // No indicator line is drawn, so the selected tab is shown only by the title
                    // colors.
                    return null;
                }
            });

            indicator.setNavigator(commonNavigator);
            final LinearLayout titleContainer = commonNavigator.getTitleContainer();
            titleContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            // A ColorDrawable with no color set and a fixed intrinsic width adds a transparent gap
            // of that width between titles.
            titleContainer.setDividerDrawable(new ColorDrawable() {
                @Override
                public int getIntrinsicWidth() {
                    return getResources().getDimensionPixelSize(R.dimen.trade_setting_tab_divider_w);
                }
            });

            // Forwards handlePageSelected calls to the indicator, so the title colors change
            // without a ViewPager.
            indicatorHelper = new FragmentContainerHelper(indicator);
        }
    }

    private void showOtcPayMethods() {
        // Checks the FragmentManager by tag first, so a fragment restored after recreation is
        // reused instead of duplicated.
        if (otcFragment == null) {
            otcFragment = getSupportFragmentManager().findFragmentByTag(OTCUserPayMethodFragment.class.getName());
        }
        if (otcFragment == null) {
            otcFragment = Fragment.instantiate(this, OTCUserPayMethodFragment.class.getName());
        }
        showFragment(otcFragment);
    }

    private void showCloudPayMethods() {
        if (cloudFragment == null) {
            cloudFragment = getSupportFragmentManager().findFragmentByTag(CloudPayMethodFragment.class.getName());
        }
        if (cloudFragment == null) {
            cloudFragment = Fragment.instantiate(this, CloudPayMethodFragment.class.getName());
        }
        showFragment(cloudFragment);
    }

    private void showFragment(Fragment toFragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Hides every fragment the manager holds and adds the target under its class name if it is
        // new. That class name is the tag the show methods look up. The target is shown in the
        // same transaction.
        if (fragmentManager.getFragments() != null) {
            for (Fragment fragment : fragmentManager.getFragments()) {
                if (fragment != null) {
                    transaction.hide(fragment);
                }
            }
        }
        if (!toFragment.isAdded()) {
            transaction.add(R.id.contentLayout, toFragment, toFragment.getClass().getName());
        }
        transaction.show(toFragment);
        // commitAllowingStateLoss lets the switch commit even after state has been saved, though
        // such a change may not survive a restore.
        transaction.commitAllowingStateLoss();
    }

}
