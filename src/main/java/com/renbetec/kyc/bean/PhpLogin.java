package com.renbetec.kyc.bean;

import com.renbetec.login.usercenter.data.source.bean.TokenInfo;

/**
 * The token of the secondary host, bought with a login ticket.
 */
public class PhpLogin extends TokenInfo {
}
