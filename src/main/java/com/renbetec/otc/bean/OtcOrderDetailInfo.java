/*
 * Everything the OTC order detail screen shows: order, counterpart, fee, appeal, payment methods
 * and a lock flag.
 */
package com.renbetec.otc.bean;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class OtcOrderDetailInfo implements Serializable {
    private OtcOrderBean otcOrder;
    private OtherInfoBean otherInfo;
    private OtcOrderFee orderFee;
    private OtcAppealBean otcAppeal;
    private List<BankInfoBean> bankInfo;
    private boolean isSoonLock;

    /**
     * Explicit getter with a doubled "is" prefix; it returns the same isSoonLock flag.
     */
    public boolean isIsSoonLock() {
        return isSoonLock;
    }
}
