/*
 * Coin id and name; Lombok adds an all-args constructor.
 */
package com.renbetec.otc.bean;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class OtcCoin {
    private int coinId;
    private String coinName;
}
