/*
 * Serializable result holding a quota amount, an order id and two flags.
 */
package com.renbetec.trade.prime.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class PrimeResult implements Serializable{
    private static final long serialVersionUID = -3008641217156008554L;
    private String quotaAmount;
    private String orderId;
    /**
     * Lombok drops the is prefix from boolean fields, giving isLucky() and setLucky().
     */
    private boolean isLucky;
    private boolean isFinished;
}
