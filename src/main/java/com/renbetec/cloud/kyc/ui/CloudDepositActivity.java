/*
 * Lets the user deposit fiat currency through a chosen pay channel and, for channels that need it,
 * a chosen bank pay method. The currency code comes from the launch intent. The presenter then
 * pushes currency settings (precision and minimum) into showCurrencySetting and the channel list
 * into showChannels, which chooses a default channel and pay method. Choices of channel and bank
 * account made on other screens return through onActivityResult. The amount listener,
 * selectPayChannel and showSelectedPayMethod re-run refreshSubmitEnabled. Pressing deposit checks
 * the minimum, may route through a user-info confirmation screen, and then requestDeposit submits
 * through the presenter; showDepositId opens the result screen and closes this one.
 */
package com.renbetec.cloud.kyc.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.renbetec.R;
import com.renbetec.app.BaseActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.mvp.MvpView;
import com.renbetec.baselib.util.NumberUtils;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.cloud.kyc.bean.CloudChannelBean;
import com.renbetec.cloud.kyc.bean.CloudLegalCurrencyBean;
import com.renbetec.cloud.kyc.bean.CloudPayChannelBean;
import com.renbetec.cloud.kyc.bean.CloudPayMethodBean;
import com.renbetec.cloud.kyc.helper.CloudServiceHelper;
import com.renbetec.cloud.kyc.presenter.CloudDepositPresenter;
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
import com.renbetec.view.ProgressButton;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;

import rx.functions.Action1;

public class CloudDepositActivity extends BaseActivity implements CloudDepositPresenter.CloudDepositView, Action1<View> {
    /**
     * Minimum of 100 applies until showCurrencySetting replaces it with the helper's minimum for
     * this currency.
     */
    private BigDecimal minAmount = new BigDecimal(100);

    /**
     * Decimal places allowed when typing the amount; 0 switches the field to whole-number input.
     */
    private int depositPrecision;
    private int showPrecision;

    private RelativeLayout payTypeLayout;

    private TextView payTypeText;
    private ImageView questionIcon;
    private ViewGroup bankSelectLayout;
    private ImageView bankIcon;
    private TextView bankNameText;
    private TextView bankIdText;
    private ImageView arrowIcon;
    private ClearEditText amountInput;
    private TextView unitText;
    private ProgressButton depositButton;
    private TextView promptText;
    private CustomDialog promptDialog;

    /**
     * Latest text of the amount field, or null when it is empty; parsed again on each check and on
     * submit.
     */
    private String amountText;
    private String currency;

    private AlertDialog bankDialog;

    private boolean hasSelectedPayInfo;

    /**
     * Latest list from showChannels; selectPayChannel searches it by channel id.
     */
    private List<CloudPayChannelBean> channels;
    /**
     * Pay methods of the current channel. It is null until showPayMethods stores a non-empty list,
     * and it is reset to null when the channel changes. The bank-row click uses it to choose
     * between the add-bank dialog and the account picker.
     */
    private List<CloudPayChannelBean.PayMethodSetBean> payMethods;

    private CloudPayChannelBean selectedChannel;
    private CloudPayChannelBean.PayMethodSetBean selectedPayMethod;

    /**
     * Type of the selected channel. "2" submits without a pay method and "1" submits with one.
     * While empty, refreshSubmitEnabled requires a pay method and requestDeposit does nothing.
     */
    private String channelType = "";
    private LinearLayout containerLayout;
    private CloudLegalCurrencyBean legalCurrency;

    protected CloudDepositPresenter newPresenter() {
        return new CloudDepositPresenter();
    }

    @Override
    protected ActivityPresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected MvpView createView() {
        return getPresenterView();
    }

    protected CloudDepositPresenter.CloudDepositView getPresenterView() {
        return this;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cloud_deposit;
    }

    @Override
    protected boolean isKitKatOrAbove() {
        return false;
    }

