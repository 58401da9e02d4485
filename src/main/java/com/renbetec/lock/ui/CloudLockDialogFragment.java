/*
 * Bottom sheet for locking an amount into a cabin. onCreateView reads the cabin bean and exchange
 * rate from the arguments, fills the limit and rate labels, then wires live validation, the daily
 * revenue estimate, and the "all", cancel and confirm actions. loadAvailableAmount fetches the PRO
 * balance for the cabin currency asynchronously; until it returns, availableAmount is null, so no
 * validation toast appears and confirm does nothing. onStart stretches the dialog to screen width
 * at the bottom, and a passing confirm dismisses it and hands the amount and revenue text to
 * OnConfirmListener.
 */
package com.renbetec.lock.ui;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.baselib.util.Logger;
import com.renbetec.baselib.util.NumberUtils;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.lock.bean.CloudLockCabinBean;
import com.renbetec.lock.tracking.LockRewardTracker;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.trade.asset.AccountBalanceRepository;
import com.renbetec.trade.bean.TradeType;
import com.renbetec.utils.DecimalInputFilter;
import com.renbetec.utils.PrecisionUtils;
import com.renbetec.utils.RxTransformers;
import com.renbetec.view.ClearEditText;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * 下单弹框
 */

public class CloudLockDialogFragment extends DialogFragment {

    private ClearEditText amountEdit;// 输入加锁数量
    private TextView cancelText;// 取消
    private RelativeLayout dayRevenueLayout;// 日收益布局
    private TextView rateText;// 年化收益率
    private TextView dayRevenueText;// 日收益
    private TextView limitText;// 加锁限额
    private Button confirmButton;// 确认
    private CloudLockCabinBean cabinBean;// bean
    /**
     * True when the min and max rate strings are equal. Only then are the daily revenue row and
     * estimate used.
     */
    private boolean fixedRate;// 是否固定利率
    /**
     * Decimal places for input and revenue: the currency's precision capped at 8, so 10 becomes 8
     * and 4 stays 4. It stays 0 when the currency is empty.
     */
    private int scale;
    /**
     * From the "ExchangeRate" argument, default 0. A value of 0 hides the daily revenue row.
     */
    private double exchangeRate;
    private TextView currencyText;
    private TextView allText;

    /**
     * Null until the balance loads, then the balance string, or "" when the currency has no entry.
     * Empty skips all amount checks.
     */
    private String availableAmount;

