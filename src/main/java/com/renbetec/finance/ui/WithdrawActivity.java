/*
 * Runs the withdrawal form for one currency. It shows the balance, amount, fee, address and tag,
 * and turns the user's input into a withdrawal request to a WithdrawPresenter. initViews binds the
 * views and input filters and initData wires the listeners. Each time the presenter delivers
 * balance and chain data through showWithdrawInfo, the inputs are reset, the amount precision is
 * taken, the fee rule is applied and the fee and received amount are recalculated. The mode field
 * switches between "normal", which uses a typed address, chain and fee, and "inner", which uses
 * the first inner address with a fee of "0". submit checks the tag, the limits and an optional
 * user-info confirmation before asking the presenter to start the withdrawal, and
 * showSecurityVerify's confirm callback sends the final withdraw call.
 */
package com.renbetec.finance.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.account.ui.SecuritySetActivity;
import com.renbetec.account.ui.SecurityStrategyBottomMenuFragment;
import com.renbetec.account.ui.SecurityStrategyCallback2;
import com.renbetec.account.ui.UserCenterActivity;
import com.renbetec.activity.WebViewActivity;
import com.renbetec.app.BaseActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.mvp.MvpView;
import com.renbetec.baselib.util.NumberUtils;
import com.renbetec.baselib.util.PrefUtil;
import com.renbetec.baselib.util.ScreenUtils;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.cloud.kyc.helper.CloudServiceHelper;
import com.renbetec.cloud.kyc.ui.CloudUserInfoConfirmActivity;
import com.renbetec.currencyconfig.bean.ChainInfo;
import com.renbetec.currencyconfig.pricing.AppConfigUtil;
import com.renbetec.finance.analytics.FinanceClickTracker;
import com.renbetec.finance.bean.ChainItem;
import com.renbetec.finance.bean.InnerWithdrawAddressBean;
import com.renbetec.finance.bean.PreWithdrawData;
import com.renbetec.finance.bean.VirtualAddressInfo;
import com.renbetec.finance.bean.WithdrawData;
import com.renbetec.finance.bean.WithdrawLimitInfo;
import com.renbetec.finance.util.DecimalInputFilter;
import com.renbetec.finance.presenter.WithdrawPresenter;
import com.renbetec.login.usercenter.data.source.bean.SecurityStrategySet;
import com.renbetec.login.usercenter.data.source.bean.UserSecurityInfoData;
import com.renbetec.login.usercenter.data.source.remote.UserCenterRemoteDataSource;
import com.renbetec.network.RequestParams;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.trade.bean.TradeType;
import com.renbetec.utils.LocalizedUrlUtils;
import com.renbetec.utils.NetworkStatus;
import com.renbetec.utils.PrecisionUtils;
import com.renbetec.utils.RxTransformers;
import com.renbetec.view.DialogUtils;
import com.renbetec.view.EasyRecyclerView;
import com.renbetec.view.LoadingLayout;
import com.renbetec.view.rv.GridDividerItemDecoration;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.lucode.hackware.magicindicator.FragmentContainerHelper;
import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * 提币界面
 */