    @Override
    protected void initViews() {
        // finish() does not end this method, so an empty currency becomes "" to keep the
        // toUpperCase call and the lines after it from failing on null.
        this.currency = getIntent().getStringExtra("currency");
        if (TextUtils.isEmpty(currency)) {
            currency = "";
            ToastUtils.showCustomLong(R.string.cloud_dw_currency_no_select);
            finish();
        }
        // Upper-cased for display. The presenter receives the lower-case form, and the pay-type
        // route receives the raw extra.
        currency = currency.toUpperCase(Locale.US);
        showAlert("", "");
        Toolbar toolbar = (Toolbar) viewFinder.findView(R.id.toolbar);
        setupToolbar(toolbar, getString(R.string.cloud_deposit_title, currency), true);
        questionIcon = (ImageView) viewFinder.findView(R.id.img_question);
        payTypeLayout = (RelativeLayout) viewFinder.findView(R.id.cloud_deposit_pay_type);
        bankSelectLayout = (ViewGroup) viewFinder.findView(R.id.rl_select_bank);
        bankIcon = (ImageView) viewFinder.findView(R.id.img_bank_icon);
        bankNameText = (TextView) viewFinder.findView(R.id.tv_bank_name);
        bankIdText = (TextView) viewFinder.findView(R.id.tv_bank_id);
        amountInput = (ClearEditText) viewFinder.findView(R.id.et_input_amount);
        unitText = (TextView) viewFinder.findView(R.id.tv_input_unit);
        depositButton = (ProgressButton) viewFinder.findView(R.id.btn_deposit);
        promptText = (TextView) viewFinder.findView(R.id.tv_deposit_prompt);
        payTypeText = (TextView) viewFinder.findView(R.id.cloud_pay_type);
        arrowIcon = (ImageView) viewFinder.findView(R.id.cloud_deposit_img_arrow);
        containerLayout = (LinearLayout) viewFinder.findView(R.id.cloud_deposit_container);
        unitText.setText(currency);
        promptText.setText(CurrencyConfigHelper.getCurrencyAlias(currency, (String) null));
        // Help dialog opened from the question icon, and only once a pay method is selected.
        promptDialog = new CustomDialog(this, true, R.layout.dialog_deposit_withdraw_account_prompt) {
            @Override
            public void customView(CustomDialog customDialog, View view) {
                customDialog.setText(R.id.tv_content, R.string.cloud_deposit_bank_dialog_prompt);
                customDialog.setClickListener(R.id.tv_i_known, v -> customDialog.dismiss());
            }
        };
    }


    /**
     * Presenter callback. Unparsable precisions fall back to 0. The minimum is read from the
     * helper for this currency, and the hint shows it formatted to depositPrecision places.
     */
    @Override
    public void showCurrencySetting(CloudLegalCurrencyBean cloudLegalCurrencyBean) {
        this.legalCurrency = cloudLegalCurrencyBean;
        depositPrecision = NumberUtils.toInteger(legalCurrency.getCurrencyDepositPrecision(), 0);
        showPrecision = NumberUtils.toInteger(legalCurrency.getCurrencyShowPrecision(), 0);
        minAmount = NumberUtils.toBigDecimal(CloudServiceHelper.getInstance().getMinDepositAmount(currency));
        amountInput.setHint(getString(R.string.cloud_deposit_minmix_money, NumberUtils.formatFixed(minAmount, depositPrecision), currency));
        // Precision 0 limits the field to digits through its input type. Any other value, such as
        // 2, installs a DecimalInputFilter with that precision instead.
        if (depositPrecision == 0) {
            amountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            amountInput.setFilters(new InputFilter[]{new DecimalInputFilter(depositPrecision)});
        }
    }

