/*
 * Collects request parameters fluently. put skips null values so they never enter the map, and
 * getParams returns the live map itself.
 */
package com.renbetec.network;

import java.util.HashMap;
import java.util.Map;

public class RequestParams {

    private Map<String, Object> params = new HashMap<>();

    public static RequestParams create() {
        return new RequestParams();
    }

    public RequestParams put(String key, Object value) {
        if (value != null) {
            params.put(key, value);
        }
        return this;
    }

    public Map<String, Object> getParams() {
        return params;
    }

}
