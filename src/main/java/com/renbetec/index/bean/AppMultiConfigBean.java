/*
 * Holds the two config blocks that getMultiConfig requests. Each block is keyed by the identifier
 * named in that request's query string.
 */
package com.renbetec.index.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.Data;

@Data
public class AppMultiConfigBean implements Serializable {
    @SerializedName("INDEX_MARKET")
    public MarketConfigBean marketConfigBean;

    @SerializedName("ZENDESK_HELPDESK")
    public ZendeskConfigBean zendeskConfigBean;

    /**
     * dailyVolume starts at 1 (volume mode), and that value stands whenever parsing leaves the
     * field unset.
     */
    public static class MarketConfigBean implements Serializable {
        /**
         * 0：价格换算，USD/CNY模式
         * 1：成交量换算，BTC模式
         */
        public int dailyVolume = 1;
    }

    public static class ZendeskConfigBean implements Serializable {
        /**
         * 0：禁用，关闭
         * 1：启用，开启
         */
        public int functionalStatus;
        /**
         * zendesk访问地址
         */
        public String url;
        /**
         * appId
         */
        public String appId;
        /**
         * customer id
         */
        public String customerId;

        @Override
        public String toString() {
            // Prints all four fields on one line, quoting the string values.
            return "ZendeskConfigBean{functionalStatus=" + functionalStatus + ", url='" + url + "', appId='" + appId
                    + "', customerId='" + customerId + "'}";
        }
    }
}
