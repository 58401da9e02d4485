/*
 * List of OTC coins with their trade, recharge and transfer flags, each coin bound as a selectable
 * item. Lombok generates the accessors.
 */
package com.renbetec.otc.bean;

import com.renbetec.baselib.adapter.ViewHandlerNamed;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class MarketCoin {
    private List<Coin> coinList;

    @Data
    public static class Coin implements Serializable, ViewHandlerNamed {
        private int coinId;
        private String shortName;
        private String appLogo;
        private boolean trade;
        private boolean recharge;
        private boolean transfer;
        /**
         * Client-only selection state; transient, so it is not serialized.
         */
        private transient boolean selected;

        /** A coin chip of the exchange / OTC transfer screen. */
        @Override
        public String getViewHandlerName() {
            // Given as a string rather than a class reference, so this bean needs no import of
            // that delegate.
            return "com.renbetec.finance.viewhandler.OtcCoinItemDelegate";
        }
    }
}
