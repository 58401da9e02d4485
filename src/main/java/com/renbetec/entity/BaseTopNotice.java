/*
 * Base notice holding id, title and url, with Lombok-generated accessors; getWebUrl yields an
 * empty string unless overridden.
 */
package com.renbetec.entity;

import java.io.Serializable;

import lombok.Data;

@Data
public class BaseTopNotice implements Serializable {
    private static final long serialVersionUID = 6361154256339381715L;
    protected String id;
    protected String title;
    protected String url;

    public String getWebUrl() {
        return "";
    }
}
