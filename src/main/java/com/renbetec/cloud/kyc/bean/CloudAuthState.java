/*
 * Lighter authentication status holding only the level and the type, checked against
 * CloudAuthBean's constants.
 */
package com.renbetec.cloud.kyc.bean;

import java.io.Serializable;

import lombok.Data;

/**
 * 身份认证状态信息 bean
 *
 */
@Data
public class CloudAuthState implements Serializable {
    public static final int AUTH_LEVEL_1 = 1;

    private int authLevel;
    private int authType;

    // 判断是否已经通过认证
    public boolean isAuthPassed(){
        // Unlike CloudAuthBean, any non-organization type, including 0, falls through to the
        // individual rule.
        if (authType == CloudAuthBean.AUTH_TYPE_ORGANIZATION){
            return authLevel == CloudAuthBean.AUTH_LEVEL_1;
        }
        else{
            return authLevel > CloudAuthBean.AUTH_LEVEL_1;
        }
    }

    // 判断是否已经通过新版认证
    public boolean isAuthNewPassed(){
        return authLevel > CloudAuthBean.AUTH_LEVEL_0;
    }
}
