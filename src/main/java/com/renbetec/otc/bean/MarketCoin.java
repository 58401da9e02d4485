package com.renbetec.otc.bean;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class MarketCoin {
    private List<Coin> coinList;

    @Data
    public static class Coin implements Serializable {
        private int coinId;
        private String shortName;
        private String appLogo;
        private boolean trade;
        private boolean recharge;
        private boolean transfer;
        private transient boolean selected;
    }
}
