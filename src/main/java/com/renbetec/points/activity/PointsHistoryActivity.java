/*
 * Lists the user's points history with pull-to-refresh, a loading/retry layout and a bottom-sheet
 * type filter. The activity acts as its own view for a PointsHistoryPresenter and hands it the
 * loading layout, refresh layout and recycler view through getters. Picking a filter entry updates
 * the label, highlights that entry, passes its index to setTypeFilter and closes the sheet.
 * initData attaches listeners to views found in initViews, so it relies on initViews having run
 * first.
 */
package com.renbetec.points.activity;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.app.BaseActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.mvp.MvpView;
import com.renbetec.baselib.util.ScreenUtils;
import com.renbetec.points.presenter.PointsHistoryPresenter;
import com.renbetec.view.LoadingLayout;
import com.renbetec.view.bottompopfragmentmenu.BottomMenuFragment;
import com.renbetec.view.bottompopfragmentmenu.MenuItem;
import com.renbetec.view.bottompopfragmentmenu.MenuItemOnClickListener;
import com.renbetec.view.rv.CommonVerticalDividerItemDecoration;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class PointsHistoryActivity extends BaseActivity implements PointsHistoryPresenter.PointsHistoryView {

    private LoadingLayout loadingLayout;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TextView filterText;
    private Toolbar toolbar;

    /**
     * One menu fragment instance is created with the activity and shown again on each tap of the
     * filter label.
     */
    private BottomMenuFragment filterFragment = new BottomMenuFragment();
    private List<MenuItem> menuItems = new ArrayList<>();
    /**
     * Position indexes menuItems, so the order in which initViews adds the items decides which
     * filter each index selects.
     */
    private MenuItemOnClickListener menuItemClickListener = new MenuItemOnClickListener() {
        @Override
        public void onClickMenuItem(View v, MenuItem menuItem, int position) {
            filterText.setText(menuItem.getText());
            // Exactly one entry ends up STRESS: choosing position 2 (the points-transfer entry)
            // marks index 2 STRESS and resets the other seven to COMMON, clearing whatever was
            // highlighted before.
            for(int i=0; i<menuItems.size(); i++) {
                menuItems.get(i).setStyle(i == position ? MenuItem.MenuItemStyle.STRESS : MenuItem.MenuItemStyle.COMMON);
            }

            ((PointsHistoryPresenter) getPresenter()).setTypeFilter(position);
            // The sheet is dismissed only after the filter is passed on, so the label, highlight
            // and presenter filter are all updated first.
            filterFragment.dismiss();
        }
    };

    @Override
    protected ActivityPresenter createPresenter() {
        // Goes through the overridable factory so a subclass can supply its own presenter.
        return newHistoryPresenter();
    }

    @Override
    protected MvpView createView() {
        // Returns this activity as the view by default, through an overridable hook.
        return getHistoryView();
    }

    @Override
    public LoadingLayout getLoadingLayout() {
        return loadingLayout;
    }

    @Override
    public SmartRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_points_history;
    }

    @Override
    protected void initViews() {
        loadingLayout = (LoadingLayout) viewFinder.findView(R.id.loading_layout);
        refreshLayout = (SmartRefreshLayout) viewFinder.findView(R.id.points_history_filter_sr);
        recyclerView = (RecyclerView) viewFinder.findView(R.id.points_history_filter_rv);
        // Sizes are given in dp and converted to pixels, so the 10 dp and 0.5 dp values scale with
        // screen density.
        recyclerView.addItemDecoration(new CommonVerticalDividerItemDecoration(
                ContextCompat.getDrawable(this, R.color.global_item_bg),
                ContextCompat.getDrawable(this, R.color.global_divider_color),
                ScreenUtils.dpToPx(10.0F), ScreenUtils.dpToPx(0.5F), true));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        filterText = (TextView) viewFinder.findView(R.id.points_history_filter_tv);

        // Toolbar
        toolbar = (Toolbar) viewFinder.findView(R.id.toolbar);
        setupToolbar(toolbar, getString(R.string.points_history_title), true);

        // Entries are added in a fixed order that becomes the filter index: 0 all, 1 buy points, 2
        // points transfer, 3 trade fee, 4 invite, 5 margin fee, 6 pool fee, 7 activity reward.
        // Only the first starts as STRESS, so "all" is highlighted before any choice is made.
        menuItems.add(new MenuItem(getString(R.string.points_history_filter_all),
                getString(R.string.points_history_filter_all), MenuItem.MenuItemStyle.STRESS, menuItemClickListener));
        menuItems.add(new MenuItem(getString(R.string.points_history_filter_buy_points),
                getString(R.string.points_history_filter_buy_points), MenuItem.MenuItemStyle.COMMON, menuItemClickListener));
        menuItems.add(new MenuItem(getString(R.string.points_history_filter_points_transfer),
                getString(R.string.points_history_filter_points_transfer), MenuItem.MenuItemStyle.COMMON, menuItemClickListener));
        menuItems.add(new MenuItem(getString(R.string.points_history_filter_trade_fee),
                getString(R.string.points_history_filter_trade_fee), MenuItem.MenuItemStyle.COMMON, menuItemClickListener));
        menuItems.add(new MenuItem(getString(R.string.points_history_filter_invite),
                getString(R.string.points_history_filter_invite), MenuItem.MenuItemStyle.COMMON, menuItemClickListener));
        menuItems.add(new MenuItem(getString(R.string.points_history_filter_margin_fee),
                getString(R.string.points_history_filter_margin_fee), MenuItem.MenuItemStyle.COMMON, menuItemClickListener));
        menuItems.add(new MenuItem(getString(R.string.points_history_filter_pool_fee),
                getString(R.string.points_history_filter_pool_fee), MenuItem.MenuItemStyle.COMMON, menuItemClickListener));
        menuItems.add(new MenuItem(getString(R.string.points_history_filter_activity_reward),
                getString(R.string.points_history_filter_activity_reward), MenuItem.MenuItemStyle.COMMON, menuItemClickListener));

        // The fragment receives the list only after all eight entries have been added.
        filterFragment.setMenuItems(menuItems);
    }

    @Override
    protected void initData() {
        // Retry on the loading layout reloads through the presenter's refresh.
        loadingLayout.setOnRetryClickListener(v -> {
            ((PointsHistoryPresenter) getPresenter()).refresh();
        });
        filterText.setOnClickListener(v -> {
            // Uses the platform fragment manager under the tag filterFragment each time the label
            // is tapped.
            filterFragment.show(getFragmentManager(), "filterFragment");
        });
    }

    /**
     * Protected so a subclass can return a different PointsHistoryPresenter; createPresenter is
     * its only caller here.
     */
    protected PointsHistoryPresenter newHistoryPresenter() {
        return new PointsHistoryPresenter();
    }

    /**
     * Protected so a subclass can hand the presenter a different PointsHistoryView; createView is
     * its only caller here.
     */
    protected PointsHistoryPresenter.PointsHistoryView getHistoryView() {
        return this;
    }
}
