/*
 * Shows the user's cloud lock orders in two tabs, each backed by its own CloudLockOrderFragment:
 * one lists orders in state "locking" and the other lists "auto-unlocked,manual-unlocked". A click
 * on a tab title goes through showTab, which swaps the visible fragment into contentLayout,
 * refreshes it and clears any filter. The filter button opens LockOrderFilterPopup, and its choice
 * comes back through onFilterSelected, which passes it to the fragment at currentTab. Between
 * onCreate and onDestroy the activity listens on the default EventBus, and a PlaceholderBean
 * event, such as the one posted after a withdrawal on the detail screen, reloads the current list.
 */
package com.renbetec.lock.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.app.BaseActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.mvp.MvpView;
import com.renbetec.lock.bean.PlaceholderBean;
import com.renbetec.lock.presenter.CloudLockPresenter;
import com.renbetec.lock.tracking.LockRewardTracker;
import com.renbetec.utils.FragmentSwitcher;
import com.renbetec.view.BasePopupWindow;
import com.renbetec.view.ZoomPagerTitleView;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.FragmentContainerHelper;
import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CloudLockOrderActivity extends BaseActivity implements CloudLockPresenter.CloudLockView, LockOrderFilterPopup.OnFilterListener, BasePopupWindow.PopupWindowListener {
    private View indicatorLayout;
    private MagicIndicator orderIndicator;
    private Toolbar toolbar;
    private TextView filterButton;
    private LockOrderFilterPopup filterPopup;
    private View filterMask;

    private CommonNavigator commonNavigator;
    private FragmentContainerHelper navigatorHelper;

    /**
     * Stays -1 until initViews selects tab 0. It indexes tabTitles, tabTypes and fragments, so
     * those three lists must keep the same length and order.
     */
    private int currentTab = -1;
    private List<String> tabTitles = new ArrayList<>();
    private List<String> tabTypes = new ArrayList<>();
    private List<CloudLockOrderFragment> fragments = new ArrayList<>();

    @Override
    protected ActivityPresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected MvpView createView() {
        return getView();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, CloudLockOrderActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration must happen before a PlaceholderBean is posted, or onRefreshRequest will
        // not receive it; onDestroy undoes it so the bus stops holding this activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cloud_lock_order_layout;
    }

    @Override
    protected void initViews() {
        indicatorLayout = findViewById(R.id.indicatorLayout);
        orderIndicator = findViewById(R.id.orderIndicator);
        toolbar = findViewById(R.id.toolbar);
        setupToolbar(toolbar, "", true);

        filterButton = findViewById(R.id.orderFilterBtn);
        filterMask = findViewById(R.id.popupWindowView);

        // initTabs fills the fragments list and creates navigatorHelper, so it must run before the
        // tab is selected below.
        initTabs();

        // currentTab is set before showTab because showTab ends in onFilterSelected, which indexes
        // fragments with the field, not the argument; left at -1, that lookup would throw.
        currentTab = 0;
        navigatorHelper.handlePageSelected(currentTab);
        showTab(currentTab);
    }

    /**
     * Fragment.instantiate attaches the bundle as the fragment's arguments; the fragment reads
     * "order_type" in its initViews and passes it to its presenter as the states to load.
     */
    private CloudLockOrderFragment createOrderFragment(String stateStr) {
        Bundle bundle = new Bundle();
        bundle.putString("order_type", stateStr);
        return (CloudLockOrderFragment) Fragment.instantiate(this, CloudLockOrderFragment.class.getName(), bundle);
    }

    private void initTabs() {
        tabTitles.add(getResources().getString(R.string.cloud_lock_order_locking));
        tabTitles.add(getResources().getString(R.string.cloud_lock_order_unlocking));


        // Kept in the same order as tabTitles; each entry is the state string given to the
        // matching fragment below.
        tabTypes.add("locking");
        tabTypes.add("auto-unlocked,manual-unlocked");


        fragments.add(createOrderFragment("locking"));
        fragments.add(createOrderFragment("auto-unlocked,manual-unlocked"));

        indicatorLayout.setVisibility(View.VISIBLE);
        if (orderIndicator.getNavigator() == null) {
            commonNavigator = new CommonNavigator(this);
            // Read once in pixels and applied with COMPLEX_UNIT_PX, so the dimension is not scaled
            // a second time.
            final float textSize = getResources().getDimension(R.dimen.dimen_30);
            commonNavigator.setAdapter(new CommonNavigatorAdapter() {
                @Override
                public int getCount() {
                    return tabTitles == null ? 0 : tabTitles.size();
                }

                @Override
                public IPagerTitleView getTitleView(Context context, final int index) {
                    // position type of the title: first, last or in between
                    int type;
                    // With the two tabs here, index 0 gives 1, and index 1 equals getCount() - 1
                    // and gives 3; type 2 only appears with three or more titles.
                    if (index == 0) {
                        type = 1;
                    } else if (index == getCount() - 1) {
                        type = 3;
                    } else {
                        type = 2;
                    }

                    ZoomPagerTitleView colorTransitionPagerTitleView = new ZoomPagerTitleView(context, type);
                    colorTransitionPagerTitleView.setNormalColor(ContextCompat.getColor(CloudLockOrderActivity.this, R.color.color_8C9FAD));
                    colorTransitionPagerTitleView.setSelectedColor(ContextCompat.getColor(CloudLockOrderActivity.this, R.color.color_173648));
                    colorTransitionPagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    colorTransitionPagerTitleView.setText(tabTitles.get(index));
                    colorTransitionPagerTitleView.getPaint().setFakeBoldText(true);
                    colorTransitionPagerTitleView.setPadding(0, 0, 0, 0);
                    colorTransitionPagerTitleView.setClickable(true);
                    colorTransitionPagerTitleView.setOnClickListener(v -> {
                        // Clicks on the tab already shown are ignored, so they cause no reload and
                        // no tracking. currentTab is updated before showTab because showTab's
                        // filter reset reads the field, and navigatorHelper then marks the title
                        // as selected in the indicator.
                        if (currentTab != index) {
                            currentTab = index;
                            showTab(currentTab);
                            navigatorHelper.handlePageSelected(index);

                            // Index 0 is tracked as the locking tab and any other index as the
                            // unlocked tab.
                            if (index == 0) {
                                LockRewardTracker.trackOrderClick(CloudLockOrderActivity.this, "lockingTab");
                            } else {
                                LockRewardTracker.trackOrderClick(CloudLockOrderActivity.this, "unlockedTab");
                            }
                        }
                    });
                    return colorTransitionPagerTitleView;
                }

                @Override
                public IPagerIndicator getIndicator(Context context) {
                    // No indicator is returned, so no bar is drawn under the titles; selection
                    // shows only through the normal and selected title colours.
                    return null;
                }
            });
            orderIndicator.setNavigator(commonNavigator);
            LinearLayout titleContainer = commonNavigator.getTitleContainer();
            // Dividers go only between titles. The ColorDrawable has no colour set, so it paints
            // nothing; overriding getIntrinsicWidth gives it a width, so LinearLayout leaves a gap
            // of trade_setting_tab_divider_w pixels between titles.
            titleContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            titleContainer.setDividerDrawable(new ColorDrawable() {
                @Override
                public int getIntrinsicWidth() {
                    return getResources().getDimensionPixelSize(R.dimen.trade_setting_tab_divider_w);
                }
            });
            navigatorHelper = new FragmentContainerHelper(orderIndicator);
        }
    }

    /**
     * The parameter shadows the field, and both callers pass the field itself. After the fragment
     * is shown and refreshed, onFilterSelected(null) restores the default button label and clears
     * that fragment's unlock-type filter without a filter tracking event. If the popup has been
     * created, its boxes are cleared too, so the popup and the list agree.
     */
    private void showTab(int currentTab) {
        CloudLockOrderFragment fragment = fragments.get(currentTab);
        FragmentSwitcher.showFragment(this, fragment, R.id.contentLayout);
        fragment.refreshOrders();
        onFilterSelected((String)null);

        if (filterPopup != null) {
            filterPopup.resetChecks();
        }
    }

    @Override
    protected void initData() {
        filterButton.setOnClickListener(v -> {
            showFilterPopup();
            LockRewardTracker.trackOrderClick(CloudLockOrderActivity.this, "filter");
        });
    }

    /**
     * The popup is created on first use and kept. The activity is both its filter listener and its
     * show/dismiss listener, so popupWindowShow and popupWindowDismiss restyle the button and
     * toggle filterMask.
     */
    private void showFilterPopup() {
        if (filterPopup == null) {
            filterPopup = new LockOrderFilterPopup(this);
            filterPopup.setFilterListener(this);
            filterPopup.setPopupWindowListener(this);
        }
        filterPopup.showAsDropDown(indicatorLayout);
    }

    @Override
    public void onFilterSelected(String type) {
        // Maps the popup's result to a button label: "manual-auto-unlock" is tracked as flexible
        // and "auto-unlock" as regular, while null or any other value restores the default label
        // and is not tracked. In every case the type, null included, reaches the fragment at
        // currentTab.
        if ("manual-auto-unlock".equals(type)) {
            LockRewardTracker.trackOrderFilterVerifyClick(this, "flexible");
            filterButton.setText(getResources().getString(R.string.cloud_lock_order_locking_manual_unlock));
        } else if ("auto-unlock".equals(type)) {
            filterButton.setText(getResources().getString(R.string.cloud_lock_order_locking_auto_unlock));
            LockRewardTracker.trackOrderFilterVerifyClick(this, "regular");
        } else {
            filterButton.setText(getResources().getString(R.string.order_filter));
        }

        fragments.get(currentTab).filterByType(type);
    }

    @Override
    public void popupWindowShow() {
        filterButton.setTextColor(ContextCompat.getColor(this, R.color.global_jump_btn_color));
        filterButton.setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(this, R.drawable.order_filter_focus_icon), null, null, null);
        // filterMask stays visible while the popup is open and is hidden again in
        // popupWindowDismiss.
        filterMask.setVisibility(View.VISIBLE);
    }

    @Override
    public void popupWindowDismiss() {
        filterButton.setTextColor(ContextCompat.getColor(this, R.color.global_secondary_text_color));
        filterButton.setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(this, R.drawable.order_filter_normal_icon), null, null, null);
        filterMask.setVisibility(View.GONE);
    }

    protected CloudLockPresenter newPresenter() {
        return new CloudLockPresenter();
    }

    protected CloudLockPresenter.CloudLockView getView() {
        return this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN thread mode runs the refresh on the UI thread whatever thread posted the event; only
     * the fragment at currentTab is reloaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshRequest(PlaceholderBean placeholderBean) {
       fragments.get(currentTab).refreshOrders();
    }
}
