/*
 * Market home screen hosting a tabbed ViewPager of coin lists, a PRO/HADAX switch, search and edit
 * entries and a sort bar, with MarketHomePresenter driving pages and titles. onCreateView reads
 * the trade type saved by onSaveInstanceState, initViews turns it into the selected tab and the
 * presenter's trade type, and initData wires clicks and page changes to presenter calls. The
 * presenter supplies tab titles through setTitles, which builds the tab navigator once and binds
 * it to the ViewPager. The fragment is registered on the EventBus from initViews until onDestroy
 * so EditVisibilityEvent can show or hide the edit button.
 */
package com.renbetec.homemarket.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.app.BaseFragment;
import com.renbetec.baselib.mvp.FragmentPresenter;
import com.renbetec.baselib.mvp.MvpView;
import com.renbetec.baselib.util.ScreenUtils;
import com.renbetec.currencyconfig.pricing.AppConfigUtil;
import com.renbetec.homemarket.event.EditVisibilityEvent;
import com.renbetec.homemarket.presenter.MarketHomePresenter;
import com.renbetec.homemarket.presenter.MarketTitleBean;
import com.renbetec.search.ui.SearchSymbolActivity;
import com.renbetec.statistics.EventLogger;
import com.renbetec.trade.bean.TradeType;
import com.renbetec.view.LoadingLayout;
import com.renbetec.view.MarketSortLayout;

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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeMarketFragment extends com.renbetec.app.BaseFragment implements
        AppBarLayout.OnOffsetChangedListener,
        MarketHomePresenter.MarketHomeView {
    private MagicIndicator tabIndicator;
    private ViewPager viewPager;
    private LoadingLayout loadingLayout;
    private ImageView searchImageView;
    private View transformTextView;
    private TextView proTextView;
    private TextView hadaxTextView;
    /**
     * Trade type read from the saved bundle; null or empty means PRO is selected on start.
     */
    private String savedTradeType;
    private ImageView editImageView;
    private MarketSortLayout sortLayout;
    /**
     * Created on the first non-empty setTitles call and null before that; getNavigator returns it
     * as is.
     */
    private CommonNavigator navigator;

    @Override
    protected FragmentPresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected MvpView createView() {
        return getViewCallback();
    }

    @Override
    protected void initViews() {
        super.initViews();
        EventBus.getDefault().register(this);
        tabIndicator = (MagicIndicator) viewFinder.findView(R.id.market_tab);
        viewPager = (ViewPager) viewFinder.findView(R.id.market_vp);
        loadingLayout = (LoadingLayout) viewFinder.findView(R.id.market_loading_layout);
        searchImageView = viewFinder.findImageView(R.id.market_markets_search);
        transformTextView = viewFinder.findView(R.id.market_rl_transform_text);
        proTextView = (TextView) viewFinder.findView(R.id.market_pro_tv);
        hadaxTextView = (TextView) viewFinder.findView(R.id.market_hadax_tv);
        editImageView = (ImageView) viewFinder.findView(R.id.market_edit_iv);
        sortLayout = (MarketSortLayout) viewFinder.findView(R.id.market_sort);
        // Only the exact HADAX string restores HADAX; anything else, including no saved state,
        // falls back to PRO. The selected tab view is set here because the click guards and
        // onSaveInstanceState read it.
        if (!TextUtils.isEmpty(savedTradeType) && TradeType.HADAX.toString().equals(savedTradeType)) {
            hadaxTextView.setSelected(true);
            ((MarketHomePresenter) getPresenter()).setTradeType(TradeType.HADAX);
        } else {
            proTextView.setSelected(true);
            ((MarketHomePresenter) getPresenter()).setTradeType(TradeType.PRO);
        }

        // Keeps up to six pages on each side of the current one alive, so switching tabs does not
        // rebuild their lists.
        viewPager.setOffscreenPageLimit(6);

        noOp();

        onViewReady(viewPager);

    }

    private void noOp() {

    }

    @Override
    protected void initData() {
        loadingLayout.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MarketHomePresenter) getPresenter()).refresh();
            }
        });
        // Keeps the presenter's current position in step with swipes as well as tab taps.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                ((MarketHomePresenter) getPresenter()).setCurrentPosition(position);
            }
        });

        searchImageView.setClickable(true);                     // 搜索点击
        searchImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EventLogger.logButtonEvent(getActivity(), "app_market_click", "search");
                Intent intent = new Intent(getActivity(), SearchSymbolActivity.class);
                getActivity().startActivity(intent);
            }

        });

        // Ignored when already selected, so re-tapping the active tab does not reload; the two tab
        // views are kept mutually exclusive and the presenter gets the id of the chosen view.
        proTextView.setOnClickListener(v -> {
            if (!proTextView.isSelected()) {
                proTextView.setSelected(true);
                hadaxTextView.setSelected(false);
                ((MarketHomePresenter) getPresenter()).onTabClicked(v.getId());
            }
        });

        // Mirror of the PRO handler with the roles swapped.
        hadaxTextView.setOnClickListener(v -> {
            if (!hadaxTextView.isSelected()) {
                hadaxTextView.setSelected(true);
                proTextView.setSelected(false);
                ((MarketHomePresenter) getPresenter()).onTabClicked(v.getId());
            }
        });

        editImageView.setOnClickListener(v -> {
            EventLogger.logButtonEvent(getActivity(), "app_market_click", "edit_favorite");
            getActivity().startActivity(new Intent(getActivity(), EditCollectionActivity.class));
        });
    }

    @Override
    public CommonNavigator getNavigator() {
        return navigator;
    }

    @Override
    public void setTitles(List<MarketTitleBean> titles) {
        // titles must be non-null, as size() is read before any check; with no titles the
        // indicator is hidden and nothing is bound.
        if (titles.size() == 0) {
            tabIndicator.setVisibility(View.GONE);               // titles 不显示 也不做绑定
        } else {
            tabIndicator.setVisibility(View.VISIBLE);
            // The navigator is built only once; later non-empty calls keep the existing adapter,
            // which reads the titles list captured at that first call.
            if (null == tabIndicator.getNavigator()) {
                navigator = new CommonNavigator(getActivity());
                navigator.setAdapter(new CommonNavigatorAdapter() {
                    @Override
                    public int getCount() {
                        return titles == null ? 0 : titles.size();
                    }

                    @Override
                    public IPagerTitleView getTitleView(Context context, int index) {
                        SimplePagerTitleView view = new ColorTransitionPagerTitleView(context);
                        view.setNormalColor(ContextCompat.getColor(HomeMarketFragment.this.getContext(), R.color.global_secondary_text_color));
                        view.setSelectedColor(ContextCompat.getColor(HomeMarketFragment.this.getContext(),
                                R.color.market_tab_indicator_text_sel_color));
                        view.setTextSize(14);
                        view.getPaint().setFakeBoldText(true);

                        // Even-index tabs get no horizontal padding and odd ones 30dp on each
                        // side; e.g. index 1 is padded, index 2 is not.
                        if (index % 2 == 0 ) {
                            view.setPadding(0, 0, 0, 0);
                        } else {
                            view.setPadding(ScreenUtils.dpToPx(30), 0,  ScreenUtils.dpToPx(30), 0);
                        }

                        // Index 0 keeps its name as given; other tabs are upper-cased unless the
                        // name is one of the configured partition names and the bean type is
                        // type_cus, in which case it is kept as is.
                        if (index != 0) {
                            if (AppConfigUtil.getPartitionNames().contains(titles.get(index).getName()) && titles.get(index).getType().equals("type_cus")) {
                                view.setText(titles.get(index).getName());
                            } else {
                                view.setText(titles.get(index).getName().toUpperCase());      //分类标题显示时, 需要大写
                            }
                        } else {
                            view.setText(titles.get(index).getName());
                        }
                        view.setClickable(true);
                        // Tapping a title moves the pager, and the bound indicator then follows
                        // the page change.
                        view.setOnClickListener(v -> {
                            viewPager.setCurrentItem(index);

                            // Index 0 is logged as the favorites tab, every other index as a
                            // currency tab.
                            EventLogger.logButtonEvent(getActivity(), "app_market_click", (index == 0 ? "favorite" : "currency"));
                        });
                        return view;
                    }

                    @Override
                    public IPagerIndicator getIndicator(Context context) {
                        LinePagerIndicator indicator = new LinePagerIndicator(context);
                        // MODE_EXACTLY draws the line at the fixed 16dp width set below rather
                        // than across the whole title.
                        indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                        indicator.setColors(ContextCompat.getColor(HomeMarketFragment.this.getContext(), R.color.market_tab_indicator_line_color));
                        indicator.setLineWidth(ScreenUtils.dpToPx(16));
                        indicator.setLineHeight(ScreenUtils.dpToPx(2));
                        // Left padding becomes 0 and top 7dp, while right and bottom keep their
                        // current values.
                        indicator.setPadding(0, ScreenUtils.dpToPx(7), indicator.getPaddingRight(), indicator.getPaddingBottom());
                        return indicator;
                    }
                });
                navigator.setSmoothScroll(true);
                tabIndicator.setNavigator(navigator);
                // Binding makes the indicator follow ViewPager scrolls and page selection.
                ViewPagerHelper.bind(tabIndicator, viewPager);

                // The sort bar only becomes visible once the tabs are set up.
                sortLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    protected MarketHomePresenter newPresenter() {
        return new MarketHomePresenter();
    }

    protected MarketHomePresenter.MarketHomeView getViewCallback() {
        return this;
    }

    @Override
    public ViewPager getViewPager() {
        return viewPager;
    }

    @Override
    public LoadingLayout getLoadingLayout() {
        return loadingLayout;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_channel_b_home, container, false);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        // Elevation is only set from Lollipop on; at offset 0 the shadow is removed, and any other
        // offset gives an elevation of 10 pixels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (i == 0) {
                appBarLayout.setElevation(0);
            } else {
                appBarLayout.setElevation(10);
            }
        }
    }

    @Override
    public void setTabState(boolean fromEvent) {
        // Switches to HADAX only when it is not already selected; the presenter is told only when
        // fromEvent is true, otherwise just the tab views change.
        if (!hadaxTextView.isSelected()) {
            hadaxTextView.setSelected(true);
            proTextView.setSelected(false);
            if (fromEvent) {
                ((MarketHomePresenter) getPresenter()).onTabClicked(hadaxTextView.getId());
            }
        }
    }

    @Override
    public MarketSortLayout getSortLayout() {
        return sortLayout;
    }

    @Override
    public void setRecyclerView(RecyclerView recyclerView) {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Read before calling super.onCreateView, so savedTradeType is set before the views are
        // built from it.
        if (null != savedInstanceState) {
            savedTradeType = savedInstanceState.getString("market_tradetype", "");
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only HADAX is written; with PRO selected nothing is stored and restoring falls back to
        // PRO.
        if (hadaxTextView.isSelected()) {
            outState.putString("market_tradetype", TradeType.HADAX.toString());
        }
    }

    @Keep
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EditVisibilityEvent event) {
        if (event.visible) {
            editImageView.setVisibility(View.VISIBLE);
        } else {
            editImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Both getters delegate to the sort bar, so they reflect whatever was last chosen there.
     */
    public String getCurrentType() {
        return sortLayout.getCurrentType();

    }

    public String getCurrentSort() {
        return sortLayout.getCurrentSort();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in initViews.
        EventBus.getDefault().unregister(this);
    }
}
