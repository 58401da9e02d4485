/*
 * Serializable payment channel description whose private fields are reachable only through
 * Lombok-generated getters, setters, equals and hashCode.
 */
package com.renbetec.cloud.kyc.bean;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode
public class CloudChannelBean implements Serializable {
    private String channel;
    private String displayName;
    private String type;
    private int condition;
    private String formCode;
}
