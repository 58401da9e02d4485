/*
 * Shows a refreshable list of currency finance records and lets the user filter it by record type
 * through a bottom menu. The activity only finds and sets up its views. The presenter loads and
 * pages data through the refresh layout, recycler view and loading layout it gets from the Ui
 * getters, and sets the collapsing title through setTitle. The first tap on the type selector
 * builds the menu: three entries when the presenter's getFrom() returns 1, eight otherwise.
 * Choosing an entry maps its position to a type code that is passed to filterByType.
 */
package com.renbetec.finance.ui;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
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
import com.renbetec.finance.presenter.OtcCurrencyFinanceRecordPresenter;
import com.renbetec.view.LoadingLayout;
import com.renbetec.view.bottompopfragmentmenu.BottomMenuFragment;
import com.renbetec.view.bottompopfragmentmenu.MenuItem;
import com.renbetec.view.bottompopfragmentmenu.MenuItemOnClickListener;
import com.renbetec.view.collapsingtoolbarlayout.CollapsingToolbarLayout;
import com.renbetec.view.rv.VerticalDividerItemDecoration;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class OtcCurrencyFinanceRecordActivity extends BaseActivity implements OtcCurrencyFinanceRecordPresenter.Ui {

    private LoadingLayout loadingLayout;
    private RecyclerView historyList;
    private SmartRefreshLayout refreshLayout;
    private TextView typeSelect;

    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    private CoordinatorLayout mainContent;
    private CollapsingToolbarLayout collapsingToolbar;

    /**
     * One fragment and one item list are reused on every tap, so the entry highlighted by an
     * earlier choice is still highlighted when the menu reopens.
     */
    private BottomMenuFragment menuFragment = new BottomMenuFragment();
    /**
     * Filled on the first tap of the selector and never cleared, so the entry set chosen from
     * getFrom() at that moment stays fixed while the activity lives.
     */
    private List<MenuItem> menuItems = new ArrayList<>();


    @Override
    protected ActivityPresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected MvpView createView() {
        return getUi();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_otc_currency_finance_record;
    }

    @Override
    protected void initViews() {
        loadingLayout = (LoadingLayout) viewFinder.findView(R.id.loading_layout);
        historyList = (RecyclerView) viewFinder.findView(R.id.currency_history_list);
        // Records stack vertically, separated by a 1dp divider drawn from the large-divider color
        // resource; dpToPx converts the height to pixels so it scales with screen density.
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        historyList.setLayoutManager(manager);
        historyList.addItemDecoration(new VerticalDividerItemDecoration(ContextCompat.getDrawable(
                this, R.color.global_large_divider_color),
                ScreenUtils.dpToPx(1.0F), false, false));
        refreshLayout = (SmartRefreshLayout) viewFinder.findView(R.id.currency_history_refresh_layout);
        typeSelect = (TextView) viewFinder.findView(R.id.currency_history_type_select);
        appBarLayout = (AppBarLayout) viewFinder.findView(R.id.currency_history_appbar_layout);
        toolbar = (Toolbar) viewFinder.findView(R.id.currency_history_toolbar);
        toolbar.setTitle(getResources().getString(R.string.currency_history_title));
        setupToolbar(toolbar, getResources().getString(R.string.currency_history_title), true);
        mainContent = (CoordinatorLayout) viewFinder.findView(R.id.main_content);
        collapsingToolbar = (CollapsingToolbarLayout) viewFinder.findView(R.id.currency_history_collapsing_toolbar);

        gIOignoreView(mainContent);
    }

    @Override
    protected void initData() {
        // The menu is built on first click rather than in initData, so getFrom() is only read once
        // the user opens the selector.
        typeSelect.setClickable(true);
        typeSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Building only when the list is empty stops repeated taps from appending
                // duplicate entries. The order of the adds fixes the positions that
                // menuItemClickListener switches on, so adding, removing or reordering an entry
                // here needs the same change in that switch.
                if (menuItems.isEmpty()) {
                    if (((OtcCurrencyFinanceRecordPresenter) getPresenter()).getFrom() == 1) {
                        // The first entry, the unfiltered choice, starts highlighted with STRESS
                        // and every other entry starts COMMON, matching the list's initial
                        // unfiltered state.
                        menuItems.add(new MenuItem("", getString(R.string.transfer_history_type_all), MenuItem.MenuItemStyle.STRESS, menuItemClickListener));
                        menuItems.add(new MenuItem("", getString(R.string.transfer_history_type_to), MenuItem.MenuItemStyle.COMMON, menuItemClickListener));
                        menuItems.add(new MenuItem("", getString(R.string.transfer_history_type_from), MenuItem.MenuItemStyle.COMMON, menuItemClickListener));
                    } else {
                        menuItems.add(new MenuItem("", getString(R.string.otc_balance_detail_history_type_all), MenuItem.MenuItemStyle.STRESS, menuItemClickListener));
                        menuItems.add(new MenuItem("", getString(R.string.otc_balance_detail_sell), MenuItem.MenuItemStyle.COMMON, menuItemClickListener));
                        menuItems.add(new MenuItem("", getString(R.string.otc_balance_detail_buy), MenuItem.MenuItemStyle.COMMON, menuItemClickListener));
                        menuItems.add(new MenuItem("", getString(R.string.otc_balance_detail_in), MenuItem.MenuItemStyle.COMMON, menuItemClickListener));
                        menuItems.add(new MenuItem("", getString(R.string.otc_balance_detail_out), MenuItem.MenuItemStyle.COMMON, menuItemClickListener));
                        menuItems.add(new MenuItem("", getString(R.string.otc_balance_detail_deposit), MenuItem.MenuItemStyle.COMMON, menuItemClickListener));
                        menuItems.add(new MenuItem("", getString(R.string.otc_balance_detail_fee), MenuItem.MenuItemStyle.COMMON, menuItemClickListener));
                        menuItems.add(new MenuItem("", getString(R.string.otc_balance_detail_legal), MenuItem.MenuItemStyle.COMMON, menuItemClickListener));
                    }
                }
                // The same list object is passed each time, so style changes made by the item
                // listener appear the next time the menu opens.
                menuFragment.setMenuItems(menuItems);
                menuFragment.show(getFragmentManager(), "BottomMenuFragment");
            }
        });
    }

    /**
     * createPresenter and createView call these two methods, so a subclass can supply its own
     * presenter or Ui by overriding them.
     */
    protected OtcCurrencyFinanceRecordPresenter newPresenter() {
        return new OtcCurrencyFinanceRecordPresenter();
    }

    protected OtcCurrencyFinanceRecordPresenter.Ui getUi() {
        return this;
    }


    /**
     * These getters hand the presenter the views it fills; they return null until initViews has
     * assigned the fields.
     */
    @Override
    public SmartRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    @Override
    public RecyclerView getRecyclerView() {
        return historyList;
    }

    @Override
    public LoadingLayout getLoadingLayout() {
        return loadingLayout;
    }

    /**
     * Writes the title to the collapsing toolbar, not to the activity's window title.
     */
    @Override
    public void setTitle(String text) {
        collapsingToolbar.setTitle(text);
    }

    /**
     * Closes the menu, copies the chosen label onto the selector, moves the highlight to the
     * chosen position and then asks the presenter to filter.
     */
    MenuItemOnClickListener menuItemClickListener = new MenuItemOnClickListener() {
        @Override
        public void onClickMenuItem(View v, MenuItem menuItem, int position) {
            menuFragment.dismiss();
            typeSelect.setText(menuItem.getText());
            // Every item is restyled by index, so exactly one entry is highlighted after each
            // choice.
            for (int i = 0; i < menuItems.size(); i++) {
                MenuItem item = menuItems.get(i);
                item.setStyle(position == i ? MenuItem.MenuItemStyle.STRESS : MenuItem.MenuItemStyle.COMMON);
            }
            // Maps the selected menu position to the record type passed to the presenter
            int type = Integer.MIN_VALUE;
            // This test must match the one in initData, because the positions counted here refer
            // to the list built there under the same getFrom() value.
            if (((OtcCurrencyFinanceRecordPresenter) getPresenter()).getFrom() == 1) {
                switch (position) {
                    case 0:
                        type = Integer.MIN_VALUE;
                        break;
                    case 1:
                        type = 6;
                        break;
                    case 2:
                        type = 5;
                        break;
                }
            } else {
                switch (position) {
                    case 0:
                        type = Integer.MIN_VALUE;
                        break;
                    case 1:
                        type = 2;
                        break;
                    case 2:
                        type = 3;
                        break;
                    case 3:
                        type = 5;
                        break;
                    case 4:
                        type = 6;
                        break;
                    case 5:
                        type = 7;
                        break;
                    case 6:
                        type = 45;
                        break;
                    case 7:
                        type = 43;
                        break;
                }
            }

            ((OtcCurrencyFinanceRecordPresenter) getPresenter()).filterByType(type);
        }
    };
}
