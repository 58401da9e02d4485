/*
 * Shows one currency's record history in a pull-to-refresh list, with a bottom-sheet menu that
 * filters the records by type. The presenter gets the refresh layout, list and loading layout
 * through the view getters. initViews finds the views and builds the menu items, and initData then
 * opens the menu when the type label is tapped. A menu click turns the tapped position into a
 * comma-separated type string, using one of two position tables chosen by isLegalCoin, and hands
 * it to the presenter.
 */
package com.renbetec.finance.ui;

import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.renbetec.R;
import com.renbetec.app.BaseActivity;
import com.renbetec.baselib.util.ScreenUtils;
import com.renbetec.cloud.kyc.helper.CloudServiceHelper;
import com.renbetec.finance.analytics.FinanceClickTracker;
import com.renbetec.finance.presenter.CurrencyFinanceRecordPresenter;
import com.renbetec.view.LoadingLayout;
import com.renbetec.view.bottompopfragmentmenu.BottomMenuFragment;
import com.renbetec.view.bottompopfragmentmenu.MenuItem;
import com.renbetec.view.bottompopfragmentmenu.MenuItemOnClickListener;
import com.renbetec.view.rv.VerticalDividerItemDecoration;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * ARouter registers this screen under the route path, so other code can open it by path instead of
 * by class.
 */
