/*
 * View contract extending TradeView for a prime trading screen. Through it, calling code pushes
 * beans and strings to the screen: order detail lists, brand configuration, trade info, notices
 * with a link, symbol info with a numeric result, and prices tagged with a tab position. It also
 * carries refresh, loading, tab-selection, dialog, toast and error hooks, and a call that shows
 * the margin risk-rate UI. The interface fixes no call order; both updateTradeInfo and
 * showTradeResult receive the same PrimeTradeInfoBean type.
 */
package com.renbetec.trade.ui;

import com.renbetec.currencyconfig.bean.SymbolBean;
import com.renbetec.homemarket.bean.SymbolPrice;
import com.renbetec.trade.prime.bean.PrimeBrandConfigBean;
import com.renbetec.trade.prime.bean.PrimeOrderDetailBean;
import com.renbetec.trade.prime.bean.PrimeTradeInfoBean;

import java.util.List;

public interface PrimeTradeView extends TradeView {
    void showMarginRiskRateUI();

    void hideLoading();

    void refreshPrimeInfo();

    void showOrderDetails(List<PrimeOrderDetailBean> primeOrderDetailList);

    void showBrandConfig(PrimeBrandConfigBean brandConfig);

    void showTradeInfo(PrimeTradeInfoBean primeTradeInfo);

    void showPrimeNotice(String noticeContent, String linkUrl);

    void showSymbolInfo(SymbolBean iukCnyInfo, long result);

    void showSymbolPrice(SymbolPrice symbolPrice, int tabPosition);

    void refreshData();

    void updateTradeInfo(PrimeTradeInfoBean primeTradeInfo);

    void showTradeResult(PrimeTradeInfoBean primeTradeInfo);

    void showPrimeDialog(String msg, String s);

    void setTabIndex(int position);

    void showToast(String string);

    void showErrorMessage(String message);
}
