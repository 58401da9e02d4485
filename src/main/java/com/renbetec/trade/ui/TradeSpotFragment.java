/*
 * Android fragment for the spot-trading screen. It inflates one of two layouts depending on the
 * user's handicap style and binds its views. It then renders what TradeSpotPresenter pushes
 * through the PrimeTradeView callbacks: the symbol's trading state as a mask over the order form,
 * the available funds, the ETF purchase/redemption entry and the Prime section. The Prime section
 * is a countdown banner (primeTopLayout) plus an expandable PrimeLayout that is attached to and
 * detached from the trade_rl container. The fragment calls back into the presenter from clicks,
 * countdown ticks and PrimeLayout events. State shared across these paths includes the static
 * showPrimeLayout and primeCountdownEnded flags, the countdownActive guard, and the
 * primeLayout/primeParentGroup pair, which must both be set for a detach to happen.
 */
package com.renbetec.trade.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.percent.PercentLayoutHelper;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.account.helper.AccountHelper;
import com.renbetec.activity.WebViewActivity;
import com.renbetec.baselib.mvp.FragmentPresenter;
import com.renbetec.baselib.mvp.MvpView;
import com.renbetec.baselib.util.NumberUtils;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.currencyconfig.bean.SymbolBean;
import com.renbetec.currencyconfig.pricing.SymbolHelper;
import com.renbetec.etf.api.EtfApi;
import com.renbetec.etf.ui.EtfPurchaseActivity;
import com.renbetec.etf.ui.EtfRedemptionActivity;
import com.renbetec.homemarket.bean.SymbolPrice;
import com.renbetec.login.bean.JumpTarget;
import com.renbetec.login.usercenter.navigation.LoginNavigator;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.network.request.ProgressSubscriber;
import com.renbetec.trade.bean.TradeType;
import com.renbetec.trade.presenter.TradeSpotPresenter;
import com.renbetec.trade.prime.bean.PrimeBrandConfigBean;
import com.renbetec.trade.prime.bean.PrimeOrderDetailBean;
import com.renbetec.trade.prime.bean.PrimeTradeInfoBean;
import com.renbetec.trade.prime.handler.PrimeTradeManager;
import com.renbetec.trade.prime.ui.PrimeCountDownCallback;
import com.renbetec.trade.prime.ui.PrimeLayout;
import com.renbetec.trade.prime.ui.PrimeTradeTopLayout;
import com.renbetec.utils.CurrencyUtils;
import com.renbetec.utils.PrecisionUtils;
import com.renbetec.utils.RxTransformers;
import com.renbetec.utils.UserConfig;
import com.renbetec.view.CountDownView;
import com.renbetec.view.ExpandableTextView;

import java.util.List;
import java.util.Locale;

/**
 * Spot trading screen that acts as its own PrimeTradeView, so the presenter drives it directly;
 * the cached side (isBuySide) and the Prime fields below tie the form, the banner and the Prime
 * panel together.
 */
public class TradeSpotFragment extends TradeBaseFragment implements PrimeTradeView {

    private ExpandableTextView expandTextView;
    private TextView etfActionView;
    private LinearLayout stopTradeLayout;
    private LinearLayout marketLayout;
    private ImageView maskImage;
    private TextView maskTitleView;
    private TextView suspendInstructionView;
    private CountDownView countDownView;
    private TextView hbValueView;
    private LinearLayout assetHeadLayout;
    private ImageView reminderArrowImage;
    private TextView availableFundView;
    private TextView availableFundTypeView;
    private boolean isBuySide = true;
    public RelativeLayout operationReminderLayout;
    private PrimeTradeTopLayout primeTopLayout;
    private ViewGroup primeParentGroup;

    // Prime
    private PrimeLayout primeLayout;

    /**
     * Static, so the value is shared by every instance of this fragment. It is set true by a tap
     * on the banner and false when PrimeLayout collapses, and showTradeResult only attaches the
     * panel while it is true.
     */
    public static boolean showPrimeLayout = true; // 是否展开Prime交易界面

