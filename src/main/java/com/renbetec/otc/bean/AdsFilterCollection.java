/*
 * Holds the ads filter options read from JSON, with Gson mapping the country, currency, payMethod
 * and coin keys onto typed lists beside a version number.
 */
package com.renbetec.otc.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Data;

@Data
public class AdsFilterCollection {
  long version;

  @SerializedName("country")
  List<AdsFilterItem.CountryItem> countryItems;

  @SerializedName("currency")
  List<AdsFilterItem.CurrencyItem> currencyItems;

  @SerializedName("payMethod")
  List<AdsFilterItem.PayMethodItem> payMethodItems;

  @SerializedName("coin")
  private List<MarketCoin.Coin> coinList;

}
