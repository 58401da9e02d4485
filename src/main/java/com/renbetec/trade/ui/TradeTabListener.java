package com.renbetec.trade.ui;

import com.renbetec.app.HuobiView;

/**
 * Gets the selected trade type index and whether depth is currently selected.
 */
public interface TradeTabListener extends HuobiView {
    void updateTabState(int tradeTypeIndex, boolean isDepthSelected);

    void resetOrderList(String symbol, Integer orderType);
}
