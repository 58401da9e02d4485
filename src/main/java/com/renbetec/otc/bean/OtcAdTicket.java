/*
 * Ticket, price and fee rate for an OTC ad, and whether a password is needed.
 */
package com.renbetec.otc.bean;

import lombok.Data;

@Data
public class OtcAdTicket {
    private String ticket;
    private double price;
    private double feeRate;
    private boolean needPassword;
}
