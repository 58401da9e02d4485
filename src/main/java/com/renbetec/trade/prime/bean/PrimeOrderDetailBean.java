/*
 * Serializable record of one order; Lombok's @Data generates the accessors, equals, hashCode and
 * toString, and amounts and price are held as strings.
 */
package com.renbetec.trade.prime.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class PrimeOrderDetailBean implements Serializable {
    /**
     * Known values for state; the setter does not check that state holds one of them.
     */
    public static final String ALLOCATED = "allocated";
    public static final String FINISHED = "finished";
    public static final String SUBMITTED = "submitted";
    public static final String SUBMITTING = "submitting";
    private int id;
    private String symbolCode;
    private String state;
    private String amount;
    private String quotaAmount;
    private String price;
    private String filledCashAmount;
    private long createdAt;
}
