/*
 * List of appeal reasons, each an id and a display name.
 */
package com.renbetec.otc.bean;

import java.util.List;

import lombok.Data;

@Data
public class MarketAppeal {
    private List<Appeal> appeal;

    @Data
    public static class Appeal {
        private String id;
        private String name;
    }
}
