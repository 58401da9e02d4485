/*
 * Holds a shared minimum amount of 0.001, built from a string so the BigDecimal is exactly that
 * decimal value.
 */
package com.renbetec.constants;

import java.math.BigDecimal;

public class MinimumAmountConstants {

    public static final BigDecimal MIN_AMOUNT = new BigDecimal("0.001");
}
