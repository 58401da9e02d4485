/*
 * Holds a user's answer to one question: its code, free text, and per-option entries recording
 * selection and entered text.
 */
package com.renbetec.questionnaire.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class AnswerBean implements Serializable {
    private int questionCode;
    /**
     * Starts as an empty list, so items can be added without a null check.
     */
    private List<OptionAnswerItem> optionAnswerItems = new ArrayList<>();
    private String inputText;
    @Data
    public static class OptionAnswerItem implements Serializable {
        private String optionCode;
        private String inputText;
        private String[] inputTexts;
        private boolean needInput = false;
        private boolean selected = false;
    }
}
