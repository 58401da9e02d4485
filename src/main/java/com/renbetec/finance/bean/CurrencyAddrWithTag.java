package com.renbetec.finance.bean;

import lombok.Data;

/**
 * A deposit address with the tag (memo) the chain needs.
 */
@Data
public class CurrencyAddrWithTag {
    private String address;
    private String tag;
}