    /**
     * Presenter callback. A previous selection is swapped for the fresh bean with the same channel
     * id. With no previous selection, the first channel of type "2" is chosen, falling back to the
     * first channel.
     */
    @Override
    public void showChannels(List<CloudPayChannelBean> cloudPayChannelBeen) {
        this.channels = cloudPayChannelBeen;
        if (!channels.isEmpty()) {
            if (selectedChannel != null) {
                for (CloudPayChannelBean channelBean : channels) {
                    if (channelBean.getChannel().equals(selectedChannel.getChannel())) {
                        selectedChannel = channelBean;
                        break;
                    }
                }
            } else {
                for (CloudPayChannelBean channelBean : channels) {
                    if (channelBean.getType().equals("2")) {
                        selectedChannel = channelBean;
                        break;
                    }
                }
                if (selectedChannel == null)
                    selectedChannel = channels.get(0);
            }
        }
        // An empty list with no earlier selection leaves the screen unchanged.
        if (selectedChannel == null) {
            return;
        }

        channelType = selectedChannel.getType();
        payTypeText.setText(selectedChannel.getDisplayName());

        // Form code "1" shows the bank section and loads its pay methods or asks to add one. "0"
        // hides the section, and any other code leaves its visibility unchanged.
        if (selectedChannel.getFormCode().equals("1")) {
            containerLayout.setVisibility(View.VISIBLE);
            List<CloudPayChannelBean.PayMethodSetBean> payMethods = selectedChannel.getPayMethodSet();
            if (payMethods == null || payMethods.size() == 0) {
                showAddBankDialog();
            } else {
                showPayMethods(payMethods);
            }
        } else if (selectedChannel.getFormCode().equals("0")) {
            containerLayout.setVisibility(View.GONE);
        }

    }

    @Override
    protected void initData() {
        // The help dialog is only available once a pay method exists.
        questionIcon.setOnClickListener(v -> {
            if (selectedPayMethod != null) {
                promptDialog.show();
            }
        });
        // Every change updates amountText and the button; clearing the field resets amountText to
        // its initial null value.
        amountInput.setOnTextChangedListener((text, start, lengthBefore, lengthAfter) -> {
            amountText = TextUtils.isEmpty(text) ? null : text.toString();
            refreshSubmitEnabled();
        });

        // Clicks on these three views are throttled and delivered to call(View).
        ViewClicks.throttleClicks(this, new View[]{bankSelectLayout, payTypeLayout, depositButton});
    }


    /**
     * Reached only after call has checked the amount against minAmount, either directly or when
     * the confirmation screen returns OK. toPlainString keeps the amount out of exponent notation,
     * so 1E+3 is sent as 1000.
     */
    public void requestDeposit() {
        BigDecimal amountBigDecimal = NumberUtils.toBigDecimal(amountText);
        if (channelType.equals("2")) {
            ((CloudDepositPresenter) getPresenter()).submitDeposit(selectedChannel.getChannel(), amountBigDecimal.toPlainString(), "", currency.toLowerCase());
        } else if (channelType.equals("1")) {
            ((CloudDepositPresenter) getPresenter()).submitWithPayMethod(selectedChannel.getChannel(), selectedPayMethod.getId(), amountBigDecimal.toPlainString(), currency.toLowerCase());
        }
    }

    /**
     * Handles the throttled clicks registered in initData.
     */
    @Override
    public void call(View v) {
        switch (v.getId()) {
            case R.id.cloud_deposit_pay_type:
                // The chosen channel comes back under request code 1003.
                ARouter.getInstance().build("/deposit/online/pay")
                        .withString("currency", getIntent().getStringExtra("currency"))
                        .withString("type", "deposit").navigation(this, 1003);
                break;
            case R.id.rl_select_bank:
                // With no pay methods known, the user is asked to add a bank account; otherwise
                // the account picker opens for the current channel.
                if ((payMethods == null || payMethods.isEmpty())) {
                    showAddBankDialog();
                } else {
                    CloudSelectBankAccountActivity.launch(this, selectedChannel.getChannel());
                }
                break;
            case R.id.btn_deposit:
                FinanceClickTracker.trackFiatDepositClick(this, "fiat_deposit");
                // An empty or unparsable amount does nothing; an amount below the minimum shows
                // the minimum in a toast.
                BigDecimal amountBigDecimal = NumberUtils.toBigDecimal(amountText);
                if (amountBigDecimal != null) {
                    if (amountBigDecimal.compareTo(minAmount) >= 0) {
                        // When promo is enabled, the helper decides whether user info needs
                        // confirming. If it does, the confirmation screen opens with request 1002,
                        // and its OK result triggers requestDeposit. If it does not, the deposit
                        // is submitted at once.
                        if (AppConfigUtil.isPromoEnabled()) {
                            CloudServiceHelper.getInstance().needConfirmUserInfo(1)
                                    .compose(RxTransformers.applyIoToMainWithLifecycle(getPresenterView()))
                                    .subscribe(CallbackSubscriber.create(isPass -> {
                                        if (isPass) {
                                            startActivityForResult(new Intent(this, CloudUserInfoConfirmActivity.class), 1002);
                                        } else {
                                            requestDeposit();
                                        }
                                    }));
                        } else {
                            requestDeposit();
                        }
                    } else
                        ToastUtils.showCustomLong(getString(R.string.cloud_deposit_minmix_money, NumberUtils.formatFixed(minAmount, depositPrecision), currency));
                }
                break;
        }
    }


