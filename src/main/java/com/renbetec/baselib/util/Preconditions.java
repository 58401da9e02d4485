package com.renbetec.baselib.util;

/**
 * Argument and state checks that throw at once when a condition fails.
 */
public class Preconditions {

    public static void check(boolean condition, String message) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }

    public static void checkArgument(boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException();
        }
    }
}
