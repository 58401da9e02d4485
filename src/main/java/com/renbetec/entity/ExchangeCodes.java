package com.renbetec.entity;

import java.io.Serializable;

/**
 * An exchange a market can be shown for: its code and display name.
 */
public class ExchangeCodes implements Serializable {

    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
