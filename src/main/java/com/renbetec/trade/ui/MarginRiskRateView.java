/*
 * View contract extending TradeView that exposes a margin risk-rate UI object and shows risk-rate
 * messages, per-symbol risk details and refreshes.
 */
package com.renbetec.trade.ui;

import com.renbetec.margin.ui.MarginRiskRateUI;

import java.util.Map;

public interface MarginRiskRateView extends TradeView {
    MarginRiskRateUI getMarginRiskRateUI();

    void showRiskRateMessage(int code, String msg);

    void showRiskRateDetail(String symbol, Map<String, String> riskMsg);

    void refreshRiskRate();
}
