/*
 * Serializable operations-article record returned by getOperationContentList. Lombok @Data
 * generates its accessors, equals, hashCode and toString.
 */
package com.renbetec.index.bean;

import java.io.Serializable;

import lombok.Data;

/**
 * 运营文章实体
 */
@Data
public class OperationContentBean implements Serializable {

    private String content;            // 内容，图文使用
    private long endAt;                // 结束时间
    private String jumpUrl;            // webview地址
    private String picUrl;             // 图片url地址
    private long startAt;              // 开始时间
    private String title;              // 标题
    /**
     * type is a plain Object, so readers must check what the parser produced.
     */
    private Object type;               // 类型


}
