package com.renbetec.currencyconfig.bean;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

/**
 * One exchange rate, named by its pair as "pre_after" (for example usd_eur: 1 usd buys rate eur).
 */
@Data
public class CurrencyRateBean implements Serializable {
    private static final long serialVersionUID = 8437201750317694283L;
    private String name;
    private BigDecimal rate;
    public transient String pre;
    public transient String after;

    /** Splits name into pre and after; a name without '_' leaves both empty. */
    public void initPreAndAfter() {
        int index = name == null ? -1 : name.indexOf('_');
        pre = index < 0 ? "" : name.substring(0, index).toLowerCase();
        after = index < 0 ? "" : name.substring(index + 1).toLowerCase();
    }

    public boolean isUsdtCny() {
        return "usdt".equals(pre) && "cny".equals(after);
    }

    public boolean isUsdPre() {
        return "usd".equals(pre);
    }

    public boolean isUsdCny() {
        return "usd".equals(pre) && "cny".equals(after);
    }
}
