/*
 * Runs the screen for withdrawing a fiat currency from cloud assets. It takes the currency from
 * the launching intent and receives currency settings, balance and pay channels from
 * CloudWithdrawPresenter through the view callbacks. It keeps the fee and net amount in step with
 * the typed amount. Submitting checks the amount against the balance and minimum, may pass through
 * a user-info confirmation screen, and then loads security settings; the verification menu's
 * confirm leads to onVerifySuccess, which submits the withdrawal. Fields such as fee, amountText,
 * balance and selectedPayMethod are shared state written by these callbacks and read by the click
 * handlers, and channel and account picks come back through onActivityResult.
 */
package com.renbetec.cloud.kyc.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.renbetec.R;
import com.renbetec.account.ui.SecurityStrategyBottomMenuFragment;
import com.renbetec.account.ui.SecurityStrategyCallback;
import com.renbetec.app.BaseActivity;
import com.renbetec.baselib.image.ImageLoaderHelper;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.mvp.MvpView;
import com.renbetec.baselib.util.NumberUtils;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.baselib.util.ViewUtils;
import com.renbetec.cloud.kyc.bean.CloudChannelBean;
import com.renbetec.cloud.kyc.bean.CloudLegalCurrencyBean;
import com.renbetec.cloud.kyc.bean.CloudPayChannelBean;
import com.renbetec.cloud.kyc.bean.CloudPayMethodBean;
import com.renbetec.cloud.kyc.helper.CloudServiceHelper;
import com.renbetec.cloud.kyc.presenter.CloudWithdrawPresenter;
import com.renbetec.currencyconfig.pricing.AppConfigUtil;
import com.renbetec.currencyconfig.pricing.CurrencyConfigHelper;
import com.renbetec.finance.analytics.FinanceClickTracker;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.utils.DecimalInputFilter;
import com.renbetec.utils.RxTransformers;
import com.renbetec.utils.ViewClicks;
import com.renbetec.view.ClearEditText;
import com.renbetec.view.CustomDialog;
import com.renbetec.view.DialogUtils;
import com.renbetec.view.HBCInputView;
import com.renbetec.view.ProgressButton;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import rx.functions.Action1;

/**
 * 云资产/提现
 */

