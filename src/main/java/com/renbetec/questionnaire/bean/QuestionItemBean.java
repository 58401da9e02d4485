/*
 * One question with its options and the answer attached to it.
 */
package com.renbetec.questionnaire.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class QuestionItemBean implements Serializable {
    private String title;
    private int code;
    private int type;
    private String uncommon;
    private List<OptionsBean> options;
    private AnswerBean answerBean;
    /**
     * Gson excludes this field both ways only if built with excludeFieldsWithoutExposeAnnotation;
     * otherwise it is serialized like any other field.
     */
    @Expose(serialize = false, deserialize = false)
    private boolean hasFinish = true;
}
