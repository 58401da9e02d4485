/*
 * Serializable name and id pair; Lombok generates accessors, equals and hashCode.
 */
package com.renbetec.cloud.kyc.bean;

import java.io.Serializable;

import lombok.Data;

/**
 * 级联 bean
 *
 */
@Data
public class CascadeBean implements Serializable {

    String name;
    String id;

}
