package com.renbetec.trade.prime.ui;

/**
 * Countdown of a prime period (PrimeTradeInfoBean states: 1 to the start, 2 to the end of the
 * sale, 3 to the open of trading).
 */
public interface PrimeCountDownCallback extends CountDownCallback {
}
