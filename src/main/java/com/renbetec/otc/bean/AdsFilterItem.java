/*
 * Defines the selectable rows of an ads filter and the data types they can wrap. An AdsFilterItem
 * pairs any data object with a checked flag and a change listener, and names AdsFilterItemBinder
 * as its view handler, while PayMethodItem names AdsPayMethodDelegate instead. The nested types
 * carry country, currency, payment method, merchant tag and merchant data. Each nested type
 * overrides toString to supply its display text. Lombok's @Data supplies accessors, equals and
 * hashCode, and leaves these hand-written toString methods in place.
 */
package com.renbetec.otc.bean;

import android.util.Pair;
import android.widget.CompoundButton;

import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.baselib.util.LocaleManager;
import com.renbetec.otc.adapter.AdsFilterItemBinder;
import com.renbetec.otc.adapter.AdsPayMethodDelegate;
import com.renbetec.utils.StringUtils;

import java.io.Serializable;

import lombok.Data;

@Data
public class AdsFilterItem implements ViewHandlerNamed, Serializable {
  private static final long serialVersionUID = -3662038134679830798L;
  private Object object; // 数据Item
  private boolean checked; // 是否选中
  private CompoundButton.OnCheckedChangeListener checkedChangeListener;

  public AdsFilterItem() {
  }

  public AdsFilterItem(Object object, boolean checked, CompoundButton.OnCheckedChangeListener checkedChangeListener) {
    this.object = object;
    this.checked = checked;
    this.checkedChangeListener = checkedChangeListener;
  }

  @Override
  public String getViewHandlerName() {
    // Returns the binder's fully qualified class name as the handler key, so every plain filter
    // row resolves to AdsFilterItemBinder whatever object it wraps.
    return AdsFilterItemBinder.class.getName();
  }

  @Data
  public static class CurrencyItem implements Serializable {
    private static final long serialVersionUID = -2234056015135051185L;
    private String currencyId;
    private String name;
    private String nameShort;
    /**
     * Defaults to an empty string, so an instance built with the no-argument constructor reports
     * "" rather than null; the four-argument constructor overwrites it with whatever is passed,
     * null included.
     */
    private String symbol = "";

    public CurrencyItem() {
    }

    public CurrencyItem(String currencyId, String name, String nameShort, String symbol) {
      this.currencyId = currencyId;
      this.name = name;
      this.nameShort = nameShort;
      this.symbol = symbol;
    }

    @Override
    public String toString() {
      // In a Chinese locale both names are shown, e.g. name "Euro" and nameShort "EUR" give
      // "Euro(EUR)", while any other locale gives just "EUR"; a null part prints as "null" through
      // String.format.
      if (LocaleManager.getInstance().isChinese()) {
        return String.format("%s(%s)", name, nameShort);
      }

      return nameShort;
    }
  }

  @Data
  public static class CountryItem implements Serializable {
    private static final long serialVersionUID = -2349711376402721500L;
    private String countryId;
    private String code;
    private String name;
    private String currencyId;
    private int isForceAuth;// 是否强制认证

    public CountryItem() {
    }

    public CountryItem(String countryId, String code, String name, String currencyId, int isForceAuth) {
      this.countryId = countryId;
      this.code = code;
      this.name = name;
      this.currencyId = currencyId;
      this.isForceAuth = isForceAuth;
    }

    @Override
    public String toString() {
      return this.name;
    }
  }

  @Data
  public static class PayMethodItem implements ViewHandlerNamed, Serializable {
    private static final long serialVersionUID = 4078953778265754771L;
    private int payMethodId;
    private String name;
    private int template;
    private String bankImage;
    private String bankImageActive;
    private String bankImageInactive;

    public PayMethodItem() {
    }

    public PayMethodItem(int payMethodId, String name, int template, String bankImage, String bankImageActive, String bankImageInactive) {
      this.payMethodId = payMethodId;
      this.name = name;
      this.template = template;
      this.bankImage = bankImage;
      this.bankImageActive = bankImageActive;
      this.bankImageInactive = bankImageInactive;
    }

    @Override
    public String toString() {
      // Gives just the name, so the text form carries no id, template or image fields.
      return this.name;
    }

    @Override
    public String getViewHandlerName() {
      // Overrides the outer class's choice, so a payment method row is drawn by
      // AdsPayMethodDelegate rather than AdsFilterItemBinder.
      return AdsPayMethodDelegate.class.getName();
    }

    /**
     * Pairs this method's display name with the payItem's formatted bank number; payItem must not
     * be null because its getter is called on every path.
     */
    public Pair<String, String> getBankName(BankInfoBean payItem) {
      // Ids 1 and 11 format the number as a bank card, and every other id formats it as an account
      // number; the first half of the pair is the same in both branches.
      switch (payMethodId) {
        case 1:
        case 11:
          return Pair.create(getName(), StringUtils.formatBankCardNumber(payItem.getBankNumber()));
        default:
          return Pair.create(getName(), StringUtils.formatAccountNumber(payItem.getBankNumber()));
      }
    }
  }

  @Data
  public static class MerchantTagsItem implements Serializable {
    private static final long serialVersionUID = 663816779869030848L;
    private String name; // 显示的名字
    private int id;
    public MerchantTagsItem() {
    }

    public MerchantTagsItem(String name, int id) {
      this.name = name;
      this.id = id;
    }

    @Override
    public String toString() {
      return this.name;
    }
  }

  @Data
  public static class MerchantItem implements Serializable {
    private static final long serialVersionUID = -5268763324132859815L;
    private String title;
    private Merchant merchant;

    public MerchantItem() {
    }

    public MerchantItem(String title, Merchant merchant) {
      this.title = title;
      this.merchant = merchant;
    }

    @Override
    public String toString() {
      // Shows the title, not anything from the wrapped merchant, when the item is rendered as
      // text.
      return this.title;
    }
  }
}
