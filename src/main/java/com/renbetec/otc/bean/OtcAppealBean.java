/*
 * An order's appeal code and type, plus the cancle flag.
 */
package com.renbetec.otc.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class OtcAppealBean implements Serializable {
    private String appealCode;
    private int type;
    private boolean cancle;
}
