package com.renbetec.login.bean;

/**
 * Answer bean of UserService; no field is read.
 */
public class UnReadInfo {
}
