/*
 * Mutable holder that gathers what one withdrawal flow reads: the currency, the user's security
 * info and strategy set, PreWithdrawData fees and limits, the chain list, inner withdrawal
 * addresses, plus an address and an available amount. Every setter stores the reference it
 * receives, so lists passed in stay shared with the caller, and every field starts null until set.
 */
package com.renbetec.finance.bean;

import com.renbetec.currencyconfig.bean.ChainInfo;
import com.renbetec.currencyconfig.bean.CurrencyBean;
import com.renbetec.login.usercenter.data.source.bean.SecurityStrategySet;
import com.renbetec.login.usercenter.data.source.bean.UserSecurityInfoData;

import java.util.List;

public class WithdrawData {
    private String title;
    private CurrencyBean currency;
    private UserSecurityInfoData userSecurityInfo;
    private SecurityStrategySet securityStrategySet;
    /**
     * Carries the Gson-bound fee and limit values defined in PreWithdrawData.
     */
    private PreWithdrawData preWithdrawData;
    /**
     * Null until setChainInfos runs, so readers must treat null apart from an empty list.
     */
    private List<ChainInfo> chainInfos;
    private List<InnerWithdrawAddressBean> innerWithdrawAddresses;

    /**
     * Plain string destination; nothing here checks its format.
     */
    private String address;
    /**
     * Kept as a string, like the amounts in PreWithdrawData, rather than parsed into a number.
     */
    private String available;

    public String getAvailable() {
        return available;
    }

    public void setAvailable(String available) {
        this.available = available;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public CurrencyBean getCurrency() {
        return currency;
    }

    public void setCurrency(CurrencyBean currency) {
        this.currency = currency;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setUserSecurityInfo(UserSecurityInfoData userSecurityInfo) {
        this.userSecurityInfo = userSecurityInfo;
    }

    public UserSecurityInfoData getUserSecurityInfo() {
        return userSecurityInfo;
    }

    public void setSecurityStrategySet(SecurityStrategySet securityStrategySet) {
        this.securityStrategySet = securityStrategySet;
    }

    public SecurityStrategySet getSecurityStrategySet() {
        return securityStrategySet;
    }

    public PreWithdrawData getPreWithdrawData() {
        return preWithdrawData;
    }

    public void setPreWithdrawData(PreWithdrawData preWithdrawData) {
        this.preWithdrawData = preWithdrawData;
    }

    public List<ChainInfo> getChainInfos() {
        return chainInfos;
    }

    public void setChainInfos(List<ChainInfo> chainInfos) {
        this.chainInfos = chainInfos;
    }

    public List<InnerWithdrawAddressBean> getInnerWithdrawAddresses() {
        return innerWithdrawAddresses;
    }

    public void setInnerWithdrawAddresses(List<InnerWithdrawAddressBean> innerWithdrawAddresses) {
        this.innerWithdrawAddresses = innerWithdrawAddresses;
    }
}
