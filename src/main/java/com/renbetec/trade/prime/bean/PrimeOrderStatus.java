/*
 * Links numeric result codes to named statuses.
 */
package com.renbetec.trade.prime.bean;

public enum PrimeOrderStatus {
    TokenError(10001),
    OverTime(11007);

    int code;

    PrimeOrderStatus(int code) {
        this.code = code;
    }

    /**
     * Scans all constants in order; valeOF(11007) returns OverTime, and any unlisted code returns
     * null.
     */
    public static PrimeOrderStatus valeOF(int code) {
        for (PrimeOrderStatus status : PrimeOrderStatus.values()) {
            if (status.code == code) {
                return status;
            }
        }
        return null;
    }
}