public class CloudWithdrawActivity extends BaseActivity
        implements CloudWithdrawPresenter.CloudWithdrawView, Action1<View> {
    /**
     * minAmount starts at 100 until showCurrencySetting sets the server minimum. maxAmount and
     * balance stay zero until their data arrives.
     */
    private BigDecimal minAmount = new BigDecimal(100);
    /**
     * Set by calculateLimits to the smallest of the single, daily and yearly limits from the
     * currency settings.
     */
    private BigDecimal maxAmount = BigDecimal.ZERO;
    /**
     * Replaced by showBalance; the submit check compares the typed amount with it, and the all
     * button copies it into the input.
     */
    private BigDecimal balance = BigDecimal.ZERO;
    /**
     * Upper-cased in initViews for labels and the title; sent lower-cased when the withdrawal is
     * submitted.
     */
    private String currency;
    private CloudLegalCurrencyBean legalCurrency;
    /**
     * Decimal places used for the fee, minimum, net amount, the all button and the input filter;
     * stays 0 until showCurrencySetting parses it.
     */
    private int withdrawPrecision;
    private int currencyShowPrecision;
    /**
     * Latest list from showPayChannels; onActivityResult searches it to find the channel returned
     * by the pay type picker.
     */
    private List<CloudPayChannelBean> payChannels;
    private CloudPayChannelBean selectedPayChannel;
    /**
     * Channel id sent on submit and passed to the bank account picker; kept in sync with
     * selectedPayChannel.
     */
    private String selectedChannel;
    /**
     * Once true, showPayChannels keeps the current account instead of selecting the channel's
     * first method.
     */
    private boolean payMethodChosen;
    /**
     * The submit button stays disabled while this is null, and the account prompt dialog only
     * opens when it is set.
     */
    private CloudPayChannelBean.PayMethodSetBean selectedPayMethod;

    private ImageView questionIcon;
    private ImageView feeAskIcon;
    private ImageView amountQuestionIcon;
    private ImageView bankIcon;
    private TextView bankNameText;
    private TextView bankAccountText;
    private TextView availBalanceText;
    private ClearEditText amountInput;
    private TextView amountUnitText;
    private TextView balanceHintText;
    private TextView allButton;
    private TextView feeText;
    private TextView feeUnitText;
    private TextView actualAmountText;
    private ProgressButton withdrawButton;
    private ViewGroup selectBankLayout;
    private LinearLayout withdrawContainer;
    private CustomDialog bankAccountPromptDialog;
    private CustomDialog withdrawLimitDialog;
    private HBCInputView payTypeInput;

    private SecurityStrategyBottomMenuFragment securityMenu;
    /**
     * Null until showCurrencySetting runs. For proportional fees it is recomputed on every amount
     * change from the displayed fee text, so the submit check uses the rounded value the user
     * sees.
     */
    private BigDecimal fee;
    /**
     * Raw text of the amount input, set to "0" when the field is emptied; it stays null until the
     * first text change.
     */
    private String amountText;

    @Override
    protected ActivityPresenter createPresenter() {
        // Goes through the protected factory method, so a subclass can supply a different
        // presenter by overriding it.
        return createWithdrawPresenter();
    }

    @Override
    protected MvpView createView() {
        // Returns this activity as the presenter's view unless a subclass overrides
        // getPresenterView.
        return getPresenterView();
    }

    /**
     * 入口
     */
    public static void start(Context context, String currency) {
        // The "currency" extra is the only input initViews reads from the intent.
        Intent intent = new Intent(context, CloudWithdrawActivity.class);
        intent.putExtra("currency", currency);
        context.startActivity(intent);
    }

    protected CloudWithdrawPresenter createWithdrawPresenter() {
        return new CloudWithdrawPresenter();
    }

    protected CloudWithdrawPresenter.CloudWithdrawView getPresenterView() {
        return this;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cloud_withdraw;
    }

    @Override
    protected boolean isKitKatOrAbove() {
        return false;
    }

    @Override
    protected void initViews() {
        currency = getIntent().getStringExtra("currency");

        // An empty extra shows a toast and finishes. The field is still set to "" so that the
        // toUpperCase call below and the rest of initViews run without a null value.
        if (TextUtils.isEmpty(currency)) {
            currency = "";
            ToastUtils.showCustomLong(R.string.cloud_dw_currency_no_select);
            finish();
        }

        currency = currency.toUpperCase(Locale.US);

        clearWindowBackground();
        // The title string takes the upper-cased currency as its format argument.
        setupToolbar((Toolbar) viewFinder.findView(R.id.toolbar), String.format(getString(R.string.cloud_withdraw_title), currency), true);

        questionIcon = (ImageView) viewFinder.findView(R.id.img_question);
        withdrawContainer = (LinearLayout) viewFinder.findView(R.id.cloud_withdraw_container);

        feeUnitText = (TextView) viewFinder.findView(R.id.tv_fee_unit);
        selectBankLayout = (ViewGroup) viewFinder.findView(R.id.rl_select_bank);
        bankIcon = (ImageView) viewFinder.findView(R.id.img_bank_icon);
        balanceHintText = (TextView) viewFinder.findView(R.id.cloud_withdraw_prompt);
        bankNameText = (TextView) viewFinder.findView(R.id.tv_bank_name);
        bankAccountText = (TextView) viewFinder.findView(R.id.tv_bank_id);
        availBalanceText = (TextView) viewFinder.findView(R.id.tv_avail_balance);
        amountQuestionIcon = (ImageView) viewFinder.findView(R.id.img_money_question);
        amountInput = (ClearEditText) viewFinder.findView(R.id.et_input_amount);
        amountUnitText = (TextView) viewFinder.findView(R.id.tv_input_unit);
        allButton = (TextView) viewFinder.findView(R.id.tv_all);
        feeText = (TextView) viewFinder.findView(R.id.tv_fee);
        actualAmountText = (TextView) viewFinder.findView(R.id.tv_actual_num);
        withdrawButton = (ProgressButton) viewFinder.findView(R.id.btn_withdraw);
        feeAskIcon = (ImageView) viewFinder.findView(R.id.cloud_withdraw_fee_ask);
        payTypeInput = (HBCInputView) viewFinder.findView(R.id.cloud_withdraw_pay_type);

        amountUnitText.setText(currency);

        // Explains the bank account field; it is shown from the question icon, and only when a pay
        // method is selected.
        bankAccountPromptDialog = new CustomDialog(this, true, R.layout.dialog_deposit_withdraw_account_prompt) {
            @Override
            public void customView(final CustomDialog dialog, View view) {
                dialog.setText(R.id.tv_content, R.string.cloud_withdraw_bank_dialog_prompt);
                dialog.setClickListener(R.id.tv_i_known, view1 -> dialog.dismiss());
            }
        };

        // Fills the three limit rows (single, daily, yearly) with currencyShowPrecision decimals.
        // The unit is the bean's own currency upper-cased when present, otherwise the screen
        // currency. The rows are left unfilled while legalCurrency is null.
        withdrawLimitDialog = new CustomDialog(this, true, R.layout.dialog_withdraw_limit_money) {
            @Override
            public void customView(final CustomDialog dialog, View view) {
                if (legalCurrency != null) {
                    String currency2 = currency;
                    if (!TextUtils.isEmpty(legalCurrency.getCurrency())) {
                        currency2 = legalCurrency.getCurrency().toUpperCase(Locale.US);
                    }
                    dialog.setText(R.id.tv_limit_1, NumberUtils.formatFixed(legalCurrency.getSingleLeft(), currencyShowPrecision) + " " + currency2);
                    dialog.setText(R.id.tv_limit_2, NumberUtils.formatFixed(legalCurrency.getDailyTotal(), currencyShowPrecision) + " " + currency2);
                    dialog.setText(R.id.tv_limit_3, NumberUtils.formatFixed(legalCurrency.getYearlyTotal(), currencyShowPrecision) + " " + currency2);
                }
                dialog.setClickListener(R.id.tv_i_known, view1 -> dialog.dismiss());
            }
        };

        // Created once here; its callback is attached each time onSecuritySettingsLoaded runs.
        securityMenu = new SecurityStrategyBottomMenuFragment();
    }

    private void logEvent(String eventType) {
        FinanceClickTracker.trackFiatWithdrawClick(this, eventType);
    }

    @Override
    public void showCurrencySetting(CloudLegalCurrencyBean bean) {
        if (bean == null) {
            return;
        }

        legalCurrency = bean;

        withdrawPrecision = NumberUtils.toInteger(legalCurrency.getWithdrawPrecision(), 0);
        calculateLimits(legalCurrency);

        currencyShowPrecision = NumberUtils.toInteger(legalCurrency.getCurrencyShowPrecision(), 0);
        fee = NumberUtils.toBigDecimal(legalCurrency.getDefaultFee());
        feeText.setText(NumberUtils.formatFixed(fee, withdrawPrecision));
        feeUnitText.setText(currency);

        // The minimum is compared with the amount after fee, not with the raw amount, when the
        // user submits.
        minAmount = NumberUtils.toBigDecimal(legalCurrency.getWithdrawMinAmount());
        String hint = getString(R.string.cloud_withdraw_limit, NumberUtils.formatFixed(minAmount, withdrawPrecision), currency);

        amountInput.setHint(hint);
        // With zero precision the keyboard accepts whole numbers only. Otherwise
        // DecimalInputFilter limits the number of fraction digits to withdrawPrecision.
        if (withdrawPrecision == 0) {
            amountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            amountInput.setFilters(new InputFilter[]{new DecimalInputFilter(withdrawPrecision)});
        }

        // With the "proportion" fee type, defaultFee is a rate rather than an amount. The fee
        // shows zero until an amount is typed, and the info icon that explains the rate becomes
        // visible.
        if (!TextUtils.isEmpty(bean.getFeeType()) && bean.getFeeType().equalsIgnoreCase("proportion")) {
            feeText.setText(NumberUtils.formatFixed(BigDecimal.ZERO, withdrawPrecision));
            ViewUtils.setVisibleOrGone(feeAskIcon, true);
        }

        refreshFeeAndActualAmount();
    }

    @Override
    protected void initData() {
        questionIcon.setOnClickListener(view -> {
            if (selectedPayMethod != null) {
                bankAccountPromptDialog.show();
            }
            logEvent("account_icon");
        });


        feeAskIcon.setOnClickListener(view -> {
            // Shows the rate as a percentage: defaultFee "0.015" times 100, with trailing zeros
            // stripped, gives "1.5%".
            String content = getResources().getString(R.string.cloud_dw_info_fee) + " " + new BigDecimal(legalCurrency.getDefaultFee()).multiply(new BigDecimal("100")).stripTrailingZeros().toPlainString() + "%";
            StringBuilder sb = new StringBuilder(content);

            // A min or max fee equal to -1 means no bound, so that clause is left out of the
            // message; refreshFeeAndActualAmount reads the same marker.
            if (new BigDecimal(legalCurrency.getMinFee()).compareTo(new BigDecimal("-1")) != 0) {
                sb.append("，" + getResources().getString(R.string.fee_min, legalCurrency.getMinFee(), legalCurrency.getCurrency().toUpperCase(Locale.US)));
            }

            if (new BigDecimal(legalCurrency.getMaxFee()).compareTo(new BigDecimal("-1")) != 0) {
                sb.append("，" + getResources().getString(R.string.fee_max, legalCurrency.getMaxFee(), legalCurrency.getCurrency().toUpperCase(Locale.US)));
            }
            DialogUtils.showOneButtonDialog(this, "", sb.toString(), getResources().getString(R.string.balance_hide_zero_positive_btn), (dialog, which) -> dialog.dismiss());
        });
        amountQuestionIcon.setOnClickListener(view -> {
            withdrawLimitDialog.show();
            logEvent("amount_icon");
        });
        // An emptied field stores "0" so that parsing yields zero; the button state is updated
        // before the fee and net amount are refreshed.
        amountInput.setOnTextChangedListener((s, start, before, count) -> {
            if (!TextUtils.isEmpty(s)) {
                amountText = s.toString();
                updateSubmitButton();
            } else {
                amountText = "0";
                updateSubmitButton();
            }
            refreshFeeAndActualAmount();
        });

        withdrawButton.setOnClickListener(view -> {
            logEvent("fiat_withdraw");

            // Client-side checks come before any network step. The amount may not exceed the
            // balance, and the amount minus the fee must reach minAmount. For example, with
            // minAmount 100 and fee 5, an amount of 104 leaves 99 and is rejected.
            BigDecimal amount = NumberUtils.toBigDecimal(amountText);
            if (amount != null) {
                if (amount.compareTo(balance) > 0) {
                    ToastUtils.showCustomLong(getString(R.string.cloud_withdraw_limit_2));
                } else if (amount.subtract(fee).compareTo(minAmount) < 0) {
                    ToastUtils.showCustomLong(getString(R.string.cloud_withdraw_limit_4));
                } else if (AppConfigUtil.isPromoEnabled()) {
                    CloudServiceHelper.getInstance().needConfirmUserInfo(2)
                            .compose(RxTransformers.applyIoToMainWithLifecycle(getPresenterView()))
                            .subscribe(CallbackSubscriber.create(result -> {
                                if (result) {
                                    startActivityForResult(new Intent(this, CloudUserInfoConfirmActivity.class), 1002);
                                } else {
                                    ((CloudWithdrawPresenter) getPresenter()).loadSecuritySettings();
                                }
                            }));
                } else {
                    ((CloudWithdrawPresenter) getPresenter()).loadSecuritySettings();
                }
            }
        });

        allButton.setOnClickListener(view -> {
            // Setting the text fires the text-changed listener, so amountText, the fee, the net
            // amount and the button state all update from the balance.
            String balanceText = NumberUtils.formatFixed(balance, withdrawPrecision);
            amountInput.setText(balanceText);
            logEvent("amount_all");
        });

        // Clicks on the bank selection row are throttled and delivered to call(View), which this
        // activity implements as Action1<View>.
        ViewClicks.throttleClicks(this, selectBankLayout);

        payTypeInput.setOnClickListener(v -> {
            // Opens the channel picker for withdrawals in this currency; the chosen channel
            // returns under request code 1003.
            ARouter.getInstance().build("/deposit/online/pay")
                    .withString("currency", currency)
                    .withString("type", "withdraw")
                    .navigation(CloudWithdrawActivity.this, 1003);
        });
    }

    @Override
    public void call(View v) {
        // Only the bank selection row is handled; the picker receives the current channel id so it
        // can list accounts for that channel.
        switch (v.getId()) {
            case R.id.rl_select_bank:
                CloudSelectBankAccountActivity.launch(this, selectedChannel);
                break;
            default:
                break;
        }
    }

    /**
     * 构建单笔/当天/年赎回限制
     */
    private void calculateLimits(CloudLegalCurrencyBean data) {
        if (data != null) {
            BigDecimal single = NumberUtils.toBigDecimal(data.getSingleLeft());
            BigDecimal daily = NumberUtils.toBigDecimal(data.getDailyTotal());
            BigDecimal yearly = NumberUtils.toBigDecimal(data.getYearlyTotal());

            if (single.compareTo(daily) < 0 && single.compareTo(yearly) < 0) {
                maxAmount = single;
            } else if (daily.compareTo(yearly) < 0) {
                maxAmount = daily;
            } else {
                maxAmount = yearly;
            }
        }
    }

    /**
     * 刷新手续费和实到金额
     */
    private void refreshFeeAndActualAmount() {
        BigDecimal amount = NumberUtils.toBigDecimal(amountText);
        if (legalCurrency != null && !TextUtils.isEmpty(legalCurrency.getFeeType()) && legalCurrency.getFeeType().equalsIgnoreCase("proportion")) {
            BigDecimal feeTemp = amount.multiply(new BigDecimal(legalCurrency.getDefaultFee()));
            BigDecimal maxFee = new BigDecimal(legalCurrency.getMaxFee());
            BigDecimal minFee = new BigDecimal(legalCurrency.getMinFee());

            boolean hasMax = maxFee.compareTo(new BigDecimal("-1")) != 0;
            boolean hasMin = minFee.compareTo(new BigDecimal("-1")) != 0;

            if (hasMax && hasMin) {
                // BigDecimal.compareTo returns exactly -1, 0 or 1, so comparing with 1 and -1
                // tests for greater than and less than.
                feeTemp = feeTemp.compareTo(maxFee) == 1 ? maxFee : (feeTemp.compareTo(minFee) == -1 ? minFee : feeTemp);
            } else if (!hasMax && hasMin) {
                feeTemp = feeTemp.compareTo(minFee) == -1 ? minFee : feeTemp;
            } else if (hasMax && !hasMin) {
                feeTemp = feeTemp.compareTo(maxFee) == 1 ? maxFee : feeTemp;
            }
            feeText.setText(NumberUtils.roundUp(feeTemp.toPlainString(), withdrawPrecision));
            fee = new BigDecimal(feeText.getText().toString());
        }
        // If settings have not arrived yet, fee is null and the whole amount is shown as the net
        // amount.
        BigDecimal actualAmount = fee == null ? amount : amount.subtract(fee);
        String text = NumberUtils.formatFixed(actualAmount.compareTo(BigDecimal.ZERO) < 0 ? BigDecimal.ZERO : actualAmount, withdrawPrecision);
        actualAmountText.setText(text + " " + currency);
    }


    /**
     * Enables submit only when a pay method is selected and the text parses as a decimal greater
     * than zero. The balance and minimum are checked only on click.
     */
    private void updateSubmitButton() {
        if (selectedPayMethod != null && NumberUtils.isDecimal(amountText)) {
            BigDecimal value = NumberUtils.toBigDecimal(amountText);
            if (value != null && value.compareTo(BigDecimal.ZERO) > 0) {
                withdrawButton.setEnabled(true);
                return;
            }
        }

        withdrawButton.setEnabled(false);
    }

    @Override
    public void onWithdrawSuccess(long refId) {
        // Opens the result screen for the returned reference id and closes this one, so back
        // navigation does not return to the filled form.
        CloudWithdrawResultActivity.start(this, refId);
        finish();
    }

    /**
     * A non-null bean becomes the selection, fills the bank fields, loads the icon by bank code,
     * and updates the button. A null bean only resets the display: it leaves selectedPayMethod and
     * the button untouched, so callers that clear the selection do both themselves.
     */
    private void setSelectedPayMethod(CloudPayChannelBean.PayMethodSetBean bean) {
        if (bean != null) {
            selectedPayMethod = bean;
            bankAccountText.setText(bean.getAccountNumber());
            bankNameText.setText(bean.getBankName());
            String iconUrl = CloudServiceHelper.getInstance().getBankIconUrl(bean.getBankCode());
            ImageLoaderHelper.getInstance().display(bankIcon, iconUrl);
            updateSubmitButton();
        } else {
            bankIcon.setImageResource(R.drawable.bank_icon);
            bankNameText.setText("");
            bankAccountText.setText("");
        }
    }

    @Override
    public void showError(String code, String msg) {
        // Nothing is shown unless both the code and the message are present; every code branch
        // then shows the message as a long toast.
        if (TextUtils.isEmpty(code) || TextUtils.isEmpty(msg)) {
            return;
        }
        if ("502".equalsIgnoreCase(code)) {
            ToastUtils.showCustomLong(msg);
        } else if ("2010".equalsIgnoreCase(code)) {
            ToastUtils.showCustomLong(msg);
        } else if ("2011".equalsIgnoreCase(code)) {
            ToastUtils.showCustomLong(msg);
        } else {
            ToastUtils.showCustomLong(msg);
        }
    }

    /**
     * 未绑定收款方式，提示前往添加
     */
    private void showAddPayMethodDialog() {
        // Cancel closes the whole withdraw screen. "Go to add" opens the add-method screen and
        // leaves this one open behind it.
        DialogUtils.showTwoButtonDialog(CloudWithdrawActivity.this, getResources().getString(R.string.cloud_recharge_dialog_add_bank_card), "", getResources().getString(R.string.bottom_menu_cancel), getResources().getString(R.string.go_to_add), new DialogUtils.DialogClickListener() {
            @Override
            public void onNegativeBtnClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }

            @Override
            public void onPositiveBtnClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(CloudWithdrawActivity.this, CloudAddPayMethodActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result from the bank account picker. Each field of the returned CloudPayMethodBean is
        // copied into a PayMethodSetBean, because the rest of the screen and the submit call work
        // with that type.
        if (requestCode == 9001) {
            if (resultCode == RESULT_OK && data != null) {
                Serializable extra = data.getSerializableExtra("select_bank_info");
                if (extra != null && extra instanceof CloudPayMethodBean) {
                    CloudPayChannelBean.PayMethodSetBean payMethodSetBean = new CloudPayChannelBean.PayMethodSetBean();
                    payMethodSetBean.setId(((CloudPayMethodBean) extra).getId());
                    payMethodSetBean.setAccountName(((CloudPayMethodBean) extra).getAccountName());
                    payMethodSetBean.setAccountNumber(((CloudPayMethodBean) extra).getAccountNumber());
                    payMethodSetBean.setBankCertificatesUrl(((CloudPayMethodBean) extra).getBankCertificatesUrl());
                    payMethodSetBean.setBankCode(((CloudPayMethodBean) extra).getBankCode());
                    payMethodSetBean.setBankIcon(((CloudPayMethodBean) extra).getBankIcon());
                    payMethodSetBean.setBankName(((CloudPayMethodBean) extra).getBankName());
                    payMethodSetBean.setBranchId(((CloudPayMethodBean) extra).getBranchId());
                    payMethodSetBean.setCuil(((CloudPayMethodBean) extra).getCuil());
                    payMethodSetBean.setPayChannel(((CloudPayMethodBean) extra).getPayChannel());
                    payMethodSetBean.setPayChannelCode(((CloudPayMethodBean) extra).getPayChannelCode());
                    payMethodSetBean.setPayChannelName(((CloudPayMethodBean) extra).getPayChannelName());
                    setSelectedPayMethod(payMethodSetBean);
                    // This marks a manual pick, so a later showPayChannels does not overwrite
                    // it with the channel's first method.
                    payMethodChosen = true;
                }
            }
        } else if (requestCode == 1002) {
            // The user-info confirmation succeeded, so the flow continues as if no confirmation
            // had been needed.
            if (resultCode == RESULT_OK) {
                ((CloudWithdrawPresenter) getPresenter()).loadSecuritySettings();
            }
        } else if (requestCode == 1003) {
            // Result from the channel picker, delivered as a CloudChannelBean under
            // "select_pay_info". It is ignored if channels have not been loaded yet. The matching
            // entry is found by channel id; if none matches, the previous selectedPayChannel is
            // kept while the label and selectedChannel still change.
            if (resultCode == RESULT_OK && data != null) {
                Serializable serializable = data.getSerializableExtra("select_pay_info");
                if (serializable != null && serializable instanceof CloudChannelBean) {
                    CloudChannelBean bean = (CloudChannelBean) serializable;
                    if (payChannels == null || selectedPayChannel == null) {
                        return;
                    }
                    payTypeInput.setText(bean.getDisplayName());
                    selectedChannel = bean.getChannel();
                    for (CloudPayChannelBean channelBean : payChannels) {
                        if (channelBean.getChannel().equals(bean.getChannel())) {
                            selectedPayChannel = channelBean;
                            break;
                        }
                    }

                    // Form code "0" hides the withdraw form and "1" shows it; any other value
                    // leaves its visibility as it was.
                    if (selectedPayChannel.getFormCode().equals("0")) {
                        withdrawContainer.setVisibility(View.GONE);
                    } else if (selectedPayChannel.getFormCode().equals("1")) {
                        withdrawContainer.setVisibility(View.VISIBLE);
                    }

                    // A channel with no saved methods clears the selection, disables submit and
                    // offers to add a method.
                    if (selectedPayChannel.getPayMethodSet() == null || selectedPayChannel.getPayMethodSet().size() == 0) {
                        selectedPayMethod = null;
                        setSelectedPayMethod(null);
                        updateSubmitButton();
                        showAddPayMethodDialog();
                        return;
                    }

                    // Selects the channel's first method without setting payMethodChosen.
                    setSelectedPayMethod(selectedPayChannel.getPayMethodSet().get(0));
                }
            }
        }
    }

    @Override
    public void onSecuritySettingsLoaded() {
        securityMenu.setCallback(new SecurityStrategyCallback() {
            @Override
            public boolean isSmsRequired() {
                return ((CloudWithdrawPresenter) getPresenter()).isPhoneVerified();
            }

            @Override
            public boolean isEmailRequired() {
                return ((CloudWithdrawPresenter) getPresenter()).isEmailVerified();
            }

            @Override
            public boolean isGaRequired() {
                return ((CloudWithdrawPresenter) getPresenter()).isGaVerified();
            }

            @Override
            public boolean isPasswordRequired() {
                return false;
            }

            @Override
            public Map<String, Object> getSmsParams() {
                return ((CloudWithdrawPresenter) getPresenter()).getVerifyParamsWithVoice();
            }

            @Override
            public Map<String, Object> getEmailParams() {
                return ((CloudWithdrawPresenter) getPresenter()).getVerifyParams();
            }

            @Override
            public String getPhone() {
                return ((CloudWithdrawPresenter) getPresenter()).getPhone();
            }

            @Override
            public String getEmail() {
                return ((CloudWithdrawPresenter) getPresenter()).getEmail();
            }

            @Override
            public void onConfirm(String clientOrderId, String code, String randomStr, String signature) {
                ((CloudWithdrawPresenter) getPresenter()).verifySecurityStrategy(clientOrderId, code, randomStr);
            }
        });
        securityMenu.show(getFragmentManager(), "BottomMenuFragment");
    }

    @Override
    public void onVerifySuccess(String authToken) {
        // Submits with the selected channel, the method id, the amount as a plain decimal string,
        // the lower-cased currency and the auth token, then closes the verification menu.
        BigDecimal amount = NumberUtils.toBigDecimal(amountText);
        ((CloudWithdrawPresenter) getPresenter()).submitWithdraw(selectedChannel,
                selectedPayMethod.getId(),
                amount.toPlainString(),
                currency.toLowerCase(),
                authToken);
        securityMenu.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing and dropping both dialogs keeps them from outliving the activity's window.
        if (withdrawLimitDialog != null) {
            withdrawLimitDialog.dismiss();
            withdrawLimitDialog = null;
        }
        if (bankAccountPromptDialog != null) {
            bankAccountPromptDialog.dismiss();
            bankAccountPromptDialog = null;
        }
    }

    @Override
    public void showBalance(String text, String balance) {
        // The parameter shadows the field, hence this.balance; the display text comes from the
        // caller, while the parsed value drives the checks.
        this.balance = NumberUtils.toBigDecimal(balance);
        availBalanceText.setText(text);
        String balanceHint = CurrencyConfigHelper.getCurrencyLabel(currency, null);
        if (!TextUtils.isEmpty(balanceHint)) {
            balanceHintText.setText(balanceHint);
        } else {
            // INVISIBLE rather than GONE keeps the hint's space in the layout when the currency
            // has no label.
            balanceHintText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showPayChannels(List<CloudPayChannelBean> data) {
        this.payChannels = data;

        if (payChannels != null && payChannels.size() > 0) {
            if (selectedPayChannel != null) {
                for (CloudPayChannelBean payChannelBean : data) {
                    if (payChannelBean.getChannel().equals(selectedPayChannel.getChannel())) {
                        selectedPayChannel = payChannelBean;
                        break;
                    }
                }
            } else {
                selectedPayChannel = payChannels.get(0);
            }

            selectedChannel = selectedPayChannel.getChannel();
            payTypeInput.setText(selectedPayChannel.getDisplayName());

            if (selectedPayChannel.getFormCode().equals("0")) {
                withdrawContainer.setVisibility(View.GONE);
            } else if (selectedPayChannel.getFormCode().equals("1")) {
                withdrawContainer.setVisibility(View.VISIBLE);
            }

            if (selectedPayChannel.getPayMethodSet() == null || selectedPayChannel.getPayMethodSet().size() == 0) {
                showAddPayMethodDialog();
                return;
            }

            if (!payMethodChosen) {
                setSelectedPayMethod(selectedPayChannel.getPayMethodSet().get(0));
            }
        }
    }

}
