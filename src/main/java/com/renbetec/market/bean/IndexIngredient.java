/*
 * Serializable Lombok data bean for one index constituent's open, close, rise percent and weight,
 * which names MarketViewHandler's fully qualified class as its view handler.
 */
package com.renbetec.market.bean;

import com.google.gson.annotations.SerializedName;
import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.market.handler.MarketViewHandler;

import java.io.Serializable;

import lombok.Data;

@Data
public class IndexIngredient implements ViewHandlerNamed, Serializable {
    private static final long serialVersionUID = -1758391300612277456L;

    private double close;
    private String name;
    private double open;

    /**
     * Gson fills this field from the JSON key rise_percent instead of the field name.
     */
    @SerializedName("rise_percent")
    private double risePercent;
    private String symbol;
    private double weight;

    @Override
    public String getViewHandlerName() {
        return MarketViewHandler.class.getName();
    }
}
