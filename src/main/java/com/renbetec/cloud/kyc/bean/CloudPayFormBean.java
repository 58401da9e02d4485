package com.renbetec.cloud.kyc.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable, so each CloudBankBean in bankList must also be serializable.
 */
public class CloudPayFormBean implements Serializable {
    private String code;
    private String name;
    private String formCode;
    private List<CloudBankBean> bankList;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFormCode() {
        return formCode;
    }

    public void setFormCode(String formCode) {
        this.formCode = formCode;
    }

    public List<CloudBankBean> getBankList() {
        return bankList;
    }

    public void setBankList(List<CloudBankBean> bankList) {
        this.bankList = bankList;
    }
}
