/*
 * Checks ChainInfo's natural ordering. A chain flagged as default moves to the front, and the two
 * non-default chains stay in their input order.
 */
package com.renbetec.currencyconfig.bean;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ChainInfoTest {

    private static ChainInfo chain(String name, boolean isDefault) {
        ChainInfo info = new ChainInfo();
        info.setChain(name);
        info.setDefaultChain(isDefault);
        return info;
    }

    @Test
    public void defaultChainSortsFirstOthersKeepOrder() {
        List<ChainInfo> chains = new ArrayList<>(Arrays.asList(chain("erc20", false), chain("trc20", false), chain("omni", true)));
        // The default omni must come first; because Collections.sort is stable, the other two keep
        // erc20 before trc20.
        Collections.sort(chains);

        assertEquals("omni", chains.get(0).getChain());
        assertEquals("erc20", chains.get(1).getChain());
        assertEquals("trc20", chains.get(2).getChain());
    }
}
