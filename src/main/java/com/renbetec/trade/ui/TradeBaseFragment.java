/*
 * Builds and drives an order-entry form: it finds the price, trigger-price and amount inputs, the
 * confirm button, the order-book columns and the depth controls, wires their listeners to the
 * presenter, and implements the TradeView callbacks (setOrderState, setSideState, updateAsks,
 * updateBids, setFeeText and others) that redraw them. Input runs one way: text watchers, the
 * percent buttons, the slider, the side titles and the confirm button call into the presenter, and
 * the callbacks below write views and text back. Two layout styles share the class, chosen by
 * UserConfig.isHandicapStyleOne(), and several fields are found in only one style, so those fields
 * are null-checked or only touched under the same test. The fragment arguments hold
 * "trade_position" (0 buy, 1 sell) so the chosen side is replayed when a view is made. initData's
 * listeners use views found in initViews, and one numeric keyboard view at the bottom of the
 * activity content is reused when it is already the last child there.
 */
package com.renbetec.trade.ui;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.account.helper.AccountHelper;
import com.renbetec.app.BaseFragment;
import com.renbetec.app.HuobiApplication;
import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.baselib.adapter.list.ListAdapter;
import com.renbetec.baselib.config2.TabKeys;
import com.renbetec.baselib.util.MainThreadHandler;
import com.renbetec.baselib.util.NumberUtils;
import com.renbetec.baselib.util.ScreenUtils;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.baselib.util.ViewUtils;
import com.renbetec.currencyconfig.pricing.CurrencyPricing;
import com.renbetec.currencyconfig.pricing.SymbolHelper;
import com.renbetec.main.ui.HuobiMainActivity;
import com.renbetec.order.ui.CurrentOrderActivity;
import com.renbetec.page.SmartRefreshFooter;
import com.renbetec.page.SmartRefreshHeader;
import com.renbetec.statistics.EventLogger;
import com.renbetec.trade.asset.HadaxAllowChecker;
import com.renbetec.trade.asset.SelectedSymbolStore;
import com.renbetec.trade.bean.AmountItem;
import com.renbetec.trade.bean.HadaxAllowBean;
import com.renbetec.trade.bean.PriceLevel;
import com.renbetec.trade.bean.TradeListItem;
import com.renbetec.trade.bean.TradeType;
import com.renbetec.trade.presenter.TradePresenter;
import com.renbetec.trade.prime.bean.PrimeTradeInfoBean;
import com.renbetec.trade.prime.handler.PrimeTradeManager;
import com.renbetec.utils.CurrencyUtils;
import com.renbetec.utils.DateUtils;
import com.renbetec.utils.PrecisionUtils;
import com.renbetec.utils.UserConfig;
import com.renbetec.view.DialogUtils;
import com.renbetec.view.TradeAmountEditext;
import com.renbetec.view.TradeBuySellView;
import com.renbetec.view.TradePriceEditext;
import com.renbetec.view.TradeSeekBar;
import com.renbetec.view.bottompopfragmentmenu.BottomMenuFragment;
import com.renbetec.view.bottompopfragmentmenu.MenuItem;
import com.renbetec.view.bottompopfragmentmenu.MenuItemOnClickListener;
import com.renbetec.view.keyboard.CustomBoardView;
import com.renbetec.view.keyboard.KeyboardTouchListener;
import com.renbetec.view.rv.VerticalDividerItemDecoration;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/**
 * Generic over its presenter and view types, and it also serves as the host activity's back-press
 * handler and drawer callback once initData registers it; businessType, set by subclasses, picks
 * the analytics key.
 */
