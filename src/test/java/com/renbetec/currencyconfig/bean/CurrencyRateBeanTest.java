/*
 * Checks that CurrencyRateBean splits a pair name such as USD_EUR into a lowercase after part and
 * sets its kind flags, whether the name is upper or lower case.
 */
package com.renbetec.currencyconfig.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CurrencyRateBeanTest {

    private static CurrencyRateBean rate(String name) {
        CurrencyRateBean bean = new CurrencyRateBean();
        bean.setName(name);
        // The split happens here, so this call must follow setName.
        bean.initPreAndAfter();
        return bean;
    }

    @Test
    public void pairNameGivesTheRateKeyAndKind() {
        CurrencyRateBean usdEur = rate("USD_EUR");
        assertEquals("eur", usdEur.after);
        assertTrue(usdEur.isUsdPre());
        assertFalse(usdEur.isUsdCny());

        assertTrue(rate("usdt_cny").isUsdtCny());
        assertTrue(rate("usd_cny").isUsdCny());
        assertFalse(rate("eur_usd").isUsdPre());
    }
}
