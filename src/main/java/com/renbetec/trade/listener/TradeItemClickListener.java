/*
 * Callback that receives a clicked trade row and its view.
 */
package com.renbetec.trade.listener;

import android.view.View;

import com.renbetec.trade.bean.TradeListItem;

public interface TradeItemClickListener {
    void onItemClick(TradeListItem tradeListItem, View view);
}
