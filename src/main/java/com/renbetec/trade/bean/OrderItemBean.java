/*
 * Holds the fields of one order, with amount, price and trigger price kept as strings. Lombok
 * @Data generates the accessors, equals, hashCode and toString.
 */
package com.renbetec.trade.bean;

import lombok.Data;

@Data
public class OrderItemBean {

    private int id;

    /**
     * 数量
     */
    private String amount;

    /**
     * 价格
     */
    private String price;

    /**
     * 价格类型
     */
    private int priceType;

    /**
     * 币种类型
     */
    private String coinType;

    /**
     * 交易密码
     */
    private String tradePass;

    private String symbol;

    /**
     * 触发价
     */
    private String stopPrice;

    /**
     * 触发类型
     */
    private String operator = "gte";

    /**
     * Lombok skips generating setPriceType because this method exists. operator starts as gte
     * unless it is set.
     */
    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }

}
