package com.renbetec.cloud.kyc.bean;

import java.io.Serializable;
import java.util.List;

public class CloudPayChannelBean implements Serializable {
    private String channel;
    private String displayName;
    private String type;
    private String formCode;
    private int condition;
    private int payType;
    private List<PayMethodSetBean> payMethodSet;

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

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public int getPayChannel() {
            return payChannel;
        }

        public void setPayChannel(int payChannel) {
            this.payChannel = payChannel;
        }

        public String getPayChannelCode() {
            return payChannelCode;
        }

        public void setPayChannelCode(String payChannelCode) {
            this.payChannelCode = payChannelCode;
        }

        public String getPayChannelName() {
            return payChannelName;
        }

        public void setPayChannelName(String payChannelName) {
            this.payChannelName = payChannelName;
        }

        public String getAccountNumber() {
            return accountNumber;
        }

        public void setAccountNumber(String accountNumber) {
            this.accountNumber = accountNumber;
        }

        public String getAccountName() {
            return accountName;
        }

        public void setAccountName(String accountName) {
            this.accountName = accountName;
        }

        public String getBankCode() {
            return bankCode;
        }

        public void setBankCode(String bankCode) {
            this.bankCode = bankCode;
        }

        public String getBankName() {
            return bankName;
        }

        public void setBankName(String bankName) {
            this.bankName = bankName;
        }

        public String getBankIcon() {
            return bankIcon;
        }

        public void setBankIcon(String bankIcon) {
            this.bankIcon = bankIcon;
        }

        public String getBranchId() {
            return branchId;
        }

        public void setBranchId(String branchId) {
            this.branchId = branchId;
        }

        public String getBankCertificatesUrl() {
            return bankCertificatesUrl;
        }

        public void setBankCertificatesUrl(String bankCertificatesUrl) {
            this.bankCertificatesUrl = bankCertificatesUrl;
        }

        public String getCuil() {
            return cuil;
        }

        public void setCuil(String cuil) {
            this.cuil = cuil;
        }
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFormCode() {
        return formCode;
    }

    public void setFormCode(String formCode) {
        this.formCode = formCode;
    }

    public int getCondition() {
        return condition;
    }

    public void setCondition(int condition) {
        this.condition = condition;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public List<PayMethodSetBean> getPayMethodSet() {
        return payMethodSet;
    }

    public void setPayMethodSet(List<PayMethodSetBean> payMethodSet) {
        this.payMethodSet = payMethodSet;
    }
}
