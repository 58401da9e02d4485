/*
 * Converts crypto amounts and pair prices into the user's chosen fiat currency and formats them
 * for display. A persisted integer pricing type from 0 to 12, seeded from the saved locale on
 * first read, selects the currency code, display names and decimal rules. Most conversions first
 * build a usdt value from cached pair closes, estimates or per-coin rates, then multiply it by the
 * source's rate string for the current currency and pass the result through formatDecimal. Remote
 * fetches come back as rx Observables straight from the shared source, cached getters read what
 * that source holds, and cacheSymbolPrices writes into it.
 */
package com.renbetec.currencyconfig.pricing;

import android.content.Context;
import android.text.TextUtils;

import com.renbetec.R;
import com.renbetec.app.HuobiApplication;
import com.renbetec.baselib.util.LocaleManager;
import com.renbetec.baselib.util.PrefUtil;
import com.renbetec.currencyconfig.api2.MarketPriceRepository;
import com.renbetec.currencyconfig.api2.MarketPriceSource;
import com.renbetec.currencyconfig.bean.CurrencyRateBean;
import com.renbetec.entity.EstimateInfos;
import com.renbetec.homemarket.bean.SymbolPrice;
import com.renbetec.trade.asset.AccountBalanceRepository;
import com.renbetec.trade.bean.TradeType;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import rx.Observable;

/**
 * 计价方式
 *
 */
public class CurrencyPricing {

    /**
     * Single instance that every fetch, cache read and cache write below delegates to; apart from
     * it and the saved preference, the static methods keep no state.
     */
    private static MarketPriceSource source = new MarketPriceRepository();

    /**
     * 保存计价类型
     *
     * @param pricingMethodType see {@link #getPricingMethodType()}
     */
    public static void savePricingMethodType(int pricingMethodType) {
        // Uses the same file and key that getPricingMethodType reads. No range check is made, so a
        // value outside 0 to 12 later falls through the switch defaults: usd code, usd name and
        // two decimals.
        PrefUtil.putInt(
                "user_config",
                "sp_key_pricing_method_type",
                pricingMethodType);
    }

    /**
     * 获取计价类型
     * 若未设置，默认使用固定的映射，如中文对应 人民币等
     *
     * @return 目前支持13种：
     * 0 - 美元
     * 1 - 人民币
     * 2 - 韩元
     * 3 - 日元
     * 4 - 欧元
     * 5 - 俄罗斯卢布
     * 6 - 英镑
     * 7 - 越南盾
     * 8 - 印尼卢比
     * 9 - 加拿大元
     * 10 - 澳元
     * 11 - 菲律宾比索
     * 12 - 泰铢
     */
    public static int getPricingMethodType() {
        // -1 means no type has been chosen yet.
        int savedPricingMethodType = PrefUtil.getInt(
                "user_config",
                "sp_key_pricing_method_type",
                -1);

        if (savedPricingMethodType < 0) {
            // 语言不可用时保存并返回 -1
            Locale locale = LocaleManager.getInstance().getSavedLocale();
            if (locale != null) {
                // Matching compares the whole toString() value, such as zh_CN or ko_KR.
                // Language-only constants like Locale.GERMAN therefore match only a locale whose
                // string is exactly de. Every unmatched locale becomes 0 (usd).
                String localeStr = locale.toString();
                if (!TextUtils.isEmpty(localeStr)) {
                    if (localeStr.equals(Locale.SIMPLIFIED_CHINESE.toString())) {
                        savedPricingMethodType = 1;
                    } else if (localeStr.equals(Locale.KOREA.toString())) {
                        savedPricingMethodType = 2;
                    } else if (localeStr.equals(Locale.JAPAN.toString())) {
                        savedPricingMethodType = 3;
                    } else if (localeStr.equals(Locale.GERMAN.toString())
                            || localeStr.equals(Locale.FRENCH.toString())
                            || localeStr.equals(LocaleManager.SPANISH.toString())) {
                        savedPricingMethodType = 4;
                    } else if (localeStr.equals(LocaleManager.RUSSIAN.toString())) {
                        savedPricingMethodType = 5;
                    } else if (localeStr.equals(LocaleManager.VIETNAMESE.toString())) {
                        savedPricingMethodType = 7;
                    } else if (localeStr.equals(LocaleManager.THAI.toString())) {
                        savedPricingMethodType = 12;
                    } else {
                        savedPricingMethodType = 0;
                    }
                }
            }
            // Once a non-negative type is saved, later calls return it directly and skip the
            // locale check, even after the app language changes, until savePricingMethodType
            // stores a new value.
            savePricingMethodType(savedPricingMethodType);
        }
        return savedPricingMethodType;
    }

    
    /**
     * Observable pass-throughs to the source; the boolean flags are forwarded unchanged, and the
     * repository decides what they do.
     */
    public static Observable<List<CurrencyRateBean>> getCurrencyRates(boolean realtime) {
        return source.fetchCurrencyRates(realtime);
    }

    
    public static Observable<EstimateInfos> getEstimateInfos() {
        return source.fetchEstimates();
    }

    
    public static Observable<Map<String, SymbolPrice>> getSymbolPrices() {
        return source.fetchAllSymbolPrices();
    }

    
    public static Observable<Map<String, SymbolPrice>> getSymbolPricesByType(TradeType tradeType, boolean realtime) {
        return source.fetchSymbolPricesByType(tradeType, realtime);
    }

    
    public static Observable<Map<String, SymbolPrice>> getSymbolPricesSnapshot(boolean forceRefresh) {
        return source.fetchCachedSymbolPrices(forceRefresh);
    }


    
    public static Observable<List<String>> getSymbolList(boolean forceRefresh) {
        return source.fetchLegalCurrencies(forceRefresh);
    }

