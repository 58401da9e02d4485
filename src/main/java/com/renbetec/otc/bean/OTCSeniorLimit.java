/*
 * Holds per-currency limits that Gson reads from the JSON array under the key senior; Lombok's
 * @Data generates accessors.
 */
package com.renbetec.otc.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class OTCSeniorLimit implements Serializable {

    @SerializedName("senior")
    private List<SeniorLimit> seniorLimitList;


    /**
     * A non-static inner class, so each instance belongs to an enclosing OTCSeniorLimit; limits
     * are kept as strings.
     */
    @Data
    public class SeniorLimit implements Serializable {

        private String currencyId;

        private String currencyName;

        //单笔限额
        private String single;

        //累计限额
        private String accumulative;
    }

}
