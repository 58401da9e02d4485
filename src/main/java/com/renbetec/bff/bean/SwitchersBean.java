/*
 * Switch flags from the switches reply; the field names line up with the selection in
 * querySwitchers.
 */
package com.renbetec.bff.bean;

import java.io.Serializable;

import lombok.Data;

/**
 * 各种开关的响应数据
 */
@Data
public class SwitchersBean implements Serializable {
    private SwitchersItem switches;

    @Data
    public static class SwitchersItem implements Serializable {
        private boolean cardNeedsAudit;
        private boolean readThroughAgreement;
        private boolean AMLObserve;
        private RechargePromotion rechargePromotion;
    }

    @Data
    public static class RechargePromotion implements Serializable {
        boolean enabled;
        String ruleURL;
        String applyURL;
    }
}