    public void setConfirmListener(OnConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    // 点击确认
    private OnConfirmListener confirmListener;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Arguments must carry the cabin under "LockCabinBean"; the bean is used below without a
        // null check.
        Bundle bundle = this.getArguments();
        cabinBean = (CloudLockCabinBean) bundle.getSerializable("LockCabinBean");
        exchangeRate = bundle.getDouble("ExchangeRate", 0d);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setWindowAnimations(R.style.menu_animation);
        View view = inflater.inflate(R.layout.cloud_lock_bottom_dialog, container, false);
        amountEdit = view.findViewById(R.id.cloud_lock_dialog_fragment_edit);
        amountEdit.isShowClearIcon(false);
        rateText = view.findViewById(R.id.cloud_lock_dialog_fragment_rate);
        cancelText = view.findViewById(R.id.cloud_lock_dialog_fragment_cancel);
        dayRevenueLayout = view.findViewById(R.id.cloud_lock_dialog_fragment_day_revenue_layout);
        limitText = view.findViewById(R.id.cloud_lock_dialog_fragment_limit);
        confirmButton = view.findViewById(R.id.cloud_lock_dialog_fragment_btn);
        dayRevenueText = view.findViewById(R.id.cloud_lock_dialog_fragment_day_revenue);
        currencyText = view.findViewById(R.id.cloud_lock_dialog_fragment_currency);
        allText = view.findViewById(R.id.cloud_lock_dialog_fragment_all);
        // The limit line is shown only when both bounds are present, as the label text, then
        // min/max, then the upper-cased currency.
        if (!TextUtils.isEmpty(cabinBean.getMinPerUser()) && !TextUtils.isEmpty(cabinBean.getMaxPerUser())) {
            String minAmount = NumberUtils.formatFixed(cabinBean.getMinPerUser(), true);
            String maxAmount = NumberUtils.formatFixed(cabinBean.getMaxPerUser(), true);
            String text = inflater.getContext().getResources().getString(R.string.cloud_lock_dialog_fragment_limit);
            limitText.setText(text + minAmount + "/" + maxAmount + cabinBean.getCurrency().toUpperCase(Locale.US));// 数量：最小数量/最大数量 单位
        }
        if (!TextUtils.isEmpty(cabinBean.getMinRate()) && !TextUtils.isEmpty(cabinBean.getMaxRate())) {
            // Plain string equality decides fixed versus range, so "0.05" and "0.050" count as a
            // range. Rates are multiplied by 100 and truncated to 2 places: "0.05" gives "5.00%",
            // "0.12345" gives "12.34%".
            if (cabinBean.getMinRate().equals(cabinBean.getMaxRate())) {// 固定利率
                String rate = new BigDecimal(cabinBean.getMinRate()).multiply(new BigDecimal("100")).setScale(2, BigDecimal.ROUND_DOWN).toPlainString() + "%";
                rateText.setText(rate);
                dayRevenueLayout.setVisibility(View.VISIBLE);
                fixedRate = true;
            } else {
                String minRate = new BigDecimal(cabinBean.getMinRate()).multiply(new BigDecimal("100")).setScale(2, BigDecimal.ROUND_DOWN).toPlainString() + "%";
                String maxRate = new BigDecimal(cabinBean.getMaxRate()).multiply(new BigDecimal("100")).setScale(2, BigDecimal.ROUND_DOWN).toPlainString() + "%";
                rateText.setText(minRate + "~" + maxRate);
                dayRevenueLayout.setVisibility(View.GONE);
                fixedRate = false;
            }
        }
        if (!TextUtils.isEmpty(cabinBean.getCurrency())) {
            boolean gt = PrecisionUtils.getSymbolPrecision(cabinBean.getCurrency()) >= 8;
            scale = gt ? 8 : PrecisionUtils.getSymbolPrecision(cabinBean.getCurrency());
        }
        // The exchange rate overrides the rate type: 0 hides the row even for a fixed rate, and a
        // nonzero rate shows it only when the rate is fixed.
        if (exchangeRate == 0d) {
            dayRevenueLayout.setVisibility(View.GONE);
        } else if (fixedRate) {
            dayRevenueLayout.setVisibility(View.VISIBLE);
        }
        amountEdit.setFilters(new InputFilter[]{new DecimalInputFilter(scale)});
        amountEdit.setOnTextChangedListener((s, start, before, count) -> {
            // Runs on every edit, and only once the balance is known. The first failing rule
            // toasts, in this order: above balance, below minimum, above maximum.
            if (!TextUtils.isEmpty(s)) {
                BigDecimal amount = new BigDecimal(s.toString());
                if (!TextUtils.isEmpty(availableAmount)) {
                    if (amount.compareTo(new BigDecimal(availableAmount)) == 1) {
                        ToastUtils.showCustomShort(inflater.getContext().getResources().getString(R.string.points_buy_confirm_error_asset_hint));
                    } else if (amount.compareTo(new BigDecimal(cabinBean.getMinPerUser())) == -1) {
                        ToastUtils.showCustomShort(inflater.getContext().getResources().getString(R.string.cloud_lock_dialog_fragment_min_tips));
                    } else if (amount.compareTo(new BigDecimal(cabinBean.getMaxPerUser())) == 1) {
                        ToastUtils.showCustomShort(inflater.getContext().getResources().getString(R.string.cloud_lock_dialog_fragment_max_tips));
                    }
                }
            }
            // 固定利率
            if (fixedRate) {
                if (!TextUtils.isEmpty(s)) {
                    if (exchangeRate == 0d) {
                        dayRevenueLayout.setVisibility(View.GONE);
                    } else {
                        // 利息/360 dayRate
                        BigDecimal dayRate = new BigDecimal(cabinBean.getMinRate()).divide(new BigDecimal("360"), scale + 4, BigDecimal.ROUND_DOWN);
                        Logger.debug("dayRate--->" + dayRate.toPlainString());
                        // 日利率 * 汇率 changeRate
                        BigDecimal changeRate = dayRate.multiply(new BigDecimal(exchangeRate));
                        Logger.debug("changeRate--->" + changeRate.toPlainString());
                        //  日收益=加锁的数量*changeRate
                        BigDecimal dayRevenue = (new BigDecimal(s.toString())).multiply(changeRate);
                        dayRevenueText.setText(dayRevenue.setScale(scale, BigDecimal.ROUND_DOWN).toPlainString() + cabinBean.getReturnCurrency().toUpperCase(Locale.US));
                    }
                } else {
                    // Empty input shows "--" with the return currency.
                    dayRevenueText.setText("--" + cabinBean.getReturnCurrency().toUpperCase(Locale.US));
                }
            }
        });

        cancelText.setOnClickListener(view1 -> {
            // 埋点
            LockRewardTracker.trackMessageClick(getActivity(), "cancel");
            dismiss();
        });

        confirmButton.setOnClickListener(view1 -> {
            // 埋点
            LockRewardTracker.trackMessageClick(getActivity(), "confirm");
            // Confirm repeats the three checks and does nothing on empty input or an unloaded
            // balance. Only a passing amount with a listener set dismisses the dialog and reports
            // the raw input and the current revenue label text.
            if (!TextUtils.isEmpty(amountEdit.getText().toString())) {
                BigDecimal amount = new BigDecimal(amountEdit.getText().toString());
                if (!TextUtils.isEmpty(availableAmount)) {
                    if (amount.compareTo(new BigDecimal(availableAmount)) == 1) {
                        ToastUtils.showCustomShort(inflater.getContext().getResources().getString(R.string.points_buy_confirm_error_asset_hint));
                    } else if (amount.compareTo(new BigDecimal(cabinBean.getMinPerUser())) == -1) {
                        ToastUtils.showCustomShort(inflater.getContext().getResources().getString(R.string.cloud_lock_dialog_fragment_min_tips));
                    } else if (amount.compareTo(new BigDecimal(cabinBean.getMaxPerUser())) == 1) {
                        ToastUtils.showCustomShort(inflater.getContext().getResources().getString(R.string.cloud_lock_dialog_fragment_max_tips));
                    } else {
                        if (confirmListener != null) {
                            dismiss();
                            confirmListener.onConfirm(amountEdit.getText().toString(), dayRevenueText.getText().toString());
                        }
                    }
                }
            }
        });
        // The currency label and the balance load happen only when the cabin has a currency.
        if (!TextUtils.isEmpty(cabinBean.getCurrency())) {
            currencyText.setText(cabinBean.getCurrency().toUpperCase(Locale.US));
            loadAvailableAmount(cabinBean.getCurrency());
        }
        allText.setOnClickListener(view1 -> {
            // 全部
            LockRewardTracker.trackMessageClick(getActivity(), "lock_all");
            if (!TextUtils.isEmpty(availableAmount)) {
                BigDecimal maxAmount = new BigDecimal(cabinBean.getMaxPerUser());
                // "All" fills the smaller of balance and per-user max: max 100 with balance 50
                // gives 50, balance 200 gives 100, and equal values give the max. The cursor is
                // then placed at the end.
                if (maxAmount.compareTo(new BigDecimal(availableAmount)) == 1) {
                    amountEdit.setText(availableAmount);
                    amountEdit.setSelection(availableAmount.length());
                } else {
                    amountEdit.setText(cabinBean.getMaxPerUser());
                    amountEdit.setSelection(cabinBean.getMaxPerUser().length());
                }
            }

        });
        return view;
    }

