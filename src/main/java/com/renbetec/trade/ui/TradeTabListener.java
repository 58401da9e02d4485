package com.renbetec.trade.ui;

import com.renbetec.app.HuobiView;

/**
 * Resets the order inputs for an order mode (clearing the limit price when asked) and the order
 * list under the form.
 */
public interface TradeTabListener extends HuobiView {
    void updateTabState(int tradeMode, boolean clearLimitPrice);

    void resetOrderList(String symbol, Integer orderType);
}
