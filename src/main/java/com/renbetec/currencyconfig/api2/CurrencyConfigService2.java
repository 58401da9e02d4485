/*
 * Contract for currency configuration lookups. Plain methods return values, lists or precision
 * directly. The fetch methods return rx Observables and take a forceRefresh flag chosen by the
 * caller. Several lookups take a defValue string next to the currency code. Precision and code
 * lists can depend on a TradeType, and currencies are split into all, visible, deposit and
 * withdraw sets.
 */
package com.renbetec.currencyconfig.api2;

import com.renbetec.currencyconfig.bean.ChainInfo;
import com.renbetec.currencyconfig.bean.CurrencyBean;
import com.renbetec.trade.bean.TradeType;

import java.util.List;
import java.util.Map;

import rx.Observable;

public interface CurrencyConfigService2 {

    int getOrderPrecision(String code, TradeType type);

    String getDisplayName(String code, String defValue);

    List<CurrencyBean> getAllCurrencies();

    List<String> getCurrencyCodes(TradeType type);

    Observable<List<ChainInfo>> fetchChainInfos(String code, boolean forceRefresh, String defValue);

    Observable<List<CurrencyBean>> fetchCurrencies(boolean forceRefresh, String defValue);

    List<CurrencyBean> getVisibleCurrencies();

    String getCurrencyAlias(String code, String defValue);

    List<String> getTradeCodes(TradeType tradeType);

    Observable<List<CurrencyBean>> fetchDepositCurrencies(boolean forceRefresh, String defValue);

    String getCurrencyDescription(String code, String defValue);

    List<CurrencyBean> getWithdrawCurrencies();

    Observable<List<CurrencyBean>> fetchWithdrawCurrencies(boolean forceRefresh, String defValue);

    List<String> getCodeNames();

    Observable<Map<String, List<ChainInfo>>> fetchChainInfoMap(boolean forceRefresh, String defValue);

    boolean isSupported(String name, String displayName);

    ChainInfo getChainInfo(String code, String defValue);
}
