/*
 * Five boolean permission flags with hand-written JavaBean accessors. Each flag starts false, so a
 * new instance grants nothing until its setters run. No equals or hashCode is defined, so two
 * instances compare equal only when they are the same object.
 */
package com.renbetec.cloud.kyc.bean;

import java.io.Serializable;

public class CloudKycPrivileges implements Serializable {

    private boolean legalDeposit;//法币充值
    private boolean legalWithdraw;//法币提现
    private boolean chargeCoin;//充币
    private boolean extractCoin;//提币
    private boolean otcTransaction;//OTC交易

    /**
     * The is-prefix on these getters follows the JavaBean rule for primitive boolean properties.
     */
    public boolean isLegalDeposit() {
        return legalDeposit;
    }

    public void setLegalDeposit(boolean legalDeposit) {
        this.legalDeposit = legalDeposit;
    }

    public boolean isLegalWithdraw() {
        return legalWithdraw;
    }

    public void setLegalWithdraw(boolean legalWithdraw) {
        this.legalWithdraw = legalWithdraw;
    }

    public boolean isChargeCoin() {
        return chargeCoin;
    }

    public void setChargeCoin(boolean chargeCoin) {
        this.chargeCoin = chargeCoin;
    }

    public boolean isExtractCoin() {
        return extractCoin;
    }

    public void setExtractCoin(boolean extractCoin) {
        this.extractCoin = extractCoin;
    }

    public boolean isOtcTransaction() {
        return otcTransaction;
    }

    public void setOtcTransaction(boolean otcTransaction) {
        this.otcTransaction = otcTransaction;
    }
}
