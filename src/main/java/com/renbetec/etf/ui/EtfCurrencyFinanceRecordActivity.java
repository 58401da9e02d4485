/*
 * A record list for one currency. The presenter reaches the refresh layout, list and loading
 * layout through RecordView. The page also prepares a bottom menu of three entries, all, purchase
 * and redemption, with "all" highlighted at the start. Choosing an entry dismisses the menu and
 * moves the highlight to it.
 */
package com.renbetec.etf.ui;

import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.renbetec.R;
import com.renbetec.app.BaseActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.mvp.MvpView;
import com.renbetec.baselib.util.ScreenUtils;
import com.renbetec.etf.presenter.EtfCurrencyFinanceRecordPresenter;
import com.renbetec.view.LoadingLayout;
import com.renbetec.view.bottompopfragmentmenu.BottomMenuFragment;
import com.renbetec.view.bottompopfragmentmenu.MenuItem;
import com.renbetec.view.bottompopfragmentmenu.MenuItemOnClickListener;
import com.renbetec.view.rv.VerticalDividerItemDecoration;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 流水列表页面
 */
public class EtfCurrencyFinanceRecordActivity extends BaseActivity implements EtfCurrencyFinanceRecordPresenter.RecordView {

    private Toolbar toolbar;
    private LoadingLayout loadingLayout;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Created with the activity and reused, so dismiss always acts on the same fragment instance.
     */
    private BottomMenuFragment menuFragment = new BottomMenuFragment();

    private CoordinatorLayout rootLayout;
    /**
     * Filled in initViews. The add order fixes the index each entry gets: 0 all, 1 purchase, 2
     * redemption.
     */
    private List<MenuItem> menuItems = new ArrayList<>();
    /**
     * A field initializer runs at construction, before initViews, so the menu items created there
     * can already reference this listener.
     */
    MenuItemOnClickListener menuItemClickListener = new MenuItemOnClickListener() {
        @Override
        public void onClickMenuItem(View v, MenuItem menuItem, int which) {
            menuFragment.dismiss();
            // Exactly one entry is highlighted for an index within range. For example, which = 2
            // marks redemption STRESS and the other two COMMON; an out-of-range index leaves all
            // three COMMON.
            for (int i = 0; i < menuItems.size(); i++) {
                menuItems.get(i).setStyle(i == which ? MenuItem.MenuItemStyle.STRESS : MenuItem.MenuItemStyle.COMMON);
            }
        }

    };

    @Override
    protected ActivityPresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected MvpView createView() {
        return getPresenterView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_etf_currency_finance_record;
    }

    @Override
    protected void initViews() {
        loadingLayout = (LoadingLayout) viewFinder.findView(R.id.loading_layout);
        recyclerView = (RecyclerView) viewFinder.findView(R.id.currency_history_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new VerticalDividerItemDecoration(
                ContextCompat.getDrawable(this, R.color.global_large_divider_color),
                ScreenUtils.dpToPx(1f), false, false));

        refreshLayout = (SmartRefreshLayout) viewFinder.findView(R.id.currency_history_refresh_layout);


        // Only the first entry starts highlighted, matching the selection the click handler keeps.
        menuItems.add(new MenuItem("", getString(R.string.currency_history_type_all), MenuItem.MenuItemStyle.STRESS, menuItemClickListener));
        menuItems.add(new MenuItem("", getString(R.string.etf_finance_purchase_type), MenuItem.MenuItemStyle.COMMON, menuItemClickListener));
        menuItems.add(new MenuItem("", getString(R.string.etf_finance_redemption_type), MenuItem.MenuItemStyle.COMMON, menuItemClickListener));
        toolbar = (Toolbar) viewFinder.findView(R.id.currency_history_toolbar);
        // The title is set on the toolbar directly and again through setupToolbar with the same
        // string.
        toolbar.setTitle(getResources().getString(R.string.currency_history_title));
        setupToolbar(toolbar, getResources().getString(R.string.currency_history_title), true);
        rootLayout = (CoordinatorLayout) viewFinder.findView(R.id.main_content);
        gIOignoreView(rootLayout);
    }

    /**
     * Loading is left to the presenter; this page wires no listeners of its own here.
     */
    @Override
    protected void initData() {

    }

    protected EtfCurrencyFinanceRecordPresenter newPresenter() {
        return new EtfCurrencyFinanceRecordPresenter();
    }

    /**
     * Returns this activity as the RecordView, and createView passes it on to the base class.
     */
    protected EtfCurrencyFinanceRecordPresenter.RecordView getPresenterView() {
        return this;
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
    public LoadingLayout getLoadingLayout() {
        return loadingLayout;
    }
}
