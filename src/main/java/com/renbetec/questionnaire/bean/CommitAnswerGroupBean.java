/*
 * Carries the answers submitted for one question group, each item pairing a code with a value and
 * text.
 */
package com.renbetec.questionnaire.bean;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class CommitAnswerGroupBean implements Serializable {
    private int group;
    /**
     * Not initialized, so it stays null until set.
     */
    private List<CommitAnswerItem> answers;
    @Data
    public static class CommitAnswerItem implements Serializable{
        private int code;
        private String value;
        private String text;
    }
}
