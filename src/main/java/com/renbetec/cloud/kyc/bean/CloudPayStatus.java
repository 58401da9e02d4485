/*
 * Pairs a record id with an integer state, and Lombok generates the accessors.
 */
package com.renbetec.cloud.kyc.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class CloudPayStatus implements Serializable {
    private long id;
    private int state;
}
