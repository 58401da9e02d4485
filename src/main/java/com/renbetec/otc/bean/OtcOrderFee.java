/*
 * Serializable Lombok pair of strings: a coin fee and its name.
 */
package com.renbetec.otc.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class OtcOrderFee implements Serializable {
    private String coinFee;
    private String coinFeeName;
}
