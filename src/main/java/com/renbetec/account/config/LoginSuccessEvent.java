package com.renbetec.account.config;

/**
 * Posted once a login succeeded and its state is stored.
 */
public class LoginSuccessEvent {
}
