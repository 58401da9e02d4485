/*
 * Sorts lists of MarketItem in place with Collections.sort. Names compare as strings, and every
 * other column compares as a Double read by valueOf from each row's SymbolPrice, optionally
 * converting the price through CurrencyPricing. The constants are the column and order keys
 * callers pass in.
 */
package com.renbetec.homemarket.helper;

import com.renbetec.currencyconfig.pricing.CurrencyPricing;
import com.renbetec.homemarket.bean.MarketItem;
import com.renbetec.homemarket.bean.SymbolPrice;
import com.renbetec.trade.bean.TradeType;

import java.util.Collections;
import java.util.List;

/**
 * Sorts market rows by the column and order MarketSortLayout reports. Rows without the value
 * (no ticker yet) go last in either order; sort_normal leaves the list as it is.
 */
public class MarketListHelper {

    public static final String TYPE_NAME = "type_name";
    public static final String TYPE_PRICE = "type_price";
    public static final String TYPE_CHANGE = "type_change";
    public static final String TYPE_AMOUNT = "type_amount";

    public static final String SORT_NORMAL = "sort_normal";
    public static final String SORT_UP = "sort_up";
    public static final String SORT_DOWN = "sort_down";

    public static <T extends MarketItem> void sort(List<T> items, String field, String sort, TradeType tradeType) {
        sort(items, field, sort, tradeType, false);
    }

    /**
     * @param convertPrice compare prices in the pricing currency, for lists that mix quote
     *                     currencies (favourites)
     */
    public static <T extends MarketItem> void sort(List<T> items, String field, String sort, TradeType tradeType, boolean convertPrice) {
        // A null list or field, or any order other than sort_up or sort_down (sort_normal and null
        // included), returns without touching the list. The current order is kept.
        if (items == null || field == null || !(SORT_UP.equals(sort) || SORT_DOWN.equals(sort))) {
            return;
        }
        // The direction multiplies each comparison: 1 sorts ascending, and -1 reverses it to
        // descending.
        final int direction = SORT_UP.equals(sort) ? 1 : -1;
        if (TYPE_NAME.equals(field)) {
            // String.valueOf turns a null name into the text "null" instead of throwing. The
            // comparison is case-sensitive, so uppercase letters sort before lowercase ones.
            Collections.sort(items, (a, b) -> direction * String.valueOf(a.getDisplayName()).compareTo(String.valueOf(b.getDisplayName())));
            return;
        }
        Collections.sort(items, (a, b) -> {
            Double x = valueOf(a, field, tradeType, convertPrice);
            Double y = valueOf(b, field, tradeType, convertPrice);
            if (x == null || y == null) {
                // Missing values are placed before direction is applied, so they land last in both
                // orders. For example, values 3, null and 1 sorted descending give 3, 1, null.
                // Collections.sort is stable, so rows with equal or missing values keep their
                // previous relative order.
                return x == null ? (y == null ? 0 : 1) : -1;
            }
            return direction * x.compareTo(y);
        });
    }

    private static Double valueOf(MarketItem item, String field, TradeType tradeType, boolean convertPrice) {
        SymbolPrice price = item.getSymbolPrice();
        if (price == null || price.getClose() == null) {
            return null;
        }
        switch (field) {
            case TYPE_PRICE:
                // The converted price comes from CurrencyPricing as text and is parsed with
                // Double.valueOf. Text that is not a number throws NumberFormatException out of
                // the sort.
                return convertPrice ? Double.valueOf(CurrencyPricing.convertSymbolPrice(price.getSymbol(), tradeType)) : price.getClose();
            case TYPE_CHANGE:
                // Change is measured relative to the open price: open 100 and close 105 give (105
                // - 100) / 100 = 0.05. A null or zero open yields null instead of an infinite or
                // NaN ratio, so that row sorts last.
                return price.getOpen() == null || price.getOpen() == 0 ? null : (price.getClose() - price.getOpen()) / price.getOpen();
            case TYPE_AMOUNT:
                // A null amount is returned as is, so the row sorts last like any other missing
                // value.
                return price.getAmount();
            default:
                // For an unknown field every value is null, so the comparator returns 0 for every
                // pair. The stable sort then leaves the list unchanged.
                return null;
        }
    }
}
