/*
 * Holds one shared set of OTC ad filter choices and tells registered listeners when it changes.
 * loadCollection builds the selectable item lists (merchant type, pay method, currency, country,
 * merchant tag) from an AdsFilterCollection. It pre-checks defaults, plus a country and currency
 * chosen from the system locale. The getChecked methods read back the first checked item of each
 * list. notifyListeners, addListener and updateFilter pass those values and the coin code to each
 * FilterListener. updateFilter stores trade, coin, sort, key, search and tag values and notifies
 * only on a change or when forced.
 */
package com.renbetec.otc.filter;

import android.text.TextUtils;

import com.renbetec.R;
import com.renbetec.app.HuobiApplication;
import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.baselib.util.LocaleManager;
import com.renbetec.otc.bean.AdsFilterCollection;
import com.renbetec.otc.bean.AdsFilterItem;
import com.renbetec.otc.bean.Merchant;
import com.renbetec.otc.bean.OtcCountryInfo;
import com.renbetec.utils.FeatureFlags;
import com.renbetec.utils.ListUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class AdsFilterState {
    /**
     * These lists stay null until loadCollection fills them with AdsFilterItem entries; the
     * checked getters cast every entry to AdsFilterItem and its wrapped object to the matching
     * item type.
     */
    private List<ViewHandlerNamed> payMethodItems;
    private List<ViewHandlerNamed> currencyItems;
    private List<ViewHandlerNamed> countryItems;
    private List<ViewHandlerNamed> merchantItems;
    /**
     * Synchronized list of registered listeners; a null listener can be stored here, and
     * notifyListeners skips it.
     */
    private List<AdsFilterState.FilterListener> listeners;
    /**
     * Set and compared only by updateFilter; of the values updateFilter stores, only coinCode is
     * handed to listeners, and the others only decide whether a notification fires.
     */
    private String tradeType;
    private String coinCode;
    private String sortField;
    private static AdsFilterState instance;
    private String filterKey;
    private String searchKeyword;
    private List<Integer> merchantTagIds;
    private List<ViewHandlerNamed> merchantTagItems;
    /**
     * Country table returned by OtcCountryInfo.fromAsset(), read once when the singleton is
     * constructed and searched by findLocalCountry.
     */
    private List<OtcCountryInfo> countries = OtcCountryInfo.fromAsset();

    private AdsFilterState() {
        this.listeners = Collections.synchronizedList(new ArrayList());
    }

    public List<ViewHandlerNamed> getMerchantItems() {
        return this.merchantItems;
    }

    public List<ViewHandlerNamed> getPayMethodItems() {
        return this.payMethodItems;
    }

    public List<ViewHandlerNamed> getCurrencyItems() {
        return this.currencyItems;
    }

    public List<ViewHandlerNamed> getCountryItems() {
        return this.countryItems;
    }

    public List<ViewHandlerNamed> getMerchantTagItems() {
        return this.merchantTagItems;
    }

    public String getCoinCode() {
        return this.coinCode;
    }

    /**
     * Saves the old values first so each can be compared with the new one after all six fields
     * have been overwritten.
     */
    public void updateFilter(final String tradeType,
                             final String coinCode,
                             final String sortField,
                             final String filterKey,
                             final String searchKeyword,
                             final List<Integer> merchantTagIds,
                             final boolean forceUpdate) {
        String oldTradeType = this.tradeType;
        String oldCoinCode = this.coinCode;
        String oldSortField = this.sortField;
        String oldFilterKey = this.filterKey;
        String oldSearchKeyword = this.searchKeyword;
        List<Integer> oldMerchantTagIds = this.merchantTagIds;
        this.tradeType = tradeType;
        this.coinCode = coinCode;
        this.sortField = sortField;
        this.filterKey = filterKey;
        this.searchKeyword = searchKeyword;
        this.merchantTagIds = merchantTagIds;
        // TextUtils.equals treats two nulls as equal, so null to null is no change; forceUpdate
        // notifies even when every value is the same as before.
        if (forceUpdate || !TextUtils.equals(oldTradeType, this.tradeType) || !TextUtils.equals(oldCoinCode, this.coinCode) || !TextUtils.equals(oldSortField, this.sortField) || !TextUtils.equals(oldFilterKey, this.filterKey) || !TextUtils.equals(oldSearchKeyword, this.searchKeyword) || !ListUtils.containsSameElements(oldMerchantTagIds, this.merchantTagIds)) {
            this.notifyListeners();
        }
    }

    public void notifyListeners() {
        // The size is re-read on each pass. Each listener gets values computed from the currently
        // checked items, not the arguments passed to updateFilter.
        for (int i = 0; i < this.listeners.size(); ++i) {
            AdsFilterState.FilterListener lis = this.listeners.get(i);
            if (lis != null) {
                lis.onFilterChanged(
                        this.getCheckedMerchantType(),
                        this.getCoinCode(),
                        this.getCheckedPayMethodId(),
                        this.getCheckedCurrencyId(),
                        this.getCheckedCountryId(),
                        this.getCheckedTagIds());
            }
        }
    }

    /**
     * A listener already present is not added a second time, but it still receives an immediate
     * onFilterChanged with the current state.
     */
    public void addListener(AdsFilterState.FilterListener listener) {
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
        if (listener != null) {
            listener.onFilterChanged(
                    this.getCheckedMerchantType(),
                    this.getCoinCode(),
                    this.getCheckedPayMethodId(),
                    this.getCheckedCurrencyId(),
                    this.getCheckedCountryId(),
                    this.getCheckedTagIds());
        }
    }

    public void removeListener(AdsFilterState.FilterListener listener) {
        if (this.listeners.contains(listener)) {
            this.listeners.remove(listener);
        }
    }

    /**
     * Replaces all five lists with new objects. By default the normal merchant, the pay method
     * entry with id 0 and the country entry with ids "0" are checked. No currency is checked, and
     * the single merchant tag, id 1, is left unchecked.
     */
    public void loadCollection(AdsFilterCollection filterCollection) {
        OtcCountryInfo localCountry = this.findLocalCountry();
        this.merchantItems = new ArrayList<>();
        this.merchantItems.add(new AdsFilterItem(new AdsFilterItem.MerchantItem(this.getString(R.string.otc_screening_normal_merchant2), Merchant.NORMAL), true, null));
        this.merchantItems.add(new AdsFilterItem(new AdsFilterItem.MerchantItem(this.getString(R.string.otc_screening_super_merchant2), Merchant.SUPER), false, null));
        this.payMethodItems = new ArrayList<>();
        this.payMethodItems.add(new AdsFilterItem(new AdsFilterItem.PayMethodItem(0, this.getString(R.string.otc_screening_pay_meathod_all), -1, "", "", ""), true, null));
        // Items from the collection are appended after the leading entry, so for pay methods and
        // countries that entry stays at index 0.
        Iterator<AdsFilterItem.PayMethodItem> it = filterCollection.getPayMethodItems().iterator();
        while (it.hasNext()) {
            this.payMethodItems.add(new AdsFilterItem(it.next(), false, null));
        }

        this.currencyItems = new ArrayList<>();
        Iterator<AdsFilterItem.CurrencyItem> it2 = filterCollection.getCurrencyItems().iterator();
        while (it2.hasNext()) {
            this.currencyItems.add(new AdsFilterItem(it2.next(), false, null));
        }

        this.countryItems = new ArrayList<>();
        AdsFilterItem.CountryItem countryItem = new AdsFilterItem.CountryItem("0", "0", this.getString(R.string.otc_screening_country_all), "0", 0);
        this.countryItems.add(new AdsFilterItem(countryItem, true, null));
        Iterator<AdsFilterItem.CountryItem> it3 = filterCollection.getCountryItems().iterator();
        while (it3.hasNext()) {
            this.countryItems.add(new AdsFilterItem(it3.next(), false, null));
        }
        this.merchantTagItems = new ArrayList<>();
        this.merchantTagItems.add(new AdsFilterItem(new AdsFilterItem.MerchantTagsItem(this.getString(R.string.otc_screening_merchant_tags_landun), 1), false, null));

        // "Labuan" builds always check the first currency; others only when no locale match is found
        if ("ShuBao".equalsIgnoreCase("Labuan")) {
            if (this.currencyItems != null && this.currencyItems.size() > 0) {
                ((AdsFilterItem) this.currencyItems.get(0)).setChecked(true);
            }
        } else {
            // When no locale match checks a currency, the first currency is checked instead.
            // getCheckedCurrencyId then returns that currency's id rather than the "0" fallback.
            boolean find = this.selectCountryByLocale(localCountry);
            if (!find) {
                if (this.currencyItems != null && this.currencyItems.size() > 0) {
                    ((AdsFilterItem) this.currencyItems.get(0)).setChecked(true);
                }
            }
        }
    }

    /**
     * Checks the country item matching the given country and the currency belonging to it.
     * Returns whether a matching currency was checked.
     */
    private boolean selectCountryByLocale(OtcCountryInfo countryInfo) {
        // Example: the locale country matches the country item at index 3 with currency id "2",
        // and the currencies have ids "1" and "2". "2" is checked and "1" unchecked, so find is
        // true. Then item 3 is checked and item 0 unchecked.
        boolean find = false;
        int index = -1;
        if (countryInfo != null && countryItems != null) {
            for (int i = 0; i < countryItems.size(); i++) {
                AdsFilterItem countryItem = (AdsFilterItem) countryItems.get(i);
                AdsFilterItem.CountryItem item = (AdsFilterItem.CountryItem) countryItem.getObject();
                String currenycId = item.getCurrencyId();
                // Compares the item's country id with OtcCountryInfo.getId(); the break below
                // means only the first matching country is used.
                if (TextUtils.equals(item.getCountryId(), countryInfo.getId())) {
                    index = i;
                    for (ViewHandlerNamed currencyItem : currencyItems) {
                        AdsFilterItem currency = (AdsFilterItem) currencyItem;
                        AdsFilterItem.CurrencyItem currencyItem1 = (AdsFilterItem.CurrencyItem) currency.getObject();
                        if (TextUtils.equals(currencyItem1.getCurrencyId(), currenycId)) {
                            currency.setChecked(true);
                            find = true;
                        } else {
                            currency.setChecked(false);
                        }
                    }
                    break;
                }
            }
        }
        // The country gets checked even when no currency matched; find then stays false and
        // loadCollection checks the first currency.
        if (index > -1) {
            ((AdsFilterItem) countryItems.get(index)).setChecked(true);
            ((AdsFilterItem) countryItems.get(0)).setChecked(false);
        }
        return find;
    }

    /**
     * Compares the system locale's country code with each alpha code ignoring case, so "de"
     * matches "DE"; returns null when none match, which makes selectCountryByLocale return false.
     */
    private OtcCountryInfo findLocalCountry() {
        Locale dft = LocaleManager.getInstance().getSystemLocale();
        String localCountry = dft.getCountry();
        Iterator it = this.countries.iterator();

        while (it.hasNext()) {
            OtcCountryInfo info = (OtcCountryInfo) it.next();
            if (info.getAlpha_code().equalsIgnoreCase(localCountry)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Returns the toString of the first checked country object, or "" when nothing is checked or
     * FeatureFlags.isEmpty reports the list empty.
     */
    public String getCheckedCountryName() {
        if (!FeatureFlags.isEmpty(this.countryItems)) {
            Iterator it = this.countryItems.iterator();

            while (it.hasNext()) {
                ViewHandlerNamed item = (ViewHandlerNamed) it.next();
                if (((AdsFilterItem) item).isChecked())
                    return ((AdsFilterItem) item).getObject().toString();
            }
        }
        return "";
    }

    public String getCheckedCurrencyName() {
        if (!FeatureFlags.isEmpty(this.currencyItems)) {
            Iterator it = this.currencyItems.iterator();

            while (it.hasNext()) {
                ViewHandlerNamed item = (ViewHandlerNamed) it.next();
                if (((AdsFilterItem) item).isChecked())
                    return ((AdsFilterItem) item).getObject().toString();
            }
        }
        return "";
    }

    /**
     * Falls back to Merchant.NORMAL's value both when the list is empty and when no item in it is
     * checked.
     */
    public String getCheckedMerchantType() {
        if (!FeatureFlags.isEmpty(this.merchantItems)) {
            Iterator it = this.merchantItems.iterator();

            while (it.hasNext()) {
                ViewHandlerNamed item = (ViewHandlerNamed) it.next();
                if (((AdsFilterItem) item).isChecked())
                    return ((AdsFilterItem.MerchantItem) ((AdsFilterItem) item).getObject()).getMerchant().value;
            }
            return Merchant.NORMAL.value;
        } else {
            return Merchant.NORMAL.value;
        }
    }

    /**
     * Reads the field once into a local, so the loop keeps walking the same list even if
     * loadCollection replaces the field meanwhile. The "0" fallback equals the id that
     * loadCollection gives its leading pay method entry.
     */
    public String getCheckedPayMethodId() {
        List<ViewHandlerNamed> payMethodItems = this.payMethodItems;
        if (!FeatureFlags.isEmpty(payMethodItems)) {
            Iterator it = payMethodItems.iterator();

            while (it.hasNext()) {
                ViewHandlerNamed item = (ViewHandlerNamed) it.next();
                if (((AdsFilterItem) item).isChecked())
                    return String.valueOf(((AdsFilterItem.PayMethodItem) ((AdsFilterItem) item).getObject()).getPayMethodId());
            }
        }
        return "0";
    }

    public String getCheckedCurrencyId() {
        List<ViewHandlerNamed> currencyItems = this.currencyItems;
        if (!FeatureFlags.isEmpty(currencyItems)) {
            Iterator it = currencyItems.iterator();

            while (it.hasNext()) {
                ViewHandlerNamed item = (ViewHandlerNamed) it.next();
                if (((AdsFilterItem) item).isChecked())
                    return String.valueOf(((AdsFilterItem.CurrencyItem) ((AdsFilterItem) item).getObject()).getCurrencyId());
            }
        }
        return "0";
    }

    /**
     * Returns "0" when nothing is checked, the same country id as the leading entry that
     * loadCollection creates.
     */
    public String getCheckedCountryId() {
        List<ViewHandlerNamed> countryItems = this.countryItems;
        if (!FeatureFlags.isEmpty(countryItems)) {
            Iterator it = countryItems.iterator();
            while (it.hasNext()) {
                ViewHandlerNamed item = (ViewHandlerNamed) it.next();
                if (((AdsFilterItem) item).isChecked())
                    return String.valueOf(((AdsFilterItem.CountryItem) ((AdsFilterItem) item).getObject()).getCountryId());
            }
        }
        return "0";
    }
    /**
     * Returns null when FeatureFlags.isEmpty reports the tag list empty, but an empty list when
     * tags exist and none is checked; listeners receive either.
     */
    public List<Integer> getCheckedTagIds() {
        List<Integer> tagIds = null;
        if (!FeatureFlags.isEmpty(this.merchantTagItems)) {
            tagIds = new ArrayList<>();
            Iterator objectItem = this.merchantTagItems.iterator();

            while (objectItem.hasNext()) {
                ViewHandlerNamed item = (ViewHandlerNamed) objectItem.next();
                if (((AdsFilterItem) item).isChecked()) {
                    tagIds.add(((AdsFilterItem.MerchantTagsItem) ((AdsFilterItem) item).getObject()).getId());
                }
            }
        }
        return tagIds;
    }

    private String getString(int id) {
        return HuobiApplication.getInstance2().getString(id);
    }

    /**
     * Empties the lists in place instead of nulling them, so references already returned by the
     * getters are cleared too, and the checked getters fall back to their defaults.
     */
    public void clearItems() {
        if (!FeatureFlags.isEmpty(this.merchantItems)) {
            this.merchantItems.clear();
        }
        if (!FeatureFlags.isEmpty(this.payMethodItems)) {
            this.payMethodItems.clear();
        }
        if (!FeatureFlags.isEmpty(this.currencyItems)) {
            this.currencyItems.clear();
        }
        if (!FeatureFlags.isEmpty(this.countryItems)) {
            this.countryItems.clear();
        }
        if (!FeatureFlags.isEmpty(this.merchantTagItems)) {
            this.merchantTagItems.clear();
        }
    }

    public interface FilterListener {
        /**
         * Arguments arrive in the order produced by the getChecked methods: merchant type, coin
         * code, pay method id, currency id, country id, tag ids.
         */
        void onFilterChanged(String merchantType, String coinCode, String payMethodId, String currencyId, String countryId, List<Integer> merchantTagIds);
    }

    static {
        // Created eagerly during class initialization, so getInstance never returns null;
        // constructing it also loads the country table.
        instance = new AdsFilterState();
    }

    public static AdsFilterState getInstance() {
        return instance;
    }
}