    /**
     * Synchronous read of the list the source currently holds; no fetch is started.
     */
    public static List<String> getCachedSymbolList() {
        return source.getLegalCurrencies();
    }

    
    public static boolean isCurrentCurrency(String currency) {
        // The comparison ignores case, so "CNY" counts as current when the type is 1. Null is
        // never current.
        return currency != null && currency.equalsIgnoreCase(getCurrentCurrencyCode());
    }

    
    /**
     * No formatting happens despite the name: it returns the source's rate string for the current
     * code and type. Every caller here parses it as a BigDecimal multiplier and uses 1 when it is
     * empty, which leaves the value unconverted.
     */
    public static String formatPriceInCurrency() {
        int type = getPricingMethodType();
        String currencyName = getCurrencyCode(type);
        return source.getUsdRate(currencyName, type);
    }

    public static String getCurrentCurrencyCode() {
        int type = getPricingMethodType();
        return getCurrencyCode(type);
    }

    /**
     * Fixed index-to-code table matching the list in getPricingMethodType's doc. Any other value,
     * including a saved -1, yields "usd".
     */
    public static String getCurrencyCode(int type) {
        String currencyName = "usd";
        switch (type) {
            case 0:
                currencyName = "usd";
                break;
            case 1:
                currencyName = "cny";
                break;
            case 2:
                currencyName = "krw";
                break;
            case 3:
                currencyName = "jpy";
                break;
            case 4:
                currencyName = "eur";
                break;
            case 5:
                currencyName = "rub";
                break;
            case 6:
                currencyName = "gbp";
                break;
            case 7:
                currencyName = "vnd";
                break;
            case 8:
                currencyName = "idr";
                break;
            case 9:
                currencyName = "cad";
                break;
            case 10:
                currencyName = "aud";
                break;
            case 11:
                currencyName = "php";
                break;
            case 12:
                currencyName = "thb";
                break;
        }
        return currencyName;
    }

