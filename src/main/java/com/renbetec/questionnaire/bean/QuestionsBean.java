/*
 * One question group: its group number and the list of questions it contains.
 */
package com.renbetec.questionnaire.bean;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class QuestionsBean implements Serializable {
    private int group;
    private List<QuestionItemBean> questionnaire;
}
