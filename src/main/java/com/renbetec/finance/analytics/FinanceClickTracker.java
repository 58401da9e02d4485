/*
 * Sends taps on finance and balance screens to EventLogger. Each static method pairs one fixed
 * event name with the caller's position string and passes that string on unchanged. No state is
 * kept, so the methods can be called in any order. Most methods go through logButtonEvent, and the
 * three chain and fiat type pickers use logTypeEvent. BalanceItemDelegate, for example, calls
 * trackMyBalanceClick with "crypto_currency" for a row tap and "crypto_OTCtrading" for its OTC
 * button.
 */
package com.renbetec.finance.analytics;

import android.content.Context;

import com.renbetec.statistics.EventLogger;

/**
 * Each event name literal is sent exactly as written, letter case included, so editing one changes
 * the name that gets recorded for every caller of that method.
 */
public class FinanceClickTracker {

    /**
     * 点击我的资产
     */
    public static void trackMyBalanceClick(Context context, String position) {
        // position is not checked here, so null or empty values reach EventLogger as they are.
        EventLogger.logButtonEvent(context, "app_my_balance_click", position);
    }

    /**
     * 点击杠杆账户
     */
    public static void trackMarginAccountClick(Context context, String position) {
        EventLogger.logButtonEvent(context, "app_margin_account_click", position);
    }

    /**
     * 点击杠杆账户借币
     */
    public static void trackMarginAccountLoanClick(Context context, String position) {
        EventLogger.logButtonEvent(context, "app_margin_account_loan_click", position);
    }

    /**
     * 点击借贷记录
     */
    public static void trackLoanDetailClick(Context context, String position) {
        EventLogger.logButtonEvent(context, "app_loan_detail_click", position);
    }

    /**
     * 点击杠杆账户流水
     */
    public static void trackMarginTransferDetailClick(Context context, String position) {
        EventLogger.logButtonEvent(context, "app_margin_transfer_detail_click", position);
    }


    /**
     * 点击杠杆账户转入转出页面
     */
    public static void trackMarginAccountTransferClick(Context context, String position) {
        // The middle of this event name is camel-cased, unlike the margin events above, and it is
        // sent in that form.
        EventLogger.logButtonEvent(context, "app_marginAccount_transfer_click", position);
    }

    /**
     * 点击数字货币账户
     */
    public static void trackCryptoAccountClick(Context context, String position) {
        EventLogger.logButtonEvent(context, "app_crypto_account_click", position);
    }

    /**
     * 用户点击「数字货币账户」->「交易流水」
     */
    public static void trackCryptoAccountRecordClick(Context context, String position) {
        EventLogger.logButtonEvent(context, "app_crypto_account_record_click", position);
    }

    /**
     * 点击数字货币账户转入转出页面
     */
    public static void trackCryptoAccountTransferClick(Context context, String position) {
        // Uses the same camel-cased style as the margin transfer event, and it is likewise sent
        // verbatim.
        EventLogger.logButtonEvent(context, "app_cryptoAccount_transfer_click", position);
    }

    /**
     * 点击充币
     */
    public static void trackCryptoDepositClick(Context context, String position) {
        EventLogger.logButtonEvent(context, "app_crypto_deposit_click", position);
    }

    /**
     * 点击提币
     */
    public static void trackCryptoWithdrawClick(Context context, String position) {
        EventLogger.logButtonEvent(context, "app_crypto_withdraw_click", position);
    }

    /**
     * 点击地址管理
     */
    public static void trackWithdrawAddressClick(Context context, String position) {
        EventLogger.logButtonEvent(context, "app_withdraw_address_click", position);
    }


    /**
     * 点击法币充值
     */
    public static void trackFiatDepositClick(Context context, String position) {
        EventLogger.logButtonEvent(context, "app_fiat_deposit_click", position);
    }