    /**
     * Synchronous cache accessors over the shared source; none of them triggers a fetch.
     */
    public static Map<String, SymbolPrice> getCachedSymbolPrices() {
        return source.getCachedSymbolPrices();
    }

    
    public static Map<String, EstimateInfos.Estimate> getCachedEstimates() {
        return source.getEstimates();
    }

    
    public static void cacheSymbolPrices(Map<String, SymbolPrice> prices) {
        source.setSymbolPrices(prices);
    }

    
    /**
     * Returns the display price of one base unit of symbol in the current currency. If the map is
     * null, or no close can be found, the result is "0.00".
     */
    public static String convertSymbolPrice(String symbol, TradeType tradeType) {
        Map<String, SymbolPrice> symbolPriceMap = CurrencyPricing.getCachedSymbolPrices();
        BigDecimal price = null;
        if (symbolPriceMap != null) {
            String targetCoin = SymbolHelper.getQuoteCurrencyOf(symbol, tradeType);
            String baseCoin = SymbolHelper.getBaseCurrencyOf(symbol, tradeType);

            SymbolPrice symbolPrice = symbolPriceMap.get(symbol);

            // When the quote coin already is the selected currency, the close is shown as-is, with
            // no usdt step and no rate multiplication. A missing price shows "0.00".
            if (CurrencyPricing.isCurrentCurrency(targetCoin)) {
                BigDecimal d;
                if (symbolPrice == null || symbolPrice.getClose() == null) {
                    d = BigDecimal.ZERO;
                } else {
                    d = new BigDecimal(symbolPrice.getClose());
                }
                return formatDecimal(d);
            }

            boolean isTargetUsdt = "usdt".equals(targetCoin);

            // Builds the base coin's usdt price. A usdt base gives 1, and a usdt quote gives the
            // pair's close. Otherwise the pair close is multiplied by the quote coin's own
            // usdt-pair close: with a btc quote, a close of 0.05 and a btcusdt close of 60000, the
            // price is 3000.
            Double targetClose = symbolPrice != null ? symbolPrice.getClose() : null;
            if ("usdt".equals(baseCoin)) {
                price = BigDecimal.ONE;
            } else if (targetClose != null) {
                if (isTargetUsdt) {
                    price = new BigDecimal(targetClose.toString());
                } else {
                    String targetUsdtSymbol = targetCoin + "usdt";
                    SymbolPrice targetUsdtPrice = symbolPriceMap.get(targetUsdtSymbol);
                    Double targetUsdtClose = targetUsdtPrice != null
                            ? targetUsdtPrice.getClose() : null;
                    if (targetUsdtClose != null) {
                        BigDecimal targetUsdtCloseDecimal = new BigDecimal(targetUsdtClose.toString());
                        price = targetUsdtCloseDecimal.multiply(new BigDecimal(targetClose.toString()));
                    }
                }
            }

            // Fallback for when the quote coin has no direct usdt pair. It takes the quote's rate
            // from computeCoinRates over all cached prices; a coin absent from the result gives
            // rate 0, so the price becomes 0 rather than null. It is skipped for an empty map.
            if (price == null && targetClose != null && !symbolPriceMap.isEmpty()) {
                Map<String, BigDecimal> map = AccountBalanceRepository.getInstance()
                        .computeCoinRates("usdt", symbolPriceMap, tradeType);
                BigDecimal rate = map.get(targetCoin);
                if (rate == null) {
                    rate = BigDecimal.ZERO;
                }
                price = rate.multiply(new BigDecimal(targetClose.toString()));

            }
        }

        if (price == null) {
            price = BigDecimal.ZERO;
        }
        String rateStr = formatPriceInCurrency();
        BigDecimal rate;
        if (TextUtils.isEmpty(rateStr)) {
            rate = BigDecimal.ONE;
        } else {
            rate = new BigDecimal(rateStr);
        }
        // Continuing the example, 3000 times a rate string of "7" gives 21000, which shows as
        // "21000.00" in a two-decimal currency.
        price = price.multiply(rate);
        return formatDecimal(price);
    }


    
    /**
     * Returns the unformatted usdt value of amount from cached pair prices. It returns "" when
     * amount is empty, when the cache is null or empty, or when amount is not a number.
     */
    public static String multiplyAmountByPrice(String amount, boolean flag, String symbol, TradeType tradeType) {
        if (!TextUtils.isEmpty(amount)) {
            Map<String, SymbolPrice> priceMap = CurrencyPricing.getCachedSymbolPrices();
            Map<String, BigDecimal> map;
            BigDecimal rate;
            if (priceMap != null && priceMap.size() > 0) {
                map = AccountBalanceRepository.getInstance()
                        .computeCoinRates("usdt", priceMap, tradeType);
                boolean isTargetUsdt = "usdt".equals(SymbolHelper.getQuoteCurrencyOf(symbol, tradeType));
                SymbolPrice symbolPrice = priceMap.get(symbol);
                // For a usdt quote the rate is the pair's own close; otherwise it is the quote
                // coin's computed usdt rate times the pair's close.
                if (isTargetUsdt) {
                    if (symbolPrice == null || symbolPrice.getClose() == null) {
                        rate = new BigDecimal(0);
                    } else {
                        rate = new BigDecimal(symbolPrice.getClose());
                    }
                } else {
                    // A quote coin missing from the computed map leaves rate null, which becomes 0
                    // below.
                    rate = map.get(SymbolHelper.getQuoteCurrencyOf(symbol, tradeType));
                    if (rate != null) {
                        rate = symbolPrice == null || symbolPrice.getClose() == null
                                ? BigDecimal.ZERO : rate.multiply(new BigDecimal(symbolPrice.getClose()));
                    }
                }
                if (rate == null) {
                    rate = BigDecimal.ZERO;
                }

                try {
                    // For example, amount "2" with a usdt-quoted pair closing at 3000 gives
                    // "6000".
                    return new BigDecimal(amount).multiply(rate).toPlainString();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    
    /**
     * Converts through the base coin's estimate instead of through pair closes.
     */
    public static String convertAmount(String count, String symbol, TradeType tradeType) {
        String baseCurrency = SymbolHelper.getBaseCurrencyOf(symbol, tradeType);
        return multiplyAmountByEstimate(count, baseCurrency, tradeType);
    }

    
    /**
     * Multiplies amount by the base coin's estimate close. It returns "" if amount is empty, the
     * estimates are missing, or the base coin has no estimate. An unparseable amount is not caught
     * here, so its NumberFormatException reaches the caller.
     */
    public static String multiplyAmountByEstimate(String amount, String baseCurrency, TradeType tradeType) {
        if (!TextUtils.isEmpty(amount)) {
            Map<String, EstimateInfos.Estimate> map = CurrencyPricing.getCachedEstimates();
            if (map != null && map.size() > 0) {
                EstimateInfos.Estimate estimate = map.get(baseCurrency);
                if (estimate != null) {
                    BigDecimal rate = new BigDecimal(estimate.getClose());
                    return new BigDecimal(amount).multiply(rate).toPlainString();
                }
            }
        }
        return "";
    }

    
    /**
     * Takes the pair-price route, then local conversion and formatting. It returns "" when either
     * step yields nothing.
     */
    public static String formatAmountInCurrency(String amount, String symbol, TradeType tradeType) {
        if (!TextUtils.isEmpty(amount)) {
            String price = multiplyAmountByPrice(amount, false, symbol, tradeType);
            if (!TextUtils.isEmpty(price))
                return formatLocalAmount(price);
        }
        return "";
    }

    
    /**
     * Takes the estimate route. A missing estimate gives "0", and any exception, such as an
     * unparseable amount thrown from multiplyAmountByEstimate, returns the input unchanged.
     */
    public static String formatAmountOrRaw(String amount, String symbol, TradeType tradeType) {
        try {
            if (!TextUtils.isEmpty(amount)) {
                String price = convertAmount(amount, symbol, tradeType);
                return !TextUtils.isEmpty(price) ? formatLocalAmount(price) : "0";
            }
        } catch (Exception e) {
            return amount;
        }
        return "";
    }

    
    public static String formatEstimatedAmount(String amount, String baseCurrency, TradeType tradeType) {
        if (TextUtils.isEmpty(amount)) {
            return "";
        } else {
            String formatedAmount;
            // A usdt amount is already in the unit formatLocalAmount expects, so the estimate
            // lookup is skipped.
            if ("usdt".equals(baseCurrency)) {
                formatedAmount = CurrencyPricing.formatLocalAmount(amount);
            } else {
                String estimatedAmount = CurrencyPricing.multiplyAmountByEstimate(amount, baseCurrency, tradeType);
                formatedAmount = CurrencyPricing.formatLocalAmount(estimatedAmount);
            }
            // For example, a base coin with no estimate makes multiplyAmountByEstimate return "".
            // formatLocalAmount then fails to parse it and returns "", so the result is "0.00".
            if (TextUtils.isEmpty(formatedAmount)) {
                return CurrencyPricing.formatDecimal(BigDecimal.ZERO);
            }
            return formatedAmount;
        }
    }

    
    /**
     * Same path as formatAmountInCurrency, except that it passes true as the flag to
     * multiplyAmountByPrice.
     */
    public static String formatAmountFlagged(String amount, String symbol, TradeType tradeType) {
        if (!TextUtils.isEmpty(amount)) {
            String price = multiplyAmountByPrice(amount, true, symbol, tradeType);
            if (!TextUtils.isEmpty(price))
                return formatLocalAmount(price);
        }
        return "";
    }

    
    /**
     * Unformatted counterpart of formatLocalAmount: an unparseable amount returns "0" here instead
     * of "".
     */
    public static String toLocalAmount(String amount) {
        String priceInCurrency = formatPriceInCurrency();
        BigDecimal rate;
        if (TextUtils.isEmpty(priceInCurrency)) {
            rate = BigDecimal.ONE;
        } else {
            rate = new BigDecimal(priceInCurrency);
        }
        try {
            return new BigDecimal(amount).multiply(rate).toPlainString();
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return BigDecimal.ZERO.toPlainString();
        }
    }

    
    /**
     * Multiplies amount by the local rate and formats the result; returns "" when amount cannot be
     * parsed.
     */
    public static String formatLocalAmount(String amount) {
        String priceInCurrency = formatPriceInCurrency();
        BigDecimal rate;
        if (TextUtils.isEmpty(priceInCurrency)) {
            rate = BigDecimal.ONE;
        } else {
            rate = new BigDecimal(priceInCurrency);
        }
        try {
            BigDecimal value = new BigDecimal(amount).multiply(rate);
            return formatDecimal(value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return "";
    }

    
    /**
     * Korean won, Indonesian rupiah, yen and dong get no decimals from 10 upward; the other
     * currencies get two decimals from 1 upward. Values below that boundary take the three-digit
     * fraction path.
     */
    public static String formatDecimal(BigDecimal value) {
        int decScale = 2;
        int boundary = 1;
        int type = getPricingMethodType();
        switch (type) {
            /// 韩元 印尼卢比 日元 越南盾
            case 2:
            case 8:
            case 3:
            case 7:
                boundary = 10;
                decScale = 0;
                break;
        }
        if (value == null) {
            return "0.00";
        } else {
            Double d = Double.valueOf(value.toPlainString());
            // Zero returns "0.00" in every currency, including the zero-decimal ones.
            if (d.doubleValue() == 0.0D) {
                return "0.00";
            } else if (d >= boundary) {
                // Rounds at the chosen scale before DecimalFormat, so 1234.567 shows as "1234.57"
                // in usd and "1235" in jpy. Locale.CHINA symbols give a '.' decimal separator, and
                // the patterns add no grouping.
                double ceil = (double) Math.round(d.doubleValue() * Math.pow(10, decScale)) / Math.pow(10, decScale);
                DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.CHINA);
                DecimalFormat f;
                if (decScale == 0) {
                    f = new DecimalFormat("0", symbols);
                } else {
                    f = new DecimalFormat("0.00", symbols);
                }
                f.setRoundingMode(RoundingMode.HALF_UP);
                return f.format(ceil);
            } else {
                // For example, 0.5 in usd gives "0.500", and 3.5 in jpy, being below 10, gives
                // "3.500".
                return formatPlainDouble(d, 3);
            }
        }

    }

    
    /**
     * Fills the resource with amount, then appends the upper-cased code, for example "CNY".
     * Locale.US keeps the upper-casing independent of device-specific case rules.
     */
    public static String formatBalanceTotal(Context context, String amount) {
        return String.format(
                context.getResources().getString(R.string.balance_total_cny), amount)
                + getCurrentCurrencyCode()
                .toUpperCase(Locale.US);
    }

    /**
     * Keeps the whole part and rounds the fraction to maxValidDigits significant digits, then pads
     * short fractions to three decimal places.
     */
    private static String formatPlainDouble(double value, int maxValidDigits) {
        double wholePart = Math.floor(value);
        double decimalPart = value - wholePart;
        String valueStr;
        if (decimalPart != 0.0D) {
            // ceil(log10(fraction)) is 0 for fractions from 0.1 upward, -1 from 0.01 upward, and
            // so on. With maxValidDigits 3, a fraction of 0.001234 is scaled by 10^5 and becomes
            // 0.00123.
            int decimalDigitsCount = (int) Math.ceil(Math.log10(decimalPart));
            double power10 = Math.pow(10.0D, (double) (maxValidDigits - decimalDigitsCount));
            decimalPart = (double) Math.round(decimalPart * power10) / power10;
            String s1 = BigDecimal.valueOf(decimalPart).toPlainString();
            BigDecimal decimalBigDecimal = new BigDecimal(Double.toString(decimalPart));
            BigDecimal wholeBigDecimal = new BigDecimal(Double.toString(wholePart));
            valueStr = decimalBigDecimal.add(wholeBigDecimal).toPlainString();
            // t is roughly the fraction's digits read as an integer. One or two digits are padded
            // with zeros: 0.5 gives t 5 and "0.500", and 0.25 gives t 25 and "0.250".
            long t = (long) (decimalPart * Math.pow(10.0D, (double) (s1.length() - 2)));
            if (t < 10L) {
                valueStr = valueStr + "00";
            } else if (t < 100L && t >= 10L) {
                valueStr = valueStr + "0";
            }
        } else {
            // A whole number, such as 5.0, becomes "5.000".
            valueStr = String.valueOf(value) + "00";
        }
        return valueStr;
    }

    
    /**
     * With showTag, the result is the localized name followed by the code, for example "(CNY)".
     */
    public static String getPricingMethodLabel(Context context, int pricingMethod, boolean showTag) {
        String n = getPricingMethodName(context, pricingMethod);
        return showTag ? n + "(" + getCurrencyCode(pricingMethod).toUpperCase(Locale.US) + ")" : n;
    }

    
    /**
     * A null context returns null. An index outside 0 to 12 falls back to the usd name, and index
     * 5 uses the pricing_method_sur resource.
     */
    public static String getPricingMethodName(Context context, int pricingMethod) {
        if (context == null) {
            return null;
        } else {
            int resId = R.string.pricing_method_usd;
            switch (pricingMethod) {
                case 0:
                    resId = R.string.pricing_method_usd;
                    break;
                case 1:
                    resId = R.string.pricing_method_cny;
                    break;
                case 2:
                    resId = R.string.pricing_method_krw;
                    break;
                case 3:
                    resId = R.string.pricing_method_jpy;
                    break;
                case 4:
                    resId = R.string.pricing_method_eur;
                    break;
                case 5:
                    resId = R.string.pricing_method_sur;
                    break;
                case 6:
                    resId = R.string.pricing_method_gbp;
                    break;
                case 7:
                    resId = R.string.pricing_method_vnd;
                    break;
                case 8:
                    resId = R.string.pricing_method_idr;
                    break;
                case 9:
                    resId = R.string.pricing_method_cad;
                    break;
                case 10:
                    resId = R.string.pricing_method_aud;
                    break;
                case 11:
                    resId = R.string.pricing_method_php;
                    break;
                case 12:
                    resId = R.string.pricing_method_thb;
                    break;
            }
            return context.getResources().getString(resId);
        }
    }

    
    public static String getCurrentCurrencyLabel() {
        // Uses the application-wide instance instead of a caller's context. It returns null when
        // none is available, and a type outside 0 to 12 keeps the usd label.
        Context context = HuobiApplication.getInstance2();
        if (context == null) {
            return null;
        }
        int resId = R.string.usd_label;
        int type = CurrencyPricing.getPricingMethodType();
        switch (type) {
            case 0:
                resId = R.string.usd_label;
                break;

            case 1:
                resId = R.string.cny_label;
                break;

            case 2:
                resId = R.string.krw_label;
                break;

            case 3:
                resId = R.string.jpy_label;
                break;

            case 4:
                resId = R.string.eur_label;
                break;

            case 5:
                resId = R.string.rub_label;
                break;

            case 6:
                resId = R.string.gbp_label;
                break;

            case 7:
                resId = R.string.vnd_label;
                break;

            case 8:
                resId = R.string.idr_label;
                break;

            case 9:
                resId = R.string.cad_label;
                break;

            case 10:
                resId = R.string.aud_label;
                break;

            case 11:
                resId = R.string.php_label;
                break;

            case 12:
                resId = R.string.thb_label;
                break;
        }
        return context.getResources().getString(resId);
    }
}
