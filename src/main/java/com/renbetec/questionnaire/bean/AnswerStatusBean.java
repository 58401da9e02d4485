/*
 * Two serializable flags, with Lombok-generated accessors, recording answered and accepted states.
 */
package com.renbetec.questionnaire.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class AnswerStatusBean implements Serializable {
    private boolean answered;
    private boolean accept;
}