@Route(path = "/finance/history")
public class CurrencyFinanceRecordActivity extends BaseActivity<CurrencyFinanceRecordPresenter,
        CurrencyFinanceRecordPresenter.CurrencyFinanceRecordView> implements CurrencyFinanceRecordPresenter.CurrencyFinanceRecordView {

    /**
     * These views are null until initViews finds them, so the getters below return null if called
     * earlier.
     */
    private SmartRefreshLayout refreshLayout;
    private RecyclerView historyList;
    private TextView typeSelect;
    private Toolbar toolbar;
    private LoadingLayout loadingLayout;

    /**
     * The same fragment instance is shown again each time the filter label is tapped.
     */
    private BottomMenuFragment menuFragment = new BottomMenuFragment();
    /**
     * The order of this list sets the position each click reports, and the listener's switch
     * tables depend on that order.
     */
    private List<MenuItem> menuItems = new ArrayList<>();
    /**
     * This is set only in initViews, before any menu click can happen, and it picks which
     * position mapping the listener uses.
     */
    private boolean isLegalCoin = false;
    @Override
    protected CurrencyFinanceRecordPresenter createPresenter() {
        // The presenter is built through a protected hook, so a subclass can supply a different
        // presenter.
        return newPresenter();
    }

    @Override
    protected CurrencyFinanceRecordPresenter.CurrencyFinanceRecordView createView() {
        // The activity itself is the view the presenter talks to.
        return getView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_currency_finance_record;
    }

    /**
     * Found at the end of initViews and only passed to gIOignoreView there.
     */
    private CoordinatorLayout contentLayout;
    @Override
    protected void initViews() {
        loadingLayout = (LoadingLayout) viewFinder.findView(R.id.loading_layout);
        historyList = (RecyclerView) viewFinder.findView(R.id.currency_history_list);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        historyList.setLayoutManager(llm);

        // A color resource is used as the drawable for a 1dp divider between rows; the two false
        // flags are passed as they stand.
        historyList.addItemDecoration(new VerticalDividerItemDecoration(ContextCompat.getDrawable(this, R.color.global_large_divider_color)
                , ScreenUtils.dpToPx(1f)
                , false
                , false));
        refreshLayout = (SmartRefreshLayout) viewFinder.findView(R.id.currency_history_refresh_layout);
        typeSelect = (TextView) viewFinder.findView(R.id.currency_history_type_select);
        //初始化筛选菜单
        menuItems.add(new MenuItem("", getString(R.string.currency_history_type_all)
                , MenuItem.MenuItemStyle.STRESS, menuClickListener));
        // The two fiat items are added only when the coin_type extra is non-empty and the cloud
        // helper accepts it. An empty or missing extra gives six items, and a cloud currency gives
        // eight.
        String coinType=getIntent().getStringExtra("coin_type");
        if(!TextUtils.isEmpty(coinType)&&CloudServiceHelper.getInstance().isCloudCurrency(coinType)){
            isLegalCoin=true;
            // The fiat withdraw and deposit items come right after the all item, which moves every
            // later item down by two positions.
            menuItems.add(new MenuItem("", getString(R.string.currency_history_type_legal_withdraw)
                    , MenuItem.MenuItemStyle.COMMON, menuClickListener));
            menuItems.add(new MenuItem("", getString(R.string.currency_history_type_legal_deposit)
                    , MenuItem.MenuItemStyle.COMMON, menuClickListener));
        }
        // These five items come in every menu, in the same order, after the optional fiat pair.
        menuItems.add(new MenuItem("", getString(R.string.currency_history_type_withdraw)
                , MenuItem.MenuItemStyle.COMMON, menuClickListener));
        menuItems.add(new MenuItem("", getString(R.string.currency_history_type_deposit)
                , MenuItem.MenuItemStyle.COMMON, menuClickListener));
        menuItems.add(new MenuItem("", getString(R.string.currency_history_type_system)
                , MenuItem.MenuItemStyle.COMMON, menuClickListener));
        menuItems.add(new MenuItem("", getString(R.string.currency_history_type_transfer_in)
                , MenuItem.MenuItemStyle.COMMON, menuClickListener));
        menuItems.add(new MenuItem("", getString(R.string.currency_history_type_transfer_out)
                , MenuItem.MenuItemStyle.COMMON, menuClickListener));
        toolbar = (Toolbar) viewFinder.findView(R.id.currency_history_toolbar);
        toolbar.setTitle(getResources().getString(R.string.currency_history_title));
        // setupToolbar gets the same title string, with true as its third argument.
        setupToolbar(toolbar, getResources().getString(R.string.currency_history_title),true);
        contentLayout=(CoordinatorLayout) viewFinder.findView(R.id.main_content);
        gIOignoreView(contentLayout);
    }

    @Override
    protected void initData() {
        // typeSelect is set up in initViews, so this must run after it.
        typeSelect.setClickable(true);
        typeSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is set again on each show, so the styles changed by the last click are
                // in place before the menu opens.
                menuFragment.setMenuItems(menuItems);
                menuFragment.show(getFragmentManager(), "BottomMenuFragment");
                // Each opening of the filter menu is logged with the label filter.
                FinanceClickTracker.trackRecordClick(CurrencyFinanceRecordActivity.this,"filter");
            }
        });
    }

    protected CurrencyFinanceRecordPresenter newPresenter() {
        return new CurrencyFinanceRecordPresenter();
    }

    protected CurrencyFinanceRecordPresenter.CurrencyFinanceRecordView getView() {
        return this;
    }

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
     * 筛选菜单点击事件
     */
    MenuItemOnClickListener menuClickListener = new MenuItemOnClickListener() {
        @Override
        public void onClickMenuItem(View v, MenuItem menu, int position) {
            // The sheet closes first, and the label then takes the tapped item's text.
            menuFragment.dismiss();
            typeSelect.setText(menu.getText());
            // Only the tapped item becomes STRESS, so the next time the sheet opens it marks the
            // current filter.
            for (int i = 0; i < menuItems.size(); i ++) {
                menuItems.get(i).setStyle(i == position ? MenuItem.MenuItemStyle.STRESS : MenuItem.MenuItemStyle.COMMON);
            }

            // An empty string stands for all types. Any position that no case matches also keeps
            // it.
            String selectedType = "";
            // For a fiat coin, a tap on position 3 sends the two virtual withdraw types. The same
            // tap without fiat items would send the system list.
            if(isLegalCoin){
                // When the coin is fiat the menu order is all, fiat withdraw, fiat deposit,
                // withdraw, deposit, system, transfer in, transfer out. These positions must match
                // the order the items were added in initViews. For example, withdraw is position
                // 3 here but position 1 in the non-fiat branch.
                switch (position) {
                    case 0:// 全部
                        selectedType = "";
                        break;
                    case 1://合法币提币
                        selectedType = "withdraw-fiat";
                        break;
                    case 2://合法币存币
                        selectedType = "deposit-fiat";
                        break;
                    case 3://提币
                        selectedType = "withdraw-virtual,withdraw-virtual-fast";
                        break;
                    case 4://存币
                        selectedType = "deposit-virtual,deposit-virtual-fast,deposit-virtual-mgt-special";
                        break;
                    case 5://系统
                        selectedType = "marketing-account-transfer-in,operations-account-loan-to-user-trade,operations-account-recycling-user-trade-principal,operations-account-expenditure,operations-account-earning,operations-account-deposit-compensate-expenditure,operations-account-withdraw-compensate-expenditure,operations-account-deposit-compensate-earning,operations-account-withdraw-compensate-earning,inspire-account-to-user-trade,user-trade-to-inspire-account,member-enroll,member-renew,member-upgrade";
                        break;
                    case 6://转入
                        selectedType = "bitex-to-bitexpro,oldhuobi-to-bitexpro,fork-transfer-out,rebate-account-transfer-in,otc-to-pro,margin-transfer-out";
                        break;
                    case 7://转出
                        selectedType = "bitexpro-to-bitex,bitexpro-to-oldhuobi,fork-transfer-in,pro-to-otc,margin-transfer-in";
                        break;
                }
            }
            else {
                // With six items, position 1 is withdraw and position 5 is the last item, transfer
                // out.
                switch (position) {
                    case 0:// 全部
                        selectedType = "";
                        break;
                    case 1://提币
                        selectedType = "withdraw-virtual,withdraw-virtual-fast";
                        break;
                    case 2://存币
                        selectedType = "deposit-virtual,deposit-virtual-fast,deposit-virtual-mgt-special";
                        break;
                    case 3://系统
                        selectedType = "marketing-account-transfer-in,operations-account-loan-to-user-trade,operations-account-recycling-user-trade-principal,operations-account-expenditure,operations-account-earning,operations-account-deposit-compensate-expenditure,operations-account-withdraw-compensate-expenditure,operations-account-deposit-compensate-earning,operations-account-withdraw-compensate-earning,inspire-account-to-user-trade,user-trade-to-inspire-account,member-enroll,member-renew,member-upgrade";
                        break;
                    case 4://转入
                        selectedType = "bitex-to-bitexpro,oldhuobi-to-bitexpro,fork-transfer-out,rebate-account-transfer-in,otc-to-pro,margin-transfer-out";
                        break;
                    case 5://转出
                        selectedType = "bitexpro-to-bitex,bitexpro-to-oldhuobi,fork-transfer-in,pro-to-otc,margin-transfer-in";
                        break;
                }
            }
            // The presenter gets one comma-joined string, or an empty one for all, each time an
            // item is tapped, even if the filter is the same as before.
            getPresenter().setFilterTypes(selectedType);
        }
    } ;
}
