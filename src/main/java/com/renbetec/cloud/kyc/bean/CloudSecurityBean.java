/*
 * Groups an auth state, a security strategy set, pay methods and KYC privileges into one
 * Serializable Lombok bean.
 */
package com.renbetec.cloud.kyc.bean;

import com.renbetec.login.usercenter.data.source.bean.SecurityStrategySet;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class CloudSecurityBean implements Serializable {
    CloudAuthState cloudAuthState;
    SecurityStrategySet strategySet;
    List<CloudPayMethodBean> methodBeanList;
    CloudKycPrivileges mKycPrivileges;
    boolean twoStrategy = false; // 是否需要双重验证

}