    /**
     * Example with minAmount 100: on a type "2" channel, "150" enables the button, while "99.99"
     * or non-numeric text disables it. Any other type also needs a selected pay method.
     */
    private void refreshSubmitEnabled() {
        if (channelType.equals("2")) {
            if (NumberUtils.isDecimal(amountText)) {
                BigDecimal no_downwardAmount = NumberUtils.toBigDecimal(amountText);
                if (no_downwardAmount != null && no_downwardAmount.compareTo(BigDecimal.ZERO) > 0 && no_downwardAmount.compareTo(minAmount) >= 0) {
                    depositButton.setEnabled(true);
                    return;
                }
            }

        } else {
            if (selectedPayMethod != null && NumberUtils.isDecimal(amountText)) {
                BigDecimal no_downwardAmount = NumberUtils.toBigDecimal(amountText);
                if (no_downwardAmount != null && no_downwardAmount.compareTo(BigDecimal.ZERO) > 0 && no_downwardAmount.compareTo(minAmount) >= 0) {
                    depositButton.setEnabled(true);
                    return;
                }
            }
        }

        depositButton.setEnabled(false);
    }

    /**
     * Presenter callback after a successful submit; it opens the result screen for the id and
     * closes this screen.
     */
    @Override
    public void showDepositId(Long depositId) {
        dismissLoading();
        CloudDepositResultActivity.start(this, depositId.longValue());
        finish();
    }

    /**
     * A null argument only clears the displayed bank details and leaves selectedPayMethod as it
     * was, so callers clear the field themselves. A non-null method becomes the selection and
     * re-checks the button.
     */
    private void showSelectedPayMethod(CloudPayChannelBean.PayMethodSetBean PayMethods) {
        if (PayMethods != null) {
            selectedPayMethod = PayMethods;
            bankIdText.setText(PayMethods.getAccountNumber());
            bankNameText.setText(PayMethods.getBankName());
            String bankIconUrl = CloudServiceHelper.getInstance().getBankIconUrl(PayMethods.getBankCode());
            Picasso.with(this).load(bankIconUrl).into(bankIcon);
            refreshSubmitEnabled();
        } else {
            bankIcon.setImageResource(R.drawable.bank_icon);
            bankNameText.setText("");
            bankIdText.setText("");
        }
    }


    /**
     * A toast appears only when both the code and the message are non-empty.
     */
    @Override
    public void showError(String errorCode, String errorMessage) {
        if (!TextUtils.isEmpty(errorCode) && !TextUtils.isEmpty(errorMessage)) {
            if ("2006".equalsIgnoreCase(errorCode)) {
                ToastUtils.showCustomLong(errorMessage);
            } else if ("2017".equalsIgnoreCase(errorCode)) {
                ToastUtils.showCustomLong(errorMessage);
            } else {
                ToastUtils.showCustomLong(errorMessage);
            }
        }
    }

    /**
     * An empty list clears the display and offers to add a bank account. A non-empty list is
     * stored, and its first entry becomes the default only when nothing is selected yet, so an
     * earlier choice is kept.
     */
    public void showPayMethods(List<CloudPayChannelBean.PayMethodSetBean> PayMethods) {
        if (PayMethods == null || PayMethods.isEmpty()) {
            showSelectedPayMethod(null);
            showAddBankDialog();
        } else {
            payMethods = PayMethods;
            if (selectedPayMethod == null) {
                selectedPayMethod = payMethods.get(0);
                showSelectedPayMethod(selectedPayMethod);
            }
        }
    }

