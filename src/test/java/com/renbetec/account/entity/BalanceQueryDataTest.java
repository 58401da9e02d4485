/*
 * Parses a balance list with Gson and checks the lookups. The currency matches whatever its case,
 * the type picks the entry, and a missing entry or an object built without a list gives the string
 * "0".
 */
package com.renbetec.account.entity;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.Test;

public class BalanceQueryDataTest {

    @Test
    public void balanceIsLookedUpByCurrencyAndType() {
        BalanceQueryData data = new Gson().fromJson("{\"list\":[{\"currency\":\"HBPOINT\",\"type\":\"trade\",\"balance\":\"12.5\"},"
                + "{\"currency\":\"hbpoint\",\"type\":\"frozen\",\"balance\":\"3\"}]}", BalanceQueryData.class);

        // getAvailableBalance reads the "trade" entry, so "HBPOINT" in the JSON matches the
        // lower-case query.
        assertEquals("12.5", data.getAvailableBalance("hbpoint"));
        assertEquals("3", data.getBalance("hbpoint", "frozen"));
        assertEquals("0", data.getBalance("usdt", "trade"));
        assertEquals("0", new BalanceQueryData().getAvailableBalance("hbpoint"));
    }
}
