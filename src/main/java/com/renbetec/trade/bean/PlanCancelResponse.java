/*
 * Adds no fields to BaseCodeResponse; it only gives this reply its own type.
 */
package com.renbetec.trade.bean;

import com.renbetec.network.response.BaseCodeResponse;

/**
 * 计划委托撤销的 response
 */

public class PlanCancelResponse extends BaseCodeResponse {

    private static final long serialVersionUID = 2789050279178177230L;
}
