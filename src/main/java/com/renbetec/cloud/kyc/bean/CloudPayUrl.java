/*
 * Holds a payment link with its id, type and numeric pay type, plus a nested payload of string
 * fields. Lombok generates the accessors, and both classes are Serializable.
 */
package com.renbetec.cloud.kyc.bean;

import java.io.Serializable;

import lombok.Data;
import lombok.Getter;
import lombok.Setter;

@Data
public class CloudPayUrl implements Serializable {

    private long id;
    private String payUrl;
    private PayloadBean payload;
    private String type;
    private int payType;

    @Getter
    @Setter
    public static class PayloadBean implements Serializable {

        private String amount2;
        private String checksum;
        private String detail2;
        private String info1;
        private String info2;
        private String invmerchant;
        private String ipcust2;
        private String merchant2;
        private String qrValue;
        private String ref1;
        private String ref2;
        private String respurl;
        private String shopid;
        private String timeout;
        private String url2;


    }
}
