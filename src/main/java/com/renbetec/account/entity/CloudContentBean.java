package com.renbetec.account.entity;

import lombok.Getter;

/**
 * One page of a platform content group.
 */
@Getter
public class CloudContentBean {
    private long contentId;
    private String title;
}
