/*
 * Bundles the security strategy set, the security info and the user record of a login into one
 * mutable holder. Nothing here carries a Gson annotation. Each part is null until its setter is
 * called.
 */
package com.renbetec.login.usercenter.data.source.bean;

import com.renbetec.otc.bean.UserVO;

public class LoginUserData {


    private SecurityStrategySet strategySet;

    private UserSecurityInfoData securityInfo;

    private UserVO userVo;

    /**
     * The accessors are named SecurityStrategySet, while the field itself is strategySet.
     */
    public SecurityStrategySet getSecurityStrategySet() {
        return strategySet;
    }

    public void setSecurityStrategySet(SecurityStrategySet securityStrategySet) {
        this.strategySet = securityStrategySet;
    }

    public UserSecurityInfoData getSecurityInfo() {
        return securityInfo;
    }

    public void setSecurityInfo(UserSecurityInfoData securityInfo) {
        this.securityInfo = securityInfo;
    }

    public UserVO getUserVo() {
        return userVo;
    }

    public void setUserVo(UserVO userVo) {
        this.userVo = userVo;
    }
}
