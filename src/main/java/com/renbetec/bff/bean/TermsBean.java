/*
 * A term's type and content; AgreementBean also reuses TermItem.
 */
package com.renbetec.bff.bean;

import java.io.Serializable;

import lombok.Data;

/**
 * 条款
 */
@Data
public class TermsBean implements Serializable {
    private TermItem termByType;

    @Data
    public static class TermItem implements Serializable {
        private String type;
        private String content;
    }
}
