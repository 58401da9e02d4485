/*
 * Binds one coin row of a balance list and handles taps on it. bindView reads bit flags from the
 * bean's status to choose text colours, the lock icon, the status label and whether an OTC button
 * shows. isShow chooses between formatted amounts and the masking string. The bean is stored on
 * the row under R.id.item_data and this delegate is set as the row's listener. onClick reads that
 * bean back, shows an access tip dialog when deposit or withdraw is blocked, and otherwise calls
 * openCurrencyDetail.
 */
package com.renbetec.finance.viewhandler;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.baselib.adapter.recyclerview.EasyViewHolder;
import com.renbetec.baselib.adapter.recyclerview.RecyclerItem;
import com.renbetec.baselib.util.NumberUtils;
import com.renbetec.baselib.util.ViewCache;
import com.renbetec.cloud.kyc.helper.CloudServiceHelper;
import com.renbetec.currencyconfig.bean.CurrencyBean;
import com.renbetec.currencyconfig.pricing.CurrencyPricing;
import com.renbetec.etf.ui.EtfCurrencyActivity;
import com.renbetec.finance.analytics.FinanceClickTracker;
import com.renbetec.finance.bean.BalanceDetailInfo;
import com.renbetec.finance.ui.CurrencyDetailActivity;
import com.renbetec.otc.helper.CoinCache;
import com.renbetec.otc.repository.OtcRemoteApi;
import com.renbetec.utils.PrecisionUtils;
import com.renbetec.view.CommonDialog;
import com.renbetec.view.DialogUtils;

import java.util.Locale;

public class BalanceItemDelegate implements View.OnClickListener, RecyclerItem<BalanceDetailInfo> {

    @Override
    public int getLayoutId() {
        return R.layout.item_balance_detail;
    }