    /**
     * 加载资产
     */
    private void loadAvailableAmount(String currency) {
        // Fetches PRO balances net of credit as a currency-to-amount map and keeps only the cabin
        // currency's entry, or "" if it is missing or empty. The result is delivered on the main
        // thread.
        AccountBalanceRepository.getInstance().getTradeBalancesNetOfCredit(TradeType.PRO, false, "").map(m -> {
            if (!TextUtils.isEmpty(m.get(currency))) {
                return m.get(currency);
            } else {
                return "";
            }
        }).compose(RxTransformers.applyIoToMainWithLifecycle(null)).subscribe(CallbackSubscriber.create((value -> {
            // Stores the balance for validation and shows it in the input hint.
            availableAmount = value;
            amountEdit.setHint(getResources().getString(R.string.cloud_lock_dialog_fragment_available, value));
        })));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Width is set to the full screen width in pixels, the height is left as it was, and the
        // window is anchored to the bottom.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        getDialog().getWindow().setLayout(dm.widthPixels, getDialog().getWindow().getAttributes().height);
        WindowManager.LayoutParams windowParams = getDialog().getWindow().getAttributes();
        windowParams.gravity = Gravity.BOTTOM;
        getDialog().getWindow().setAttributes(windowParams);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // Commits a removal of this fragment before showing it. If either step throws, the
            // exception is printed and not rethrown.
            manager.beginTransaction().remove(this).commit();
            super.show(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface OnConfirmListener {
        /**
         * currencyQuantity is the raw input text, and revenue is the daily revenue label text at
         * the moment of confirming.
         */
        void onConfirm(String currencyQuantity, String revenue);
    }
}
