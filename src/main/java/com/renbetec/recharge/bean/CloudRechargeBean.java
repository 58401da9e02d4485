/*
 * Holds one recharge project row from the list endpoint: its time window, participation counts,
 * display name and icon. getViewHandlerName ties each row to CloudRechargeAdapter for rendering.
 */
package com.renbetec.recharge.bean;

import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.recharge.adapter.CloudRechargeAdapter;

import java.io.Serializable;

import lombok.Data;

@Data
public class CloudRechargeBean implements ViewHandlerNamed, Serializable {
    private long beginAt;
    private String currencyCode; // 需要充值的项目币种
    private long currentTime;
    private int currentUserCount; // 当前参与数目
    private long endAt;
    private String fullName;
    private String iconUrl;
    private int targetUserCount; // 充值目标人数

    @Override
    public String getViewHandlerName() {
        return CloudRechargeAdapter.class.getName();
    }
}
