/*
 * Serializable pair of a double amount and a currency string, with Lombok-generated accessors.
 */
package com.renbetec.lock.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class CloudLockOrderAsset implements Serializable {
    private double amount ;
    private String currency ;
}
