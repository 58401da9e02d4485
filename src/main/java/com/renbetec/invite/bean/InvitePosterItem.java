/*
 * A plain holder of a poster's picture URL and title, with getters and setters. Being
 * Serializable, it can be put into an Intent extra or a Bundle.
 */
package com.renbetec.invite.bean;

import java.io.Serializable;

/**
 * A share poster: its picture URL and title.
 */
public class InvitePosterItem implements Serializable {
    private String img;
    private String title;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
