package com.renbetec.account.entity;

import lombok.Getter;

/**
 * A platform content page; content is HTML.
 */
@Getter
public class CloudContentDetailBean {
    private String title;
    private String content;
}
