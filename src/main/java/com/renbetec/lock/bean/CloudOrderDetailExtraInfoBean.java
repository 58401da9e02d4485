/*
 * Serializable key and value text pair for an extra order-detail row. Both public fields are set
 * by the constructor, and the handler name points to OrderDetailExtraInfoItem.
 */
package com.renbetec.lock.bean;

import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.lock.adapter.OrderDetailExtraInfoItem;

import java.io.Serializable;

public class CloudOrderDetailExtraInfoBean implements ViewHandlerNamed, Serializable {

    public CloudOrderDetailExtraInfoBean(String key, String value){
        this.key = key ;
        this.value = value ;
    }

    public String key  ;
    public String value ;

    @Override
    public String getViewHandlerName() {
        return OrderDetailExtraInfoItem.class.getName();
    }
}
