/*
 * A Serializable Lombok bean pairing a name and value with an integer copy field.
 */
package com.renbetec.cloud.kyc.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class ExtraBean implements Serializable {
    String name;
    String value;
    int copy;
}
