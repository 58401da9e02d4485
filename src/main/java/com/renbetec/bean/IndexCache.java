/*
 * Single, eagerly created holder for two lists of real-time prices; Lombok @Data supplies the
 * getters and setters used to read and replace them.
 */
package com.renbetec.bean;

import com.renbetec.index.bean.RealTimePrice;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class IndexCache implements Serializable {
    private static final IndexCache mInstance = new IndexCache();

    public static IndexCache getInstance() {
        return mInstance;
    }

    private IndexCache() {
    }

    private List<RealTimePrice> newCoinPricesList;
    private List<RealTimePrice> realTimePrices;
}
