/*
 * Keeps one process-wide AdsFilterCollection, persisted as Gson JSON in preferences, and offers
 * static lookups into it. The singleton reads the cached JSON during class initialization.
 * setAdsFilterCollection replaces the collection and writes it back, and clearCache blanks both
 * memory and storage. isDataValid decides whether the held collection is complete and recent
 * enough to use. The static helpers scan its currency, pay method and coin lists by id, returning
 * "" or an empty list when nothing matches.
 */
package com.renbetec.otc.filter;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.renbetec.baselib.util.PrefUtil;
import com.renbetec.otc.bean.AdsFilterCollection;
import com.renbetec.otc.bean.AdsFilterItem;
import com.renbetec.otc.bean.MarketCoin;
import com.renbetec.otc.bean.OtcCoin;
import com.renbetec.utils.FeatureFlags;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lombok.Data;

/**
 * Lombok generates the accessors; the hand-written setAdsFilterCollection takes the place of the
 * generated setter, so each set also persists.
 */
@Data
public class OtcDynamicModel {
    private AdsFilterCollection adsFilterCollection;
    private static OtcDynamicModel instance;

    /**
     * Passing null clears the field, but saveToCache then writes nothing and the stored JSON stays
     * as it was; clearCache is the call that blanks storage.
     */
    public void setAdsFilterCollection(AdsFilterCollection filterCollection) {
        this.adsFilterCollection = filterCollection;
        this.saveToCache();
    }

    private OtcDynamicModel() {
        this.loadFromCache();
    }

    private void saveToCache() {
        if (this.adsFilterCollection != null) {
            PrefUtil.putString("otc_config", "otc_dynamic_key", (new Gson()).toJson(this.adsFilterCollection));
        }

    }

    /**
     * A missing or empty string leaves the collection null. Gson throws on malformed JSON, and
     * because this runs from the static initializer, that would fail class initialization.
     */
    private void loadFromCache() {
        String json = PrefUtil.getString("otc_config", "otc_dynamic_key");
        if (!TextUtils.isEmpty(json)) {
            this.adsFilterCollection = (new Gson()).fromJson(json, AdsFilterCollection.class);
        }

    }

    /**
     * Needs a collection with non-empty currency, pay method, country and coin lists, and a
     * version (read as a millisecond timestamp) under 3,600,000 ms, one hour, before now. Example:
     * a version from 59 minutes ago passes; 61 minutes ago fails.
     */
    public boolean isDataValid() {
        return this.adsFilterCollection != null && !FeatureFlags.isEmpty(this.adsFilterCollection.getCurrencyItems()) && !FeatureFlags.isEmpty(this.adsFilterCollection.getPayMethodItems()) && !FeatureFlags.isEmpty(this.adsFilterCollection.getCountryItems()) && !FeatureFlags.isEmpty(this.adsFilterCollection.getCoinList()) && System.currentTimeMillis() - this.adsFilterCollection.getVersion() < 3600000L;
    }

    public static OtcDynamicModel getInstance() {
        return instance;
    }

    /**
     * Converts the id to its decimal string, e.g. 7 to "7", and compares that with each currency's
     * string id.
     */
    public static String getCurrencySymbol(int currencyId) {
        return getCurrencySymbol(String.valueOf(currencyId));
    }

    public static String getCurrencySymbol(String currencyId) {
        AdsFilterCollection filterCollection = getInstance().getAdsFilterCollection();
        if (filterCollection != null && !FeatureFlags.isEmpty(filterCollection.getCurrencyItems())) {
            Iterator it = filterCollection.getCurrencyItems().iterator();

            while (it.hasNext()) {
                AdsFilterItem.CurrencyItem item = (AdsFilterItem.CurrencyItem) it.next();
                if (TextUtils.equals(item.getCurrencyId(), currencyId)) {
                    return item.getSymbol();
                }
            }
        }
        return "";
    }

