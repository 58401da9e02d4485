/*
 * Serializable Lombok bean holding the counterparty's uid, user name and merchant level.
 */
package com.renbetec.otc.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class OtherInfoBean implements Serializable {
    private long uid;
    private String userName;
    private int merchantLevel;
}
