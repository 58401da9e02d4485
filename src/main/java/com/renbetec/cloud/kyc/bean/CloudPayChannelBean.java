/*
 * Holds one payment channel and its list of pay method entries. Lombok's @Data generates getters,
 * setters, equals, hashCode and toString for both classes, and both are Serializable.
 */
package com.renbetec.cloud.kyc.bean;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class CloudPayChannelBean implements Serializable {
    private String channel;
    private String displayName;
    private String type;
    private String formCode;
    private int condition;
    private int payType;
    /**
     * Stays null until it is set. The list's element type is Serializable, so the whole bean can
     * be serialized.
     */
    private List<PayMethodSetBean> payMethodSet;

    /**
     * Carries the same fields as CloudPayMethodBean but has none of its masking or formatting
     * logic.
     */
    @Data
    public static class PayMethodSetBean implements Serializable {
        private long id;
        private int payChannel;
        private String payChannelCode;
        private String payChannelName;
        private String accountNumber;
        private String accountName;
        private String bankCode;
        private String bankName;
        private String bankIcon;
        private String branchId;
        private String bankCertificatesUrl;
        private String cuil;
    }
}