    /**
     * 点击法币提币
     */
    public static void trackFiatWithdrawClick(Context context, String position) {
        EventLogger.logButtonEvent(context, "app_fiat_withdraw_click", position);
    }

    /**
     * 点击法币充值记录
     */
    public static void trackFiatDepositRecordClick(Context context, String position) {
        EventLogger.logButtonEvent(context, "app_fiat_deposit_record_click", position);
    }


    /**
     * 点击法币提币记录
     */
    public static void trackFiatWithdrawRecordClick(Context context, String position) {
        EventLogger.logButtonEvent(context, "app_fiat_withdraw_record_click", position);
    }

    /**
     * 点击数字货币充值选择币种类型
     */
    public static void trackCryptoDepositChainClick(Context context, String position) {
        // Goes through logTypeEvent instead of logButtonEvent, as do the other two picker methods
        // below; every other method in the class logs a button event.
        EventLogger.logTypeEvent(context, "app_crypto_deposit_chain_click", position);
    }

    /**
     * 点击数字货币提币选择币种类型
     */
    public static void trackCryptoWithdrawChainClick(Context context, String position) {
        EventLogger.logTypeEvent(context, "app_crypto_withdraw_chain_click", position);
    }

    /**
     * 点击选择法币类型
     */
    public static void trackPaymentFiatTypeClick(Context context, String position) {
        EventLogger.logTypeEvent(context, "app_payment_fiat_type_click", position);
    }

    /**
     * 点击支付页法币
     */
    public static void trackPaymentFiatClick(Context context, String position) {
        // This is a button event, unlike the fiat type picker just above, even though both belong
        // to the payment screen.
        EventLogger.logButtonEvent(context, "app_payment_fiat_click", position);
    }

    /**
     * Taps of the coin detail, deposit, OTC transfer and fiat screens.
     */
    public static void trackClick(Context context, String position) {
        // Several screens share this one event name, so callers can be told apart only by the
        // position value they pass.
        EventLogger.logButtonEvent(context, "app_finance_click", position);
    }

    /**
     * Taps of the total balance and margin pair screens.
     */
    public static void track(Context context, String position) {
        // The name track says nothing about the event; it logs the shared balance event, and again
        // only position separates the screens.
        EventLogger.logButtonEvent(context, "app_balance_click", position);
    }

    /**
     * Logs a generic finance record event with no account-specific part, unlike the crypto and
     * fiat record methods above.
     */
    public static void trackRecordClick(Context context, String position) {
        EventLogger.logButtonEvent(context, "app_finance_record_click", position);
    }

    /**
     * Taps of the exchange / OTC transfer screen.
     */
    public static void trackEvent(Context context, String position) {
        // Logs the OTC transfer event even though the method is named trackEvent.
        EventLogger.logButtonEvent(context, "app_otc_transfer_click", position);
    }

    /**
     * Logs a generic withdraw event, separate from the crypto and fiat withdraw events above.
     */
    public static void trackWithdrawClick(Context context, String position) {
        EventLogger.logButtonEvent(context, "app_withdraw_click", position);
    }

    /**
     * Separate event name from app_withdraw_address_click, which trackWithdrawAddressClick logs.
     */
    public static void trackAddressManager(Context context, String position) {
        EventLogger.logButtonEvent(context, "app_address_manager_click", position);
    }

    /**
     * Taps of the exchange / margin transfer screen.
     */
    public static void trackTransferEvent(Context context, String position) {
        // Its event name differs from app_margin_transfer_detail_click, so transfer screen taps
        // and transfer record taps are counted apart.
        EventLogger.logButtonEvent(context, "app_margin_transfer_click", position);
    }

    public static void trackDepositResultClick(Context context, String position) {
        EventLogger.logButtonEvent(context, "app_fiat_deposit_result_click", position);
    }

    public static void trackAddPayMethod(Context context, String position) {
        EventLogger.logButtonEvent(context, "app_fiat_add_pay_method_click", position);
    }
}
