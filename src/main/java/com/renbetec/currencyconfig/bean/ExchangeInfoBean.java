/*
 * Serializable holder of one margin flag; Lombok @Data generates its accessors.
 */
package com.renbetec.currencyconfig.bean;

import lombok.Data;

import java.io.Serializable;

@Data
public class ExchangeInfoBean implements Serializable {
    public boolean isMarginEnable;
}