    /**
     * Linear scan by numeric coin id, returning the first match; "" when there is no collection,
     * no coins or no match.
     */
    public static String getCoinShortName(int coinId) {
        AdsFilterCollection filterCollection = getInstance().getAdsFilterCollection();

        if (filterCollection != null && !FeatureFlags.isEmpty(filterCollection.getCoinList())) {
            Iterator coins = filterCollection.getCoinList().iterator();
            while (coins.hasNext()) {
                MarketCoin.Coin item = (MarketCoin.Coin) coins.next();
                if (item.getCoinId() == coinId) {
                    return item.getShortName();
                }
            }
        }
        return "";
    }

    /**
     * Same scan as getCoinShortName but returns the app logo of the first coin with that id.
     */
    public static String getCoinLogo(int coinId) {
        AdsFilterCollection filterCollection = getInstance().getAdsFilterCollection();

        if (filterCollection != null && !FeatureFlags.isEmpty(filterCollection.getCoinList())) {
            Iterator coins = filterCollection.getCoinList().iterator();
            while (coins.hasNext()) {
                MarketCoin.Coin item = (MarketCoin.Coin) coins.next();
                if (item.getCoinId() == coinId) {
                    return item.getAppLogo();
                }
            }
        }
        return "";
    }

    public static String getCurrencyShortName(int currencyId) {
        return getCurrencyShortName(String.valueOf(currencyId));
    }

    public static String getCurrencyShortName(String currencyId) {
        AdsFilterCollection filterCollection = getInstance().getAdsFilterCollection();
        if (filterCollection != null && !FeatureFlags.isEmpty(filterCollection.getCurrencyItems())) {
            Iterator it = filterCollection.getCurrencyItems().iterator();

            while (it.hasNext()) {
                AdsFilterItem.CurrencyItem item = (AdsFilterItem.CurrencyItem) it.next();
                if (TextUtils.equals(item.getCurrencyId(), currencyId)) {
                    return item.getNameShort();
                }
            }
        }
        return "";
    }

    public static String getPayMethodBankImage(int payMethodId) {
        return getPayMethodBankImage(String.valueOf(payMethodId));
    }

    /**
     * Each pay method's numeric id is turned into a string before it is compared with the
     * argument.
     */
    public static String getPayMethodBankImage(String payMethod) {
        AdsFilterCollection filterCollection = getInstance().getAdsFilterCollection();
        if (filterCollection != null && !FeatureFlags.isEmpty(filterCollection.getPayMethodItems())) {
            Iterator it = filterCollection.getPayMethodItems().iterator();

            while (it.hasNext()) {
                AdsFilterItem.PayMethodItem item = (AdsFilterItem.PayMethodItem) it.next();
                if (TextUtils.equals(String.valueOf(item.getPayMethodId()), payMethod)) {
                    return item.getBankImage();
                }
            }
        }
        return "";
    }

    /**
     * Writes an empty string instead of removing the key; loadFromCache treats that as no cache.
     */
    public void clearCache() {
        this.adsFilterCollection = null;
        PrefUtil.putString("otc_config", "otc_dynamic_key", "");
    }


    /**
     * Always returns a new list, empty when nothing is cached; only coins whose isTrade is true
     * are kept, as id and short name pairs.
     */
    @NonNull
    public static List<OtcCoin> getTradableCoins() {
        List<OtcCoin> coinItems = new ArrayList<>();
        AdsFilterCollection filterCollection = getInstance().getAdsFilterCollection();
        if (filterCollection != null && !FeatureFlags.isEmpty(filterCollection.getCoinList())) {
            Iterator it = filterCollection.getCoinList().iterator();

            while (it.hasNext()) {
                MarketCoin.Coin item = (MarketCoin.Coin) it.next();
                if (item.isTrade()) {
                    coinItems.add(new OtcCoin(item.getCoinId(), item.getShortName()));
                }
            }
        }

        return coinItems;
    }

    static {
        // Built eagerly, so the cached JSON is read when the class is first initialized.
        instance = new OtcDynamicModel();
    }
}
