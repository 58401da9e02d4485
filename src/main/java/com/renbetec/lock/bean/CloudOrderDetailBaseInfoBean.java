/*
 * Serializable key and value text pair for one order-detail row. The constructor sets both public
 * fields, and the handler name points to OrderDetailBaseInfoItem as the class that displays it.
 */
package com.renbetec.lock.bean;

import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.lock.adapter.OrderDetailBaseInfoItem;

import java.io.Serializable;

public class CloudOrderDetailBaseInfoBean implements ViewHandlerNamed , Serializable {
    public CloudOrderDetailBaseInfoBean(String key, String value){
        this.key = key ;
        this.value = value ;
    }

    public String key  ;
    public String value ;

    @Override
    public String getViewHandlerName() {
        return OrderDetailBaseInfoItem.class.getName();
    }
}
