/*
 * Contract for trading-symbol configuration. Most lookups take a symbol code together with a
 * TradeType, so one code can give a different precision, limit, fee, decimals or alias per type.
 * Code lists are grouped by type, margin, leverage, frozen, online, offline and hidden. The fetch
 * methods return rx Observables with a refresh flag. The wildcard types such as Map<String, ?
 * extends SymbolInfo> let callers read entries as SymbolInfo but add nothing except null.
 */
package com.renbetec.currencyconfig.api2;

import com.renbetec.currencyconfig.bean.MarginSymbolBean;
import com.renbetec.currencyconfig.bean.SymbolBean;
import com.renbetec.currencyconfig.bean.SymbolInfo;
import com.renbetec.trade.bean.TradeType;

import java.util.List;
import java.util.Map;

import rx.Observable;

public interface SymbolConfigService2 {

    int getSymbolPrecision(String code, TradeType type);

    String getDefaultSymbol();

    SymbolInfo getSymbolInfo(String code, TradeType type);

    Map<String, ? extends SymbolInfo> getSymbolMap(TradeType type);

    int getSymbolLimit(String code, TradeType type);

    Observable<List<SymbolBean>> fetchSymbols(boolean forceRefresh);

    String getSymbolDisplayName(String code);

    String getSymbolAlias(String code, TradeType type);

    List<MarginSymbolBean> getMarginSymbols();

    Observable<List<MarginSymbolBean>> fetchMarginSymbols(boolean forceRefresh);

    List<String> getCodesForType(TradeType tradeType);

    List<String> getSymbolCodes(TradeType tradeType);

    Observable<List<? extends SymbolInfo>> fetchSymbolsWithBase(boolean force);

    List<String> getMarginCodes();

    List<? extends SymbolInfo> getSymbolsByType(TradeType type);

    List<String> getSymbolCodesOf(TradeType tradeType);

    List<String> getAllSymbolCodes();

    int getSymbolFee(String code, TradeType type);

    int getSymbolDecimals(String code, TradeType type);

    List<String> getLeverageCodesOf(TradeType type);

    List<String> getLeverageCodes();

    List<String> getFrozenCodes();

    List<String> getOnlineCodes();

    List<String> getOfflineCodes();

    List<String> getHiddenCodes();
}
