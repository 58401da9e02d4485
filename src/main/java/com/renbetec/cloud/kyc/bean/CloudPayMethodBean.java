package com.renbetec.cloud.kyc.bean;

import android.text.TextUtils;

import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.cloud.kyc.adapter.PayMethodAdapter;
import com.renbetec.utils.StringUtils;

import java.io.Serializable;

import lombok.Data;

@Data
public class CloudPayMethodBean implements ViewHandlerNamed, Serializable, Comparable<CloudPayMethodBean> {
    public long id;
    public int payChannel;
    public String payChannelCode;
    public String payChannelName;
    public String accountNumber;
    public String accountName;
    public String bankCode;
    public String bankName;
    public String bankIcon;
    public String cuil;
    public String bankCertificatesUrl;
    public String branchId;

    // Bank name followed by the last four digits of the account number.
    public String getDescription() {
        String maskNumber;
        // Numbers of four characters or fewer are shown whole. For example, "12345678" gives
        // "5678".
        if (!TextUtils.isEmpty(accountNumber) && accountNumber.length() > 4) {
            maskNumber = accountNumber.substring(accountNumber.length() - 4);
        } else {
            maskNumber = accountNumber;
        }
        return bankName + " " + maskNumber;
    }

    /**
     * Replaces the Lombok getter, so every caller gets StringUtils.mask output, never the raw
     * number.
     */
    public String getAccountNumber() {
        return StringUtils.formatAccountNumber(accountNumber);
    }

    @Override
    public String getViewHandlerName() {
        return PayMethodAdapter.class.getName();
    }

    @Override
    public int compareTo(CloudPayMethodBean cloudPayMethodBean) {
        // Returns 0 only when both values match ignoring case: the two raw account numbers,
        // and the two bank codes. Otherwise it always returns -1.
        if ((accountNumber == null ? cloudPayMethodBean.accountNumber == null : accountNumber.equalsIgnoreCase(cloudPayMethodBean.accountNumber)) && bankCode.equalsIgnoreCase(cloudPayMethodBean.getBankCode())) {
            return 0;
        }
        return -1;
    }
}
