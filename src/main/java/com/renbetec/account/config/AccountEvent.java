package com.renbetec.account.config;

/**
 * Posted when the account shown may have changed (a tab was opened after login).
 */
public class AccountEvent {
}
