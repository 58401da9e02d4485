package com.renbetec.account.entity;

/**
 * One page of a platform content group.
 */
public class CloudContentBean {
    private long contentId;
    private String title;

    public long getContentId() {
        return contentId;
    }

    public String getTitle() {
        return title;
    }
}
