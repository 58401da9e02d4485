/*
 * Logs two recharge analytics events through EventLogger: the deposit click as a button event and
 * the intro click as a currency event, each carrying the currency.
 */
package com.renbetec.recharge.analytics;

import android.content.Context;

import com.renbetec.statistics.EventLogger;

public class RechargeAnalytics {

    public static void trackDepositClick(Context context, String currency) {
        EventLogger.logButtonEvent(context, "app_depositToMarket_click", currency);
    }

    public static void trackIntroClick(Context context, String currency) {
        EventLogger.logCurrencyEvent(context, "app_depositToMarket_Intro_click", currency);
    }
}
