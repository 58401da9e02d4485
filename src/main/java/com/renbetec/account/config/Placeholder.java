/*
 * Declares an empty public class with no fields or behaviour.
 */
package com.renbetec.account.config;

public class Placeholder {
}
