/*
 * Holds the intent action string that signals a token error.
 */
package com.renbetec.baselib.constants;

public class ActionConstants {

    public static final String TOKEN_ERROR_ACTION = "com.renbetec.action.TOKEN_ERROR";
}
