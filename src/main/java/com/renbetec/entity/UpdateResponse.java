package com.renbetec.entity;

import java.io.Serializable;

/**
 * A new app version: title and notes to show, force_upgrade 1 when the old one may not be used,
 * the package's url and its md5 checksum.
 */
public class UpdateResponse implements Serializable {

    private String title;
    private String content;
    private int force_upgrade;
    private String url;
    private String md5;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getForce_upgrade() {
        return force_upgrade;
    }

    public String getUrl() {
        return url;
    }

    public String getMd5() {
        return md5;
    }
}
