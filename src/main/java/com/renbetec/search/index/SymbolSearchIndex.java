/*
 * Static in-memory search index of trading pairs. setSymbols fills two parallel lists, display
 * names and raw symbols, keeping them at the same positions. filterSymbols returns the raw symbols
 * whose display name contains the query.
 */
package com.renbetec.search.index;

import com.renbetec.currencyconfig.pricing.SymbolHelper;

import java.util.ArrayList;
import java.util.List;

public class SymbolSearchIndex {
    private static List<String> displayNames = new ArrayList<>();
    private static List<String> symbols = new ArrayList<>();

    public static void setSymbols(List<String> symbols) {
        // Both lists are cleared first, so a null or empty argument leaves the index empty.
        displayNames.clear();
        SymbolSearchIndex.symbols.clear();
        if (symbols != null && symbols.size() > 0) {
            for (String symbol : symbols) {
                String baseCurrency = SymbolHelper.getBaseCurrencyAny(symbol);
                String quoteCurrency = SymbolHelper.getQuoteCurrencyAny(symbol);
                displayNames.add(baseCurrency + "/" + quoteCurrency);
                SymbolSearchIndex.symbols.add(symbol);
            }
        }
    }

    public static List<String> filterSymbols(String inputString) {
        List<String> result = new ArrayList<>();
        if(symbols == null || symbols.size() == 0) return result;
        final int size = symbols.size();
        // The input must not be null. An empty query matches every entry, and so does "/", since
        // each display name contains that separator.
        inputString = inputString.toLowerCase();

        for (int i = 0; i < size; i++) {
            if (displayNames.get(i).contains(inputString)) {
                result.add(symbols.get(i));
            }
        }
        return result;
    }
}
