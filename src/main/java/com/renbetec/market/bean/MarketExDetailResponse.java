/*
 * Lombok data response for a channel whose tick holds an amount, successful only when the tick is
 * present.
 */
package com.renbetec.market.bean;

import com.google.gson.annotations.SerializedName;
import com.renbetec.baselib.network.response.IResponse;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class MarketExDetailResponse implements IResponse {
    private static final long serialVersionUID = -7967464466983773487L;

    private String ch;
    @SerializedName("tick")
    private MarketExDetailData tick;

    @Override
    public boolean isSuccess() {
        return tick != null;
    }

    /**
     * Falls back to the string "0" when no tick arrived, so callers always get a non-null amount
     * string.
     */
    public String getAmount() {
        return tick != null ? tick.getAmount() : "0";
    }
}
