/*
 * Wraps one order bean as a list row whose view handler is named by the binder class.
 */
package com.renbetec.otc.bean;

import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.otc.adapter.OtcOrderListBinder;

import lombok.Data;

@Data
public class OtcOrderList implements ViewHandlerNamed {

    private OtcOrderBean otcOrderBean;
    //unreadCount不参与Equals运算
    private transient long unreadCount;

    @Override
    public String getViewHandlerName() {
        // Returns the binder's fully qualified class name.
        return OtcOrderListBinder.class.getName();
    }
}
