package com.renbetec.trade.prime.bean;

import java.math.BigDecimal;

import lombok.Data;

/**
 * The user's prime purchase limit.
 */
@Data
public class PrimeLimitBean {
    private BigDecimal limit;
}
