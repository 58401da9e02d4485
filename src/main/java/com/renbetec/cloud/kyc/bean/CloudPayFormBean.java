/*
 * Pairs a payment form's code fields with a list of CloudBankBean entries, and Lombok generates
 * the accessors.
 */
package com.renbetec.cloud.kyc.bean;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class CloudPayFormBean implements Serializable {
    private String code;
    private String name;
    private String formCode;
    private List<CloudBankBean> bankList;
}