public abstract class TradeBaseFragment<P extends TradePresenter<V>, V extends TradeView> extends BaseFragment<P, V>
        implements View.OnClickListener, HadaxAllowChecker.HadaxAllowView, TradeView, BackPressHandler, BooleanCallback {

    // buy/sell segment
    private MagicIndicator buySellIndicator;

    /**
     * Shows the order total written by setPriceValue, or "--" when that total is zero or the form
     * is reset.
     */
    private AppCompatTextView volumeValueTv;
    /**
     * Made INVISIBLE, keeping its space, for market mode (1) and VISIBLE for the other modes.
     */
    private RelativeLayout volumeLayout;

    /**
     * Rebuilt by dispatchVisible: three titles when its flag is true, otherwise two.
     */
    private List<String> orderTitles = new ArrayList<>();

    /**
     * Limit, market and stop entries in that order; an entry's index is the order mode passed to
     * selectOrderType and selectMenuItem.
     */
    private List<MenuItem> tradeTypeMenuItems = new ArrayList<>();
    /**
     * Buy then sell; an index here is the position stored under "trade_position".
     */
    private List<String> tabTitles = new ArrayList<>();
    /**
     * The depth plus and minus icons are found only in the non-style-one layout; showLoading and
     * setArrowsEnabled write to them.
     */
    private ImageView depthAddIv;
    private ImageView depthReduceIv;
    /**
     * Shows the selected order type and opens the type menu; mode 3 disables it and removes its
     * arrow.
     */
    public TextView tradeTypeTv;

    /**
     * Scrolled by the keyboard listener when a focused field would sit under the keyboard, and
     * reset to the top on a side switch.
     */
    private NestedScrollView scrollView;
    /**
     * Only given a layout manager and divider here; getRecyclerView hands it out.
     */
    private RecyclerView spotRecyclerView;
    /**
     * Order-type menu, created lazily by whichever of updateGroupMenu or the type-label click runs
     * first.
     */
    public BottomMenuFragment menuFragment;
    /**
     * Depth-group menu returned by getBottomMenu; in style one it starts with an empty item list
     * and opens from the depth layout only when steps exist.
     */
    private BottomMenuFragment groupMenuFragment = new BottomMenuFragment();


    /**
     * Both columns are emptied and refilled on every updateAsks or updateBids call.
     */
    private LinearLayout marketBuyList, marketSellList;
    /**
     * Last price coloured by direction in showDepthState, with its converted value on the second
     * label.
     */
    private TextView currentPriceTv, currentPriceConvertTv;

    /**
     * Visible only in style one and only while the scroll view is scrolled below its top.
     */
    private View topShadowView;
    /**
     * Shown only in stop mode (2); a tap logs an event and opens the trigger-price help dialog.
     */
    private View stopPriceTipsImg;

    /**
     * Wrapper widgets: hints, labels, backgrounds and input types go through these, while text and
     * listeners go through their inner EditTexts.
     */
    private TradeAmountEditext amountInput;
    public TradePriceEditext limitPriceInput;
    private TradePriceEditext stopPriceInput;

    /**
     * Inner fields of amountInput and stopPriceInput; getTotalInput and getTotalString read the
     * stop field.
     */
    EditText amountEditText, stopPriceEditText;
    public TextView confirmButton;

    /**
     * Header and footer are replaced with new objects on each refreshTradeState call.
     */
    private SmartRefreshHeader refreshHeader;
    private SmartRefreshFooter refreshFooter;
    private SmartRefreshLayout refreshLayout;


    /**
     * Style one only: the percent slider whose progress goes to applyPercent and whose second
     * track is coloured by side.
     */
    private TradeSeekBar leverageSeekBar;
    private TextView leverageProgressTv;
    /**
     * Style one label naming the slider's currency; updateLeverageLabel picks the same form as the
     * amount label.
     */
    private TextView leverageLabelTv;
    /**
     * Style one converted limit price written by setFeeText; null in the other style, which uses
     * the input's own convert line.
     */
    private TextView priceConvertTv;

    /**
     * Converted stop price for style one, written by setInputEnabled and cleared by updateTabState
     * and stop mode.
     */
    private TextView priceConvertStopTv;
    /**
     * Depth step index label for style one; depthTv is the other style's label. showStep writes
     * whichever one exists.
     */
    private TextView verticalDepthTv;
    private TextView depthTv;

    /**
     * Style one depth control; a tap opens groupMenuFragment when group steps exist.
     */
    private LinearLayout depthLayout;
    /**
     * currentOrderIv opens the order list; its visibility depends on login, mode 3 and prime
     * symbols.
     */
    public TextView openOrdersTv, currentOrderIv;

    /**
     * VISIBLE for modes 0 to 3 and GONE for any other mode.
     */
    private View limitMarketContainer;

    /**
     * refreshRiskRate copies leftLayout's measured height onto rightLayout.
     */
    private View leftLayout;
    private View rightLayout;

    /**
     * Holds the trigger-price input; shown only in stop mode.
     */
    private View stopInputPriceLayout;

    /**
     * Inner field of limitPriceInput; fillFromFirstOrder and showSymbol write book prices into it,
     * firing the price watcher.
     */
    EditText priceEditText;

    /**
     * One numeric keyboard on the activity content view, shared by the three inputs and hidden by
     * menu opens, drawer toggles and back presses.
     */
    private CustomBoardView keyboardView;
    //智能交易信息
    public PrimeTradeInfoBean primeTradeInfo;
    /**
     * Value 1 or 2 selects an analytics key in getStatisticsKey; any other value yields a null
     * key.
     */
    protected int businessType;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The saved side is read from arguments after super, so a showSide call made before this
        // view existed is replayed here.
        super.onViewCreated(view, savedInstanceState);
        // 恢复买卖Tab位置
        int position = getArguments().getInt("trade_position", 0);
        // Scrolling with zero offset and then selecting snaps the indicator onto the saved
        // position; a missing key defaults to 0, the buy side.
        buySellIndicator.onPageScrolled(position, 0.0F, 0);
        buySellIndicator.onPageSelected(position);
        // the form's side follows (another screen may have asked for sell before the view was made)
        showSide(position);
    }

    /**
     * Shows the buy (0) or sell (1) side as a tap on its title does ("trade_driection" of the
     * k-line, ETF and finance screens, HuobiMainPresenter); kept for a view made later.
     */
    public void showSide(int position) {
        // Stored before the view test, so with no view yet the position waits for onViewCreated to
        // read it.
        getArguments().putInt("trade_position", position);
        // With a view, clicking the title runs the same path as a user tap, including its early
        // return when the presenter already reports that side.
        if (getView() != null) {
            ((View) ((CommonNavigator) buySellIndicator.getNavigator()).getPagerTitleView(position)).performClick();
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Views are located through the base class's viewFinder; every lookup here must finish
        // before initData binds listeners to them.
        scrollView = (NestedScrollView) viewFinder.findView(R.id.trade_scrollview);
        refreshLayout = (SmartRefreshLayout) viewFinder.findView(R.id.tradePtrFrame);
        topShadowView = viewFinder.findView(R.id.trade_top_shadow_view);
        stopPriceTipsImg = viewFinder.findView(R.id.trade_type_stop_price_tips_img);
        stopInputPriceLayout = viewFinder.findView(R.id.stop_input_price_layout);

        leftLayout = viewFinder.findView(R.id.left_ll);
        rightLayout = viewFinder.findView(R.id.right_ll);

        // Queues the height sync now; it runs on the next pre-draw, after layout has measured
        // leftLayout.
        refreshRiskRate();

        // The list gets a linear layout and a half-dp divider in the global divider colour.
        spotRecyclerView = (RecyclerView) viewFinder.findView(R.id.spotRv);
        spotRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        spotRecyclerView.addItemDecoration(new VerticalDividerItemDecoration(ContextCompat.getDrawable(getActivity(),
                R.color.global_divider_color), ScreenUtils.dpToPx(0.5f), false));

        // 复用或创建自定义键盘
        FrameLayout contentView = (FrameLayout) getActivity().findViewById(android.R.id.content);
        // Reuse checks only the last child of the content frame, so a keyboard added earlier is
        // picked up only if nothing was added after it.
        int count = contentView.getChildCount();
        if (count > 0) {
            View lastView = contentView.getChildAt(count - 1);
            if (lastView != null && lastView instanceof CustomBoardView) {
                keyboardView = (CustomBoardView) lastView;
            } else {
                // 创建
                keyboardView = new CustomBoardView(getActivity());
                // A new keyboard starts GONE; the touch and click listeners in bindDepthListeners
                // show it on demand.
                keyboardView.setGravity(Gravity.BOTTOM);
                keyboardView.setVisibility(View.GONE);

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                );
                // Bottom gravity on both the view and its params pins it to the screen bottom over
                // the content, and the keyboard-state listener compares field positions with its
                // Y.
                layoutParams.gravity = Gravity.BOTTOM;
                contentView.addView(keyboardView, layoutParams);
            }
        }

        // Depth views come first, then the market views, whose setup fills tradeTypeMenuItems.
        initDepthViews();

        initMarketViews();

        // Runs after initMarketViews has filled tradeTypeMenuItems, so the menu receives all three
        // entries.
        updateGroupMenu();

    }

    /**
     * Finds the depth controls of the active style only; the other style's fields stay null.
     */
    private void initDepthViews() {
        if (UserConfig.getInstance().isHandicapStyleOne()) {// 样式1
            verticalDepthTv = (TextView) viewFinder.findView(R.id.vertical_depth_tv);
            depthLayout = (LinearLayout) viewFinder.findView(R.id.depth_ll);

            // The group menu starts with an empty list in style one; getBottomMenu exposes the
            // same instance.
            groupMenuFragment.setMenuItems(new ArrayList<MenuItem>());
        } else {
            depthTv = (TextView) viewFinder.findView(R.id.depth_tv);
            depthReduceIv = (ImageView) viewFinder.findView(R.id.depth_reduce_iv);
            depthAddIv = (ImageView) viewFinder.findView(R.id.depth_add_iv);
        }
    }

    /**
     * Matches rightLayout's height to leftLayout's once, on the next pre-draw; the order-type menu
     * calls it again after each type change.
     */
    public void refreshRiskRate() {
        // 右侧布局高度与左侧一致
        if (leftLayout != null) {
            leftLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removing the listener at once makes each call sync a single time instead of
                    // on every frame.
                    leftLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                    int leftHeight = leftLayout.getHeight();
                    // The cast requires rightLayout to sit in a PercentRelativeLayout;
                    // setLayoutParams requests a new layout with the copied height.
                    PercentRelativeLayout.LayoutParams layoutParams = (PercentRelativeLayout.LayoutParams) rightLayout.getLayoutParams();
                    layoutParams.height = leftHeight;
                    rightLayout.setLayoutParams(layoutParams);
                    // Returning true lets the current frame draw; the new height takes effect on
                    // the following layout pass.
                    return true;
                }
            });
        }
    }

    /**
     * Locates the book columns, price labels, side tabs and order-type controls, then the input
     * widgets; style one adds its slider and converted-price views.
     */
    private void initMarketViews() {
        marketBuyList = (LinearLayout) viewFinder.findView(R.id.market_buy_list_ll);
        marketSellList = (LinearLayout) viewFinder.findView(R.id.market_sell_list_ll);

        currentPriceTv = (TextView) viewFinder.findView(R.id.current_price_tv);
        currentPriceConvertTv = (TextView) viewFinder.findView(R.id.current_price_convert_tv);
        priceConvertStopTv = (TextView) viewFinder.findView(R.id.price_convert_stop_tv);

        // Side titles are built here, so tabTitles is filled before the navigator first asks for a
        // count.
        initBuySellTabs();

        tradeTypeTv = (TextView) viewFinder.findView(R.id.trade_type_tv);

        // 初始化数据
        tradeTypeMenuItems.add(new MenuItem("", getString(R.string.trade_price_limit_deal), MenuItem.MenuItemStyle.STRESS, menuItemClickListener));
        // With the add above, entries are limit (index 0, starting in the selected STRESS style),
        // market (1) and stop (2).
        tradeTypeMenuItems.add(new MenuItem("", getString(R.string.trade_price_market_deal), MenuItem.MenuItemStyle.COMMON,
                menuItemClickListener));
        tradeTypeMenuItems.add(new MenuItem("", getString(R.string.trade_trend_stop), MenuItem.MenuItemStyle.COMMON, menuItemClickListener));

        currentOrderIv = (TextView) viewFinder.findView(R.id.order_current_iv);

        openOrdersTv = (TextView) viewFinder.findView(R.id.open_orders_tv);

        // Input lookups come after the order-type views because getMarginRiskRateUI also reads the
        // presenter's symbol for the labels.
        getMarginRiskRateUI();

        // Slider, slider labels and the separate converted-price label exist only in style one.
        if (UserConfig.getInstance().isHandicapStyleOne()) {
            priceConvertTv = (TextView) viewFinder.findView(R.id.price_convert_tv);
            leverageSeekBar = (TradeSeekBar) viewFinder.findView(R.id.leverage_seekbar);
            leverageProgressTv = (TextView) viewFinder.findView(R.id.progress_leverage);
            leverageLabelTv = (TextView) viewFinder.findView(R.id.progress_leverage_label_tv);

        }
    }

    private void getMarginRiskRateUI() {
        limitMarketContainer = viewFinder.findView(R.id.limitMarketContainer);
        // 价格输入框

        limitPriceInput = (TradePriceEditext) viewFinder.findView(R.id.limit_input_price);
        // The inner EditText is cached because watchers, focus listeners and text go to it, while
        // hints, labels and backgrounds go to the wrapper.
        priceEditText = limitPriceInput.getEditText();

        stopPriceInput = (TradePriceEditext) viewFinder.findView(R.id.stop_input_price_et);
        stopPriceEditText = stopPriceInput.getEditText();
        // 数量输入框
        amountInput = (TradeAmountEditext) viewFinder.findView(R.id.layout_input_amount);
        amountEditText = amountInput.getEditText();

        volumeValueTv = (AppCompatTextView) viewFinder.findView(R.id.tv_input_volume_value);
        volumeLayout = (RelativeLayout) viewFinder.findView(R.id.layout_input_volume);

        confirmButton = (TextView) viewFinder.findView(R.id.btn_trade_confirm);

        limitPriceInput.setEditHint(R.string.trade_bid_price);

        // Both price labels take formatAmount(symbol, false); the amount label takes the true form
        // outside market buys in setOrderState.
        String baseCurrency = ((TradePresenter) getPresenter()).getSymbol();
        limitPriceInput.setLabel(CurrencyUtils.formatAmount(baseCurrency, false));
        stopPriceInput.setLabel(CurrencyUtils.formatAmount(baseCurrency, false));
    }

    /**
     * Rebuilds orderTitles from scratch; setBuyEnabled passes its flag in.
     */
    private void dispatchVisible(boolean usdxVisible) {

        orderTitles.clear();
        if (usdxVisible) {
            orderTitles.add(getString(R.string.string_myorder_current));
            orderTitles.add(getString(R.string.string_plan_delegate));
            orderTitles.add(getString(R.string.string_myorder_history));
        } else {
            orderTitles.add(getString(R.string.string_myorder_current));
            orderTitles.add(getString(R.string.string_myorder_history));
        }
    }

    /**
     * Builds the two side titles on a MagicIndicator CommonNavigator; each title's click listener
     * runs the full side switch.
     */
    private void initBuySellTabs() {
        tabTitles.add(getString(R.string.trade_buy_label));
        tabTitles.add(getString(R.string.trade_sell_label));

        buySellIndicator = (MagicIndicator) viewFinder.findView(R.id.buy_shell_indicator);

        CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        // Adjust mode splits the indicator width evenly between the two titles.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // The count follows tabTitles, which holds the two entries added just above.
                return tabTitles.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                TradeBuySellView linePagerTitleView = new TradeBuySellView(context);

                // Index 0 is buy with the rise colour and index 1 sell with the down colour; the
                // drawables follow the layout style.
                if (index == 0) {
                    linePagerTitleView.setNormalColor(ContextCompat.getColor(getContext(), R.color.global_secondary_text_color));
                    linePagerTitleView.setSelectedColor(ContextCompat.getColor(getContext(), R.color.color_rise));

                    if (UserConfig.getInstance().isHandicapStyleOne()) {
                        linePagerTitleView.setNormalDrawable(R.drawable.exchange_buy_vertical);
                        linePagerTitleView.setSelectedDrawable(R.drawable.exchange_buy_vertical_light);
                    } else {
                        linePagerTitleView.setNormalDrawable(R.drawable.exchange_buy_horizontal);
                        linePagerTitleView.setSelectedDrawable(R.drawable.exchange_buy_horizontal_light);
                    }
                } else {
                    linePagerTitleView.setNormalColor(ContextCompat.getColor(getContext(), R.color.global_secondary_text_color));
                    linePagerTitleView.setSelectedColor(ContextCompat.getColor(getContext(), R.color.color_down));
                    if (UserConfig.getInstance().isHandicapStyleOne()) {
                        linePagerTitleView.setNormalDrawable(R.drawable.exchange_sell_vertical);
                        linePagerTitleView.setSelectedDrawable(R.drawable.exchange_sell_vertical_light);
                    } else {
                        linePagerTitleView.setNormalDrawable(R.drawable.exchange_sell_horizontal);
                        linePagerTitleView.setSelectedDrawable(R.drawable.exchange_sell_horizontal_light);
                    }
                }
                linePagerTitleView.setTextSize(14.0F);
                linePagerTitleView.setTypeface(null, Typeface.BOLD);
                linePagerTitleView.setText(tabTitles.get(index));
                // 点击切换
                linePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap on the side the presenter already reports (buy for 0, sell for 1)
                        // returns early, so nothing below runs twice.
                        if (index == 0 && ((TradePresenter) getPresenter()).isBuySide()) {
                            return;
                        }
                        if (index == 1 && !((TradePresenter) getPresenter()).isBuySide()) {
                            return;
                        }

                        ((TradePresenter) getPresenter()).setBuySide(false);

                        // isSell picks which list refills the price; switchTab then gets true for
                        // index 0 and false for index 1.
                        boolean isSell = false;

                        if (index == 0) {// 买入
                            // The selected colour is set again on the tapped title before the
                            // price is refilled from the book.
                            linePagerTitleView.setSelectedColor(ContextCompat.getColor(getContext(), R.color.color_rise));
                            // 用买入列表填充价格
                            fillFromFirstOrder(new ListAdapter<>(((TradePresenter) getPresenter()).getBuyItems()), true, false);
                        } else if (index == 1) {// 卖出
                            linePagerTitleView.setSelectedColor(ContextCompat.getColor(getContext(), R.color.color_down));
                            // 用卖出列表填充价格
                            fillFromFirstOrder(new ListAdapter<>(((TradePresenter) getPresenter()).getSellItems()), true, true);
                            isSell = true;
                        }
                        // getArguments returns the same Bundle, so the stored position is the one
                        // onViewCreated and showSide read back.
                        Bundle bundle = getArguments();
                        bundle.putInt("trade_position", index);
                        getArguments().putAll(bundle);
                        // 切换交易Tab
                        ((TradePresenter) getPresenter()).switchTab(AccountHelper.getInstance().isLogin(), !isSell);

                        //设置Indicator选中状态
                        buySellIndicator.onPageSelected(index);
                        // Selecting then scrolling with zero offset snaps the indicator, and the
                        // form returns to its top.
                        buySellIndicator.onPageScrolled(index, 0.0F, 0);
                        scrollView.scrollTo(0, 0);
                    }
                });
                return linePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // No separate indicator is drawn; selection shows only through each title's
                // colours and drawables.
                return null;
            }
        });

        buySellIndicator.setNavigator(commonNavigator);
    }

    /**
     * 设置交易按钮的显示逻辑
     */
    private void updateConfirmButton(boolean isBuyMode) {
        // 判断是否存在一键交易
        if (primeTradeInfo != null && primeTradeInfo.getPrimeState() == 1) {
            // With prime state 1, a logged-in user gets a disabled button, while a logged-out user
            // keeps the enabled state and only gets the side background.
            if (AccountHelper.getInstance().isLogin()) {
                confirmButton.setEnabled(false);
            } else {
                if (isBuyMode) {
                    confirmButton.setBackgroundResource(R.drawable.trade_btn_buy_selector);
                } else {
                    confirmButton.setBackgroundResource(R.drawable.trade_btn_sell_selector);
                }
            }

        } else {
            // Outside prime state 1 the button is always re-enabled and coloured by side.
            confirmButton.setEnabled(true);
            if (isBuyMode) {
                confirmButton.setBackgroundResource(R.drawable.trade_btn_buy_selector);
            } else {
                confirmButton.setBackgroundResource(R.drawable.trade_btn_sell_selector);
            }
        }

        // In style one the slider's second track is recoloured per side, with buy and sell using
        // different colour resources.
        if (UserConfig.getInstance().isHandicapStyleOne() && leverageSeekBar != null) {
            if (isBuyMode) {
                leverageSeekBar.setSecondTrackColor(ContextCompat.getColor(getActivity(), R.color.global_quotation_down_color));
            } else {
                leverageSeekBar.setSecondTrackColor(ContextCompat.getColor(getActivity(), R.color.global_huobi_color));
            }
        }
    }

    @Override
    protected void initData() {
        super.initData();

        // 止盈止损说明弹窗
        stopPriceTipsImg.setOnClickListener(v -> {
            // Logs the help-icon event before showing a one-button dialog that only dismisses
            // itself.
            EventLogger.logButtonEvent(getContext(), getStatisticsKey(), "stopLimit_icon");
            DialogUtils.showOneButtonDialog(getActivity(),
                    getString(R.string.trade_trend_trigger_price_func_tips_title),
                    getString(R.string.trade_trend_trigger_price_func_tips_desc),
                    getResources().getString(R.string.setting_quickly_withdraw_dialog_know),
                    (dialog, which) -> {
                        dialog.dismiss();
                    });
        });

        // Load-more first asks the presenter; with no more data it closes the footer in its
        // no-more state instead of requesting.
        refreshLayout.setOnRefreshLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {// 加载更多
                if (((TradePresenter) getPresenter()).isNoMoreData()) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    ((TradePresenter) getPresenter()).loadMore();
                }
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {// 刷新
                ((TradePresenter) getPresenter()).refreshData();
            }
        });


        // Both binders use views found in initViews and the keyboard created there.
        bindDepthListeners();

        refreshPrimeInfo();

        // 当前委托按钮
        currentOrderIv.setOnClickListener(v -> {
            // Opens the order list for the presenter's symbol, passing the trade type as its
            // toString text.
            EventLogger.logButtonEvent(getContext(), getStatisticsKey(), "order_all");
            getActivity().startActivity(new Intent(getActivity(), CurrentOrderActivity.class)
                    .putExtra("symbol", ((TradePresenter) getPresenter()).getSymbol())
                    .putExtra("extra_trade_type", ((TradePresenter) getPresenter()).getTradeType().toString()));
        });

        // The shadow shows only in style one while scrolled down; at the top, and always in the
        // other style, it is GONE.
        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            if (scrollY > 0) {
                if (UserConfig.getInstance().isHandicapStyleOne()) {
                    topShadowView.setVisibility(View.VISIBLE);
                } else {
                    topShadowView.setVisibility(View.GONE);
                }

            } else {
                topShadowView.setVisibility(View.GONE);
            }
        });

        ((HuobiMainActivity) getActivity()).setBackHandler(this);
        ((HuobiMainActivity) getActivity()).setDrawerController(this);
    }

    /**
     * Connects every input, button and the keyboard to the presenter; each percent button and the
     * confirm button gate their work on mode and login.
     */
    private void bindDepthListeners() {

        // Amount edits reach onAmountChanged with true as the third argument; the price and stop
        // watchers pass false.
        amountEditText.addTextChangedListener(new EmptyTextWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                ((TradePresenter) getPresenter()).onAmountChanged(amountEditText, editable, true);
            }
        });

        // The all, half and quarter buttons share one rule: in mode 1 the percent always applies;
        // otherwise a tap is ignored while isBuySide() is true and the price field is empty.
        amountInput.setOnAllClickListener(v -> {

            if (((TradePresenter) getPresenter()).getTradeMode() == 1) {
                ((TradePresenter) getPresenter()).applyPercent(100, true);
            } else {
                if (((TradePresenter) getPresenter()).isBuySide() && TextUtils.isEmpty(priceEditText.getText())) {

                } else {
                    ((TradePresenter) getPresenter()).applyPercent(100, true);
                }
            }
        });

        // Same rule as the all button, applying 50.
        amountInput.setOnHalfClickListener(v -> {
            if (((TradePresenter) getPresenter()).getTradeMode() == 1) {
                ((TradePresenter) getPresenter()).applyPercent(50, true);
            } else {
                if (((TradePresenter) getPresenter()).isBuySide() && TextUtils.isEmpty(priceEditText.getText())) {

                } else {
                    ((TradePresenter) getPresenter()).applyPercent(50, true);
                }
            }
        });

        // Same rule as the all button, applying 25.
        amountInput.setOnQuarterClickListener(v -> {
            if (((TradePresenter) getPresenter()).getTradeMode() == 1) {
                ((TradePresenter) getPresenter()).applyPercent(25, true);
            } else {
                if (((TradePresenter) getPresenter()).isBuySide() && TextUtils.isEmpty(priceEditText.getText())) {

                } else {
                    ((TradePresenter) getPresenter()).applyPercent(25, true);
                }
            }
        });

        // Any change to the price text, including one made by fillFromFirstOrder or showSymbol,
        // reaches onPriceChanged.
        priceEditText.addTextChangedListener(new EmptyTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                ((TradePresenter) getPresenter()).onPriceChanged(priceEditText, editable, false);
            }
        });

        // The stop watcher skips super, whose afterTextChanged in EmptyTextWatcher does nothing.
        stopPriceEditText.addTextChangedListener(new EmptyTextWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {
                ((TradePresenter) getPresenter()).onStopPriceChanged(stopPriceEditText, editable, false);
            }
        });

        // Focus changes repaint the wrapper, not the inner field, so the whole input box shows the
        // focused background.
        priceEditText.setOnFocusChangeListener((view, hasFocus) -> {
            setFocusBackground(limitPriceInput, hasFocus);
        });

        amountEditText.setOnFocusChangeListener((view, hasFocus) -> {
            setFocusBackground(amountInput, hasFocus);
        });
        stopPriceEditText.setOnFocusChangeListener((view, hasFocus) -> {
            setFocusBackground(stopPriceInput, hasFocus);
        });

        // A stop-price box tap sends logged-out users to login; outside mode 1 it focuses the
        // field, moves the cursor to its end and opens keyboard type 3.
        stopPriceInput.setInputPriceRlClickListener(view -> {
            if (!AccountHelper.getInstance().isLogin()) {
                goToLogin();
                return;
            }
            if (1 != ((TradePresenter) getPresenter()).getTradeMode()) {
                stopPriceEditText.requestFocus();
                int position = stopPriceEditText.getText().length();
                stopPriceEditText.setSelection(position);
                keyboardView.showKeyBoardLayout(stopPriceEditText, 3);
            }
        });

        // 键盘弹出时滚动, 避免遮挡输入框
        keyboardView.setKeyBoardStateChangeListener((state, focusView) -> {
            // State 1 triggers the overlap check, posted with a 50 ms delay so the keyboard is
            // placed before its Y is read.
            if (state == 1) {
                MainThreadHandler.getInstance().postDelayed(() -> {
                    int[] location = new int[2];
                    focusView.getLocationInWindow(location);
                    // location[1] is the field's top in window coordinates; a field top of 1500
                    // under a keyboard Y of 1200 scrolls by 300.
                    if (location[1] > keyboardView.getY()) {
                        // scrollBy moves by the overlap, so any earlier scroll offset is kept and
                        // added to.
                        scrollView.scrollBy(0, (int) (location[1] - keyboardView.getY()));

                    }
                }, 50);
            }
        });

        // Each field's touches go through KeyboardTouchListener with keyboard type 3, and
        // inputTouchListener decides whether a touch is consumed.
        amountEditText.setOnTouchListener(new KeyboardTouchListener(keyboardView, 3, -1, inputTouchListener));
        priceEditText.setOnTouchListener(new KeyboardTouchListener(keyboardView, 3, -1, inputTouchListener));
        stopPriceEditText.setOnTouchListener(new KeyboardTouchListener(keyboardView, 3, -1, inputTouchListener));

        // 交易方式
        tradeTypeTv.setOnClickListener(view -> {

            EventLogger.logButtonEvent(getContext(), getStatisticsKey(), "trade_method");
            // The menu may already exist from updateGroupMenu; either way it gets show and dismiss
            // listeners that flip the arrow icon.
            if (menuFragment == null) {
                menuFragment = new BottomMenuFragment();
                menuFragment.setBottomMenuShowListener(() -> tradeTypeTv.setCompoundDrawablesWithIntrinsicBounds(null,
                        null, ContextCompat.getDrawable(getActivity(), R.drawable.trade_arrow_up), null));
                menuFragment.setBottomMenuDismissListener(() -> tradeTypeTv.setCompoundDrawablesWithIntrinsicBounds(null,
                        null, ContextCompat.getDrawable(getActivity(), R.drawable.trade_arrow_down), null));
            }


            // Shows only when no dialog is showing, so repeated taps open one menu, and the custom
            // keyboard is hidden under it.
            if (menuFragment.getDialog() == null || !menuFragment.getDialog().isShowing()) {
                menuFragment.show(getActivity().getFragmentManager(), "tradeTypeFragment");

                keyboardView.hideKeyboardLayout();
            }
        });

        // Tapping the last price hands handling to the presenter's onCurrentPriceClicked.
        currentPriceTv.setOnClickListener(view -> {
            ((TradePresenter) getPresenter()).onCurrentPriceClicked();
        });

        // Logged-in taps log a buy or sell event and check the amount before submitting;
        // logged-out taps log a login event and ask for login.
        confirmButton.setOnClickListener(view -> {
            if (AccountHelper.getInstance().isLogin()) {
                EventLogger.logButtonEvent(getContext(), getStatisticsKey(), ((TradePresenter) getPresenter()).isBuySide()?"buy":"sell");
                // 提交数量限制
                String amountStr = ((TradeView) createView()).getAmountInput().getText().toString();

                // An empty amount becomes "0", which then falls to the toast below.
                String str = "0";

                if (!TextUtils.isEmpty(amountStr)) {
                    str = amountStr;
                }

                // Text BigDecimal cannot parse, such as a lone ".", counts as zero and shows the
                // toast.
                BigDecimal submitAmount;
                try {
                    submitAmount = new BigDecimal(str);
                } catch (NumberFormatException e) {
                    submitAmount = BigDecimal.ZERO;
                }

                // Zero or negative amounts show the amount hint instead of submitting; "0.000"
                // compares equal to zero and is rejected.
                if (submitAmount.compareTo(BigDecimal.ZERO) <= 0) {// 数量检查
                    ToastUtils.showCustomLong(getResources().getString(R.string.prime_input_amount_hint));
                } else {
                    ((TradePresenter) getPresenter()).submitOrder();
                }
            } else {
                EventLogger.logButtonEvent(getContext(), getStatisticsKey(), ((TradePresenter) getPresenter()).isBuySide()?"buy_logIn":"sell_logIn");

                goToLogin();
            }
        });

        // The slider exists only in style one, so its listener is bound under the same test that
        // found it.
        if (UserConfig.getInstance().isHandicapStyleOne()) {
            leverageSeekBar.setOnProgressChangedListener(new TradeSeekBar.OnProgressChangedListener() {
                @Override
                public void onProgressChanged(TradeSeekBar seekBar, int progress, boolean fromUser) {

                    ((TradePresenter) getPresenter()).applyPercent(progress, fromUser);
                }

                // Dragging is flagged true on touch start and false on touch stop, bracketing the
                // progress calls in between.
                @Override
                public void onStartTrackingTouch(TradeSeekBar seekBar) {
                    ((TradePresenter) getPresenter()).setDragging(true);
                    EventLogger.logButtonEvent(getContext(), getStatisticsKey(), "slider");
                }

                @Override
                public void onStopTrackingTouch(TradeSeekBar seekBar) {
                    ((TradePresenter) getPresenter()).setDragging(false);
                }
            });
        }
    }

    /**
     * 初始化交易方式菜单
     */
    public void updateGroupMenu() {
        // Creates the menu if the type-label click hasn't; setMenuItems runs on every call with
        // the field's list itself.
        if (menuFragment == null) {
            menuFragment = new BottomMenuFragment();
            menuFragment.setBottomMenuShowListener(() -> tradeTypeTv.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    ContextCompat.getDrawable(getActivity(), R.drawable.trade_arrow_up), null));
            menuFragment.setBottomMenuDismissListener(() -> tradeTypeTv.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    ContextCompat.getDrawable(getActivity(), R.drawable.trade_arrow_down), null));
        }

        menuFragment.setMenuItems(tradeTypeMenuItems);
    }

    private void refreshPrimeInfo() {
        if (UserConfig.getInstance().isHandicapStyleOne()) {
            depthLayout.setOnClickListener(view -> {
                // The group menu opens only when the manager has steps, but the keyboard hides and
                // the event logs on every tap.
                if (((TradePresenter) getPresenter()).getGroupManager().getCurrentSteps().size() > 0) {
                    groupMenuFragment.show(getActivity().getFragmentManager(), TradeSpotFragment.class.getName());
                }
                keyboardView.hideKeyboardLayout();
                EventLogger.logButtonEvent(getContext(), getStatisticsKey(), "group");
            });
        } else {

            // In the other style, + calls stepDepth with true and − with false. Both do this
            // only when groups exist.
            depthAddIv.setOnClickListener(view -> {
                if (((TradePresenter) getPresenter()).getGroupManager().getCurrentSteps().size() > 0) {
                    // 组合增加
                    ((TradePresenter) getPresenter()).getGroupManager().stepDepth(((TradePresenter) getPresenter()).getSymbol(),
                            true, ((TradePresenter) getPresenter()).getTradeType());
                    ((TradePresenter) getPresenter()).setBuySide(false);
                }
                // The event logs on every tap, whether or not a step was taken.
                EventLogger.logButtonEvent(getContext(), getStatisticsKey(), "group");
            });
            depthReduceIv.setOnClickListener(view -> {
                if (((TradePresenter) getPresenter()).getGroupManager().getCurrentSteps().size() > 0) {
                    // 组合减少
                    ((TradePresenter) getPresenter()).getGroupManager().stepDepth(((TradePresenter) getPresenter()).getSymbol(),
                            false, ((TradePresenter) getPresenter()).getTradeType());
                    ((TradePresenter) getPresenter()).setBuySide(false);
                }
                EventLogger.logButtonEvent(getContext(), getStatisticsKey(), "group");
            });
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates the k-line trade menu into the options menu.
        inflater.inflate(R.menu.menu_trade_kline, menu);
    }

    /**
     * 设置"+"按钮是否可以点击
     */
    @Override
    public void showLoading(boolean enable) {
        depthAddIv.setEnabled(enable);
    }

    /**
     * 设置"-"按钮是否可以点击
     */
    @Override
    public void setArrowsEnabled(boolean enable) {
        depthReduceIv.setEnabled(enable);
    }

    /**
     * Returning true consumes a touch: always for logged-out users after asking to log in, and in
     * mode 1 for the field whose id is input_price_et; otherwise the touch continues.
     */
    private View.OnTouchListener inputTouchListener = (view, motionEvent) -> {
        if (!AccountHelper.getInstance().isLogin()) {
            goToLogin();
            return true;
        }

        return 1 == ((TradePresenter) getPresenter()).getTradeMode() && view.getId() == R.id.input_price_et;
    };

    /**
     * Set on the limit price box by setOrderState before its mode branches; mode 3 replaces it
     * with emptyClickListener.
     */
    View.OnClickListener priceClickListener = v -> {
        if (!AccountHelper.getInstance().isLogin()) {
            goToLogin();
            return;
        }

        // Outside mode 1 the tap focuses the price field, moves the cursor to its end and opens
        // keyboard type 3.
        if (1 != ((TradePresenter) getPresenter()).getTradeMode()) {
            priceEditText.requestFocus();
            int position = priceEditText.getText().length();
            priceEditText.setSelection(position);
            keyboardView.showKeyBoardLayout(priceEditText, 3);
        }
    };

    /**
     * Swapped onto the limit price box in mode 3, so taps on its disabled field do nothing.
     */
    View.OnClickListener emptyClickListener = v -> {
        //空点击拦截
    };

    /**
     * 限价/市价/止盈止损
     */
    MenuItemOnClickListener menuItemClickListener = new MenuItemOnClickListener() {
        @Override
        public void onClickMenuItem(View v, MenuItem menuItem, int pos) {
            // The menu closes first; pos is the order mode (0 limit, 1 market, 2 stop), and the
            // height sync is queued again afterwards.
            menuFragment.dismiss();
            ((TradePresenter) getPresenter()).selectOrderType(pos, false);
            refreshRiskRate();
        }
    };

    /**
     * Applies the focused or normal background to whichever wrapper it is given.
     */
    private void setFocusBackground(View priceInput, boolean hasFocus) {
        if (hasFocus) {
            priceInput.setBackgroundResource(R.drawable.custom_trade_edittext_focused_bg);
        } else {
            priceInput.setBackgroundResource(R.drawable.custom_edittext_normal_bg);
        }
    }

    @Override
    public void updateTabState(int tradeMode, boolean clearLimitPrice) {
        // Returns before touching any view once the root view is gone.
        if (getRootView() == null) {
            return;
        }

        // Only the limit-price clear is optional; the amount and stop fields are always emptied
        // and their colour reset.
        if (clearLimitPrice) {
            priceEditText.setText("");
        }

        amountEditText.setText("");
        amountEditText.setTextColor(getResources().getColor(R.color.global_main_text_color));

        stopPriceEditText.setText("");
        stopPriceEditText.setTextColor(getResources().getColor(R.color.global_main_text_color));

        if (priceConvertStopTv != null) {
            priceConvertStopTv.setText("");
        }

        // "--" marks no total until setPriceValue writes a positive one.
        volumeValueTv.setText("--");

        // Style one also returns the slider and its percent text to zero.
        if (UserConfig.getInstance().isHandicapStyleOne()) {
            if (leverageSeekBar != null) {
                leverageSeekBar.setProgress(0.0F);
            }
            if (leverageProgressTv != null) {
                leverageProgressTv.setText("0");
            }
        }

        // The keyboard closes with every reset, since the field it served was just cleared.
        keyboardView.hideKeyboardLayout();
    }

    /**
     * Ignores symbol and orderType and asks the presenter to clear its orders.
     */
    @Override
    public void resetOrderList(String symbol, Integer orderType) {
        ((TradePresenter) getPresenter()).clearOrders();
    }

    @Override
    public void setLoading(boolean isLoading) {
        // true shows the base class's loading dialog with empty texts, and false dismisses it.
        if (isLoading) {
            showLoading("", "", true);
        } else {
            dismissLoading();
        }
    }

    @Override
    public EditText getPriceInput() {
        return priceEditText;
    }

    @Override
    public EditText getAmountInput() {
        return amountEditText;
    }

    /**
     * Returns the stop-price field; getTotalString reads the same field.
     */
    @Override
    public EditText getTotalInput() {
        return stopPriceEditText;
    }

    @Override
    public String getPriceString() {
        String priceStr = priceEditText.getText().toString().trim();
        // One trailing dot is dropped, so "12." returns "12" and a lone "." returns an empty
        // string.
        if (!TextUtils.isEmpty(priceStr) && priceStr.endsWith(".")) {
            priceStr = priceStr.substring(0, priceStr.length() - 1);
        }
        return priceStr;
    }

    @Override
    public String getAmountString() {
        String amountStr = amountEditText.getText().toString().trim();
        // Same trailing-dot trim as getPriceString, on the amount field.
        if (!TextUtils.isEmpty(amountStr) && amountStr.endsWith(".")) {
            amountStr = amountStr.substring(0, amountStr.length() - 1);
        }
        return amountStr;
    }

    @Override
    public String getTotalString() {
        String totalStr = stopPriceEditText.getText().toString().trim();
        // Same trailing-dot trim, on the stop-price field.
        if (!TextUtils.isEmpty(totalStr) && totalStr.endsWith(".")) {
            totalStr = totalStr.substring(0, totalStr.length() - 1);
        }
        return totalStr;
    }

    @Override
    public void setPriceText(String priceText) {
        // Writes the given text into the amount field and moves the cursor to its end.
        amountEditText.setText(priceText);
        amountEditText.setSelection(amountEditText.getText().length());
    }

    @Override
    public void onClick(View view) {
        // Only the logged-out login view is handled; every other id is ignored.
        switch (view.getId()) {
            case R.id.layout_unauth_login:
                goToLogin();
                break;
            default:
                break;
        }
    }

    /**
     * All login prompts in this class go through the presenter's requestLogin.
     */
    private void goToLogin() {
        ((TradePresenter) getPresenter()).requestLogin();
    }


    /**
     * Sets the form for an order mode: 0 limit, 1 market, 2 stop, 3 with the type menu and price
     * locked; any other value takes the limit branch but hides the input container. It also
     * relabels the amount input and button for side and symbol.
     */
    @Override
    public void setOrderState(int mode, boolean isBuyMode, String symbol) {
        // Modes 0 to 3 show the input container; any other value hides it.
        if (mode == 0 || mode == 1 || mode == 2 || mode == 3) {
            limitMarketContainer.setVisibility(View.VISIBLE);
        } else {
            limitMarketContainer.setVisibility(View.GONE);
        }

        // Mode 3 swaps the list title and hides the order button; other modes show that button
        // only to logged-in users.
        if (mode == 3) {
            if (openOrdersTv != null) {
                openOrdersTv.setText(getActivity().getResources().getString(R.string.prime_activity_order));
            }
            currentOrderIv.setVisibility(View.GONE);
        } else {
            if (openOrdersTv != null) {
                openOrdersTv.setText(getActivity().getResources().getString(R.string.open_orders));
            }
            if (AccountHelper.getInstance().isLogin()) {
                currentOrderIv.setVisibility(View.VISIBLE);
            } else {
                currentOrderIv.setVisibility(View.GONE);
            }
        }
        // Set before the branches so every mode gets the keyboard click, until mode 3 overwrites
        // it below.
        limitPriceInput.setInputPriceRlClickListener(priceClickListener);
        if (mode == 3) {
            volumeLayout.setVisibility(View.VISIBLE);
            // 隐藏止盈止损布局
            ViewUtils.setVisibleOrGone(stopInputPriceLayout, false);
            ViewUtils.setVisibleOrGone(stopPriceTipsImg, false);
            limitPriceInput.setPriceInputType(4);
            limitPriceInput.setLabelVisiablity(View.VISIBLE);
            // Mode 3 disables the price field and skips updateTabState, so the price and amount
            // text stay as they were.
            limitPriceInput.getEditText().setEnabled(false);
            limitPriceInput.setLabelColor(getResources().getColor(R.color.baseColorPrimaryText));
            limitPriceInput.setBackgroundResource(R.drawable.custom_edittext_prime_bg);
            limitPriceInput.setInputPriceRlClickListener(emptyClickListener);
            // 更换为限价委托
            tradeTypeTv.setEnabled(false);
            tradeTypeTv.setText(R.string.trade_price_limit_deal);
            tradeTypeTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else if (mode == 1) {// 市价
            // INVISIBLE keeps the total row's space while market mode hides it.
            volumeLayout.setVisibility(View.INVISIBLE);
            limitPriceInput.setHintText(R.string.trade_market_input_price_hint);
            limitPriceInput.setPriceInputType(2);

            limitPriceInput.setBackgroundResource(R.drawable.custom_edittext_unenable_bg);
            priceEditText.setTypeface(Typeface.DEFAULT);
            // 隐藏止盈止损布局
            ViewUtils.setVisibleOrGone(stopInputPriceLayout, false);
            ViewUtils.setVisibleOrGone(stopPriceTipsImg, false);
            // Clears the limit price too, along with the amount and stop fields.
            updateTabState(mode, true);
        } else if (mode == 2) {// 止盈止损
            volumeLayout.setVisibility(View.VISIBLE);
            // 显示止盈止损价格
            limitPriceInput.setHintText(R.string.trade_trend_trigger_price_tips_price_common);
            limitPriceInput.setPriceInputType(1);
            limitPriceInput.setBackgroundResource(R.drawable.custom_edittext_normal_bg);
            stopPriceInput.setPriceInputType(3);
            stopPriceInput.setBackgroundResource(R.drawable.custom_edittext_normal_bg);

            // The reset runs before the stop layout is shown, so both price fields appear empty.
            updateTabState(mode, true);
            // 显示止盈止损布局
            ViewUtils.setVisibleOrGone(stopInputPriceLayout, true);
            ViewUtils.setVisibleOrGone(stopPriceTipsImg, true);

            if (priceConvertStopTv != null) {
                priceConvertStopTv.setText("");
            }
            if (priceConvertTv != null) {
                // Style one shows its converted-price label again with empty text until setFeeText
                // fills it.
                ViewUtils.setVisibleOrGone(priceConvertTv, true);
                priceConvertTv.setText("");
            }

        } else {// 限价
            // The limit branch refills the price from the book: ETF mode only resets the flag;
            // otherwise the buy list is used while isBuySide() is true, else the sell list, and
            // fillFromFirstOrder sets the flag back to true when it writes.
            if (((TradePresenter) getPresenter()).isEtfMode()) {
                ((TradePresenter) getPresenter()).setBuySide(false);
            } else {
                if (((TradePresenter) getPresenter()).isBuySide()) {
                    ((TradePresenter) getPresenter()).setBuySide(false);
                    // 用买入列表填充价格
                    fillFromFirstOrder(new ListAdapter<>(((TradePresenter) getPresenter()).getBuyItems()), true, false);
                } else {
                    ((TradePresenter) getPresenter()).setBuySide(false);
                    // 用卖出列表填充价格
                    fillFromFirstOrder(new ListAdapter<>(((TradePresenter) getPresenter()).getSellItems()), true, true);
                }
            }
            ((TradePresenter) getPresenter()).setAutoSelected(false);
            // The total row returns and the field is re-enabled after mode 3 disabled it.
            volumeLayout.setVisibility(View.VISIBLE);
            limitPriceInput.setHintText(R.string.trade_input_price);
            limitPriceInput.setPriceInputType(1);
            limitPriceInput.setBackgroundResource(R.drawable.custom_edittext_normal_bg);

            limitPriceInput.setPriceInputType(1);
            limitPriceInput.setLabelVisiablity(View.GONE);
            limitPriceInput.getEditText().setEnabled(true);
            // false keeps the price just filled from the book while the amount and stop fields
            // clear.
            updateTabState(mode, false);
            // 隐藏止盈止损布局
            ViewUtils.setVisibleOrGone(stopInputPriceLayout, false);
            ViewUtils.setVisibleOrGone(stopPriceTipsImg, false);
            // Restores the arrow and enabled state that mode 3 removed.
            tradeTypeTv.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(getActivity(), R.drawable.trade_arrow_down), null);
            tradeTypeTv.setEnabled(true);
        }
        // 更新交易方式菜单的选中项
        if (mode != 3) {
            // Mode 3 has no menu entry, so the label keeps the limit text that branch set.
            selectMenuItem(mode);
        }
        // 市价买入显示总额 修改提示语
        if (isBuyMode && mode == 1) {
            // A market buy uses formatAmount(symbol, false) with the total hint; every other case
            // uses the true form with the amount hint.
            amountInput.setLabel(CurrencyUtils.formatAmount(symbol, false));
            amountInput.setEditHint(R.string.trade_input_total);
        } else {
            amountInput.setLabel(CurrencyUtils.formatAmount(symbol, true));
            amountInput.setEditHint(R.string.trade_input_amount);
        }
        // 确定按钮
        updateConfirmText(isBuyMode, mode, symbol);
        // 智能交易
        updateConfirmButton(isBuyMode);

        // Called last, after the button text and style, so the style-one slider label matches the
        // amount label.
        updateLeverageLabel(isBuyMode, mode, symbol);
    }

    /**
     * 重新更新selectItems
     * @param position  选中的交易方式下标
     */
    public void selectMenuItem(int position) {

        // Exactly one item ends in STRESS; a position outside 0 to 2 makes the get below throw
        // IndexOutOfBoundsException.
        for (int i = 0; i < tradeTypeMenuItems.size(); i++) {
            MenuItem menuItem = tradeTypeMenuItems.get(i);
            if (position == i) {
                menuItem.setStyle(MenuItem.MenuItemStyle.STRESS);
            } else {
                menuItem.setStyle(MenuItem.MenuItemStyle.COMMON);
            }
        }
        //设置选中的状态
        tradeTypeTv.setText(tradeTypeMenuItems.get(position).getText());
    }

    /**
     * Shared by setSideState and setEtfState; unlike setOrderState it also relabels both price
     * inputs.
     */
    public void updateInputLabels(boolean isBuyMode, int mode, String symbol) {
        limitPriceInput.setLabel(CurrencyUtils.formatAmount(symbol, false));
        stopPriceInput.setLabel(CurrencyUtils.formatAmount(symbol, false));
        if (isBuyMode && mode == 1) {
            amountInput.setLabel(CurrencyUtils.formatAmount(symbol, false));
            amountInput.setEditHint(R.string.trade_input_total);

        } else {
            amountInput.setLabel(CurrencyUtils.formatAmount(symbol, true));
            amountInput.setEditHint(R.string.trade_input_amount);
        }

        updateLeverageLabel(isBuyMode, mode, symbol);
    }

    /**
     * Redraws the labels, button text and button style for a side change without touching the
     * mode-specific views.
     */
    @Override
    public void setSideState(boolean isBuyMode, int mode, String symbol) {
        updateInputLabels(isBuyMode, mode, symbol);

        updateConfirmText(isBuyMode, mode, symbol);

        updateConfirmButton(isBuyMode);
    }

    /**
     * Logged-in users see a side- and type-specific label built with the symbol's base currency;
     * logged-out users see the log-in text.
     */
    public void updateConfirmText(boolean isBuyMode, int mode, String symbol) {
        if (AccountHelper.getInstance().isLogin()) {
            String baseCurrency = "";
            // The base currency is upper-cased in Locale.US, so "btc" gives "BTC" under any device
            // locale; when lookup gives empty, %s is filled with an empty string.
            if (!TextUtils.isEmpty(SymbolHelper.getBaseCurrencyOf(symbol, ((TradePresenter) getPresenter()).getTradeType()))) {
                baseCurrency = SymbolHelper.getBaseCurrencyOf(symbol, ((TradePresenter) getPresenter()).getTradeType()).toUpperCase(Locale.US);
            }

            String confirmButtonText;
            if (isBuyMode) {// 买入
                // Trade types other than the two compared get the margin wording, on both the buy
                // and sell side.
                if (TradeType.PRO != ((TradePresenter) getPresenter()).getTradeType()
                        && TradeType.HADAX != ((TradePresenter) getPresenter()).getTradeType()) {
                    confirmButtonText = String.format(getString(R.string.string_margin_trade_bid), baseCurrency);
                } else {
                    confirmButtonText = String.format(getString(R.string.string_trade_bid), baseCurrency);
                }

            } else {// 卖出
                if (TradeType.PRO != ((TradePresenter) getPresenter()).getTradeType()
                        && TradeType.HADAX != ((TradePresenter) getPresenter()).getTradeType()) {
                    confirmButtonText = String.format(getString(R.string.string_margin_trade_ask), baseCurrency);
                } else {
                    confirmButtonText = String.format(getString(R.string.string_trade_ask), baseCurrency);
                }
            }

            confirmButton.setText(confirmButtonText);
        } else {
            confirmButton.setText(R.string.trade_log_in_to_exchange);
        }
    }

    @Override
    public void setTradeEnabled(boolean enabled) {
        // The three inputs' buttons follow enabled in every case.
        limitPriceInput.setBtnClickEnable(enabled);
        stopPriceInput.setBtnClickEnable(enabled);
        amountInput.setBtnClickEnable(enabled);
        if (enabled) {
            // When enabled, the order button shows unless the current symbol is a prime symbol; a
            // null symbol counts as not prime.
            if (((TradeView) createView()).getCurrentSymbol() == null || !PrimeTradeManager.getInstance().isPrimeSymbol(((TradeView) createView()).getCurrentSymbol().getSymbol())) {
                currentOrderIv.setVisibility(View.VISIBLE);
            } else {
                currentOrderIv.setVisibility(View.GONE);
            }
        } else {
            currentOrderIv.setVisibility(View.GONE);
        }
    }

    @Override
    public void setAmountText(String percent) {
        // The percent text is written only in style one, where the slider label exists.
        if (UserConfig.getInstance().isHandicapStyleOne() && leverageProgressTv != null) {
            leverageProgressTv.setText(percent);
        }
    }

    private void updateLeverageLabel(boolean isBuyMode, int mode, String symbol) {
        // Market buys label the slider with the false form of formatAmount, other cases with the
        // true form, both upper-cased in Locale.US.
        if (UserConfig.getInstance().isHandicapStyleOne() && leverageLabelTv != null) {
            if (isBuyMode && mode == 1) {
                leverageLabelTv.setText(CurrencyUtils.formatAmount(symbol, false).toUpperCase(Locale.US));

            } else {
                leverageLabelTv.setText((CurrencyUtils.formatAmount(symbol, true).toUpperCase(Locale.US)));
            }
        }
    }

    @Override
    public void setTradeEnabled(boolean enabled, int orderType) {
        // Only for logged-in users: orderType 3 toggles the stop input's reduce control, 1 the
        // limit input's; other types change nothing.
        if (orderType == 3 && AccountHelper.getInstance().isLogin()) {
            stopPriceInput.setReduceEnable(enabled);
            stopPriceInput.setReduceLongClickable(enabled);
        }
        if (orderType == 1 && AccountHelper.getInstance().isLogin()) {
            limitPriceInput.setReduceEnable(enabled);
            limitPriceInput.setReduceLongClickable(enabled);
        }
    }

    @Override
    public void setEtfState(boolean isBuyMode, int mode, String symbol) {
        // Updates the button text and input labels but not the button background.
        updateConfirmText(isBuyMode, mode, symbol);
        updateInputLabels(isBuyMode, mode, symbol);
    }

    @Override
    public void setBuyEnabled(boolean enabled, int tradeType) {
        // Only the flag is used; it selects two or three order titles.
        dispatchVisible(enabled);
    }

    @Override
    public void showSymbol(String price) {
        // Book prices fill the field only in modes 0 and 2; other modes ignore them.
        switch (((TradePresenter) getPresenter()).getTradeMode()) {
            case 0:
            case 2:
                setPriceWithAnimation(price);
                break;
            default:
                break;
        }
    }

    public void setPriceWithAnimation(String price) {
        // setText fires the price watcher, so onPriceChanged runs before the pulse starts.
        priceEditText.setText(price);
        priceEditText.setSelection(priceEditText.getText().length());

        // Scales the field from 1 to 1.3 and back to 1 over 300 ms.
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1f, 1.3f, 1f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1f, 1.3f, 1f);
        ObjectAnimator.ofPropertyValuesHolder(priceEditText, scaleX, scaleY).setDuration(300).start();
    }

    @Override
    public void updateAsks(ListAdapter adapter, boolean autoSelected) {
        if (isAlive()) {
            // Rows are rebuilt with a null convertView each time, so every update inflates fresh
            // row views.
            marketSellList.removeAllViews();
            for (int i = 0; i < adapter.getCount(); i++) {
                @SuppressWarnings("unchecked") View view = adapter.getView(i, null, marketSellList);
                marketSellList.addView(view);
            }

            // On the buy side the price is filled from the sell list. updateBids fills the sell
            // side from the buy list.
            if (((TradePresenter) getPresenter()).isBuySide()) {
                fillFromFirstOrder(adapter, autoSelected, false);
            }
        }
    }

    @Override
    public void updateBids(ListAdapter<ViewHandlerNamed> adapter, boolean autoSelected) {
        if (isAlive()) {
            // Rebuilt the same way as the sell column.
            marketBuyList.removeAllViews();

            for (int i = 0; i < adapter.getCount(); i++) {
                View view = adapter.getView(i, null, marketBuyList);
                marketBuyList.addView(view);
            }

            // Fills from the buy list only while isBuySide() is false, with buy true so the first
            // row is taken.
            if (!((TradePresenter) getPresenter()).isBuySide()) {
                fillFromFirstOrder(adapter, autoSelected, true);
            }
        }
    }

    @Override
    public void showDepthState(AmountItem item) {
        if (isAlive()) {
            // isEnabled picks the rise colour, otherwise the down colour.
            if (item.isEnabled()) {
                currentPriceTv.setTextColor(ContextCompat.getColor(getContext(), R.color.color_rise));
            } else {
                currentPriceTv.setTextColor(ContextCompat.getColor(getContext(), R.color.color_down));
            }

            // 空值现价为0的时候，显示"--",
            if (Double.compare(item.getAmount(), 0) == 0) {
                currentPriceTv.setText("--");
            } else {
                // Rounded half-up to the slippage precision for the item's title.
                currentPriceTv.setText(NumberUtils.roundHalfUp2(item.getAmount(), PrecisionUtils.getSlippagePrecision(item.getTitle())));
            }

            // The raw double goes to setTotalText as text for conversion.
            setTotalText(String.valueOf(item.getAmount()));
        }

    }

    @Override
    public void setTotalText(String amount) {
        String convertAmount = ((TradePresenter) getPresenter()).convertPrice(amount);
        // An empty or zero conversion hides the line with GONE; non-empty text must parse as a
        // BigDecimal or the constructor throws.
        if (TextUtils.isEmpty(convertAmount) || BigDecimal.ZERO.compareTo(new BigDecimal(convertAmount)) == 0) {
            currentPriceConvertTv.setVisibility(View.GONE);
        } else {
            // When conversion is hidden the line is INVISIBLE, keeping its space; otherwise it is
            // formatted with the currency code upper-cased.
            if (((TradePresenter) getPresenter()).isConvertHidden()) {
                currentPriceConvertTv.setVisibility(View.INVISIBLE);
            } else {
                currentPriceConvertTv.setText(String.format(getString(R.string.balance_total_cny), convertAmount) + CurrencyPricing.getCurrentCurrencyCode().toUpperCase(Locale.US));
                currentPriceConvertTv.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void setInputEnabled(boolean enabled) {
        // The stop field's raw text is converted each call, so the shown value follows the current
        // stop input.
        String convertPriceStopValue = ((TradePresenter) getPresenter()).convertPrice(stopPriceInput.getEditText().getText().toString());

        String convertPriceStop = "";
        // Empty conversion shows "", zero shows "0", and anything else is formatted with the
        // currency code; a conversion of 6.5 is formatted as 6.5 followed by that code.
        if (TextUtils.isEmpty(convertPriceStopValue)) {
            convertPriceStop = "";
        } else if (BigDecimal.ZERO.compareTo(new BigDecimal(convertPriceStopValue)) == 0) {
            convertPriceStop = "0";
        } else {
            convertPriceStop = String.format(HuobiApplication.getInstance2().getString(R.string.balance_total_cny), convertPriceStopValue)
                    + CurrencyPricing.getCurrentCurrencyCode().toUpperCase(Locale.US);
        }

        // Style one writes to its separate label; the other style writes to the stop input's own
        // convert line.
        if (((TradePresenter) getPresenter()).isConvertHidden()) {
            if (UserConfig.getInstance().isHandicapStyleOne()) {
                if (priceConvertStopTv != null) {
                    priceConvertStopTv.setVisibility(View.INVISIBLE);
                }
            } else {
                stopPriceInput.setConvertVisiablity(View.INVISIBLE);
            }

        } else {
            if (UserConfig.getInstance().isHandicapStyleOne()) {
                if (priceConvertStopTv != null) {
                    priceConvertStopTv.setVisibility(View.VISIBLE);
                    priceConvertStopTv.setText(convertPriceStop);
                }
            } else {
                stopPriceInput.setConvertText(convertPriceStop);
                stopPriceInput.setConvertVisiablity(View.VISIBLE);
            }
        }
    }

    @Override
    public void setFeeText(String convertPrice) {
        // Hidden conversion makes the style's converted-price view INVISIBLE and writes no text.
        if (((TradePresenter) getPresenter()).isConvertHidden()) {
            if (UserConfig.getInstance().isHandicapStyleOne()) {
                if (priceConvertTv != null) {
                    priceConvertTv.setVisibility(View.INVISIBLE);
                }
            } else {
                if (limitPriceInput != null) {
                    limitPriceInput.setConvertVisiablity(View.INVISIBLE);
                }
            }

        } else {
            if (UserConfig.getInstance().isHandicapStyleOne()) {
                if (priceConvertTv != null) {
                    // Style one clears on empty and shows "0" on zero without changing visibility;
                    // other values are formatted and made VISIBLE.
                    if (TextUtils.isEmpty(convertPrice)) {
                        priceConvertTv.setText("");
                    } else if (BigDecimal.ZERO.compareTo(new BigDecimal(convertPrice)) == 0) {
                        priceConvertTv.setText("0");
                    } else {
                        priceConvertTv.setText(String.format(getString(R.string.balance_total_cny), convertPrice) + CurrencyPricing.getCurrentCurrencyCode().toUpperCase(Locale.US));
                        priceConvertTv.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                if (limitPriceInput != null) {
                    // The other style hides the convert line with GONE for empty or zero and shows
                    // formatted text otherwise.
                    if (TextUtils.isEmpty(convertPrice) || BigDecimal.ZERO.compareTo(new BigDecimal(convertPrice)) == 0) {
                        limitPriceInput.setConvertVisiablity(View.GONE);
                    } else {
                        limitPriceInput.setConvertText(String.format(getString(R.string.balance_total_cny), convertPrice) + CurrencyPricing.getCurrentCurrencyCode().toUpperCase(Locale.US));
                        limitPriceInput.setConvertVisiablity(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Writes the top book price into the limit field only when all hold: not mode 1, the list has
     * rows, the presenter's input is not locked, and autoSelected is true. Style one with buy
     * false takes the last row, otherwise the first.
     */
    public void fillFromFirstOrder(ListAdapter<ViewHandlerNamed> adapter, boolean autoSelected, boolean buy) {
        if (((TradePresenter) getPresenter()).getTradeMode() != 1 && adapter.getCount() > 0
                && !((TradePresenter) getPresenter()).isInputLocked() && autoSelected) {
            ViewHandlerNamed item;
            if (UserConfig.getInstance().isHandicapStyleOne() && !buy) {
                item = adapter.getItemAt(adapter.getCount() - 1);
            } else {
                item = adapter.getItemAt(0);
            }
            if (item instanceof TradeListItem) {
                TradeListItem listItem = (TradeListItem) item;
                // A positive getVolume() value is written rounded to the label's slippage
                // precision with the cursor at the end; zero or negative clears the field.
                if (Double.compare(listItem.getVolume(), 0) > 0) {

                    // 价格设置为盘口价格
                    priceEditText.setText(NumberUtils.roundHalfUp2(listItem.getVolume(), PrecisionUtils.getSlippagePrecision(listItem.getLabel())));
                    // 光标移动到价格框末尾
                    priceEditText.setSelection(priceEditText.getText().length());

                    ((TradePresenter) getPresenter()).setBuySide(true);
                } else {
                    priceEditText.setText("");
                    ((TradePresenter) getPresenter()).setBuySide(true);
                }
            }
            ((TradePresenter) getPresenter()).setAutoFilled(buy);
        }
    }

    @Override
    public BottomMenuFragment getBottomMenu() {
        // Returns the group menu, not the order-type menu.
        return groupMenuFragment;
    }

    @Override
    public void onHadaxAllowed(HadaxAllowBean bean) {
        // A flag of 0 shows a dialog whose button opens the screen for TabKeys.proKey; any other
        // value opens OpenHadaxTradeActivity.
        if (bean.getAllowEntryHadax() == 0) {
            DialogUtils.showHadaxAllowAccessDialog(getActivity(), getString(R.string.allow_access_dialog_title),
                    getString(R.string.allow_access_dialog_positive_btn), bean,
                    (dialog, which) -> {
                        dialog.dismiss();
                        // 跳转到币币专业币对
                        String currentSymbol = SelectedSymbolStore.getInstance().getSelectedSymbol(TradeType.PRO);
                        // Falls back to the first PRO symbol when none is stored; with no PRO
                        // symbols, currentSymbol stays as stored.
                        if (TextUtils.isEmpty(currentSymbol) && SymbolHelper.getSymbolNames(TradeType.PRO).size() > 0) {
                            currentSymbol = SymbolHelper.getSymbolNames(TradeType.PRO).get(0);
                        }
                        startActivity(new Intent(TabKeys.proKey).putExtra("symbolId", currentSymbol));
                    });
        } else {
            // 跳转到去开通页面
            getActivity().startActivity(new Intent(getActivity(), OpenHadaxTradeActivity.class));
        }
    }

    @Override
    public void onToggle(boolean hide) {
        // Hides the keyboard only when hide is false.
        if (keyboardView != null && !hide) {
            keyboardView.hideKeyboardLayout();
        }
    }

    @Override
    public void setSeekPosition(int length) {
        // Both price inputs get the same length; the stop input is null-checked first.
        limitPriceInput.setLength(length);
        if (stopPriceInput != null) {
            stopPriceInput.setLength(length);
        }
    }

    @Override
    public NestedScrollView getScrollView() {
        return scrollView;
    }

    @Override
    public void setPriceValue(BigDecimal value) {
        // Positive totals print with toPlainString, so 1E-8 shows as 0.00000001; zero or negative
        // shows "--".
        if (value.compareTo(BigDecimal.ZERO) > 0) {
            String currentQuoteValue = String.format(getString(R.string.trade_total_volume_value), value.toPlainString(),
                    CurrencyUtils.formatAmount(((TradePresenter) getPresenter()).getSymbol(), false).toUpperCase(Locale.US));
            volumeValueTv.setText(currentQuoteValue);
        } else {
            volumeValueTv.setText("--");
        }
    }

    @Override
    public void clearInputs() {
        // The slider reset is guarded by the progress text, since both are found together in style
        // one.
        if (leverageProgressTv != null) {
            leverageProgressTv.setText("0");
            leverageSeekBar.setProgress(0.0F);
        }
    }

    @Override
    public void setAmountPercent(int percent) {
        // Moves the side indicator to the given index without a click, so no presenter calls or
        // price fill happen.
        buySellIndicator.onPageSelected(percent);
        buySellIndicator.onPageScrolled(percent, 0.0F, 0);

        // Dropping primeTradeInfo makes updateConfirmButton take its non-prime branch from then
        // on.
        if (primeTradeInfo != null) {
            primeTradeInfo = null;
        }
    }

    /**
     * Creates new header and footer objects on every call. setPrimeEnabled reads refreshHeader, so
     * this must run before it.
     */
    @Override
    public void refreshTradeState() {
        // Pull-to-refresh is on and load-more off until setPrimeEnabled(true) re-enables load-more
        // from the presenter.
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableAutoLoadMore(false);
        refreshHeader = new SmartRefreshHeader(getActivity());
        refreshFooter = new SmartRefreshFooter(getActivity());
        refreshLayout.setRefreshHeader(refreshHeader);
        refreshLayout.setRefreshFooter(refreshFooter);
    }

    @Override
    public void setPrimeEnabled(boolean autoRefresh) {
        // Each completion stamps the header with the current time before ending the refresh or
        // load-more.
        String now = DateUtils.formatTime(DateUtils.getCurrentTime());
        refreshHeader.setLastUpdateText(now);
        // true ends a refresh, clears the no-more flag and enables load-more per the presenter;
        // false ends a load-more.
        if (autoRefresh) {
            refreshLayout.finishRefresh();
            refreshLayout.setNoMoreData(false);
            refreshLayout.setEnableLoadMore(((TradePresenter) getPresenter()).isRefreshEnabled());
        } else {
            refreshLayout.finishLoadMore();
        }
    }

    @Override
    public RecyclerView getRecyclerView() {
        // Exposed for callers that fill the list; this class sets only its layout and divider.
        return spotRecyclerView;
    }

    @Override
    public void showStep(PriceLevel level, int index) {
        // Shows index as text in whichever depth label the style has.
        if (UserConfig.getInstance().isHandicapStyleOne()) {
            if (verticalDepthTv != null) {
                verticalDepthTv.setText(String.valueOf(index));
            }
        } else {
            if (depthTv != null) {
                depthTv.setText(String.valueOf(index));
            }
        }
    }

    @Override
    public TradeSeekBar getSeekBar() {
        // Null outside style one, where no slider is found.
        return leverageSeekBar;
    }

    @Override
    public boolean handleBackPress() {
        // Back is consumed only to close a visible keyboard; otherwise the activity handles it.
        if (keyboardView != null && keyboardView.keyboardVisible()) {
            keyboardView.hideKeyboardLayout();
            return true;
        }

        return false;
    }

    protected String getStatisticsKey() {
        // 1 gives the crypto key and 2 the margin key; other values return null for every event
        // logged here.
        if (businessType == 1) {
            return "app_crypto_click";
        } else if (businessType == 2) {
            return "app_margin_click";
        } else {
            return null;
        }
    }

    /**
     * No-op base so the watchers above override only afterTextChanged.
     */
    class EmptyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }
}
