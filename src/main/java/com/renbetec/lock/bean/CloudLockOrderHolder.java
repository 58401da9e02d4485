/*
 * Wraps one CloudLockOrder in a public, mutable field that the constructor sets.
 */
package com.renbetec.lock.bean;

public class CloudLockOrderHolder {
    public CloudLockOrder order ;

    public CloudLockOrderHolder(CloudLockOrder order){
        this.order = order ;
    }
}
