/*
 * Serializable key and value text pair whose public fields the constructor sets; unlike the detail
 * beans, it gives no handler name.
 */
package com.renbetec.lock.bean;

import java.io.Serializable;

public class DialogMessageItem implements Serializable {
    public String key ;
    public String value ;

    public DialogMessageItem(String key , String value){
        this.key = key ;
        this.value = value ;
    }
}
