/*
 * Serializable bank entry carrying name, code, icon and channel names as strings, with Lombok
 * accessors and field-based equality.
 */
package com.renbetec.cloud.kyc.bean;

import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.login.presenter.LoginViewHandler;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode
@Data
public class CloudBankBean implements ViewHandlerNamed, Serializable {
    public String bankName;
    public String bankCode;

    public String bankIcon;

    public String channelNames;

    /**
     * Same for every instance: the LoginViewHandler class name.
     */
    @Override
    public String getViewHandlerName() {
        return LoginViewHandler.class.getName();
    }
}