    @Override
    public void bindView(EasyViewHolder holder, int position, BalanceDetailInfo bean, ViewGroup parent) {

        View itemView = holder.itemView;

        Context context = itemView.getContext();
        context.getResources();
        String currency = bean.getCurrency();
        int status = bean.getStatus();

        ViewCache helper = holder.getHelper();
        TextView currencyName = helper.findTextView(R.id.item_balance_currency_name);
        TextView availableValue = helper.findTextView(R.id.item_balance_currency_available);
        TextView onOrderValue = helper.findTextView(R.id.item_balance_currency_onorders);
        TextView convertTextView = (TextView) helper.findView(R.id.item_balance_detail_convert);
        TextView convertValueTextView = (TextView) helper.findView(R.id.item_balance_detail_convert_value);
        TextView orderTextView = (TextView) helper.findView(R.id.item_balance_exchange);
        ImageView undoneOrders = (ImageView) helper.findView(R.id.item_balance_limit_undone);

        // currency must not be null here, because it is upper-cased with no check.
        currencyName.setText(currency.toUpperCase(Locale.US));
        boolean supportOTC = OtcRemoteApi.isSupportedCurrency(currency);

        // Bits 0x1, 0x2, 0x4, 0x8 and 0x10 feed the flags below, and 0x20 is tested separately for
        // the OTC button. For example, status 0x6 sets both forbiddenRecharge and
        // forbiddenWithdraw, and status 0x18 sets hasMoney and isNotBlank.
        boolean isNotBlank = (status & 0x10) != 0;
        boolean isBlackList = (status & 0x1) != 0;
        boolean hasMoney = (status & 0x8) != 0;
        boolean forbiddenRecharge = (status & 0x2) != 0;
        boolean forbiddenWithdraw = (status & 0x4) != 0;
        boolean depositAndWithdraw = forbiddenWithdraw || forbiddenRecharge;

        // The lock icon shows when either deposit or withdraw is blocked, except for hb10, which
        // onClick also exempts from the dialog.
        if (depositAndWithdraw) {
            if ("hb10".equalsIgnoreCase(bean.getCurrency())) {
                undoneOrders.setVisibility(View.GONE);
            } else {
                undoneOrders.setVisibility(View.VISIBLE);
            }
        } else {
            undoneOrders.setVisibility(View.GONE);
        }

        int currencyNameColor = ContextCompat.getColor(context, R.color.global_main_text_color);
        int balanceValueColor = ContextCompat.getColor(context, R.color.global_main_text_color);
        int convertValueColor = ContextCompat.getColor(context, R.color.global_secondary_text_color);

        // Grey colours apply only when bit 0x10 is clear and bit 0x8 or 0x1 is set. With status
        // 0x18, bit 0x10 wins and the row keeps its normal colours. Otherwise, a coin that
        // supports OTC gets its own name colour.
        if (!isNotBlank && (hasMoney || isBlackList)) {
            convertValueColor = ContextCompat.getColor(context, R.color.global_default_text_color);
            balanceValueColor = convertValueColor;
            currencyNameColor = convertValueColor;
        } else if (supportOTC) {
            currencyNameColor = ContextCompat.getColor(context, R.color.balance_detail_currency_textcolor);
        }

        // The button needs OtcRemoteApi.canUseOtc() and bit 0x20 clear. On every bind where it
        // shows, it gets a fresh listener that captures this row's currency.
        if (OtcRemoteApi.canUseOtc() && (status & 0x20) == 0) {
            orderTextView.setVisibility(View.VISIBLE);
            orderTextView.setOnClickListener(v -> {
                FinanceClickTracker.trackMyBalanceClick(v.getContext(), "crypto_OTCtrading");
                // The ads screen opens only from an Activity context; from any other context the
                // tap is logged and nothing else happens.
                if (itemView.getContext() != null && itemView.getContext() instanceof Activity) {
                    int coinId = CoinCache.getCoinId(currency);
                    OtcRemoteApi.openPublicAdsForCoin((Activity) itemView.getContext(), coinId);
                }
            });
        } else {
            orderTextView.setVisibility(View.GONE);
        }

        currencyName.setTextColor(currencyNameColor);
        availableValue.setTextColor(balanceValueColor);
        onOrderValue.setTextColor(balanceValueColor);
        convertValueTextView.setTextColor(convertValueColor);

        // When isShow is false, the blacklist and close status labels below still appear in plain
        // text; only the amounts and the estimate are masked.
        if (bean.isShow()) {

            String available = NumberUtils.formatSignificant(bean.getAvailableAble(), 12, 8);
            available = NumberUtils.formatSignificant(bean.getAvailableAble(), 12,
                    PrecisionUtils.getSymbolPrecision(bean.getCurrency()));
            availableValue.setText(available);
            onOrderValue.setText(
                    NumberUtils.formatSignificant(bean.getOnOrders(), 12, PrecisionUtils.getSymbolPrecision(bean.getCurrency())));

            // With bit 0x10 clear, bit 0x8 outranks bit 0x1 when choosing the label, and the
            // estimate shows only if neither is set. With bit 0x10 set, both bits are ignored and
            // the estimate is shown.
            if (!isNotBlank) {
                if (hasMoney) {
                    convertTextView.setText(context.getString(R.string.balance_detail_status));
                    convertValueTextView.setText(R.string.balance_detail_status_blacklist);
                } else if (isBlackList) {
                    convertTextView.setText(context.getString(R.string.balance_detail_status));
                    convertValueTextView.setText(R.string.balance_detail_status_close);
                } else {
                    // The pricing currency code is upper-cased with Locale.US, so the label does
                    // not depend on the device language.
                    convertTextView.setText(
                            String.format(context.getString(R.string.balance_detail_convert), CurrencyPricing.getCurrentCurrencyCode().toUpperCase(Locale.US)));
                    convertValueTextView.setText(bean.getEstimateAmount());
                }
            } else {
                convertTextView.setText(
                        String.format(context.getString(R.string.balance_detail_convert), CurrencyPricing.getCurrentCurrencyCode().toUpperCase(Locale.US)));
                convertValueTextView.setText(bean.getEstimateAmount());
            }
        } else {

            String hideStar = itemView.getResources().getString(R.string.balance_hide_star);
            availableValue.setText(hideStar);
            onOrderValue.setText(hideStar);

            if (!isNotBlank) {
                if (hasMoney) {
                    convertTextView.setText(context.getString(R.string.balance_detail_status));
                    convertValueTextView.setText(R.string.balance_detail_status_blacklist);
                } else if (isBlackList) {
                    convertTextView.setText(context.getString(R.string.balance_detail_status));
                    convertValueTextView.setText(R.string.balance_detail_status_close);
                } else {
                    convertTextView.setText(hideStar);
                    convertValueTextView.setText(hideStar);
                }
            } else {
                convertTextView.setText(hideStar);
                convertValueTextView.setText(hideStar);
            }
        }
        // A single delegate instance listens for every row, so each row carries its own bean.
        // onClick does nothing when this tag is missing.
        itemView.setTag(R.id.item_data, bean);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        BalanceDetailInfo data = (BalanceDetailInfo) view.getTag(R.id.item_data);

        if (data != null) {

            // Logged before any dialog or navigation, so the event fires even when the tap ends at
            // the access tip dialog.
            FinanceClickTracker.trackMyBalanceClick(view.getContext(), "crypto_currency");

            // Cloud coins are judged by the CurrencyBean's deposit and withdraw switches, not by
            // the status bits used for other coins.
            if (CloudServiceHelper.getInstance().isCloudCurrency(data.getCurrency())) {
                CurrencyBean currencyBean = CloudServiceHelper.getInstance().getCurrencyBean(data.getCurrency());
                if (currencyBean != null) {
                    String currencyName = TextUtils.isEmpty(data.getCurrency()) ? "" : data.getCurrency().toUpperCase(Locale.US);
                    String toastContent = "";
                    // At most one message is picked, in this order: both disabled, then deposit
                    // disabled, then withdraw disabled. If both are enabled the message stays
                    // empty and the tap goes straight to the detail screen.
                    if (!currencyBean.isDepositEnabled() && !currencyBean.isWithdrawEnabled()) {
                        toastContent = view.getContext().getResources().getString(R.string.cloud_currency_deposit_withdraw_disable, currencyName);
                    } else if (!currencyBean.isDepositEnabled()) {
                        toastContent = view.getContext().getResources().getString(R.string.cloud_currency_deposit_disable, currencyName);
                    } else if (!currencyBean.isWithdrawEnabled()) {
                        toastContent = view.getContext().getResources().getString(R.string.cloud_currency_withdraw_disable, currencyName);
                    }
                    if (!TextUtils.isEmpty(toastContent)) {
                        String canNotDepositDesc = null;
                        String canNotWithdrawDesc = null;
                        // A reason is passed only for the side that is disabled; the other side
                        // stays null.
                        if (!currencyBean.isDepositEnabled()) {
                            canNotDepositDesc = data.getDescCanNotDeposit();
                        }
                        if (!currencyBean.isWithdrawEnabled()) {
                            canNotWithdrawDesc = data.getDescCanNotWithDraw();
                        }
                        // One listener only closes the dialog; the other closes it and then opens
                        // the detail screen, so from here navigation happens only through that
                        // second listener.
                        DialogUtils.showBalanceAccessTipDialog(view.getContext(), toastContent, canNotDepositDesc, canNotWithdrawDesc, null,
                                null, false, new CommonDialog.CommonDialogClickListener() {
                                    @Override
                                    public void onCommonDialogClick(Dialog dialog, int position) {
                                        dialog.dismiss();
                                    }
                                }, new CommonDialog.CommonDialogClickListener() {
                                    @Override
                                    public void onCommonDialogClick(Dialog dialog, int position) {
                                        dialog.dismiss();
                                        openCurrencyDetail(view.getContext(), data);
                                    }
                                });
                        // Returning here stops the detail screen from opening behind the dialog.
                        return;
                    }
                }
                // Reached when no CurrencyBean is found or both switches are enabled.
                openCurrencyDetail(view.getContext(), data);
            } else {
                int status = data.getStatus();
                boolean forbiddenRecharge = (status & 0x2) != 0;
                boolean forbiddenWithdraw = (status & 0x4) != 0;
                boolean depositAndWithdraw = forbiddenWithdraw || forbiddenRecharge;

                // hb10 skips the dialog even when its bits block deposit or withdraw, just as
                // bindView hides its lock icon.
                if (depositAndWithdraw && !"hb10".equalsIgnoreCase(data.getCurrency())) {
                    String depositReason = null;
                    String withdrawReason = null;
                    int dialogMessageId;

                    if (forbiddenRecharge) {
                        depositReason = data.getDescCanNotDeposit();
                    }
                    if (forbiddenWithdraw) {
                        withdrawReason = data.getDescCanNotWithDraw();
                    }
                    // Bits 0x2 and 0x4 together pick the combined text, 0x4 alone picks the
                    // withdraw text, and 0x2 alone falls through to the recharge text. For
                    // example, status 0x4 gives the withdraw message with only withdrawReason set.
                    if (forbiddenRecharge && forbiddenWithdraw) {
                        dialogMessageId = R.string.balance_forbiden_withdraw_rechange_content_txt;
                    } else if (forbiddenWithdraw) {
                        dialogMessageId = R.string.balance_forbiden_withdraw_content_txt;
                    } else {
                        dialogMessageId = R.string.balance_forbiden_recharge_content_txt;
                    }
                    // A null currency puts an empty name in the message instead of failing.
                    String currencyName = data.getCurrency() == null ? "" : data.getCurrency().toUpperCase(Locale.US);
                    String dialogMessage = String.format(view.getContext().getResources().getString(dialogMessageId), currencyName);
                    DialogUtils.showBalanceAccessTipDialog(view.getContext(), dialogMessage, depositReason, withdrawReason, null,
                            null, false, new CommonDialog.CommonDialogClickListener() {
                                @Override
                                public void onCommonDialogClick(Dialog dialog, int position) {
                                    dialog.dismiss();
                                }
                            }, new CommonDialog.CommonDialogClickListener() {
                                @Override
                                public void onCommonDialogClick(Dialog dialog, int position) {
                                    dialog.dismiss();
                                    openCurrencyDetail(view.getContext(), data);
                                }
                            });
                } else {
                    openCurrencyDetail(view.getContext(), data);
                }
            }
        }

    }

    /**
     * The cloud check runs first, so a cloud coin opens CurrencyDetailActivity even if it is hb10;
     * only a non-cloud hb10 opens EtfCurrencyActivity. Every branch passes the whole bean under
     * the same extra key.
     */
    private void openCurrencyDetail(Context context, BalanceDetailInfo data) {
        if (CloudServiceHelper.getInstance().isCloudCurrency(data.getCurrency())) {
            Intent intent = new Intent();
            intent.putExtra("currency_detail_info", data);
            intent.setClass(context, CurrencyDetailActivity.class);
            context.startActivity(intent);
        } else if ("hb10".equalsIgnoreCase(data.getCurrency())) {
            Intent intent = new Intent();
            intent.putExtra("currency_detail_info", data);
            intent.setClass(context, EtfCurrencyActivity.class);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.putExtra("currency_detail_info", data);
            intent.setClass(context, CurrencyDetailActivity.class);
            context.startActivity(intent);
        }
    }
}
