package com.renbetec.cloud.kyc.bean;

import java.io.Serializable;

public class CloudPayUrl implements Serializable {

    private long id;
    private String payUrl;
    /**
     * PayloadBean must stay Serializable, or serializing a CloudPayUrl with a payload set fails.
     */
    private PayloadBean payload;
    private String type;
    private int payType;

    /**
     * Only getters and setters here, so PayloadBean compares by identity, unlike the outer class.
     */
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

        public String getAmount2() {
            return amount2;
        }

        public void setAmount2(String amount2) {
            this.amount2 = amount2;
        }

        public String getChecksum() {
            return checksum;
        }

        public String getDetail2() {
            return detail2;
        }

        public String getInfo1() {
            return info1;
        }

        public String getInfo2() {
            return info2;
        }

        public String getInvmerchant() {
            return invmerchant;
        }

        public String getIpcust2() {
            return ipcust2;
        }

        public String getMerchant2() {
            return merchant2;
        }

        public String getQrValue() {
            return qrValue;
        }

        public String getRef1() {
            return ref1;
        }

        public String getRef2() {
            return ref2;
        }

        public String getRespurl() {
            return respurl;
        }

        public String getShopid() {
            return shopid;
        }

        public String getTimeout() {
            return timeout;
        }

        public String getUrl2() {
            return url2;
        }
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPayUrl() {
        return payUrl;
    }

    public void setPayUrl(String payUrl) {
        this.payUrl = payUrl;
    }

    public PayloadBean getPayload() {
        return payload;
    }

    public void setPayload(PayloadBean payload) {
        this.payload = payload;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }
}
