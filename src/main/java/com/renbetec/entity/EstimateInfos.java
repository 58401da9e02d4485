/*
 * Wraps a list of per-code estimates with high, low, open, close and btc values.
 */
package com.renbetec.entity;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class EstimateInfos implements Serializable {
    private List<Estimate> estimateByCodes;

    @Data
    public class Estimate implements Serializable {

        private String code;
        private double high;
        private double low;
        private double open;
        private double close;
        private double btc;
    }
}
