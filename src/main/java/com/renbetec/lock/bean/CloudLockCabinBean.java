/*
 * Serializable record of one lock-cabin offer. Lombok generates getters, setters, equals, hashCode
 * and toString for every field. The record also names the list item class that displays it.
 * Limits, rates and amounts are held as text, while the times are longs.
 */
package com.renbetec.lock.bean;

import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.lock.adapter.CloudLockCabinItem;

import java.io.Serializable;

import lombok.Data;

@Data
public class CloudLockCabinBean implements ViewHandlerNamed, Serializable {
    private int activityCode ;
    private int activityId ;
    private int contentId ;
    private String currency ;
    private String describe ;
    private String exchangeCode ;
    private long expirationTime ;
    private String icon ;
    private int id ;
    private String leftover ;
    private int lockDays ;
    private String maxPerUser ;
    private String maxRate ;
    private String minPerUser ;
    private String minRate ;
    private String name ;
    private String returnCurrency ;
    private long revenueEndTime ;
    private long revenueStartTime ;
    private String status ;
    private long subscribeEndTime ;
    private long subscribeStartTime ;
    private long systemTime ;
    private String tag ;
    private String totalLimit ;
    private String type ;

    /**
     * Returns the fully qualified name of CloudLockCabinItem, so each offer is paired with that
     * item class by name rather than by an instance of it.
     */
    @Override
    public String getViewHandlerName() {
        return CloudLockCabinItem.class.getName() ;
    }
}