    /**
     * Cancel closes the whole deposit screen. Confirm opens the add-pay-method screen with request
     * 1001.
     */
    private void showAddBankDialog() {
        bankDialog = DialogUtils.showTwoButtonDialogOther(this,
                getResources().getString(R.string.cloud_recharge_dialog_add_bank_card), "",
                getResources().getString(R.string.bottom_menu_cancel), getResources().getString(R.string.go_to_add),
                new DialogUtils.DialogClickListener() {
                    @Override
                    public void onNegativeBtnClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        CloudDepositActivity.this.finish();
                    }

                    @Override
                    public void onPositiveBtnClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(CloudDepositActivity.this, CloudAddPayMethodActivity.class);
                        CloudDepositActivity.this.startActivityForResult(intent, 1001);
                    }
                });

    }

    /**
     * 9001 delivers a chosen bank account, 1003 a chosen pay channel, and 1002 the user-info
     * confirmation; each is used only with the matching result and, for the first two, non-null
     * data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 9001) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Serializable serializableBank = data.getSerializableExtra("select_bank_info");
                // Copies the six shown fields of the returned account into a PayMethodSetBean, so
                // the same display and submit code can use it.
                if (serializableBank != null && serializableBank instanceof CloudPayMethodBean) {
                    hasSelectedPayInfo = true;
                    CloudPayMethodBean bank = (CloudPayMethodBean) serializableBank;

                    CloudPayChannelBean.PayMethodSetBean tmp = new CloudPayChannelBean.PayMethodSetBean();

                    tmp.setAccountNumber(bank.getAccountNumber());
                    tmp.setBankCode(bank.getBankCode());
                    tmp.setBankName(bank.getBankName());
                    tmp.setBankIcon(bank.getBankIcon());
                    tmp.setId(bank.getId());
                    tmp.setPayChannel(bank.getPayChannel());

                    showSelectedPayMethod(tmp);
                }
            }
        }

        if (requestCode == 1003) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Serializable serializableChannel = data.getSerializableExtra("select_pay_info");
                if (serializableChannel != null && serializableChannel instanceof CloudChannelBean) {
                    hasSelectedPayInfo = true;
                    selectPayChannel((CloudChannelBean) serializableChannel);
                }
            }
        }

        if (requestCode == 1002) {
            if (resultCode == Activity.RESULT_OK) {
                requestDeposit();
            }
        }
    }

    /**
     * Switching to a different channel id clears the stored pay methods and the selection.
     * Reselecting the same channel keeps them. The label comes from the returned bean rather than
     * the list entry.
     */
    private void selectPayChannel(CloudChannelBean channelBean) {
        for (CloudPayChannelBean tmp : channels) {
            if (tmp.getChannel().equals(channelBean.getChannel())) {
                if (selectedChannel == null || !tmp.getChannel().equals(selectedChannel.getChannel())) {
                    payMethods = null;
                    selectedPayMethod = null;
                    showSelectedPayMethod(null);
                }
                selectedChannel = tmp;
                break;
            }
        }
        // If no channel in the list matched, the previous selection stays in effect here.
        channelType = selectedChannel.getType();
        refreshSubmitEnabled();
        payTypeText.setText(channelBean.getDisplayName());
        if (selectedChannel.getFormCode().equals("1")) {
            containerLayout.setVisibility(View.VISIBLE);
            List<CloudPayChannelBean.PayMethodSetBean> payMethods = selectedChannel.getPayMethodSet();
            if (payMethods == null || payMethods.size() == 0) {
                showAddBankDialog();
            } else {
                showPayMethods(payMethods);
            }
        } else if (selectedChannel.getFormCode().equals("0")) {
            containerLayout.setVisibility(View.GONE);
        }
    }


    /**
     * The help dialog is dismissed and released when the screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (promptDialog != null) {
            promptDialog.dismiss();
            promptDialog = null;
        }
    }

    /**
     * Launch helper. The currency extra is required; an empty value makes the screen show a toast
     * and finish.
     */
    public static void start(Context context, String currency) {
        Intent intent = new Intent(context, CloudDepositActivity.class);
        intent.putExtra("currency", currency);
        context.startActivity(intent);
    }
}
