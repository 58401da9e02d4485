/*
 * Remembers the last chosen symbol id for each trade type, in one process-wide instance backed by
 * the "user_config" preferences. The map is loaded once when the instance is created, and each set
 * writes all three entries back. A read returns the saved id only while it is among the symbol
 * names known for that trade type; otherwise it returns an empty string.
 */
package com.renbetec.trade.asset;

import com.renbetec.baselib.util.PrefUtil;
import com.renbetec.currencyconfig.pricing.SymbolHelper;
import com.renbetec.trade.bean.TradeType;

import java.util.HashMap;
import java.util.Map;

/**
 * 管理选中的币对
 */
public class SelectedSymbolStore {
    /**
     * Keyed by TradeType.name(), with one entry each for MARGIN, PRO and HADAX.
     */
    private Map<String, String> selectedSymbols;
    private static SelectedSymbolStore INSTANCE = new SelectedSymbolStore();

    private SelectedSymbolStore() {
        selectedSymbols = new HashMap<>();
        loadFromPrefs();
    }

    public static SelectedSymbolStore getInstance() {
        return INSTANCE;
    }

    public void setSelectedSymbol(TradeType tradeType, String symbolId) {
        selectedSymbols.put(tradeType.name(), symbolId);
        saveToPrefs();
    }

    /**
     * Any trade type other than PRO and HADAX is checked against the MARGIN symbol names.
     */
    public String getSelectedSymbol(TradeType tradeType) {
        String option = "";
        if (selectedSymbols.get(tradeType.name()) != null) {
            if (TradeType.PRO == tradeType) {
                if (SymbolHelper.getSymbolNames(TradeType.PRO).contains(selectedSymbols.get(tradeType.name()))) {
                    option = selectedSymbols.get(tradeType.name());
                }
            } else if (TradeType.HADAX == tradeType) {
                if (SymbolHelper.getSymbolNames(TradeType.HADAX).contains(selectedSymbols.get(tradeType.name()))) {
                    option = selectedSymbols.get(tradeType.name());
                }
            } else {
                if (SymbolHelper.getSymbolNames(TradeType.MARGIN).contains(selectedSymbols.get(tradeType.name()))) {
                    option = selectedSymbols.get(tradeType.name());
                }
            }
        }
        return option;
    }

    private void loadFromPrefs() {
        // Each key is the type name plus "config_symbolid", in the "user_config" store.
        selectedSymbols.put(TradeType.MARGIN.name(), PrefUtil.getString("user_config", TradeType.MARGIN.name() + "config_symbolid"));
        selectedSymbols.put(TradeType.PRO.name(), PrefUtil.getString("user_config", TradeType.PRO.name() + "config_symbolid"));
        selectedSymbols.put(TradeType.HADAX.name(), PrefUtil.getString("user_config", TradeType.HADAX.name() + "config_symbolid"));
    }

    private void saveToPrefs() {
        // All three keys are rewritten on every save, not only the one that changed.
        PrefUtil.putString("user_config", TradeType.MARGIN.name() + "config_symbolid", selectedSymbols.get(TradeType.MARGIN.name()));
        PrefUtil.putString("user_config", TradeType.PRO.name() + "config_symbolid", selectedSymbols.get(TradeType.PRO.name()));
        PrefUtil.putString("user_config", TradeType.HADAX.name() + "config_symbolid", selectedSymbols.get(TradeType.HADAX.name()));
    }
}
