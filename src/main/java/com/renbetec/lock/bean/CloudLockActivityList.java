/*
 * Serializable page of lock-cabin entries, holding current and total counts plus the entry list,
 * with Lombok-generated accessors.
 */
package com.renbetec.lock.bean;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class CloudLockActivityList implements Serializable {
    private int current ;
    private int total ;
    private List<CloudLockCabinBean> list  ;
}
