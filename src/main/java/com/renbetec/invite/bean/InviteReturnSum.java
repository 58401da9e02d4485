/*
 * Gson-mapped totals of invitation returns, holding one currency name and three optional amounts
 * keyed by hyphenated JSON names, each exposed through plain getters and setters.
 */
package com.renbetec.invite.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 邀请返佣总数
 */
public class InviteReturnSum implements Serializable {

  private static final long serialVersionUID = -2848597842865455824L;
  /**
   * 返佣币种
   */
  @SerializedName("brokerage-cloud-currency")
  private String inviteReturnCloudCurrency;

  /**
   * 返佣数量
   */
  @SerializedName("brokerage-amount")
  private Double inviteReturnAmount;

  /**
   * 返佣点卡数量
   */
  @SerializedName("brokerage-point")
  private Double inviteReturnPoint;

  /**
   * 返佣云BTC数量
   */
  @SerializedName("brokerage-cloud-btc")
  private Double inviteReturnCloudBTC;

  /**
   * Null if "brokerage-cloud-currency" was missing from the parsed JSON.
   */
  public String getInviteReturnCloudCurrency() {
    return inviteReturnCloudCurrency;
  }

  public void setInviteReturnCloudCurrency(String inviteReturnCloudCurrency) {
    this.inviteReturnCloudCurrency = inviteReturnCloudCurrency;
  }

  /**
   * Returns null when the response omitted "brokerage-amount", because Gson leaves unmatched
   * fields unset, so callers must check before unboxing.
   */
  public Double getInviteReturnAmount() {
    return inviteReturnAmount;
  }

  public void setInviteReturnAmount(Double inviteReturnAmount) {
    this.inviteReturnAmount = inviteReturnAmount;
  }

  public Double getInviteReturnPoint() {
    return inviteReturnPoint;
  }

  public void setInviteReturnPoint(Double inviteReturnPoint) {
    this.inviteReturnPoint = inviteReturnPoint;
  }

  /**
   * May be null for the same reason when "brokerage-cloud-btc" is absent.
   */
  public Double getInviteReturnCloudBTC() {
    return inviteReturnCloudBTC;
  }

  public void setInviteReturnCloudBTC(Double inviteReturnCloudBTC) {
    this.inviteReturnCloudBTC = inviteReturnCloudBTC;
  }
}
