/*
 * Notice list item that adds a created value, a source and content to the base notice, and can
 * nest further TopNotice items.
 */
package com.renbetec.entity;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * TopNotice
 * @description 公告列表item
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class TopNotice extends BaseTopNotice {
    private static final long serialVersionUID = -1119380690926946682L;


    private long created;
    private String source;
    private String content;
    private List<TopNotice> top_notice_list;
}
