/*
 * Serializable deposit order snapshot holding amounts as strings, remitter and beneficiary
 * accounts, timing, channel data and a payment payload; Lombok adds accessors and field-based
 * equality.
 */
package com.renbetec.cloud.kyc.bean;

import com.renbetec.utils.StringUtils;

import java.io.Serializable;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode
public class CloudDepositInfo implements Serializable {
    public long id;//订单对应Id
    public String orderCode;//订单号
    public String amount;//订单金额
    public String checkAmount;
    public int state;
    public String remittanceBankName;//汇款银行
    public String remittanceAccountName;/*汇款人账户名*/
    public String remittanceAccountId;/*汇款人账户号*/

    public String beneficiaryBankName;//收款银行
    public String beneficiaryAccountName;//收款人姓名
    public String beneficiaryAccountId;//收款人账号
    public long createAt;//创建时间
    public long timeLeft;//剩余时间
    public String currency;

    public String channel;//支付渠道
    public String displayName;
    public String payUrl;

    public String type;
    public String userEmail;
    public List<ExtraBean> extra;
    public int payType;
    /**
     * Default serialization of this object throws NotSerializableException unless the payload and
     * each extra element are serializable too.
     */
    public CloudPayUrl.PayloadBean payload;

    /**
     * Unlike the Lombok getter for beneficiaryAccountId, returns the value passed through
     * StringUtils.nullToEmpty.
     */
    public String getAccountId() {
        return StringUtils.nullToEmpty(beneficiaryAccountId);
    }
}
