/*
 * Serializable Lombok bean for one receiving method: bank type and name, number, holder name and
 * the shown flag. Its view handler name is UserPayMethodDelegate's class name, which ties each row
 * to that delegate.
 */
package com.renbetec.otc.bean;

import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.otc.adapter.UserPayMethodDelegate;

import java.io.Serializable;

import lombok.Data;

/**
 * One of the user's OTC receiving methods; isShow 1 open, 0 closed.
 */
@Data
public class UserPayMethodBean implements ViewHandlerNamed, Serializable {
    private long id;
    private int bankType;
    private String bankName;
    private String bankNumber;
    private String userName;
    private int isShow;

    @Override
    public String getViewHandlerName() {
        return UserPayMethodDelegate.class.getName();
    }
}
