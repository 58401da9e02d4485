/*
 * Serializable record of one lock order, with hand-written getters and setters for each field and
 * a toString that prints every field. Ids, day counts and times are stored as long, while the
 * amount and rates are kept as strings. The record also gives the name of the item class that
 * displays it. Two constants hold state text: one holds a single state, and the other joins two
 * unlock states with a comma.
 */
package com.renbetec.lock.bean;

import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.lock.adapter.CloudLockOrderItem;

import java.io.Serializable;

public class CloudLockOrder implements ViewHandlerNamed, Serializable {
    public static final String TYPE_LOCK_CABIN_ORDER_LOCKING = "locking" ;
    /**
     * One string holding two comma-separated states rather than one state, so an equals test
     * against a state field holding either unlock value alone is false; it matches only a field
     * holding the whole joined text.
     */
    public static final String TYPE_LOCK_CABIN_ORDER_FINISHED = "auto-unlocked,manual-unlocked" ;
    private long activityId;
    private String activityName;
    private String activityTag;
    private String activityType;
    /**
     * The amount, like the rates below, is kept as text, so it must be parsed before any
     * arithmetic.
     */
    private String amount;
    private long createdAt;
    private String currency;
    private long expirationTime;
    private long id;
    private long lockDays;
    private String maxRate;
    private String minRate;
    private String orderId;
    private String returnCurrency;
    private long revenueEndTime;
    private long revenueStartTime;
    private String state;
    private long unlockTime;
    private String unlockType;
    private long updatedAt;
    private long userId;

    public long getActivityId() {
        return activityId;
    }

    /**
     * Takes an int that is widened into the long field, so only values within int range can be set
     * here even though the getter returns long.
     */
    public void setActivityId(int activityId) {
        this.activityId = activityId;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public String getActivityTag() {
        return activityTag;
    }

    public void setActivityTag(String activityTag) {
        this.activityTag = activityTag;
    }

    public String getActivityType() {
        return activityType;
    }

    public void setActivityType(String activityType) {
        this.activityType = activityType;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public long getExpirationTime() {
        return expirationTime;
    }

    public void setExpirationTime(long expirationTime) {
        this.expirationTime = expirationTime;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getLockDays() {
        return lockDays;
    }

    /**
     * Also takes an int for a long field; the value is widened on assignment, so the setter
     * accepts only the int range.
     */
    public void setLockDays(int lockDays) {
        this.lockDays = lockDays;
    }

    public String getMaxRate() {
        return maxRate;
    }

    public void setMaxRate(String maxRate) {
        this.maxRate = maxRate;
    }

    public String getMinRate() {
        return minRate;
    }

    public void setMinRate(String minRate) {
        this.minRate = minRate;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getReturnCurrency() {
        return returnCurrency;
    }

    public void setReturnCurrency(String returnCurrency) {
        this.returnCurrency = returnCurrency;
    }

    public long getRevenueEndTime() {
        return revenueEndTime;
    }

    public void setRevenueEndTime(long revenueEndTime) {
        this.revenueEndTime = revenueEndTime;
    }

    public long getRevenueStartTime() {
        return revenueStartTime;
    }

    public void setRevenueStartTime(long revenueStartTime) {
        this.revenueStartTime = revenueStartTime;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public long getUnlockTime() {
        return unlockTime;
    }

    /**
     * Takes an int while the other time setters take long; the value is widened to long, so only
     * times within int range can be stored through this setter.
     */
    public void setUnlockTime(int unlockTime) {
        this.unlockTime = unlockTime;
    }

    public String getUnlockType() {
        return unlockType;
    }

    public void setUnlockType(String unlockType) {
        this.unlockType = unlockType;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public long getUserId() {
        return userId;
    }

    /**
     * Takes an int widened into the long field, as setActivityId does, so only int-range user ids
     * can be set.
     */
    public void setUserId(int userId) {
        this.userId = userId;
    }

    @Override
    public String getViewHandlerName() {
        // Returns CloudLockOrderItem's fully qualified class name, which pairs this order with the
        // item class that displays it.
        return CloudLockOrderItem.class.getName();
    }

    @Override
    public String toString() {
        // Prints string fields inside single quotes and numeric fields bare. Because a null string
        // concatenates as the text null, a missing name shows as 'null' rather than throwing.
        return "CloudLockOrder{" +
                "activityId=" + activityId +
                ", activityName='" + activityName + '\'' +
                ", activityTag='" + activityTag + '\'' +
                ", activityType='" + activityType + '\'' +
                ", amount='" + amount + '\'' +
                ", createdAt=" + createdAt +
                ", currency='" + currency + '\'' +
                ", expirationTime=" + expirationTime +
                ", id=" + id +
                ", lockDays=" + lockDays +
                ", maxRate='" + maxRate + '\'' +
                ", minRate='" + minRate + '\'' +
                ", orderId='" + orderId + '\'' +
                ", returnCurrency='" + returnCurrency + '\'' +
                ", revenueEndTime=" + revenueEndTime +
                ", revenueStartTime=" + revenueStartTime +
                ", state='" + state + '\'' +
                ", unlockTime=" + unlockTime +
                ", unlockType='" + unlockType + '\'' +
                ", updatedAt=" + updatedAt +
                ", userId=" + userId +
                '}';
    }
}
