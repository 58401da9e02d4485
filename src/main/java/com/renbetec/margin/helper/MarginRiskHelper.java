package com.renbetec.margin.helper;

import com.renbetec.margin.ui.MarginRiskRateUI;
import com.renbetec.trade.ui.MarginRiskRateView;

/**
 * Shows a margin account's risk state and rate on the screen's risk bar while the screen is
 * active.
 */
public class MarginRiskHelper {
    private final MarginRiskRateView view;
    private final MarginRiskRateUI riskRateUI;

    public MarginRiskHelper(MarginRiskRateView view, MarginRiskRateUI riskRateUI) {
        this.view = view;
        this.riskRateUI = riskRateUI;
    }

    /**
     * Null state and rate show the empty bar.
     */
    public void showRiskRate(String state, String riskRate) {
        if (view.isActive() && riskRateUI != null) {
            riskRateUI.setRiskInfo(state, riskRate);
        }
    }

    public void reset() {
        showRiskRate(null, null);
    }
}
