/*
 * Shows a bottom dialog for placing an order against an OTC ad, where the user enters either a
 * fiat amount or a coin quantity. After the views exist, the caller must call bindData and
 * setTicket. bindData stores the ad and trade direction, starts the balance load for buy trades
 * and enters fiat mode; setTicket supplies the fee rate and whether a password is required. The
 * place-order click checks the entry against the ad's limits, turns it into orderAmount, and then
 * either submits at once or swaps in the password panel, whose OK button submits with the
 * password. show starts a 45-second countdown that closes the dialog, and dismiss stops it.
 */
package com.renbetec.otc.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.account.entity.LegalQueryData;
import com.renbetec.baselib.image.ImageLoaderHelper;
import com.renbetec.baselib.e.digest.Md5Utils;
import com.renbetec.baselib.network.exceptions.APIStatusErrorException;
import com.renbetec.baselib.util.NumberUtils;
import com.renbetec.baselib.util.ScreenUtils;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.baselib.util.ViewUtils;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.network.request.EmptySubscriber;
import com.renbetec.otc.bean.Ads;
import com.renbetec.otc.bean.OtcAdTicket;
import com.renbetec.otc.bean.TradeType;
import com.renbetec.otc.filter.OtcDynamicModel;
import com.renbetec.otc.helper.AmountInputFilter;
import com.renbetec.otc.helper.OtcAmountUtils;
import com.renbetec.otc.helper.OtcErrorHandler;
import com.renbetec.otc.repository.OtcRemoteApi;
import com.renbetec.otc.service.OTCService;
import com.renbetec.otc.tracking.OtcTracker;
import com.renbetec.otc.ui.OtcOrderBuyDetailActivity;
import com.renbetec.otc.ui.OtcOrderDetailSellerActivity;
import com.renbetec.utils.RxTransformers;
import com.renbetec.view.radiogroup.RadioGroupContainer;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class PlaceOrderDialog extends Dialog {

    /**
     * Created in show and kept so that dismiss can unsubscribe it.
     */
    private Subscription countdownSubscription;
    /**
     * tradeType, ads and ticket stay null until bindData and setTicket run, and almost every
     * handler dereferences them.
     */
    private TradeType tradeType;

    private View formLayout;
    private View passwordLayout;
    private View loadingLayout;

    private TextView orderTitle;
    private TextView coinSinglePrice;
    private ImageView coinLogo;
    private TextView coinUnitText;
    private TextView allInView;
    private TextView orderCoinNum;
    private TextView orderRealCoinLabel;
    private TextView legalMoneyNum;
    private TextView volumeRangeText;
    private TextView coinFeeRate;

    private Button cancelButton;
    private Button placeOrderButton;

    private EditText orderEditText;
    private EditText passwordEditText;
    /**
     * An extra EditText that focusOrderInput focuses briefly to pull focus away from the order
     * field.
     */
    private EditText clearFocusView;
    private RadioGroupContainer legalCoinTypeGroup;
    private CheckBox switchCheckBox1;
    private CheckBox switchCheckBox2;

    private Ads ads;
    private OtcAdTicket ticket;

    /**
     * Filled asynchronously by loadBalance and only for buy trades; it stays 0.0 until the
     * response arrives, and getAvailableAmount treats it as a coin quantity by multiplying it by
     * the price.
     */
    private double availableBalance;
    /**
     * Holds the fiat total from the last place-order click that passed validation; the password OK
     * button reuses it, so the amount submitted is the one that was checked.
     */
    private String orderAmount;
    private int coinId;
    private String coinName;

    public PlaceOrderDialog(@NonNull Context context) {
        this(context, com.renbetec.R.style.OrderDialog);
    }

    public PlaceOrderDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        setContentView(com.renbetec.R.layout.otc_dialog_place_order);

        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ScreenUtils.getScreenWidth();
        window.setAttributes(params);

        initViews();
        bindListeners();
    }


    /**
     * Switches the input to fiat entry by clearing the text, showing the currency unit and hint,
     * and building the input filter from the digit count of the truncated maximum limit plus 2.
     * For example, a maximum of 50000.0 casts to 50000, whose string has 5 characters, so
     * AmountInputFilter(5, 2) is applied.
     */
    private void updateFiatMode() {
        coinUnitText.setText(OtcDynamicModel.getCurrencyShortName(ads.getCurrency()));
        // Clearing the text fires the order watcher, which resets the coin and fiat totals to
        // zero.
        orderEditText.setText("");
        orderEditText.setHint(tradeType.isSell() ? com.renbetec.R.string.otc_place_order_dialog_buy_hint1 : com.renbetec.R.string.otc_place_order_dialog_sell_hint1);

        int maxLegalAmount = (int) (ads.getMaxTradeLimit());
        InputFilter inputFilter = new AmountInputFilter(String.valueOf(maxLegalAmount).length(), 2);
        orderEditText.setFilters(new InputFilter[]{inputFilter});

        // The range line shows the ad's fiat limits in both entry modes.
        volumeRangeText.setText(getContext().getString(com.renbetec.R.string.otc_limit_range,
                OtcAmountUtils.formatWithPrefixInteger(OtcDynamicModel.getCurrencySymbol(ads.getCurrency()), ads.getMinTradeLimit()),
                OtcAmountUtils.formatGroupedInteger(ads.getMaxTradeLimit())));
    }

    /**
     * Switches the input to coin-quantity entry with a fixed AmountInputFilter(7, 6) and the
     * coin's short name as the unit; the range line stays in fiat, as in fiat mode.
     */
    private void updateCoinMode() {
        InputFilter inputFilter = new AmountInputFilter(7, 6);
        orderEditText.setText("");
        orderEditText.setHint(tradeType.isSell() ? com.renbetec.R.string.otc_place_order_dialog_buy_hint2 : com.renbetec.R.string.otc_place_order_dialog_sell_hint2);
        orderEditText.setFilters(new InputFilter[]{inputFilter});
        coinUnitText.setText(OtcDynamicModel.getCoinShortName(ads.getCoinId()));
        volumeRangeText.setText(getContext().getString(com.renbetec.R.string.otc_limit_range,
                OtcAmountUtils.formatWithPrefixInteger(OtcDynamicModel.getCurrencySymbol(ads.getCurrency()), ads.getMinTradeLimit()),
                OtcAmountUtils.formatGroupedInteger(ads.getMaxTradeLimit())));
    }


    private void bindListeners() {
        // Empty input does nothing; the button styling only signals this and the real validation
        // happens here.
        placeOrderButton.setOnClickListener(v -> {
            if (TextUtils.isEmpty(orderEditText.getText().toString())) {
                return;
            }

            if (!tradeType.isBuy()) {
                OtcTracker.trackClick(getContext(), "buy_confirm");
            }else {
                OtcTracker.trackClick(getContext(), "sell_confirm");
            }

            // Text that cannot be parsed counts as 0.0, which then fails the minimum check
            // whenever the minimum limit is above zero.
            double checkTotalAmount = OtcAmountUtils.parseDoubleOrDefault(orderEditText.getText().toString(), 0.0);
            // In coin mode (checked id not 0) the quantity becomes a fiat total, so 2 coins at a
            // price of 7.0 give 14.0. Both limit checks below compare fiat values, and the toast
            // text depends on the active mode.
            if (legalCoinTypeGroup.getCheckedId() != 0)
                checkTotalAmount = checkTotalAmount * ads.getPrice();

            if (checkTotalAmount < ads.getMinTradeLimit()) {
                if (legalCoinTypeGroup.getCheckedId() == 0)
                    ToastUtils.showCustomLong(com.renbetec.R.string.otc_cny_order_price_over_limit_errot_min);
                else
                    ToastUtils.showCustomLong(com.renbetec.R.string.otc_cny_order_coin_over_limit_errot_min);
                return;
            }

            if (checkTotalAmount > ads.getMaxTradeLimit()) {
                if (legalCoinTypeGroup.getCheckedId() == 0)
                    ToastUtils.showCustomLong(com.renbetec.R.string.otc_cny_order_price_over_limit_errot_max);
                else
                    ToastUtils.showCustomLong(com.renbetec.R.string.otc_cny_order_coin_over_limit_errot_max);
                return;
            }
            // orderAmount is the fiat total, not the raw entry, formatted to 8 decimals with
            // trailing zeros stripped.
            orderAmount = NumberUtils.formatFixed(checkTotalAmount, 8);
            orderAmount = NumberUtils.stripTrailingZeros(orderAmount);
            // For TradeType.BUY, the fiat total may not exceed the balance's fee-adjusted fiat
            // value. Until loadBalance returns that value is 0, so any positive total fails this
            // check.
            if (tradeType == TradeType.BUY && Double.compare(checkTotalAmount, getAvailableAmount()) > 0) {
                ToastUtils.showCustomLong(com.renbetec.R.string.otc_cny_order_coin_over_your_can_use_amount);
                return;
            }

            // Moves focus and hides the soft keyboard before either submitting or switching
            // panels.
            focusOrderInput();

            // When no password is required the order goes out at once with an empty password;
            // otherwise the form panel is replaced by the password panel and submission waits for
            // its OK button.
            if (!ticket.isNeedPassword()) {
                submitOrder(ticket.getTicket(), ads.getId(), orderAmount, "");
            } else {
                ViewUtils.setVisibleOrGone(formLayout, false);
                ViewUtils.setVisibleOrGone(passwordLayout, true);
            }
        });
        // Fills the field with the largest allowed entry. When tradeType.isSell() this is the ad's
        // maximum; in coin mode it is divided by the price, so 14000 at 7.0 gives 2000 coins.
        // Otherwise it is the smaller of the available amount and the maximum.
        allInView.setOnClickListener(v -> {
            if (tradeType.isSell()) {
                if (legalCoinTypeGroup.getCheckedId() == 0) {//法币
                    // The mode update clears the field, so the text is set after it, and the
                    // watcher then recomputes the totals from the filled value.
                    updateFiatMode();
                    orderEditText.setText(OtcAmountUtils.formatAmount(ads.getMaxTradeLimit()));
                } else {
                    updateCoinMode();
                    orderEditText.setText(OtcAmountUtils.formatPrecise(ads.getMaxTradeLimit() / ads.getPrice()));
                }
                OtcTracker.trackClick(getContext(), "sell_all");
            } else {
                updateCoinMode();
                double amount = Math.min(getAvailableAmount(), ads.getMaxTradeLimit());

                if (legalCoinTypeGroup.getCheckedId() == 0) {//法币
                    updateFiatMode();
                    orderEditText.setText(OtcAmountUtils.formatAmount(amount));
                } else {
                    updateCoinMode();
                    orderEditText.setText(OtcAmountUtils.formatPrecise(amount / ads.getPrice()));
                }
                OtcTracker.trackClick(getContext(), "buy_all");
            }


        });
        orderEditText.addTextChangedListener(new EmptyTextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                super.beforeTextChanged(charSequence, i, i1, i2);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(editable.toString())) {
                    // Empty input shows zero for both the coin and fiat totals.
                    OtcAmountUtils.setSuffixText(orderCoinNum, 0.0, coinName);
                    OtcAmountUtils.setFormattedText(legalMoneyNum, OtcDynamicModel.getCurrencySymbol(ads.getCurrency()), 0.0);
                } else if (legalCoinTypeGroup.getCheckedId() == 0) {
                    // In fiat mode the entry is the fiat amount, and the coin total is that amount
                    // divided by the price.
                    OtcAmountUtils.setSuffixText(orderCoinNum, OtcAmountUtils.parseDoubleOrDefault(editable.toString(), 0.0) / ads.getPrice(), coinName);
                    OtcAmountUtils.setFormattedText(legalMoneyNum, OtcDynamicModel.getCurrencySymbol(ads.getCurrency()), OtcAmountUtils.parseDoubleOrDefault(editable.toString(), 0.0));

                } else {
                    // In coin mode the fiat value is rounded through formatAmount and then divided
                    // back by the price, so the coin total reflects the rounded fiat value. The
                    // fiat line uses the unrounded quantity times the price.
                    double amount = OtcAmountUtils.parseDoubleOrDefault(editable.toString(), 0.0);
                    double price = amount * ads.getPrice();
                    price = OtcAmountUtils.parseDoubleOrDefault(OtcAmountUtils.formatAmount(price), 0.0);
                    OtcAmountUtils.setSuffixText(orderCoinNum, price / ads.getPrice(), coinName);
                    OtcAmountUtils.setFormattedText(legalMoneyNum, OtcDynamicModel.getCurrencySymbol(ads.getCurrency()), OtcAmountUtils.parseDoubleOrDefault(editable.toString(), 0.0) * ads.getPrice());
                }

                // The button's look follows only whether the field is empty or not.
                if (TextUtils.isEmpty(editable.toString())) {
                    placeOrderButton.setBackgroundResource(com.renbetec.R.drawable.btn_otc_place_order_empty);
                    placeOrderButton.setTextColor(getContext().getResources().getColor(com.renbetec.R.color.otc_place_order_btn_disable_text_color));
                } else {
                    placeOrderButton.setBackgroundResource(com.renbetec.R.drawable.btn_otc_place_order);
                    placeOrderButton.setTextColor(getContext().getResources().getColor(com.renbetec.R.color.otc_place_order_btn_enable_text_color));
                }
            }
        });

        passwordEditText.addTextChangedListener(new EmptyTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // The OK button is enabled only while the password field has text; the click
                // handler repeats the emptiness check.
                findViewById(com.renbetec.R.id.pwd_btn_ok).setEnabled(!TextUtils.isEmpty(editable.toString()));
            }
        });
        // Cancel on the password panel closes the whole dialog instead of returning to the form.
        findViewById(com.renbetec.R.id.pwd_btn_cancel).setOnClickListener(v -> {
            dismiss();
            if (!tradeType.isBuy()) {
                OtcTracker.trackClick(getContext(), "buy_cancel");
            }else {
                OtcTracker.trackClick(getContext(), "sell_cancel");
            }

        });

        // Submits with the orderAmount stored by the last place-order click, not with a fresh read
        // of the order field.
        findViewById(com.renbetec.R.id.pwd_btn_ok).setOnClickListener(v -> {
            if (TextUtils.isEmpty(passwordEditText.getText().toString())) {
                ToastUtils.showCustomLong(com.renbetec.R.string.otc_fund_pwd_not_empty);
                return;
            }
            submitOrder(ticket.getTicket(), ads.getId(), orderAmount, passwordEditText.getText().toString());
        });
        findViewById(com.renbetec.R.id.cancel).setOnClickListener(v -> dismiss());

        // Index 0 selects fiat entry and index 1 selects coin entry; each switch clears the field
        // through the mode update.
        legalCoinTypeGroup.setOnSelelctChangeListner(index -> {
            switch (index) {
                case 0:
                    updateFiatMode();
                    if (!tradeType.isBuy()) {
                        OtcTracker.trackClick(getContext(), "buy_fiat_tab");
                    }else {
                        OtcTracker.trackClick(getContext(), "sell_fiat_tab");
                    }
                    break;
                case 1:
                    updateCoinMode();
                    if (!tradeType.isBuy()) {
                        OtcTracker.trackClick(getContext(), "buy_amount_tab");
                    }else {
                        OtcTracker.trackClick(getContext(), "sell_amount_tab");
                    }
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * Converts the balance to a fiat value net of the fee as balance × price / (1 + feeRate). For
     * example, 10 at a price of 7.0 with a fee rate of 0.004 gives 70 / 1.004 ≈ 69.72. Both ads
     * and ticket must be set.
     */
    private double getAvailableAmount() {
        double availableAmount = availableBalance * ads.getPrice() / (1 + ticket.getFeeRate());
        return availableAmount;
    }

    private void initViews() {
        orderEditText = (EditText) findViewById(com.renbetec.R.id.order_edit_text);
        passwordEditText = (EditText) findViewById(com.renbetec.R.id.pwd_edit_text);

        orderTitle = (TextView) findViewById(com.renbetec.R.id.order_title);
        coinSinglePrice = (TextView) findViewById(com.renbetec.R.id.coin_single_price);
        coinFeeRate = (TextView) findViewById(com.renbetec.R.id.coin_fee_rate);
        coinLogo = (ImageView) findViewById(com.renbetec.R.id.coin_logo);
        coinUnitText = (TextView) findViewById(com.renbetec.R.id.coin_unit_tv);
        allInView = (TextView) findViewById(com.renbetec.R.id.all_in);
        volumeRangeText = (TextView) findViewById(com.renbetec.R.id.rationedExchangeVol);
        orderCoinNum = (TextView) findViewById(com.renbetec.R.id.order_coin_num);
        orderRealCoinLabel = (TextView) findViewById(com.renbetec.R.id.order_real_coin_label);
        legalMoneyNum = (TextView) findViewById(com.renbetec.R.id.legal_money_num);

        cancelButton = (Button) findViewById(com.renbetec.R.id.cancel);
        placeOrderButton = (Button) findViewById(com.renbetec.R.id.place_order);

        formLayout = findViewById(com.renbetec.R.id.form_layout);
        passwordLayout = findViewById(com.renbetec.R.id.pwd_layout);
        legalCoinTypeGroup = (RadioGroupContainer) findViewById(com.renbetec.R.id.legal_coin_type_rg);
        switchCheckBox1 = (CheckBox) findViewById(com.renbetec.R.id.switch_cb1);
        switchCheckBox2 = (CheckBox) findViewById(com.renbetec.R.id.switch_cb2);

        loadingLayout = findViewById(R.id.loading_layout);

        clearFocusView = (EditText) findViewById(R.id.clear_focus);

        // Action-mode callbacks that refuse to start, together with disabled long click and
        // selection, keep the copy and paste menus off both fields; the insertion callback setter
        // exists only from API 23.
        orderEditText.setCustomSelectionActionModeCallback(new EmptyActionModeCallback());
        passwordEditText.setCustomSelectionActionModeCallback(new EmptyActionModeCallback());
        if (Build.VERSION.SDK_INT >= 23) {
            orderEditText.setCustomInsertionActionModeCallback(new EmptyActionModeCallback());
            passwordEditText.setCustomInsertionActionModeCallback(new EmptyActionModeCallback());
        }
        orderEditText.setLongClickable(false);
        passwordEditText.setLongClickable(false);
        orderEditText.setTextIsSelectable(false);
        passwordEditText.setTextIsSelectable(false);
    }

    @Override
    public void show() {
        super.show();
        // Clearing focus is posted so it runs after show returns, which leaves the order field
        // unfocused when the dialog opens.
        orderEditText.post(() -> orderEditText.clearFocus());
        // interval emits 0, 1, 2 and so on each second, and take(46) with 45 - n turns this into
        // 45 down to 0 on the cancel button. At 0 the dialog dismisses, and dismiss also
        // unsubscribes.
        countdownSubscription = Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(46)
                .map(aLong -> 45 - aLong)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptySubscriber() {
                    @Override
                    public void onNext(Object o) {

                        showCountdown((Long) o);
                    }

                    public void showCountdown(Long countdown) {
                        if (countdown == 0) {
                            PlaceOrderDialog.this.dismiss();
                        }

                        cancelButton.setText(PlaceOrderDialog.this.getContext().getString(com.renbetec.R.string.otc_place_order_time_text_format, String.valueOf(countdown)));
                    }
                });
    }

    @Override
    public void dismiss() {
        // The null check covers a dismiss that happens before show has created the subscription.
        if (countdownSubscription != null) {
            countdownSubscription.unsubscribe();
        }
        super.dismiss();
    }

    /**
     * This reads views found in onCreate, so call it only after the dialog has been created, for
     * example by show(). The fee line is hidden when the rate is exactly 0.
     */
    public void setTicket(OtcAdTicket ticket) {
        this.ticket = ticket;
        String feeRate = NumberUtils.formatPercent(ticket.getFeeRate(), 2);
        coinFeeRate.setText(getContext().getResources().getString(com.renbetec.R.string.otc_coin_fee_format, feeRate));
        ViewUtils.setVisibleOrGone(coinFeeRate, Double.compare(ticket.getFeeRate(), 0) != 0);
    }

    /**
     * This also needs the created views. tradeType is stored before updateFiatMode because that
     * method reads it for the hint.
     */
    public void bindData(final Ads ads, TradeType tradeType) {
        this.ads = ads;
        this.tradeType = tradeType;

        coinId = ads.getCoinId();

        coinName = OtcDynamicModel.getCoinShortName(coinId);
        // Only buy trades use the balance, in the place-order check and in the non-sell branch of
        // the all-in handler.
        if (tradeType.isBuy()) {
            loadBalance();
        }

        updateFiatMode();

        orderTitle.setText(tradeType.isSell() ? getContext().getString(com.renbetec.R.string.otc_buy_coin, coinName) :
                getContext().getString(com.renbetec.R.string.otc_sell_coin, coinName));

        if (tradeType.isSell()) {
            switchCheckBox1.setText(R.string.otc_leagel_coin_tab);
            switchCheckBox2.setText(R.string.otc_coin_buy_num_tab);
        } else {
            switchCheckBox1.setText(R.string.otc_leagel_coin_tab);
            switchCheckBox2.setText(R.string.otc_coin_sell_num_tab);
        }

        ImageLoaderHelper.getInstance().display(coinLogo, OtcDynamicModel.getCoinLogo(coinId));
        OtcAmountUtils.setFormattedText(coinSinglePrice, OtcDynamicModel.getCurrencySymbol(ads.getCurrency()), ads.getPrice());

        if (tradeType.isSell()) {
            allInView.setText(com.renbetec.R.string.otc_buy_all);
        } else {
            allInView.setText(com.renbetec.R.string.otc_sell_all);
        }

        OtcAmountUtils.setSuffixText(orderCoinNum, 0.0, coinName);
        OtcAmountUtils.setFormattedText(legalMoneyNum, OtcDynamicModel.getCurrencySymbol(ads.getCurrency()), 0.0);
    }

    /**
     * Requests focus on clearFocusView and then on the order field, and hides the soft keyboard
     * for that window.
     */
    private void focusOrderInput() {
        if (clearFocusView != null) {
            clearFocusView.requestFocus();
        }
        if (orderEditText != null) {
            orderEditText.setFocusable(true);
            orderEditText.setFocusableInTouchMode(true);
            orderEditText.requestFocus();
            InputMethodManager inputManager =
                    (InputMethodManager) orderEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(orderEditText.getWindowToken(), 0);
        }
    }

    /**
     * A TextWatcher that does nothing, so listeners override only the callbacks they need;
     * FundPasswordDialog also extends it.
     */
    public static class EmptyTextWatcher implements TextWatcher {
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

    /**
     * Returning false from onCreateActionMode cancels the action mode, so no selection or
     * insertion menu is shown.
     */
    public static class EmptyActionModeCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {

        }
    }

    /**
     * Fetches the wallet for the ad's coin through the OTC status transformer and delivers the
     * result on the main thread.
     */
    private void loadBalance() {
        ApiRequestFactory.createHadax(OTCService.class)
                .getWalletByCoinId(coinId)
                .compose(ApiRequestFactory.otcStatusTransformer())
                .compose(RxTransformers.applyIoToMainWithLifecycle(null))
                .subscribe(new EmptySubscriber() {
                    @Override
                    public void onNext(Object o) {
                        onWalletLoaded((LegalQueryData) o);
                    }

                    public void onWalletLoaded(LegalQueryData data) {
                        super.onNext(data);
                        // A response that arrives later overwrites the balance; until it arrives,
                        // checks use 0.0.
                        availableBalance = OtcAmountUtils.parseDouble(data.getAvaialAble());
                    }
                });
    }

    /**
     * Chooses the request overload by whether pwd is empty: without a password only the ticket is
     * sent, otherwise the password first goes through Md5Utils.md5WithNonoSalt. onStart and
     * onAfter show and hide the loading overlay around the request.
     */
    private void submitOrder(String ticket, String adsId, String amount, String pwd) {
        Observable<String> observable;
        if (TextUtils.isEmpty(pwd)) {
            observable = OtcRemoteApi.placeOrder(adsId, amount, ticket);
        } else {
            observable = OtcRemoteApi.placeOrder(adsId, amount, ticket, Md5Utils.md5WithNonoSalt(pwd));
        }
        observable
                .compose(RxTransformers.applyIoToMainWithLifecycle(null))
                .subscribe(new CallbackSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        onOrderPlaced((String) o);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        PlaceOrderDialog.this.showLoading();
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        PlaceOrderDialog.this.hideLoading();
                    }

                    public void onOrderPlaced(String orderId) {
                        super.onNext(orderId);
                        // On success, the new order id opens the buyer detail screen when
                        // tradeType.isSell() and the seller detail screen otherwise, and then the
                        // dialog closes.
                        Intent intent = new Intent(PlaceOrderDialog.this.getContext(), tradeType.isSell() ? OtcOrderBuyDetailActivity.class : OtcOrderDetailSellerActivity.class);
                        intent.putExtra("orderId", orderId);
                        PlaceOrderDialog.this.getContext().startActivity(intent);
                        PlaceOrderDialog.this.dismiss();
                    }

                    @Override
                    public void handleApiError(APIStatusErrorException e) {
                        // Error codes 10012 and 10013 keep the dialog open, and any other code
                        // closes it before OtcErrorHandler runs. The callback clears the password
                        // field, and only errors that OtcErrorHandler does not handle fall through
                        // to the default handling.
                        final int errorCode = Integer.valueOf(e.getErrCode());
                        if (errorCode != 10012 && errorCode != 10013) {
                            PlaceOrderDialog.this.dismiss();
                        }
                        OtcErrorHandler.ErrorCallback errorCallback = new OtcErrorHandler.ErrorCallback() {
                            @Override
                            public void onHandled() {
                                passwordEditText.setText("");
                            }
                        };
                        if (OtcErrorHandler.handleErrorCode(PlaceOrderDialog.this.getContext(), null, e, null, errorCallback)) {
                            return;
                        }
                        super.handleApiError(e);
                    }
                });
    }

    /**
     * Unlike FundPasswordDialog.setLoading, showing this overlay leaves the dialog's cancelability
     * unchanged.
     */
    private void showLoading() {
        ViewUtils.setVisibleOrGone(loadingLayout, true);
    }

    private void hideLoading() {
        ViewUtils.setVisibleOrGone(loadingLayout, false);
    }
}
