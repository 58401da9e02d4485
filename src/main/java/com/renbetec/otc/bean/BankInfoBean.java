/*
 * A payment method of an OTC order (bank, QR code, pay name and icon), with Lombok accessors.
 */
package com.renbetec.otc.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class BankInfoBean implements Serializable {
    private int bankType;
    private String bankName;
    private String bankNumber;
    private String bankAddress;
    private String userName;
    private String qrCode;
    private String payIconUrl;
    private String payName;
    private String showMemuName;
}
