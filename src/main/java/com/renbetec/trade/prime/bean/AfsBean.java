/*
 * Serializable Lombok @Data holder of an integer platform and a session string.
 */
package com.renbetec.trade.prime.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class AfsBean implements Serializable {
    private int platform;
    private String session;
}
