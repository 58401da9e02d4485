package com.renbetec.account.entity;

import java.util.List;

/**
 * The balance lines of one account; list stays null on an instance made locally.
 */
public class BalanceQueryData {
    private List<SubaccountQueryData> list;

    /**
     * The amount of the line with this currency and type, "0" when there is none.
     */
    public String getBalance(String currency, String type) {
        if (list != null) {
            for (SubaccountQueryData data : list) {
                if (currency.equalsIgnoreCase(data.getCurrency()) && type.equals(data.getType())) {
                    return data.getBalance();
                }
            }
        }
        return "0";
    }

    public String getAvailableBalance(String currency) {
        return getBalance(currency, "trade");
    }

    public List<SubaccountQueryData> getList() {
        return list;
    }
}
