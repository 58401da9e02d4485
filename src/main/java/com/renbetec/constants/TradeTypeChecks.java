/*
 * Predicates that compare an int trade type with one fixed number each, the number that the method
 * name spells out; for example, isTypeEight(8) is true and isTypeEight(3) is false.
 */
package com.renbetec.constants;

public class TradeTypeChecks {

    public static boolean isTypeOne(int type) {
        return type == 1;
    }

    public static boolean isTypeTwo(int type) {
        return type == 2;
    }

    public static boolean isTypeThree(int type) {
        return type == 3;
    }

    public static boolean isTypeEight(int type) {
        return type == 8;
    }

    public static boolean isTypeTwelve(int type) {
        return type == 12;
    }

    public static boolean isTypeEleven(int type) {
        return type == 11;
    }
}