    /**
     * Static flag raised by the countdown callback when the banner reaches 60 seconds;
     * showTradeResult lowers it again.
     */
    public static boolean primeCountdownEnded = false;

    /*
     * 倒计时阶段3中轮询刷新prime额度的间隔（秒）
     */
    private final int maxRefreshSeconds = 30;
    /*
     * 标识top view倒计时到60秒时的刷新只执行一次的标志
     */
    boolean countdownActive = true;

    /**
     * Goes through newPresenter so a subclass can supply a different TradeSpotPresenter without
     * overriding the MVP wiring.
     */
    @Override
    protected FragmentPresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected MvpView createView() {
        return getTradeView();
    }

    /**
     * Returns this fragment; it serves both as the MVP view and as the lifecycle owner for the Rx
     * transformers used in the requests below.
     */
    protected PrimeTradeView getTradeView() {
        return this;
    }

    protected TradeSpotPresenter newPresenter() {
        return new TradeSpotPresenter();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initStopTradeViews checks the same flag to choose between right_ll and trade_market_ll.
        // Both checks must agree, or findView will not find the view in the layout that was
        // inflated.
        if (UserConfig.getInstance().isHandicapStyleOne()) {
            return inflater.inflate(R.layout.fragment_vertical_trade_spot, container, false);
        } else {
            return inflater.inflate(R.layout.fragment_trade_spot, container, false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        businessType = 1;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Only looks up the asset-header and available-fund views. It must run here, because
        // getAvailableFund, showPrimeNotice and updateInputLabels dereference these fields without
        // null checks.
        goToLogin();
        initStopTradeViews();
        hbValueView = (TextView) viewFinder.findView(R.id.hb_value_tv);
        etfActionView = (TextView) viewFinder.findView(R.id.etf_purchase_redemption_tv);
        reminderArrowImage = (ImageView) viewFinder.findView(R.id.trade_reminder_arrow_img);
        expandTextView = (ExpandableTextView) viewFinder.findView(R.id.expand_text_view);
        // prime
        primeTopLayout = (PrimeTradeTopLayout) viewFinder.findView(R.id.prime_trade_top_view);

        operationReminderLayout = (RelativeLayout) viewFinder.findView(R.id.trade_operation_reminder_ll);
    }

    private void goToLogin() {
        assetHeadLayout = (LinearLayout) viewFinder.findView(R.id.asset_head_rl);
        availableFundView = (TextView) viewFinder.findView(R.id.tv_available_fund_value);
        availableFundTypeView = (TextView) viewFinder.findView(R.id.available_fund_type_tv);

    }

    private void initStopTradeViews() {
        stopTradeLayout = (LinearLayout) viewFinder.findView(R.id.stop_trade_ll);
        maskImage = (ImageView) viewFinder.findView(R.id.trade_mask_iv);
        maskTitleView = (TextView) viewFinder.findView(R.id.trade_mask_title_tv);
        suspendInstructionView = (TextView) viewFinder.findView(R.id.trade_suspend_instruction_tv);
        countDownView = (CountDownView) viewFinder.findView(R.id.count_down_view);
        // Must make the same style check as createContentView, since right_ll exists only in the
        // vertical layout and trade_market_ll only in the other one.
        if (UserConfig.getInstance().isHandicapStyleOne()) {
            marketLayout = (LinearLayout) viewFinder.findView(R.id.right_ll);
        } else {
            marketLayout = (LinearLayout) viewFinder.findView(R.id.trade_market_ll);
        }
    }

    /**
     * Returns the displayed available amount, dropping one trailing dot. For example "12." becomes
     * "12", while a placeholder such as "--" is returned unchanged.
     */
    @Override
    public String getAvailableFund() {
        String avail = availableFundView.getText().toString().trim();
        if (!TextUtils.isEmpty(avail) && avail.endsWith(".")) {
            avail = avail.substring(0, avail.length() - 1);
        }
        return avail;
    }

    @Override
    protected void initData() {
        super.initData();
        // Keeps the reminder arrow icon in step with whether the error text is expanded or
        // collapsed.
        expandTextView.setOnExpandStateChangeListener((textView, isExpanded) -> {
            if (isExpanded) {
                reminderArrowImage.setImageResource(R.drawable.transaction_remind_unfold_icon);
            } else {
                reminderArrowImage.setImageResource(R.drawable.transaction_remind_retract_icon);
            }
        });
        // Before opening an ETF screen, this fetches the ETF config for the base currency of the
        // current symbol, with a progress indicator tied to the lifecycle. On the buy side, ETF
        // status 2, 3 or 4 shows the purchase-stopped toast. On the sell side, status 2, 3 or 5
        // shows the redemption-stopped toast. Any other status opens the matching activity.
        etfActionView.setOnClickListener(view -> {
            if (((TradeSpotPresenter) getPresenter()).isBuy()) {
                EtfApi.fetchConfigInfo(SymbolHelper.getBaseCurrencyAny(((TradeSpotPresenter) getPresenter()).getSymbol())).compose(RxTransformers.applyIoToMainWithLifecycle(getTradeView())).subscribe(ProgressSubscriber.create(getTradeView(), value -> {
                    if (value.getEtfStatus() == 2 || value.getEtfStatus() == 3 || value.getEtfStatus() == 4) {
                        ToastUtils.showCustomShort(R.string.etf_purchase_stop);
                    } else {
                        EtfPurchaseActivity.start(SymbolHelper.getBaseCurrencyAny(((TradeSpotPresenter) getPresenter()).getSymbol()), getActivity());
                    }
                }));
            } else {
                EtfApi.fetchConfigInfo(SymbolHelper.getBaseCurrencyAny(((TradeSpotPresenter) getPresenter()).getSymbol())).compose(RxTransformers.applyIoToMainWithLifecycle(getTradeView())).subscribe(ProgressSubscriber.create(getTradeView(), value -> {
                    if (value.getEtfStatus() == 2 || value.getEtfStatus() == 3 || value.getEtfStatus() == 5) {
                        ToastUtils.showCustomShort(R.string.etf_redemption_stop);
                    } else {
                        EtfRedemptionActivity.start(SymbolHelper.getBaseCurrencyAny(((TradeSpotPresenter) getPresenter()).getSymbol()), getActivity());
                    }
                }));
            }
        });

        /*
         * primeTopView click listener
         */
        primeTopLayout.setOnClickListener(view -> {
            // Raising the flag first lets the detail load that the presenter starts reach
            // showTradeResult and attach the panel.
            showPrimeLayout = true;
            ((TradeSpotPresenter) getPresenter()).openPrimeDetail();
        });

        // The banner reports its countdown phases through countdownCallback, which drives the
        // one-time and periodic Prime refreshes.
        primeTopLayout.setCountDownCallback(countdownCallback);
    }

    @Override
    public void showPrimeNotice(String symbol, String freezeCurrency) {
        String symbolCode;
        if (((TradeSpotPresenter) getPresenter()).isBuy()) {
            symbolCode = SymbolHelper.getQuoteCurrencyOf(symbol, ((TradeSpotPresenter) getPresenter()).getTradeType());
        } else {
            symbolCode = SymbolHelper.getBaseCurrencyOf(symbol, ((TradeSpotPresenter) getPresenter()).getTradeType());
        }
        int precision = PrecisionUtils.getPrecisionForType(((TradeSpotPresenter) getPresenter()).getTradeType(), symbolCode);
        availableFundView.setText(NumberUtils.truncateDown(freezeCurrency, precision));
        availableFundTypeView.setText(CurrencyUtils.formatAmount(symbol, !((TradeSpotPresenter) getPresenter()).isBuy()).toUpperCase(Locale.US));
    }

    @Override
    public void showPrimeDialog(String currency, String availableFund) {
        String symbolCode;
        if (((TradeSpotPresenter) getPresenter()).isBuy()) {
            symbolCode = SymbolHelper.getQuoteCurrencyOf(currency, ((TradeSpotPresenter) getPresenter()).getTradeType());
        } else {
            symbolCode = SymbolHelper.getBaseCurrencyOf(currency, ((TradeSpotPresenter) getPresenter()).getTradeType());
        }
        int precision = PrecisionUtils.getPrecisionForType(((TradeSpotPresenter) getPresenter()).getTradeType(), symbolCode);
        availableFundView.setText(NumberUtils.truncate(availableFund, precision));
        availableFundTypeView.setText(CurrencyUtils.formatAmount(currency, !((TradeSpotPresenter) getPresenter()).isBuy()).toUpperCase(Locale.US));
    }

    @Override
    public void updateInputLabels(boolean isBuy, int currencyPrecision, String baseCurrency) {
        super.updateInputLabels(isBuy, currencyPrecision, baseCurrency);
        // Caches the side for showTradeInfo and updateBuyButton, which have no side parameter.
        isBuySide = isBuy;
        availableFundTypeView.setText(CurrencyUtils.formatAmount(baseCurrency, !isBuy).toUpperCase(Locale.US));
    }

    @Override
    public void resetAvailableFund() {
        availableFundView.setText("--");
    }

    @Override
    public void showTradeInfo(PrimeTradeInfoBean info) {
        primeTradeInfo = info;
        int precision = PrecisionUtils.getTotalPrecision(info.getSymbolCode());
        if (isBuySide) {
            limitPriceInput.getEditText().setText(NumberUtils.formatFixed(info.getIssuePrice(), precision));
        } else {
            limitPriceInput.getEditText().setText(NumberUtils.formatFixed(info.getSellLimitPrice(), precision));
        }
    }

    @Override
    public SymbolBean getCurrentSymbol() {
        return ((TradeSpotPresenter) getPresenter()).getSymbolBean();
    }

    @Override
    public void setAvailableFundEnabled(boolean enabled) {
        // Disabling shows the "--" placeholder; enabling leaves the current text as it is.
        if (availableFundView != null) {
            if (!enabled) {
                availableFundView.setText("--");
            }
        }
    }

    @Override
    public void updateBuyButton() {
        SymbolBean symbolBean = ((TradeSpotPresenter) getPresenter()).getSymbolBean();
        if (symbolBean != null && PrimeTradeManager.getInstance().isPrimeSymbol(symbolBean.getSymbol())) {
            if (primeTradeInfo != null && primeTradeInfo.getPrimeState() == 1) {
                if (AccountHelper.getInstance().isLogin()) {
                    confirmButton.setEnabled(false);
                } else {
                    confirmButton.setEnabled(true);
                }
            } else {
                confirmButton.setEnabled(true);
                if (isBuySide) {
                    confirmButton.setBackgroundResource(R.drawable.trade_btn_buy_selector);
                } else {
                    confirmButton.setBackgroundResource(R.drawable.trade_btn_sell_selector);
                }
            }
        } else {
            confirmButton.setEnabled(true);
            if (isBuySide) {
                confirmButton.setBackgroundResource(R.drawable.trade_btn_buy_selector);
            } else {
                confirmButton.setBackgroundResource(R.drawable.trade_btn_sell_selector);
            }
        }
    }

    @Override
    public void updatePriceInput(boolean isBuy) {
        SymbolBean symbolBean = ((TradeSpotPresenter) getPresenter()).getSymbolBean();
        if (symbolBean != null && PrimeTradeManager.getInstance().isPrimeSymbol(symbolBean.getSymbol())) {
            if (primeTradeInfo != null && primeTradeInfo.getPrimeState() < 4) {
                if (isBuy) {
                    int precision = PrecisionUtils.getTotalPrecision(primeTradeInfo.getSymbolCode());
                    limitPriceInput.getEditText().setText(NumberUtils.formatFixed(primeTradeInfo.getIssuePrice(), precision));
                } else {
                    int precision = PrecisionUtils.getTotalPrecision(primeTradeInfo.getSymbolCode());
                    limitPriceInput.getEditText().setText(NumberUtils.formatFixed(primeTradeInfo.getSellLimitPrice(), precision));
                }
            }
        }
    }

    /**
     * Has an effect only in handicap style one. It changes the width percent of stop_trade_ll in
     * place and requests a layout so the change applies. Callers pass 1 when the market column is
     * hidden and 0.594 when it stays visible beside the mask.
     */
    private void setStopTradeWidth(float width) {
        if (UserConfig.getInstance().isHandicapStyleOne()) {
            PercentRelativeLayout.LayoutParams params = (PercentRelativeLayout.LayoutParams) stopTradeLayout.getLayoutParams();
            PercentLayoutHelper.PercentLayoutInfo info = params.getPercentLayoutInfo();
            info.widthPercent = width;
            stopTradeLayout.requestLayout();
        }
    }

    @Override
    public void showSymbolInfo(SymbolBean symbolBean, long timeHint) {
        if (symbolBean != null) {
            if ("pre-online".equals(symbolBean.getState())) {
                if (symbolBean.isWhiteEnabled()) {
                    stopTradeLayout.setVisibility(View.GONE);
                    marketLayout.setVisibility(View.VISIBLE);
                } else {
                    maskImage.setImageResource(R.drawable.exchange_forbiden_waiting_image);
                    maskTitleView.setText(R.string.trade_pre_online);
                    suspendInstructionView.setVisibility(View.GONE);
                    countDownView.setVisibility(View.VISIBLE);
                    stopTradeLayout.setVisibility(View.VISIBLE);
                    setStopTradeWidth(1);
                    marketLayout.setVisibility(View.GONE);
                    // Adds 500 ms to the gap between the open time and timeHint. For example, with
                    // tradeOpenAt 100000 and timeHint 95000, the countdown runs for 5500 ms; when
                    // it ends, the presenter reloads the data and the symbol info.
                    long restTime = symbolBean.getTradeOpenAt() - timeHint + 500;
                    countDownView.setRestTime(restTime, () -> {
                        ((TradeSpotPresenter) getPresenter()).reloadData(0, true);
                        ((TradeSpotPresenter) getPresenter()).reloadSymbolInfo(true);
                    });
                }
                // These resets run in the pre-online branch whether or not the user is
                // whitelisted.
                if (openOrdersTv != null) {
                    openOrdersTv.setText(getActivity().getResources().getString(R.string.open_orders));
                }
                if (tradeTypeTv != null) {
                    Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.trade_arrow_down);
                    tradeTypeTv.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                    tradeTypeTv.setEnabled(true);
                }
            } else if ("suspend".equals(symbolBean.getState())) {
                if (symbolBean.isWhiteEnabled()) {
                    stopTradeLayout.setVisibility(View.GONE);
                    marketLayout.setVisibility(View.VISIBLE);
                } else {
                    maskImage.setImageResource(R.drawable.exchange_forbiden_image);
                    maskTitleView.setText(R.string.trade_suspend);
                    suspendInstructionView.setText(symbolBean.getSuspendDesc());
                    suspendInstructionView.setVisibility(View.VISIBLE);
                    countDownView.setVisibility(View.GONE);
                    stopTradeLayout.setVisibility(View.VISIBLE);
                    setStopTradeWidth(0.594F);
                    marketLayout.setVisibility(View.VISIBLE);
                }
            } else if ("transfer-board".equals(symbolBean.getState())) {
                // Unlike the other masked states, this branch has no whitelist check and leaves
                // countDownView and marketLayout as they were.
                maskImage.setImageResource(R.drawable.exchange_transfer_type_image);
                maskTitleView.setText(R.string.trade_transfer_board);
                suspendInstructionView.setText(symbolBean.getTransferBoardDesc());
                suspendInstructionView.setVisibility(View.VISIBLE);
                stopTradeLayout.setVisibility(View.VISIBLE);
                setStopTradeWidth(0.594F);
            } else if ("fuse".equals(symbolBean.getState())) {
                maskImage.setImageResource(R.drawable.exchange_forbiden_image);
                // INVISIBLE rather than GONE, so the title keeps its space in the mask layout.
                maskTitleView.setVisibility(View.INVISIBLE);
                suspendInstructionView.setText(R.string.trade_fuse);
                suspendInstructionView.setVisibility(View.VISIBLE);
                countDownView.setVisibility(View.GONE);
                stopTradeLayout.setVisibility(View.VISIBLE);
                setStopTradeWidth(0.594F);
                marketLayout.setVisibility(View.VISIBLE);
            } else {
                stopTradeLayout.setVisibility(View.GONE);
                marketLayout.setVisibility(View.VISIBLE);
            }
        } else {
            stopTradeLayout.setVisibility(View.GONE);
            marketLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showSymbolPrice(SymbolPrice data, int precision) {
        if (precision == 0) {
            hbValueView.setVisibility(View.VISIBLE);
            hbValueView.setText(String.format(getString(R.string.trade_hb_value), NumberUtils.truncateDownOrEmpty(String.valueOf(data.getClose()), PrecisionUtils.getPrecisionForType(TradeType.PRO, "hb10"))));
        } else {
            hbValueView.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateConfirmText(boolean isBuy, int amountPrecision, String baseCurrency) {
        super.updateConfirmText(isBuy, amountPrecision, baseCurrency);
        if (isBuy) {
            etfActionView.setBackgroundResource(R.drawable.trade_etf_purchase_bg);
            etfActionView.setText(R.string.etf_finance_purchase_operation);
            etfActionView.setTextColor(ContextCompat.getColor(getActivity(), R.color.global_quotation_down_color));
        } else {
            etfActionView.setBackgroundResource(R.drawable.trade_etf_redemption_bg);
            etfActionView.setTextColor(ContextCompat.getColor(getActivity(), R.color.global_huobi_color));
            etfActionView.setText(R.string.etf_finance_redemption_operation);
        }
    }

    @Override
    public void setTabIndex(int tabIndex) {
        if (AccountHelper.getInstance().isLogin()) {
            etfActionView.setVisibility(tabIndex);
        } else {
            etfActionView.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateTradeInfo(PrimeTradeInfoBean tradeInfoBean) {
        // A null bean hides the banner and leaves its previous content untouched.
        primeTopLayout.setVisibility(tradeInfoBean == null ? View.GONE : View.VISIBLE);
        if (tradeInfoBean != null) {
            primeTopLayout.setPrimeInfo(tradeInfoBean);
        }
    }

    @Override
    public void showToast(String hintMsg) {
        if (primeLayout != null) {
            primeLayout.showHint(hintMsg);
        }
    }

    @Override
    public void showTradeResult(PrimeTradeInfoBean tradeInfoBean) {
        primeCountdownEnded = false;
        if (showPrimeLayout) {
            // This local variable hides the primeTopLayout field; it refers to the trade_rl
            // container, not to the banner.
            RelativeLayout primeTopLayout = (RelativeLayout) viewFinder.findView(R.id.trade_rl);
            CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            params.setBehavior(new AppBarLayout.ScrollingViewBehavior());
            showPrimeLayout(primeTopLayout, params, tradeInfoBean);
        }
    }

    @Override
    public void onDestroy() {
        // Releases the banner's countdown and stops the pre-online timer so neither calls into a
        // destroyed fragment.
        super.onDestroy();
        if (primeTopLayout != null) {
            primeTopLayout.release();
        }
        countDownView.stopTimer();
    }

    @Override
    public void showOrderDetails(List<PrimeOrderDetailBean> orderDetails) {
        if (primeLayout != null) {
            primeLayout.clearOrderDetail();
            if (orderDetails != null) {
                if (orderDetails.size() != 0) {
                    primeLayout.setOrderDetail(orderDetails.get(0));
                } else {
                    primeLayout.setOrderDetail((PrimeOrderDetailBean) null);
                }
            }
        }

    }

    @Override
    public void showBrandConfig(PrimeBrandConfigBean config) {
        if (primeLayout != null) {
            primeLayout.setBrandConfig(config);
        }
    }

    /**
     * The one-time refresh fires when the remaining whole seconds equal 60. Integer division maps
     * every tick from 60000 to 60999 ms to 60, so countdownActive lets only the first of them load
     * the trade info. In period 3, the quota is refreshed on each tick whose whole-second count is
     * a multiple of maxRefreshSeconds, for example 90000 ms gives 90 % 30 == 0.
     */
    private PrimeCountDownCallback countdownCallback = new PrimeCountDownCallback() {

        @Override
        public void onTick(int period, long timeMillis, long[] parts) {
            if ((timeMillis / 1000) == 60) {
                if(countdownActive) {
                    primeCountdownEnded = true;
                    ((TradeSpotPresenter) getPresenter()).loadPrimeTradeInfo();
                    countdownActive = false;
                }
            }
            switch (period) {
                case 3:
                    if ((timeMillis / 1000) % maxRefreshSeconds == 0 ) {
                        ((TradeSpotPresenter) getPresenter()).refreshPrimeQuota();
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onFinish(int period) {
            countdownActive = true;
            switch (period) {
                case 3:
                    refreshPrimeInfo();
                    ((TradeSpotPresenter) getPresenter()).reloadData(0, true);
                    primeTopLayout.setVisibility(View.GONE);
                    PrimeTradeManager.getInstance().fetchPrimeInfoList().compose(RxTransformers.applyIoToMainWithLifecycle(getTradeView())).subscribe(CallbackSubscriber.create(tradeInfoBeans -> {
                        PrimeTradeManager.getInstance().updateTradeInfos(tradeInfoBeans);
                        ((TradeSpotPresenter) getPresenter()).refreshPrimeState();
                    }));
                    break;
                default:
                    ((TradeSpotPresenter) getPresenter()).loadPrimeTradeInfo();
                    break;
            }
        }
    };

    private PrimeLayout.Callback primeLayoutCallback = new PrimeLayout.Callback() {
        @Override
        public void onLoginClick() {
            // Routes to login with a JumpTarget built from two nulls.
            LoginNavigator.getInstance().routeLogin(getActivity(), new JumpTarget(null, null));
        }

        @Override
        public void onAvailableDetailClick(String symbol) {
            // The detail activity receives the symbol under the extra key "symbol".
            Intent intent = new Intent(getActivity(), PrimeAvailableDetailActivity.class);
            intent.putExtra("symbol", symbol);
            startActivity(intent);
        }

        @Override
        public void onDescriptionClick(String symbol) {
            // Opens the description page only when the manager has info for the symbol with an
            // activity config; otherwise the tap does nothing.
            PrimeTradeInfoBean info = PrimeTradeManager.getInstance().findTradeInfo(symbol);
            if (info != null && info.getActivityConf() != null) {
                WebViewActivity.startWebView(getActivity(), PrimeTradeManager.getInstance().findTradeInfo(symbol).getActivityConf().getDescUrl(), "", "", false);
            }
        }

        @Override
        public void onRuleClick(String symbol) {
            // Same guard as onDescriptionClick, but it opens the rule URL.
            PrimeTradeInfoBean info = PrimeTradeManager.getInstance().findTradeInfo(symbol);
            if (info != null && info.getActivityConf() != null) {
                WebViewActivity.startWebView(getActivity(), PrimeTradeManager.getInstance().findTradeInfo(symbol).getActivityConf().getRuleUrl(), "", "", false);
            }
        }

        @Override
        public void onCollapse() {
            // Lowering the flag keeps later showTradeResult calls from reattaching the panel until
            // the banner is tapped again.
            showPrimeLayout = false;
            refreshPrimeInfo();
        }

        @Override
        public void onRefreshQuota(String symbol) {
            ((TradeSpotPresenter) getPresenter()).refreshPrimeQuota();
        }

        @Override
        public void onReload() {
            ((TradeSpotPresenter) getPresenter()).refreshPrimeOrders(false);
            primeLayout.reload();
        }

    };

    @Override
    public void showMarginRiskRateUI() {
        // Only margin accounts reload the open panel when margin risk UI is requested.
        if (primeLayout != null && ((TradeSpotPresenter) getPresenter()).isMarginAccount()) {
            primeLayout.reload();
        }
    }

    @Override
    public void refreshData() {
        ((TradeSpotPresenter) getPresenter()).refreshData();
    }

    @Override
    public void hideLoading() {
        primeTradeInfo = null;
    }

    @Override
    public void showErrorMessage(String errorMessage) {
        // A non-empty message opens the reminder bar with the text; null or empty hides it.
        if (!TextUtils.isEmpty(errorMessage)) {
            operationReminderLayout.setVisibility(View.VISIBLE);
            expandTextView.setText(errorMessage);
        } else {
            operationReminderLayout.setVisibility(View.GONE);
        }
    }

    protected void showPrimeLayout(ViewGroup parent, ViewGroup.LayoutParams params, PrimeTradeInfoBean tradeInfoBean) {
        // Remembers the container only when one is given, so refreshPrimeInfo can still detach
        // from the last known parent.
        if (parent != null) {
            primeParentGroup = parent;
        }
        // Detaches an open panel and drops the reference, so new info always gets a freshly
        // created PrimeLayout.
        if (primeLayout != null && tradeInfoBean != null) {
            // 如果已经展开了详情页 需要先关闭
            refreshPrimeInfo();
            primeLayout = null;
        }
        // Null info means close: detach, forget the panel and show nothing.
        if (tradeInfoBean == null) {
            refreshPrimeInfo();
            primeLayout = null;
            return;
        }
        ((TradeSpotPresenter) getPresenter()).markPrimeViewed(((TradeSpotPresenter) getPresenter()).getSymbol());
        // This local variable hides the field. It is null when the fragment has no activity, in
        // which case nothing is shown and onPrimeLayoutShown is not called.
        PrimeLayout primeLayout = getPrimeLayout();
        if (primeLayout != null) {
            primeLayout.setLayoutParams(params);
            primeLayout.show(parent, tradeInfoBean, ((TradeSpotPresenter) getPresenter()).getSymbol(), SymbolHelper.getBaseCurrencyAny(((TradeSpotPresenter) getPresenter()).getSymbol()), SymbolHelper.getQuoteCurrencyAny(((TradeSpotPresenter) getPresenter()).getSymbol()), true);
            ((TradeSpotPresenter) getPresenter()).onPrimeLayoutShown();
        }
    }

    /**
     * Creates the panel lazily on first use; the result stays null while getActivity() is null.
     */
    private PrimeLayout getPrimeLayout() {
        if (primeLayout == null) {
            createPrimeLayout(getActivity());
        }
        return primeLayout;
    }

    private void createPrimeLayout(Context context) {
        if (context == null) {
            return;
        }
        primeLayout = new PrimeLayout(context);
        // Every panel gets the shared primeLayoutCallback, so all panel events route back through
        // this fragment.
        primeLayout.setCallback(primeLayoutCallback);
    }

    @Override
    public void refreshPrimeInfo() {
        if (primeParentGroup != null && primeLayout != null) {
            try {
                primeLayout.removeFrom(primeParentGroup);
            } catch (Exception e) {
                // 移除失败时忽略
            }
        }

    }

    @Override
    public void setEtpTagsVisible(boolean isVisible) {
        // The ETP tags view is optional, so a missing view is skipped.
        View etpTagsLayout = viewFinder.findView(R.id.etpTagsLayout);
        if(etpTagsLayout != null) {
            etpTagsLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }
}
