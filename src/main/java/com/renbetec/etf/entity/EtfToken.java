/*
 * Serializable holder for a single token string, with Lombok-generated accessors, equals and
 * hashCode.
 */
package com.renbetec.etf.entity;

import java.io.Serializable;

import lombok.Data;

@Data
public class EtfToken implements Serializable {
    private static final long serialVersionUID = 348586453157941959L;
    private String token;
}
