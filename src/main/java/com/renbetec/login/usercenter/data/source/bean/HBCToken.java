package com.renbetec.login.usercenter.data.source.bean;

/**
 * A token bought with the login ticket; the token field comes from TokenInfo.
 */
public class HBCToken extends TokenInfo {
}
