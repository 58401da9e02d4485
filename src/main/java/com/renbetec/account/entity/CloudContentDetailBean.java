package com.renbetec.account.entity;

/**
 * A platform content page; content is HTML.
 */
public class CloudContentDetailBean {
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