public class WithdrawActivity extends BaseActivity implements
        WithdrawPresenter.WithdrawView {
    /**
     * Builds the presenter through the protected createWithdrawPresenter factory, which subclasses
     * can override.
     */
    @Override
    protected ActivityPresenter createPresenter() {
        return createWithdrawPresenter();
    }

    /**
     * Returns this activity as the MVP view, through the overridable getPresenterView.
     */
    @Override
    protected MvpView createView() {
        return getPresenterView();
    }

    /**
     * Raw currency code from the "CURRENCY" extra. currencyUpper is its Locale.US upper-case form,
     * used for every label that is shown.
     */
    private String currency;
    private String currencyUpper;
    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    private TextView availableText;
    private TextView withdrawDescText;
    private TextView currencyText;
    private TextView feeCurrencyText;
    private EditText amountEdit;
    private EditText feeEdit;
    private TextView feeTitleText;
    // 填入全部可用数量
    private View allButton;
    private View availableIcon;
    // 实际到账
    private TextView receiveAmountText;
    private TextView receiveCurrencyText;
    // 提币按钮
    private View actionButton;
    // 备注区域
    private LinearLayout tagArea;
    // 提币地址区域
    private LinearLayout addressLayout;
    // 提币地址输入框
    private EditText addressEdit;
    // 提币备注输入框
    private EditText tagEdit;
    // sub root layout
    private CoordinatorLayout rootLayout;
    // 手续费说明 icon
    private ImageView feeAskIcon;
    // 安全验证dialog
    private SecurityStrategyBottomMenuFragment securityMenu = new SecurityStrategyBottomMenuFragment();
    // scroll view
    private NestedScrollView scrollView;
    private View scanButton;
    private View selectButton;
    private LinearLayout withdrawArea;
    private LoadingLayout loadingLayout;
    // views
    private EasyRecyclerView chainList;
    private View chainRoot;
    private TextView feeTipText;
    private TextView feeBetweenText;
    private View innerAddressLayout;
    private TextView innerAddressText;
    private View innerAddressAskIcon;
    private View addressTabsLayout;
    private MagicIndicator magicIndicator;
    private CommonNavigator commonNavigator;
    private FragmentContainerHelper indicatorHelper;
    /**
     * Fee string used in all calculations. applyFeeRule sets it from the default fee, the fee
     * watcher sets it in range mode, and recalcFee sets it in proportion mode. getFeeValue ignores
     * it in inner mode and returns "0".
     */
    private String feeValue;
    /**
     * Copied from the presenter's needTag in showWithdrawInfo. It decides whether the tag area
     * shows in normal mode and whether a tag is sent and filled from a saved address.
     */
    private boolean hasTag;
    /**
     * True only for the "range" fee type. The fee watcher ignores changes while it is false, so
     * the setText calls made by recalcFee and applyFeeRule do not feed back into feeValue or start
     * another recalculation.
     */
    private boolean feeEditable;
    // 数量的精准度
    private int precision;
    // 数量的输入过滤器
    private DecimalInputFilter amountFilter;
    // 矿工费自定义的输入过滤器
    private DecimalInputFilter feeFilter;
    // 输入法是否显示
    private boolean keyboardShown;
    // 模式：normal 或 inner
    private String mode = "normal";

    /**
     * Inner addresses from the latest withdraw data, stored by setupAddressTabs. Inner mode and
     * the confirm callback use only the element at index 0.
     */
    private List<InnerWithdrawAddressBean> innerAddresses;

    /**
     * Last arrivePlatPoint value from onLimitInfo. It is reused when an open limit dialog is
     * refreshed after new data arrives.
     */
    private boolean pointAllowed;

    /**
     * Created lazily by showLimitDialog and reused afterwards, so only one limit dialog instance
     * exists.
     */
    private WithdrawLimitDialog limitDialog;

    /**
     * Puts the currency under "CURRENCY" and the trade type under "TradeType". initViews reads
     * only "CURRENCY", and calls toUpperCase on it right away, so that extra must not be null.
     */
    public static void start(Activity context, String currency, TradeType type) {
        Intent intent = new Intent(context, WithdrawActivity.class);
        intent.putExtra("CURRENCY", currency);
        intent.putExtra("TradeType", type);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_currency_withdraw;
    }

    @Override
    protected void initViews() {
        currency = getIntent().getStringExtra("CURRENCY");
        currencyUpper = currency.toUpperCase(Locale.US);
        toolbar = (Toolbar) viewFinder.findView(R.id.toolbar);
        appBarLayout = (AppBarLayout) viewFinder.findView(R.id.appbar_layout);
        // The title is formatted with the upper-case currency, and true is passed as the third
        // argument to setupToolbar.
        setupToolbar(toolbar, getResources().getString(R.string.withdraw_title_format, currencyUpper), true);
        availableText = (TextView) viewFinder.findView(R.id.tv_available);
        withdrawDescText = (TextView) viewFinder.findView(R.id.tv_withdraw_desc);
        currencyText = (TextView) viewFinder.findView(R.id.tv_currency);
        feeCurrencyText = (TextView) viewFinder.findView(R.id.tv_fee_currency);
        amountEdit = (EditText) viewFinder.findView(R.id.withdraw_edit_amount);
        feeEdit = (EditText) viewFinder.findView(R.id.withdraw_fee_edit);
        feeTitleText = (TextView) viewFinder.findView(R.id.tv_fee_title);
        allButton = viewFinder.findView(R.id.tv_all);
        availableIcon = viewFinder.findView(R.id.iv_withdraw_ask);
        receiveAmountText = (TextView) viewFinder.findView(R.id.tv_receive_amount);
        receiveCurrencyText = (TextView) viewFinder.findView(R.id.tv_receive_amount_currency);
        actionButton = viewFinder.findView(R.id.btn_action);
        tagArea = (LinearLayout) viewFinder.findView(R.id.ll_tag_area);
        addressLayout = (LinearLayout) viewFinder.findView(R.id.addressLayout);
        addressEdit = (EditText) viewFinder.findView(R.id.withdraw_address_edit_amount);
        // Clears focus from the address field so that the keyboard logic in onKeyboardShown does
        // not react to it when the screen opens.
        addressEdit.clearFocus();
        tagEdit = (EditText) viewFinder.findView(R.id.withdraw_tag_edit);
        rootLayout = (CoordinatorLayout) viewFinder.findView(R.id.root);
        feeAskIcon = (ImageView) viewFinder.findView(R.id.withdraw_fee_ask);
        scrollView = (NestedScrollView) viewFinder.findView(R.id.nsv);
        scanButton = viewFinder.findView(R.id.tv_scan);
        selectButton = viewFinder.findView(R.id.tv_select);
        withdrawArea = (LinearLayout) viewFinder.findView(R.id.ll_withdraw_area);
        loadingLayout = (LoadingLayout) viewFinder.findView(R.id.loading_layout);
        // This inflated view is what showLoadingState(true) shows through showEmpty.
        loadingLayout.setEmptyView(LayoutInflater.from(this)
                .inflate(R.layout.withdraw_no_open_view, null));
        // Covers the form until showWithdrawInfo receives non-null chain info and calls
        // setLoading(false).
        setLoading(true);

        // Posted so the height is read after layout. onKeyboardShown uses it as the scroll
        // distance, and it stays 0 until this runs.
        withdrawArea.post(() -> withdrawAreaHeight = withdrawArea.getHeight());
        // 限制输入的小数位数
        amountFilter = new DecimalInputFilter();
        feeFilter = new DecimalInputFilter();
        // Starting decimal limit taken from the PRO precision. showWithdrawInfo replaces it with
        // the presenter's precision, and the fee field always allows up to 8 decimals.
        amountFilter.setMaxDecimals(PrecisionUtils.getPrecisionForType(TradeType.PRO, currency));
        feeFilter.setMaxDecimals(8);
        amountEdit.setFilters(new InputFilter[]{amountFilter});
        feeEdit.setFilters(new InputFilter[]{feeFilter});
        // Posted so the hit rect is measured after layout. The icon's touch area is widened by 300
        // px on every side, and a TouchDelegate on the parent routes those touches to the icon.
        availableIcon.post(() -> {
            Rect rule = new Rect();
            availableIcon.getHitRect(rule);
            rule.left -= 300;
            rule.top -= 300;
            rule.right += 300;
            rule.bottom += 300;
            ((View) availableIcon.getParent())
                    .setTouchDelegate(new TouchDelegate(rule, availableIcon));
        });

        feeTipText = (TextView) viewFinder.findView(R.id.withdraw_fee_tip_tv);
        feeBetweenText = (TextView) viewFinder.findView(R.id.withdraw_fee_between_tv);
        gIOignoreView(rootLayout);

        chainRoot = viewFinder.findView(R.id.deposit_chain_root);
        chainList = (EasyRecyclerView) viewFinder.findView(R.id.deposit_chain_list);
        // Four chain items per row, with 10 dp dividers drawn in the content background colour.
        chainList.setLayoutManager(new GridLayoutManager(this, 4));
        chainList.addItemDecoration(new GridDividerItemDecoration(ContextCompat.getDrawable(this, R.color.baseColorContentBackground), ScreenUtils.dpToPx(10.0F)));
        addressTabsLayout = viewFinder.findView(R.id.indicatorLayout);
        magicIndicator = (MagicIndicator) viewFinder.findView(R.id.withdrawIndicator);
        innerAddressLayout = viewFinder.findView(R.id.innerAddressLayout);
        innerAddressText = (TextView) viewFinder.findView(R.id.innerAddressText);
        innerAddressAskIcon = viewFinder.findView(R.id.ivInnerWithdrawAsk);
        // Starts in normal mode. At this point hasTag is false and balance is null, so the tag
        // area is hidden and applyFeeRule only re-enables the fee field.
        switchToNormalMode();
    }

    @Override
    protected void initData() {
        // 填入全部可用数量
        allButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountEdit.setText(NumberUtils.truncate(String
                        .valueOf(balance.getAvailable()), precision));
                amountEdit.setSelection(amountEdit.getText().length());
                FinanceClickTracker.trackWithdrawClick(WithdrawActivity.this, "all");
            }
        });
        // 点击查看
        availableIcon.setOnClickListener(v -> {
            // Checks the limits with amount "0", the current fee and true as the last argument,
            // only to get a code that selects how the limit dialog looks.
            showLimitDialog(((WithdrawPresenter) getPresenter()).checkWithdrawLimit("0", getFeeValue(), true));
            FinanceClickTracker.trackWithdrawClick(WithdrawActivity.this, "available_icon");
        });
        // amount
        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // An empty field counts as "0" here, and that value is used only for the lone-dot
                // check. A lone "." is cleared, and the setText("") call fires this watcher again
                // with empty text, which then recalculates.
                CharSequence amount = TextUtils.isEmpty(s.toString()) ? "0" : s;
                if(amount.toString().equals(".")){
                    amountEdit.setText("");
                }else {
                    recalcFee();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Updated after every change so the submit button follows the field contents.
                updateSubmitState();
            }
        });
        // fee
        feeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Only user edits in range mode are taken. In the other modes the field is written
                // by code and must not overwrite feeValue.
                if (feeEditable) {
                    // 对极端数据归类处理
                    if(s.toString().startsWith(".")){
                        feeEdit.setText("");
                    }else {
                        BigDecimal fee = TextUtils.isEmpty(s.toString()) ? BigDecimal.ZERO : new BigDecimal(s.toString().trim());
                        feeValue = fee.toString();
                        recalcFee();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitState();
            }
        });
        // address
        addressEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitState();
            }
        });
        // 提交
        actionButton.setOnClickListener(v -> {
            submit(false);
            FinanceClickTracker.trackWithdrawClick(WithdrawActivity.this, "confirm");
        });
        // retry
        loadingLayout.setOnRetryClickListener(v -> {
            setLoading(true);
            ((WithdrawPresenter) getPresenter()).loadData(true);
        });
        // Does nothing except tracking while the presenter has no withdraw data. Otherwise it
        // either shows a toast, when common addresses are disabled, or opens the address manager
        // with the current address and chain. The result comes back under request code 201.
        selectButton.setOnClickListener(v -> {
            if (((WithdrawPresenter) getPresenter()).getWithdrawData() != null) {
                if (((WithdrawPresenter) getPresenter()).isCommonAddressDisabled()) {
                    ToastUtils.showCustomShort(R.string.withdraw_can_not_select_common_address);
                } else {
                    Intent intent = new Intent(WithdrawActivity.this, ManagerVirtualAddressActivity.class);
                    intent.putExtra("select_address", true);
                    intent.putExtra("coin_type", currency);
                    intent.putExtra("coin_address", addressEdit.getText().toString().trim());
                    intent.putExtra("chain", ((WithdrawPresenter) getPresenter()).getCurrentChain().getChain());
                    intent.putExtra("chain_display", ((WithdrawPresenter) getPresenter()).getCurrentChain().getDisplayName());
                    startActivityForResult(intent, 201);
                }
            }
            FinanceClickTracker.trackWithdrawClick(WithdrawActivity.this, "address");
        });
        // scan
        scanButton.setOnClickListener(v -> ((WithdrawPresenter) getPresenter()).scanAddress());
        // The keyboard is inferred from layout size: root height minus visible frame height. For
        // example, a root of 2000 px and a visible frame of 1200 px give 800, which is above 500,
        // so the keyboard counts as shown.
        layoutListener = () -> {
            Rect r = new Rect();
            rootLayout.getWindowVisibleDisplayFrame(r);
            int heightDiff = rootLayout.getRootView()
                    .getHeight() - (r.bottom - r.top);
            if (heightDiff > 500) {// if more than 500 pixels, its probably a
                // keyboard...
                onKeyboardShown();
            } else {
                onKeyboardHidden();
            }
        };
        // The same listener instance is kept in layoutListener so that onDestroy can remove it.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        feeTipText.setOnClickListener(v -> WebViewActivity.startWebView(WithdrawActivity.this, LocalizedUrlUtils.buildLocalizedUrl("https://huobiglobal.zendesk.com/hc/", "/articles/360000105962"), "", getResources().getString(R.string.head_return), false));
        // Runs once at setup, so the button starts disabled while the fields are empty.
        updateSubmitState();
    }

    /**
     * 根据是否已输入合法数值，返回确认键的状态，并设置给actionButton
     *
     * @return 按钮状态（true 可用，false 不可用）
     */
    private boolean updateSubmitState() {
        // Checks only that fields are non-empty, not that their values are valid. Normal mode
        // needs an address, plus a fee when the fee is editable. Both modes need an amount.
        boolean state = true;
        if (isNormalMode()) {
            if (TextUtils.isEmpty(addressEdit.getText().toString().trim())) {
                state = false;
            }
            if (feeEditable) {
                if (TextUtils.isEmpty(feeEdit.getText().toString().trim())) {
                    state = false;
                }
            }
        }
        if (TextUtils.isEmpty(amountEdit.getText().toString().trim())) {
            state = false;
        }
        actionButton.setEnabled(state);
        return state;
    }

    private boolean isNormalMode() {
        return "normal".equals(mode);
    }


    /**
     * The tag check applies only in normal mode when the presenter needs a tag. The dialog's
     * confirm button calls this again with true to skip the check. Only a limit check result of 0
     * lets the submission go on, and this check passes false where the icon click passes true.
     */
    private void submit(boolean isUserProvideNoTag) {
        if (isNormalMode() && ((WithdrawPresenter) getPresenter()).needTag()) {
            // 为空的情况下，除非用户自己已经确认过
            if (TextUtils.isEmpty(tagEdit.getText().toString().trim()) && !isUserProvideNoTag) {
                showEmptyTagDialog();
                return;
            }
        }
        String amount = amountEdit.getText().toString().trim();
        if (((WithdrawPresenter) getPresenter()).checkWithdrawLimit(amount, getFeeValue(), false) == 0) {

            // With the promo flag on, the user-info check runs on an IO thread with the result
            // delivered on the main thread, tied to the view's lifecycle. If confirmation is
            // needed, the request waits for the 1001 result in onActivityResult.
            if (AppConfigUtil.isPromoEnabled()) {
                CloudServiceHelper.getInstance().needConfirmUserInfo(2)
                        .compose(RxTransformers.applyIoToMainWithLifecycle(getPresenterView()))
                        .subscribe(CallbackSubscriber.create(needConfirm -> {
                            if (needConfirm) {
                                startActivityForResult(new Intent(this, CloudUserInfoConfirmActivity.class), 1001);
                            } else {
                                ((WithdrawPresenter) getPresenter()).requestWithdraw(amount);
                            }
                        }));
            } else {
                ((WithdrawPresenter) getPresenter()).requestWithdraw(amount);
            }
        }
    }

    /**
     * Inner mode always counts as fee-free. In normal mode feeValue can still be null before data
     * arrives, and updateReceiveAmount treats that as "0".
     */
    private String getFeeValue() {
        if (isNormalMode()) {
            return feeValue;
        } else {
            return "0";
        }
    }

    /**
     * 地址备注未填写弹框
     */
    private void showEmptyTagDialog() {
        // Cancel only dismisses. Confirm calls submit(true) so the empty tag is accepted, and then
        // dismisses.
        DialogUtils.showNewTwoButtonDialog(
                this,
                "",
                String.format(getString(R.string.withdraw_empty_tag_confirm),
                        ((WithdrawPresenter) getPresenter()).getCoinName().toUpperCase(Locale.US)),
                getString(R.string.security_google_cancel),
                getString(R.string.setting_sign_out_confirm),
                (dialog, which) -> dialog.dismiss(),
                (dialog, which) -> {
                    submit(true);
                    dialog.dismiss();
                });
    }

    /**
     * Kept as a field because onDestroy must remove the exact instance that was added.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    /**
     * Measured height of the withdraw area, used as the scroll offset when the keyboard opens.
     */
    private int withdrawAreaHeight;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the keyboard listener registered in initData.
        rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
    }

    /**
     * Resetting the flag lets the next keyboard appearance collapse and scroll again.
     */
    private void onKeyboardHidden() {
        keyboardShown = false;
    }

    /**
     * Global layout fires many times while the keyboard is open. The keyboardShown flag limits the
     * collapse and scroll to once per appearance.
     */
    private void onKeyboardShown() {
        if (!keyboardShown) {
            if (addressEdit.hasFocus()) {
                appBarLayout.setExpanded(false);
            }
            if (amountEdit.hasFocus() || feeEdit.hasFocus() || tagEdit.hasFocus()) {
                // 需要隐藏掉顶部
                appBarLayout.setExpanded(false);
                // Waits 150 ms so the scroll runs after the layout change, then scrolls by the
                // withdraw area height plus 5 dp.
                scrollView.postDelayed(() -> scrollView.smoothScrollBy(0, withdrawAreaHeight + ScreenUtils.dpToPx(5.0F)), 150L);
            }
            keyboardShown = true;
        }
    }

    @Override
    public void showWithdrawInfo(WithdrawData withdrawData, ChainInfo chainInfo) {
        // The new data is stored and all inputs are cleared on every call. The form is refreshed
        // and the loading cover removed only when chainInfo is not null.
        this.balance = withdrawData;
        this.chainInfo = chainInfo;
        amountEdit.setText("");
        tagEdit.setText("");
        addressEdit.setText("");
        if (chainInfo != null) {
            precision = ((WithdrawPresenter) getPresenter()).getAmountPrecision();
            // Available balance is truncated down to the currency's own precision, not to the
            // amount precision.
            availableText.setText(String
                    .format("%s %s", NumberUtils.truncateDown(withdrawData
                            .getAvailable(), Integer.valueOf(withdrawData
                            .getCurrency().getPrecision()).intValue()), currencyUpper));
            // The marker "!>_<!" in the description is turned into line breaks.
            withdrawDescText.setText(chainInfo.getWithdrawDesc().replaceAll("!>_<!", "\n"));
            currencyText.setText(currencyUpper);
            receiveCurrencyText.setText(currencyUpper);
            String amountTip = chainInfo.getWithdrawMinAmount();
            amountEdit.setHint(getString(R.string.withdraw_mix_hint, amountTip));
            amountFilter.setMaxDecimals(precision);
            feeTitleText.setText(getString(R.string.withdraw_currency_fee));
            // Re-truncates the displayed received amount to the new precision. An empty value is
            // taken as "0".
            String origin = TextUtils.isEmpty(receiveAmountText.getText()
                    .toString()) ? "0" : receiveAmountText.getText().toString()
                    .trim();
            receiveAmountText.setText(NumberUtils.truncate(String.valueOf(origin),
                    precision));
            hasTag = ((WithdrawPresenter) getPresenter()).needTag();
            tagArea.setVisibility(hasTag ? View.VISIBLE : View.GONE);
            // 刷新依赖精度等其他因素的dialog
            if (limitDialog != null && limitDialog.isShowing()) {
                // refresh dialog
                String amount = TextUtils.isEmpty(amountEdit.getText()
                        .toString()) ? "0" : amountEdit.getText().toString()
                        .trim();
                int error = ((WithdrawPresenter) getPresenter()).checkWithdrawLimit(amount, getFeeValue(), pointAllowed);
                bindLimitDialog(limitDialog, limitDialog.getContentView(), error);
            }
            // With the dynamic switch at 1 the tip is shown. It gets text only when the saved app
            // language is simplified Chinese, and is empty for every other language.
            if (withdrawData.getPreWithdrawData().getDynamicSwitch().intValue() == 1) {
                feeTipText.setVisibility(View.VISIBLE);
                String lang = PrefUtil.getString("user_config", "config_app_language", Locale.ENGLISH.toString());
                if (lang.equals(Locale.SIMPLIFIED_CHINESE.toString())) {
                    feeTipText.setText(getString(R.string.withdraw_between_tip_text));
                } else {
                    feeTipText.setText("");
                }
            } else {
                feeTipText.setVisibility(View.GONE);
            }

            // 有站内地址时才显示地址类型的tab
            if (withdrawData.getInnerWithdrawAddresses() != null && withdrawData.getInnerWithdrawAddresses().size() > 0) {
                setupAddressTabs(withdrawData.getInnerWithdrawAddresses());
            } else {
                hideAddressTabs();
            }
            // Sets the fee presentation for the current mode, then recalculates the fee and
            // received amount before removing the loading cover.
            if (isNormalMode()) {
                applyFeeRule();
            } else {
                clearFeeRule();
            }
            recalcFee();
            setLoading(false);
        }
    }

    /**
     * Latest withdraw data. recalcFee does nothing while it is null.
     */
    private WithdrawData balance;

    /**
     * 计算到账数量
     */
    private void updateReceiveAmount() {
        // Received amount is amount minus fee, truncated down to the amount precision and never
        // below zero. For example, amount 1.5 and fee 0.0005 at precision 4 give 1.4995. Amount
        // 0.0003 with the same fee goes negative, so zero is shown.
        String amountStr = amountEdit.getText().toString().trim();
        BigDecimal amount = TextUtils.isEmpty(amountStr) ? BigDecimal.ZERO : new BigDecimal(amountStr);
        BigDecimal fee = new BigDecimal(TextUtils.isEmpty(getFeeValue()) ? "0" : getFeeValue());
        BigDecimal receiveAmount = amount.subtract(fee);
        if (receiveAmount.compareTo(BigDecimal.ZERO) <= 0) {
            receiveAmountText.setText(NumberUtils.truncateDown("0", precision));
        } else {
            receiveAmountText.setText(NumberUtils.truncateDown(receiveAmount, precision));
        }
    }

    // 重算矿工费
    private void recalcFee() {
        // Only the "proportion" fee type is recomputed from the amount. The other types keep
        // feeValue and only refresh the received amount.
        if (balance != null) {
            PreWithdrawData info = balance.getPreWithdrawData();
            if (info != null) {
                if ("proportion".equals(info.getFeeType())) {
                    String amountStr = amountEdit.getText().toString();
                    BigDecimal amount = TextUtils.isEmpty(amountStr) ? BigDecimal.ZERO : new BigDecimal(amountStr);
                    // The default fee is a rate here, so fee = amount × rate. A bound of -1 means
                    // that bound is not set.
                    BigDecimal fee = amount.multiply(new BigDecimal(info.getDefaultFee()));
                    BigDecimal maxFee = new BigDecimal(info.getMaxFee());
                    BigDecimal minFee = new BigDecimal(info.getMinFee());
                    boolean isMax = maxFee.compareTo(new BigDecimal("-1")) != 0;
                    boolean isMin = minFee.compareTo(new BigDecimal("-1")) != 0;

                    BigDecimal lastFee;
                    // Clamps the fee into the bounds that are set, where compareTo != 1 means "not
                    // above". For example, amount 100 at rate 0.002 gives 0.2. A min of 0.5 raises
                    // it to 0.5, and a max of 10 leaves it alone.
                    if (isMax && isMin) {
                        if (fee.compareTo(maxFee) != 1) {
                            if (fee.compareTo(minFee) == -1) {
                                lastFee = minFee;
                            } else {
                                lastFee = fee;
                            }
                        } else {
                            lastFee = maxFee;
                        }
                    } else if (!isMax && isMin) {
                        if (fee.compareTo(minFee) == -1) {
                            lastFee = minFee;
                        } else {
                            lastFee = fee;
                        }
                    } else if (isMax && !isMin) {
                        if (fee.compareTo(maxFee) != 1) {
                            lastFee = fee;
                        } else {
                            lastFee = maxFee;
                        }
                    } else {
                        lastFee = fee;
                    }
                    // feeValue keeps the exact fee while the field shows it rounded up. For
                    // example, amount 10 at rate 0.0015 gives 0.015, so precision 2 shows 0.02,
                    // yet the received amount uses 0.015: 9.985 truncated to 9.98.
                    feeValue = lastFee.toPlainString();
                    feeEdit.setText(NumberUtils.roundUp(lastFee.toPlainString(), precision));
                }
                updateReceiveAmount();
            }
        }
    }

    /**
     * Set from the default fee for the proportion type only, and null for the other fee types.
     */
    private BigDecimal feeRate;

    /**
     * Resets feeValue to the default fee and sets the fee field by type. Proportion makes the
     * field read-only with an info icon. Range makes it editable, prefilled, with a between hint.
     * Any other type shows the fixed default read-only.
     */
    private void applyFeeRule() {
        feeEdit.setHint(null);
        feeEdit.setEnabled(true);
        if (balance != null) {
            PreWithdrawData info = balance.getPreWithdrawData();
            if (info != null) {
                String feeMin = NumberUtils.stripTrailingZeros(info.getMinFee());
                String serviceFeeMax = NumberUtils.stripTrailingZeros(info.getMaxFee());
                feeValue = NumberUtils.stripTrailingZeros(info.getDefaultFee());
                feeCurrencyText.setText(currencyUpper);
                feeCurrencyText.setVisibility(View.VISIBLE);
                String feeType = info.getFeeType();
                // 比例形式
                if ("proportion".equals(feeType)) {
                    feeRate = NumberUtils.toBigDecimal(info.getDefaultFee());
                    feeAskIcon.setVisibility(View.VISIBLE);
                    feeEdit.setEnabled(false);
                    feeEditable = false;
                    feeBetweenText.setVisibility(View.GONE);
                    feeAskIcon.setOnClickListener((View v) -> {
                        StringBuilder builder = new StringBuilder();
                        // The rate is shown as a percentage, so 0.002 becomes "0.2%". The min and
                        // max parts are added only when they are not -1.
                        builder.append(getResources().getString(R.string.cloud_dw_info_fee) + " " + new BigDecimal(info.getDefaultFee()).multiply(new BigDecimal("100")).stripTrailingZeros().toPlainString() + "%");
                        if (new BigDecimal(info.getMinFee()).compareTo(new BigDecimal("-1")) != 0) {
                            builder.append("，" + getResources().getString(R.string.fee_min, feeMin, currency.toUpperCase(Locale.US)));
                        }
                        if (new BigDecimal(info.getMaxFee()).compareTo(new BigDecimal("-1")) != 0) {
                            builder.append("，" + getResources().getString(R.string.fee_max, serviceFeeMax, currency.toUpperCase(Locale.US)));
                        }

                        DialogUtils.showOneButtonDialog(this, "", builder.toString(),
                                getResources()
                                        .getString(R.string.balance_hide_zero_positive_btn),
                                (dialog, which) -> {
                                    dialog.dismiss();
                                });
                    });
                } else if ("range".equals(feeType)) {
                    // 范围形式
                    feeRate = null;
                    feeAskIcon.setVisibility(View.GONE);
                    String hint = getString(R.string.withdraw_fee_format_between, feeMin, serviceFeeMax, currencyUpper);
                    feeEdit.setEnabled(true);
                    // This text is written before feeEditable becomes true, so the watcher may
                    // skip it. feeValue already holds the same default either way.
                    feeEdit.setText(feeValue);
                    feeEditable = true;
                    feeBetweenText.setVisibility(View.VISIBLE);
                    feeBetweenText.setText(hint);
                } else {
                    feeRate = null;
                    feeAskIcon.setVisibility(View.GONE);
                    feeEdit.setEnabled(false);
                    feeEdit.setText(feeValue);
                    feeEditable = false;
                    feeBetweenText.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * In inner mode the fee field is emptied and disabled and shows the free-fee hint. The fee
     * currency label is hidden.
     */
    private void clearFeeRule() {
        feeEdit.setText(null);
        feeEdit.setHint(getResources().getString(R.string.currency_detail_withdraw_free_tips));
        feeEdit.setEnabled(false);
        feeAskIcon.setVisibility(View.GONE);
        feeBetweenText.setVisibility(View.GONE);
        feeCurrencyText.setVisibility(View.GONE);
    }


    /**
     * The navigator is built only on the first call, while getNavigator is null. Later calls only
     * show the tabs and replace the stored addresses.
     */
    private void setupAddressTabs(List<InnerWithdrawAddressBean> addresses) {
        addressTabsLayout.setVisibility(View.VISIBLE);
        innerAddresses = addresses;
        if (magicIndicator.getNavigator() == null) {
            final String[] titles = new String[]{getResources().getString(R.string.currency_detail_withdraw_common)
                    , getResources().getString(R.string.currency_detail_withdraw_inner)};
            commonNavigator = new CommonNavigator(this);
            final int finalMargin = (int) this.getResources()
                    .getDimension(R.dimen.index_notice_marginleft);
            final float textSize = this.getResources()
                    .getDimension(R.dimen.index_title_text_size);
            commonNavigator.setAdapter(new CommonNavigatorAdapter() {
                @Override
                public int getCount() {
                    return titles == null ? 0 : titles.length;
                }

                @Override
                public IPagerTitleView getTitleView(Context context, final int i) {
                    SimplePagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(
                            context);
                    simplePagerTitleView.setNormalColor(ContextCompat.getColor(
                            WithdrawActivity.this,
                            R.color.market_title_textcolor));
                    simplePagerTitleView.setSelectedColor(ContextCompat.getColor(
                            WithdrawActivity.this,
                            R.color.color_007EE0));
                    simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    simplePagerTitleView.getPaint().setFakeBoldText(true);
                    simplePagerTitleView.setPadding(finalMargin, 0, finalMargin, 0);
                    simplePagerTitleView.setText(titles[i]);
                    simplePagerTitleView.setClickable(true);
                    // Tab 0 switches to normal mode and tab 1 to inner mode. The indicator helper
                    // then moves the line to the chosen tab.
                    simplePagerTitleView.setOnClickListener((v) -> {
                        if (i == 0) {
                            switchToNormalMode();
                        } else {
                            switchToInnerMode();
                        }
                        indicatorHelper.handlePageSelected(i);
                    });
                    return simplePagerTitleView;
                }

                @Override
                public IPagerIndicator getIndicator(Context context) {
                    LinePagerIndicator indicator = new LinePagerIndicator(context);
                    // MODE_EXACTLY draws the fixed 16 dp line width set below, not the title
                    // width.
                    indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                    indicator.setColors(ContextCompat.getColor(WithdrawActivity.this, R.color.color_007EE0));
                    indicator.setLineWidth(ScreenUtils.dpToPx(16.0F));
                    indicator.setLineHeight(ScreenUtils.dpToPx(2.0F));
                    indicator.setPadding(0, ScreenUtils.dpToPx(7.0F), indicator.getPaddingRight(), indicator.getPaddingBottom());
                    return indicator;
                }
            });
            commonNavigator.setSmoothScroll(true);
            magicIndicator.setNavigator(commonNavigator);
            indicatorHelper = new FragmentContainerHelper(magicIndicator);
        }
    }

    private void hideAddressTabs() {
        addressTabsLayout.setVisibility(View.GONE);
    }

    /**
     * Uses only the first inner address, which exists because the tabs are shown only for a
     * non-empty list. The chain and address inputs are hidden.
     */
    private void switchToInnerMode() {
        mode = "inner";
        chainRoot.setVisibility(View.GONE);
        addressLayout.setVisibility(View.GONE);
        innerAddressLayout.setVisibility(View.VISIBLE);
        InnerWithdrawAddressBean addressBean = innerAddresses.get(0);
        // Shows the entry as exchange name followed by " (UID:uid)".
        innerAddressText.setText(new StringBuilder(innerAddresses.get(0).getExchangeName()).append(" (UID:").append(addressBean.getUid()).append(")"));
        innerAddressAskIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showOneButtonDialog(WithdrawActivity.this, null,
                        getResources().getString(R.string.currency_detail_withdraw_address_inner_tips),
                        getResources().getString(R.string.setting_quickly_withdraw_dialog_know),
                        null);
            }
        });
        // 备注显示状态
        if (!TextUtils.isEmpty(addressBean.getTag())) {
            tagArea.setVisibility(View.VISIBLE);
            tagEdit.setEnabled(false);
            String tagText = tagEdit.getText().toString().trim();
            if (!TextUtils.isEmpty(tagText)) {
                tagEdit.setTag(tagText);// save
            }
            tagEdit.setText(addressBean.getTag());
        } else {
            tagArea.setVisibility(View.GONE);
        }
        // Clears the fee presentation before recalculating. getFeeValue returns "0" in this mode,
        // so the received amount equals the amount.
        clearFeeRule();
        recalcFee();
    }

    private void switchToNormalMode() {
        mode = "normal";
        // The chain section is shown only when the list's layout manager reports items.
        chainRoot.setVisibility(chainList.getLayoutManager().getItemCount() == 0 ? View.GONE : View.VISIBLE);
        addressLayout.setVisibility(View.VISIBLE);
        // Restores a tag stashed by switchToInnerMode, consuming it. Without one the field is
        // cleared, so an inner address tag never stays in normal mode.
        if (hasTag) {
            tagArea.setVisibility(View.VISIBLE);
            // 对用户输入起到保护作用
            tagEdit.setEnabled(true);
            Object text = tagEdit.getTag();
            if (text != null && text instanceof String) {
                tagEdit.setText((String) text);
                tagEdit.setTag(null);
            } else {
                tagEdit.setText(null);
            }
        } else {
            tagArea.setVisibility(View.GONE);
        }
        innerAddressLayout.setVisibility(View.GONE);
        // applyFeeRule resets feeValue to the default before the recalculation uses it.
        applyFeeRule();
        recalcFee();
    }

    @Override
    public void showSecurityVerify(Pair<UserSecurityInfoData, SecurityStrategySet> pair) {
        // The callback gives the verification sheet its required factors from the strategy
        // setting, and the request parameters for the SMS and email codes.
        securityMenu.setCallback(new SecurityStrategyCallback2() {
            @Override
            public boolean isSmsRequired() {
                return pair.second.getSetting().isVerify_phone();
            }

            @Override
            public boolean isEmailRequired() {
                return pair.second.getSetting().isVerify_email();
            }

            @Override
            public boolean isGaRequired() {
                return pair.second.getSetting().isVerify_ga();
            }

            @Override
            public Map<String, Object> getSmsParams() {
                Map<String, Object> extra = new HashMap<>();
                extra.put("use_type", "VERIFY_SETTING_POLICY");
                // 不使用语音验证码
                extra.put("voice", false);
                return extra;
            }

            @Override
            public Map<String, Object> getEmailParams() {
                return RequestParams.create().put(
                        "use_type", "VERIFY_SETTING_POLICY").getParams();
            }

            @Override
            public String getPhone() {
                return pair.first.getPhone();
            }

            @Override
            public String getEmail() {
                return pair.first.getEmail();
            }

            @Override
            public void onConfirm(String emailcode, String phoneCode,
                           String gaCode, String smsToken) {
                super.onConfirm(emailcode, phoneCode, gaCode, smsToken);
                // The user switch "QUICK_WITHDRAW" equal to "Y" selects fastType "1" in normal
                // mode. Inner mode always uses "1" with no chain.
                String white = (String) UserCenterRemoteDataSource.getInstance().getUserSwitches().get("QUICK_WITHDRAW");
                String address;
                String tag;
                String fastType;
                ChainInfo chain;
                if (isNormalMode()) {
                    tag = hasTag ? tagEdit.getText().toString()
                            .trim() : null;
                    address = addressEdit.getText().toString().trim();
                    chain = ((WithdrawPresenter) getPresenter()).getCurrentChain();
                    fastType = "Y".equals(white) ? "1" : "0";// 白名单用户走快速提币
                } else {
                    InnerWithdrawAddressBean bean = innerAddresses.get(0);
                    address = bean.getAddress();
                    fastType = "1";// 站内只能快速提币
                    chain = null;
                    // 带上tag
                    tag = !TextUtils.isEmpty(bean.getTag()) ? bean.getTag() : null;
                }
                ((WithdrawPresenter) getPresenter()).withdraw(pair.second, emailcode, phoneCode, gaCode, receiveAmountText.getText().toString(), address, tag, getFeeValue(), chain, fastType);
            }
        });
        securityMenu.show(getFragmentManager(), "BottomMenuFragment");
    }

    @Override
    public void onLimitInfo(int type, boolean arrivePlatPoint) {
        showLimitDialog(type);
        pointAllowed = arrivePlatPoint;
        if (type == 10 && !arrivePlatPoint) {
            ToastUtils.showCustomShort(R.string.withdraw_point_maximum);
        }
    }

    @Override
    public void onWithdrawResult(String withdrawId, boolean quickWithdraw) {
        if (quickWithdraw) {
            Intent intent = new Intent(WithdrawActivity.this, WithdrawQuickReviewActivity.class);
            intent.putExtra("WITHDRAW_ADDRESS_ID", withdrawId);
            startActivity(intent);
            finish();
        } else {
            ToastUtils.showSystemShort(R.string.withdraw_success);
            finish();
        }
    }


    @Override
    public void setLoading(boolean loading) {
        if (loading) {
            loadingLayout.setVisibility(View.VISIBLE);
            loadingLayout.showLoading();
        } else {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showLoadingState(boolean shouldDoRetry) {
        if (shouldDoRetry) {
            scrollView.setVisibility(View.INVISIBLE);
            loadingLayout.showEmpty();
        } else {
            loadingLayout.showError();
        }
    }

    @Override
    public void setChainList(List<ChainItem> data) {
        if (data != null && data.size() > 1) {
            if (chainRoot != null) {
                chainRoot.setVisibility(View.VISIBLE);
            }
            if (chainList != null) {
                chainList.setData(new ArrayList<>(data));
            }
        } else if (chainRoot != null) {
            chainRoot.setVisibility(View.GONE);
        }
    }

    protected WithdrawPresenter createWithdrawPresenter() {
        return new WithdrawPresenter();
    }

    protected WithdrawPresenter.WithdrawView getPresenterView() {
        return this;
    }

    private ChainInfo chainInfo;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 200 && data != null) {
                String result = data.getStringExtra("result_string");
                addressEdit.setText(result);

            }

            if (requestCode == 201 && data != null) {
                VirtualAddressInfo virtualAddressInfo = (VirtualAddressInfo) data.getSerializableExtra("select_withdraw_address");

                addressEdit.setText(virtualAddressInfo.getAddress());
                if (hasTag) {
                    tagEdit.setText(virtualAddressInfo.getTag());
                }
            }

            if (requestCode == 1001) {
                ((WithdrawPresenter) getPresenter()).requestWithdraw(amountEdit.getText().toString().trim());
            }
        }
    }

    /**
     * When the dialog is already showing, the new type is ignored. The type is bound when onStart
     * calls refresh.
     */
    private void showLimitDialog(int type) {
        if (limitDialog == null) {
            limitDialog = new WithdrawLimitDialog(this);
        }
        if (!limitDialog.isShowing()) {
            limitDialog.setLimitType(type);
            limitDialog.show();
        }
    }

    /**
     * Fills the limit rows with the withdraw data's limit details. The error code picks the done
     * or undone icons and colours and the button. 1 and 3–5 lead to security settings, 2 leads to
     * the user centre, and any other code hides the button.
     */
    private void bindLimitDialog(WithdrawLimitDialog dialog, View view, int errorCode) {
        final TextView tvSingleLimitSize = (TextView) view
                .findViewById(R.id.tv_single_limit_size);
        final TextView tvDayLimitSize = (TextView) view
                .findViewById(R.id.tv_day_limit_size);
        final TextView tvYearLimitSize = (TextView) view
                .findViewById(R.id.tv_year_limit_size);
        final TextView tvTotalLimitSize = (TextView) view
                .findViewById(R.id.tv_total_limit_size);
        final TextView tvSingleAvailableSize = (TextView) view
                .findViewById(R.id.tv_single_available_size);
        final TextView tvDayAvailableSize = (TextView) view
                .findViewById(R.id.tv_day_available_size);
        final TextView tvYearAvailableSize = (TextView) view
                .findViewById(R.id.tv_year_available_limit_size);
        final TextView tvTotalAvailableSize = (TextView) view
                .findViewById(R.id.tv_total_limit_available_size);
        final WithdrawLimitInfo limits = balance.getPreWithdrawData()
                .getLimitDetails();
        tvSingleLimitSize.setText(formatLimit(limits.getSingleLimit(), currency));
        tvDayLimitSize.setText(formatLimit(limits.getDayLimit(), currency));
        tvYearLimitSize.setText(formatLimit(limits.getYearLimit(), currency));
        tvTotalLimitSize
                .setText(formatLimit(limits.getTotalLimit(), currency));
        tvSingleAvailableSize.setText(formatLimit(limits.getSingleAvailable(), currency));
        tvDayAvailableSize.setText(formatLimit(limits.getDayAvailable(), currency));
        tvYearAvailableSize.setText(formatLimit(limits.getYearAvailable(), currency));
        tvTotalAvailableSize.setText(formatLimit(limits.getTotalAvailable(), currency));
        ImageView identifyStateImg = (ImageView) view
                .findViewById(R.id.iv_limit_verification);
        TextView identifyStateText = (TextView) view
                .findViewById(R.id.tv_limit_verification);
        ImageView bussinessStateImg = (ImageView) view
                .findViewById(R.id.iv_limit_safe);
        TextView bussinessStateText = (TextView) view
                .findViewById(R.id.tv_limit_safe);
        Button knowQuickWithdrawBtn = (Button) view
                .findViewById(R.id.btn_know);
        Button goSetBtn = (Button) view
                .findViewById(R.id.btn_action);
        int type = 0;
        goSetBtn.setVisibility(View.VISIBLE);
        switch (errorCode) {
            case 1:
                identifyStateImg
                        .setImageResource(R.drawable.withdraw_limit_done_icon);
                identifyStateText.setTextColor(ContextCompat.getColor(this,
                        R.color.global_secondary_text_color));
                bussinessStateImg
                        .setImageResource(R.drawable.withdraw_limit_undone_icon);
                bussinessStateText.setTextColor(ContextCompat.getColor(this,
                        R.color.global_jump_btn_color));
                goSetBtn.setText(R.string.withdraw_action_2);
                type = 1;
                break;
            case 2:
                identifyStateImg
                        .setImageResource(R.drawable.withdraw_limit_undone_icon);
                identifyStateText.setTextColor(ContextCompat.getColor(this,
                        R.color.global_jump_btn_color));
                bussinessStateImg
                        .setImageResource(R.drawable.withdraw_limit_done_icon);
                bussinessStateText.setTextColor(ContextCompat.getColor(this,
                        R.color.global_secondary_text_color));
                goSetBtn.setText(R.string.withdraw_action_3);
                type = 2;
                break;
            case 3:
            case 4:
            case 5:
                identifyStateImg
                        .setImageResource(R.drawable.withdraw_limit_undone_icon);
                identifyStateText.setTextColor(ContextCompat.getColor(this,
                        R.color.global_jump_btn_color));
                bussinessStateImg
                        .setImageResource(R.drawable.withdraw_limit_undone_icon);
                bussinessStateText.setTextColor(ContextCompat.getColor(this,
                        R.color.global_jump_btn_color));
                goSetBtn.setText(R.string.withdraw_action_2);
                type = 1;
                break;
            default:
                identifyStateImg
                        .setImageResource(R.drawable.withdraw_limit_done_icon);
                identifyStateText.setTextColor(ContextCompat.getColor(this,
                        R.color.global_secondary_text_color));
                bussinessStateImg
                        .setImageResource(R.drawable.withdraw_limit_done_icon);
                bussinessStateText.setTextColor(ContextCompat.getColor(this,
                        R.color.global_secondary_text_color));
                goSetBtn.setVisibility(View.GONE);
                break;
        }
        knowQuickWithdrawBtn.setOnClickListener(v -> {
            dialog.dismiss();
        });
        int finalType = type;
        goSetBtn.setOnClickListener(v -> {
            // Type 1 dismisses the dialog after opening security settings. Type 2 leaves it open.
            if (finalType == 1) {
                gotoSecuritySet(this);
                dialog.dismiss();
            } else if (finalType == 2) {
                gotoUserCenter(this);
            }
        });
    }

    /**
     * Opens security settings only when the network is connected. Otherwise it shows a load-error
     * toast.
     */
    private void gotoSecuritySet(Activity activity) {
        if (NetworkStatus.isNetworkConnected(activity)) {
            Intent intent = new Intent(activity,
                    SecuritySetActivity.class);
            activity.startActivity(intent);
        } else {
            ToastUtils.showCustomShort(R.string.common_load_data_error);
        }
    }

    /**
     * Opens the user centre only when the network is connected. Otherwise it shows a server-error
     * toast.
     */
    private void gotoUserCenter(Activity activity) {
        if (NetworkStatus.isNetworkConnected(activity)) {
            Intent intent = new Intent(activity,
                    UserCenterActivity.class);
            activity.startActivity(intent);
        } else {
            ToastUtils.showCustomShort(R.string.server_error);
        }
    }

    /**
     * Limits are formatted with the PRO precision for the currency, not the presenter's amount
     * precision, and 12 is passed to formatSignificant.
     */
    private String formatLimit(String amount, String currency) {
        int precision = PrecisionUtils.getPrecisionForType(TradeType.PRO, currency);
        return NumberUtils.formatSignificant(amount, 12, precision);
    }

    /**
     * Inner (non-static) class so it can call the activity's bindLimitDialog. contentView stays
     * null until the dialog is first created, so getContentView is only useful once it has been
     * shown.
     */
    public class WithdrawLimitDialog extends Dialog {
        private View contentView;
        private int limitType;

        public WithdrawLimitDialog(Context context) {
            super(context);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // requestFeature must run before setContentView. The window is then made transparent
            // and full-screen so the inflated layout draws its own backdrop.
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            contentView = LayoutInflater.from(getContext())
                    .inflate(R.layout.view_withdraw_limit2, null);
            setContentView(contentView);
            getWindow().setBackgroundDrawable(new ColorDrawable(0));
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
        }

        @Override
        protected void onStart() {
            super.onStart();
            // Rebinds on every start, so each show reflects the current limitType and limits.
            refresh();
        }

        public void refresh() {
            bindLimitDialog(this, contentView, limitType);
        }

        public void setLimitType(int limitType) {
            this.limitType = limitType;
        }

        public View getContentView() {
            return contentView;
        }
    }

}
